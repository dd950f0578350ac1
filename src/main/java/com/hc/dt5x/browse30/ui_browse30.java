/*
 * Lets the user browse the entries of the shared AppDatPara.ListChuiDatPara list for the pile
 * selected in AppDatPara.m_listBrowsePileInfo, and edit their parameters. The wave is drawn by
 * clas_browse30_wave.SetChuiNo and the text labels by DispPileChuiInfo; nearly every handler
 * changes m_iCurChuiNo or the shared AppDatPara fields and then calls those two in that order.
 * Record and pile navigation first write the current pile back through db.dbUpdatePileTable; pile
 * changes then reload through initData. The left/right buttons nudge fWaveSpeed or fPileLenth. A
 * background thread repeats those nudges through m_Handler while a button is held. Dialogs edit
 * pile parameters and labels, delete entries and rebuild the average entry, and ExitWork clears
 * the list and broadcasts the final index.
 */
package com.hc.dt5x.browse30;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.dlg.DlgSigleBtWithPic;
import com.hc.dt5x.main.R;
import com.hc.dt5x.pingpu.ui_pingpu;
import com.hc.dt5x.sample10.ui_samp10_delete;
import com.hc.dt5x.sample10.ui_samp_pile_biao_zhu;
import com.hc.dt5x.utils.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;

public class ui_browse30 extends BaseActivity {
    ScrollView m_scrollSample;
    TextView m_TvUploadState;
    private Button btn_zhiShu_add;
    private Button btn_zhiShu_sub;
    private SeekBar sb_shiShu_bar;
    private ClasChuiDataPara ChuiDataPara;
    private LinearLayout ll_browse30_show;
    /**
     * Wave view from the layout; SetChuiNo(index) is called after every change so that it redraws
     * the entry at that index.
     */
    clas_browse30_wave browse30_wave;
    private DBService db;
    Button m_BtnLeftMove;
    Button m_BtnRightMove;
    Button m_BtnStart;
    Button m_BtnV_A;
    Button m_CeBoSu;
    Intent m_IntentBrowse30Exit;
    Intent m_IntentSampDelData;
    Intent m_IntentSampUpdateWaveSpeed;
    /**
     * Index into AppDatPara.ListChuiDatPara of the shown entry, or -1 when nothing is shown;
     * DispPileChuiInfo and ReCalAvgChuiDat can rewrite it.
     */
    private int m_iCurChuiNo;
    /**
     * Wave speed saved when the parameter dialog opens; no shown code reads it back.
     */
    private int m_iLastWaveSpeed;
    /**
     * Time in milliseconds of the last LeftMove/RightMove step; the gap since then picks the size
     * of a tapped step.
     */
    long m_lastLongTime;
    /**
     * Pile length string saved when the parameter dialog opens; OK compares against it to decide
     * whether to push a new length into every entry.
     */
    private String m_strLastPileLenth;
    /**
     * Pile number saved when the parameter dialog opens; OK compares against it to decide whether
     * to delete the old .dt file.
     */
    private String m_strLastPileNo;
    TextView m_tvWifiStatus;
    int m_iWifiStatus = 0;
    int m_iRecChuiCnt = 0;
    /**
     * Set only by ExitWork; the background repeat thread checks it between its 80 ms polls and
     * ends once it is true.
     */
    private volatile boolean m_bExitFlag = false;
    /**
     * Written by the touch listeners on the UI thread and read by the repeat thread, so it is
     * volatile; true while the left button is pressed.
     */
    private volatile boolean m_bBtnLeftMoveDown = false;
    private volatile boolean m_bBtnRightMoveDown = false;
    /**
     * Set by the repeat thread when it posts a held-button step. While true, steps use the fixed
     * size 25, and the click that follows the release is swallowed by Btn_LeftMove/Btn_RightMove,
     * which clear it.
     */
    private volatile boolean m_bBtnLeftRightMoveFlag = false;

    //长按左右移动的消息处理
    Handler m_Handler = new Handler() {
        // Created with the activity, so it runs on the UI thread and LeftMove and RightMove change
        // views only from there. what 0 is one left step and 1 one right step; both are posted by
        // the background loop in onCreate. A step that arrives after its button was released
        // is dropped, and the flag the loop set with it is cleared so no later tap is swallowed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!m_bBtnLeftMoveDown) { m_bBtnLeftRightMoveFlag = false; break; }
                    LeftMove();
                    break;
                case 1:
                    if (!m_bBtnRightMoveDown) { m_bBtnLeftRightMoveFlag = false; break; }
                    RightMove();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_browse30dt52);

        // Must be assigned before DispPileChuiInfo and SetChuiNo below use it.
        browse30_wave = (clas_browse30_wave)findViewById(R.id.browse30_wave);
        m_bExitFlag = false; //正在退出
        m_lastLongTime = 0;
        // Shared database helper used for every pile and system-parameter read and write on this
        // screen.
        db = DBService.getInstence(this);
        // Every visit starts in wave-speed mode, so left/right change fWaveSpeed until Btn_CeBoSu
        // switches to pile length.
        AppDatPara.PilePara.bDispModeCeBosu = true;
        m_tvWifiStatus = (TextView) findViewById(R.id.tv_wifi_status);
        m_BtnStart = (Button) findViewById(R.id.btn_start);
        m_BtnV_A = (Button) findViewById(R.id.btn_v_a_mode);
        m_CeBoSu = (Button) findViewById(R.id.btn_cebosu_zhuangchang);
        m_TvUploadState = (TextView) findViewById(R.id.upload_state);
        btn_zhiShu_add = (Button) findViewById(R.id.btn_zhiShu_add);
        btn_zhiShu_sub = (Button) findViewById(R.id.btn_zhiShu_sub);
        sb_shiShu_bar = (SeekBar) findViewById(R.id.sb_shiShu_bar);
        ll_browse30_show = (LinearLayout) findViewById(R.id.ll_browse30_show);
        // Any touch on the display area hides the exponent seek bar, and returning true consumes
        // the touch.
        ll_browse30_show.setOnTouchListener(new View.OnTouchListener()
            { @Override
        public boolean onTouch(View v, MotionEvent event) {
                sb_shiShu_bar.setVisibility(View.GONE);
                return true;
            }
        });

        // Broadcast by ExitWork with the final index as an extra.
        m_IntentBrowse30Exit = new Intent("intent.action.Browse30.Exit");
        // Starts on the entry index left in the shared AppDatPara.m_iHighLightChuiNo, then clamps
        // it below.
        m_iCurChuiNo = AppDatPara.m_iHighLightChuiNo; //当前捶数
        int isize = AppDatPara.ListChuiDatPara.size();
        int tmpInt=0;
        // Either bound failing moves to the last entry: with 5 entries, an index of 7 or -1 both
        // become 4. With an empty list, isize-1 gives -1, meaning nothing shown.
        if(m_iCurChuiNo > isize-1) tmpInt++;
        if(m_iCurChuiNo < 0) tmpInt++;
        if(tmpInt > 0) m_iCurChuiNo = isize-1; //防数组越界
        DispPileChuiInfo(m_iCurChuiNo);
        browse30_wave.SetChuiNo(m_iCurChuiNo);

        //左右滑动
        m_bBtnLeftMoveDown = false;
        m_bBtnRightMoveDown = false;
        m_BtnLeftMove = (Button) findViewById(R.id.btn_left_move);
        m_BtnRightMove = (Button) findViewById(R.id.btn_right_move);
        // These listeners only record the press state for the repeat thread. Returning false lets
        // the button's normal click handling still run on release.
        m_BtnLeftMove.setOnTouchListener(new View.OnTouchListener() {//触屏监听
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按压

                        m_bBtnLeftMoveDown = true;
                        break;
                    case MotionEvent.ACTION_UP://抬起
                        m_bBtnLeftMoveDown = false;
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        m_BtnRightMove.setOnTouchListener(new View.OnTouchListener() {//触屏监听
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按压
                        m_bBtnRightMoveDown = true;
                        break;
                    case MotionEvent.ACTION_UP://抬起
                        m_bBtnRightMoveDown = false;
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

            // Raises the current entry's iZhiShuFangDa by one, mirrors it into PilePara, redraws,
            // updates the label and writes the pile row.
            btn_zhiShu_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With nothing shown there is no entry to change.
                    if (m_iCurChuiNo < 0) return;
                    sb_shiShu_bar.setVisibility(View.VISIBLE);
                            ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
                            ChuiDataPara.iZhiShuFangDa += 1;
                            // Capped at 100: 100 + 1 becomes 100.
                            if (ChuiDataPara.iZhiShuFangDa > 100) ChuiDataPara.iZhiShuFangDa = 100;
                            // setProgress also fires the seek bar's onProgressChanged below when
                            // the value changes, which repeats the same store, redraw and database
                            // write.
                            sb_shiShu_bar.setProgress(ChuiDataPara.iZhiShuFangDa);
                            browse30_wave.SetChuiNo(m_iCurChuiNo);
                            AppDatPara.PilePara.iZhiShuFangDa = ChuiDataPara.iZhiShuFangDa;

                            String strbuf = getStr(R.string.zhiShuFDD)+ChuiDataPara.iZhiShuFangDa;
                            TextView txtest = (TextView)findViewById(R.id.tv_lowFilter_ZhishuAmp);
                            txtest.setTextColor(Color.BLACK);
                            txtest.setText(strbuf);

                            int ipilecnt = AppDatPara.m_listBrowsePileInfo.size();
                            if(ipilecnt > 0)
                            {
                                // Needs m_iBrowseHighLightPileNo to be a valid index whenever the
                                // browse list is non-empty.
                                int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
                                AppDatPara.m_bDateParaEdited = true;//有记录参数被编辑记录
                                db.dbUpdatePileTable(iPileID);
                            }else{
                                // No piles: marks no pile selected, and no database write happens.
                                AppDatPara.m_iBrowseHighLightPileNo = -1;
                            }
                }
            });
            // Same steps as the add button, but lowering the value.
            btn_zhiShu_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_iCurChuiNo < 0) return;
                    sb_shiShu_bar.setVisibility(View.VISIBLE);
                            ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
                            ChuiDataPara.iZhiShuFangDa -= 1;
                            // Floored at 1: 1 - 1 = 0 becomes 1.
                            if (ChuiDataPara.iZhiShuFangDa <1) ChuiDataPara.iZhiShuFangDa = 1;
                            sb_shiShu_bar.setProgress(ChuiDataPara.iZhiShuFangDa);
                            browse30_wave.SetChuiNo(m_iCurChuiNo);
                            AppDatPara.PilePara.iZhiShuFangDa = ChuiDataPara.iZhiShuFangDa;

                            String strbuf = getStr(R.string.zhiShuFDD)+ChuiDataPara.iZhiShuFangDa;
                            TextView txtest = (TextView)findViewById(R.id.tv_lowFilter_ZhishuAmp);
                            txtest.setTextColor(Color.BLACK);
                            txtest.setText(strbuf);

                            int ipilecnt = AppDatPara.m_listBrowsePileInfo.size();
                            if(ipilecnt > 0)
                            {
                            int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
                            AppDatPara.m_bDateParaEdited = true;//有记录参数被编辑记录
                            db.dbUpdatePileTable(iPileID);
                            }else{
                            AppDatPara.m_iBrowseHighLightPileNo = -1;
                            }
                    }
            });
            // Dragging the bar writes its progress straight into the current entry and pile
            // parameters, then saves the pile row.
            sb_shiShu_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is not checked, so programmatic setProgress calls, including the
                    // one in DispPileChuiInfo, also run this body whenever the value changes.
                    if (m_iCurChuiNo < 0) return;
                    ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
                    ChuiDataPara.iZhiShuFangDa = progress;
                    browse30_wave.SetChuiNo(m_iCurChuiNo);
                    AppDatPara.PilePara.iZhiShuFangDa = ChuiDataPara.iZhiShuFangDa;

                    String strbuf = getStr(R.string.zhiShuFDD)+ChuiDataPara.iZhiShuFangDa;
                    TextView txtest = (TextView)findViewById(R.id.tv_lowFilter_ZhishuAmp);
                    txtest.setTextColor(Color.BLACK);
                    txtest.setText(strbuf);

                    int ipilecnt = AppDatPara.m_listBrowsePileInfo.size();
                    if(ipilecnt > 0)
                    {
                        int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
                        AppDatPara.m_bDateParaEdited = true;//有记录参数被编辑记录
                        db.dbUpdatePileTable(iPileID);
                    }else{
                        AppDatPara.m_iBrowseHighLightPileNo = -1;
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        //运行后台线程处理程序
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 80 ms until ExitWork sets m_bExitFlag. While a button is held it
                // stays in an inner loop, posting one step every 250 ms, so holding left for one
                // second posts about four steps. An interrupted sleep is printed, and the loop
                // carries on.
                while (!m_bExitFlag) {
                    try {Thread.sleep(80);} catch (InterruptedException e) {e.printStackTrace();}
                    while (m_bBtnLeftMoveDown) {//判断触屏时按钮是否按下（长按）
                        try {Thread.sleep(250);} catch (InterruptedException e) {e.printStackTrace();}
                        // Checked again after the sleep so that a release during those 250 ms
                        // posts no further step.
                        if (m_bBtnLeftMoveDown) {
                            // Set before posting so that LeftMove uses the fixed 25 step and the
                            // click that comes on release does not add one more step.
                            m_bBtnLeftRightMoveFlag = true;
                            m_Handler.obtainMessage(0, "asdfa").sendToTarget();
                        }
                    }
                    // Runs only after the left loop has ended, so holding both buttons repeats
                    // only left until it is released.
                    while (m_bBtnRightMoveDown) {//判断触屏时按钮是否按下（长按）
                        try {Thread.sleep(250);} catch (InterruptedException e) {e.printStackTrace();}
                        if (m_bBtnRightMoveDown) {
                            m_bBtnLeftRightMoveFlag = true;
                            m_Handler.obtainMessage(1, "asdfa").sendToTarget();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Reloads the screen for the pile at AppDatPara.m_iBrowseHighLightPileNo: clears the shared
     * entry data, reads the pile from the database, selects entry 0, and lets DispPileChuiInfo
     * clamp that to -1 if no entries ended up in the list.
     */
    void initData()
    {
        int isize = 0;
        int iPileID = 0;
        // Cleared first so that entries of the previous pile are not shown alongside the newly
        // read one.
        AppDatPara.ClearChuiDataPara();

        m_iCurChuiNo = -1;

        isize = AppDatPara.m_listBrowsePileInfo.size();
        if(isize > 0)
        {
            // An out-of-range pile index falls back to the first pile: with 3 piles, an index of 3
            // or -1 becomes 0.
            if((AppDatPara.m_iBrowseHighLightPileNo < 0) ||
                (AppDatPara.m_iBrowseHighLightPileNo >= isize))
                AppDatPara.m_iBrowseHighLightPileNo = 0;
            iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
            db.dbReadPileTable(iPileID);//读出桩属性记录
            // Tentative; DispPileChuiInfo resets it to -1 when AppDatPara.ListChuiDatPara is
            // empty.
            m_iCurChuiNo = 0;
        }else{
            AppDatPara.m_iBrowseHighLightPileNo = -1;
        }
        AppDatPara.m_iHighLightChuiNo = m_iCurChuiNo;//当前捶数

        // Labels first, then the wave, the same order every handler uses.
        DispPileChuiInfo(m_iCurChuiNo);
        browse30_wave.SetChuiNo(m_iCurChuiNo);
    }
    //瀑布图
    public void Btn_PingPu(View view) {
        // Opens the ui_pingpu screen only when an entry is shown, passing the view's current
        // m_fVbuf and m_fAbuf under "VData" and "AData".
        if(m_iCurChuiNo >= 0)
        {
            Intent intent = new Intent(this,ui_pingpu.class);
            intent.putExtra("VData",browse30_wave.m_fVbuf);
            intent.putExtra("AData",browse30_wave.m_fAbuf);
            startActivity(intent);
        }
    }
    //打画面用
    public void DispPileChuiInfo(int iChuiNo)
    {
        // Fills every label for entry iChuiNo. An index past the end is pulled to the last entry,
        // and an empty list forces -1; both also rewrite m_iCurChuiNo. A negative index with a
        // non-empty list is not clamped and takes the pile-only branch. That branch shows pile
        // values from PilePara with a 0/0 counter and returns early. Otherwise entry values are
        // shown, the entry becomes AppDatPara.m_iHighLightChuiNo, and the V/A button follows its
        // bDispModeV.
        String strbuf = "";

        int isize = AppDatPara.ListChuiDatPara.size();
        if(isize > 0)
        {
            if(iChuiNo > isize-1)
            {
                iChuiNo = isize-1;
                m_iCurChuiNo = iChuiNo;
            }
        }else{
            // No entries: both the local index and the field become -1, which selects the branch
            // below.
            iChuiNo = -1;
            m_iCurChuiNo = -1;
        }

        if(iChuiNo < 0)//无捶读数据
        {
            //捶数
            TextView txtest = (TextView)findViewById(R.id.tv_chui_cnt);
            // The entry counter reads "0/0" when nothing is shown.
            strbuf = String.format(getStr(R.string.diChui),"0/0");
            txtest.setTextColor(Color.WHITE);
            txtest.setText(strbuf);

            int ipileCnt = AppDatPara.m_listBrowsePileInfo.size();
            TextView tvPilecntInfo = (TextView) findViewById(R.id.tv_pilecnt_Pro);
            String strPileInfo = AppDatPara.PilePara.strProjName;
            tvPilecntInfo.setText(strPileInfo);

            //桩数
            strPileInfo = String.format(getStr(R.string.diZhuang),(AppDatPara.m_iBrowseHighLightPileNo+1)+"/"+ipileCnt);
            TextView tvPilecntInfo1 = (TextView) findViewById(R.id.tv_pilecnt_info);
            tvPilecntInfo1.setText(strPileInfo);

            //桩号
            txtest = (TextView)findViewById(R.id.tv_pileno);
            strbuf = getStr(R.string.zhuangNo)+":"+AppDatPara.PilePara.strPileNo;
            txtest.setTextColor(Color.WHITE);
            txtest.setText(strbuf);

            //波速
            txtest = (TextView)findViewById(R.id.tv_wave_speed);
            strbuf = String.format(getStr(R.string.boSuI),AppDatPara.PilePara.iWaveSpeed);
            txtest.setTextColor(Color.WHITE);
            txtest.setText(strbuf);

            //低通
            if(AppDatPara.PilePara.iLowFilter > 10)
            {
                // Only filter values above 10 are printed: 20 shows as 20, while 8 or 0 shows as
                // dashes.
                strbuf = getStr(R.string.diTong)+AppDatPara.PilePara.iLowFilter;
            }else
            {
                strbuf = getStr(R.string.diTong)+" ----  ";
            }
            txtest = (TextView)findViewById(R.id.tv_lowFilter);
            txtest.setText(strbuf);
            txtest.setTextColor(Color.BLACK);

            //指数放大
            strbuf = getStr(R.string.zhiShuFDD)+AppDatPara.PilePara.iZhiShuFangDa;
            txtest = (TextView)findViewById(R.id.tv_lowFilter_ZhishuAmp);
            txtest.setTextColor(Color.BLACK);
            txtest.setText(strbuf);
            // Fires the seek bar listener when the value changes; with m_iCurChuiNo at -1 that
            // listener returns at once.
            sb_shiShu_bar.setProgress(AppDatPara.PilePara.iZhiShuFangDa);

            //上传中显示
            m_TvUploadState.setVisibility(TextView.GONE);

            Button btn = (Button)findViewById(R.id.btn_biaozhu);
            btn.setText(AppDatPara.PilePara.strPileBiaoZhu);

            // Returning here skips the entry section but repeats the project and pile counter
            // lines itself.
            return;
        }

        //捶读数据
        int isize1 = AppDatPara.ListChuiDatPara.size();
        // Always true after the clamping above; it guards the get below.
        if(iChuiNo < isize1)
        {
            ClasChuiDataPara ChuiDataPara = AppDatPara.ListChuiDatPara.get(iChuiNo);

            //桩号
            strbuf = ChuiDataPara.strPileNo;
            strbuf = getStr(R.string.zhuangNo)+":"+strbuf;
            TextView txtest = (TextView)findViewById(R.id.tv_pileno);
            txtest.setTextColor(Color.BLACK);
            txtest.setText(strbuf);

            //捶数
            txtest = (TextView)findViewById(R.id.tv_chui_cnt);
            // In average mode the last entry is the average, so its counter is blank and the total
            // excludes it. With 3 entries plus the average, entries read 1/3 to 3/3, and the
            // fourth reads blank.
            if(AppDatPara.sysPara.bDispAvgWave == 1)
            {
                if(m_iCurChuiNo == AppDatPara.ListChuiDatPara.size() -1)
                {
                    strbuf = " ";
                }else
                    strbuf = String.format(getStr(R.string.diChui),(m_iCurChuiNo+1)+"/"+(AppDatPara.ListChuiDatPara.size()-1));

            }else
            {
                strbuf = String.format(getStr(R.string.diChui),(m_iCurChuiNo+1)+"/"+AppDatPara.ListChuiDatPara.size());
            }
            txtest.setTextColor(Color.BLACK);
            txtest.setText(strbuf);

            //波速
            strbuf = String.format(getStr(R.string.boSuI),(int)ChuiDataPara.fWaveSpeed);
            // The speed was cast to int when formatted above, so 3999.9 shows as 3999.
            txtest = (TextView)findViewById(R.id.tv_wave_speed);
            txtest.setTextColor(Color.BLACK);
            txtest.setText(strbuf);

            //低通
            if(ChuiDataPara.iLowFilter > 10)
            {
                strbuf = getStr(R.string.diTong)+ChuiDataPara.iLowFilter;
            }else
            {
                strbuf = getStr(R.string.diTong)+" ----  ";
            }
            txtest = (TextView)findViewById(R.id.tv_lowFilter);
            txtest.setText(strbuf);
            txtest.setTextColor(Color.BLACK);
            //指数放大
            String strbuf1;
            strbuf1 = getStr(R.string.zhiShuFDD)+ChuiDataPara.iZhiShuFangDa;
            txtest = (TextView)findViewById(R.id.tv_lowFilter_ZhishuAmp);
            txtest.setTextColor(Color.BLACK);
            txtest.setText(strbuf1);
            sb_shiShu_bar.setProgress(ChuiDataPara.iZhiShuFangDa);

            //上传中显示
            try {
                // jUploadState is read by entry index; a value of 1 shows the upload label, and an
                // index past its length hides it. If getInt throws, the label keeps its previous
                // visibility.
                if((iChuiNo < AppDatPara.PilePara.jUploadState.length())&&( AppDatPara.PilePara.jUploadState.getInt(iChuiNo) == 1))
                {
                    m_TvUploadState.setVisibility(TextView.VISIBLE);
                }else{
                    m_TvUploadState.setVisibility(TextView.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //当前捶生效
            AppDatPara.m_iHighLightChuiNo = iChuiNo;//当前捶数

            // The entry's own V/A flag wins over the pile-wide one, so moving between entries can
            // flip the V/A button.
            AppDatPara.PilePara.bDispModeV = ChuiDataPara.bDispModeV;
            if(AppDatPara.PilePara.bDispModeV)
            {
                m_BtnV_A.setText(getStr(R.string.choiceSpeed));
                m_BtnV_A.setTextColor(Color.WHITE);
            }else
            {
                m_BtnV_A.setText(getStr(R.string.choiceA));
                // This colour marks the non-default state, here acceleration; Btn_CeBoSu uses it
                // for pile-length mode.
                m_BtnV_A.setTextColor(Color.rgb(88,198,203));//每8位为一个颜色值
            }

            Button btn = (Button)findViewById(R.id.btn_biaozhu);
            btn.setText(AppDatPara.PilePara.strPileBiaoZhu);
        }

        //桩数
        int ipileCnt = AppDatPara.m_listBrowsePileInfo.size();
        // Project name and pile counter are set for every entry.
        TextView tvPilecntInfo = (TextView) findViewById(R.id.tv_pilecnt_Pro);
        String strPileInfo = AppDatPara.PilePara.strProjName;
        tvPilecntInfo.setText(strPileInfo);

        // The pile counter is 1-based: index 2 of 5 piles shows 3/5, and index -1 shows 0/N.
        strPileInfo = String.format(getStr(R.string.diZhuang),(AppDatPara.m_iBrowseHighLightPileNo+1)+"/"+ipileCnt);
        TextView tvPilecntInfo1 = (TextView) findViewById(R.id.tv_pilecnt_info);
        tvPilecntInfo1.setText(strPileInfo);
    }

    /**
     * Saves the current pile, then moves to the previous entry, wrapping from the first to the
     * last. With 3 entries: 2 goes to 1, and 0 goes to 2.
     */
    public void Btn_LastChui(View view) {
        int isize = 0;
        sb_shiShu_bar.setVisibility(View.GONE);

        //保存参数
        if(AppDatPara.m_listBrowsePileInfo.size() > 0)
        {
            // The pile row is written before moving, so edits to the entry being left are stored
            // even when the list turns out to be empty.
            int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
            AppDatPara.m_bDateParaEdited = true;//有记录参数被编辑记录
            db.dbUpdatePileTable(iPileID);
        }else{
            AppDatPara.m_iBrowseHighLightPileNo = -1;
        }

        isize = AppDatPara.ListChuiDatPara.size();
        // No entries: the save above still happened, and nothing else changes.
        if(isize < 1) return;

        // An index out of range, such as -1 after a deletion, restarts at entry 0 instead of
        // stepping.
        if((m_iCurChuiNo > isize-1)||(m_iCurChuiNo < 0))m_iCurChuiNo = 0;
        else
        {
            if(m_iCurChuiNo > 0)//当前桩上一捶
            {
                m_iCurChuiNo--;
            }else
            {//最后一捶
                m_iCurChuiNo = isize-1;
            }
        }
        AppDatPara.m_iHighLightChuiNo = m_iCurChuiNo;//下传当前捶生效
        DispPileChuiInfo(m_iCurChuiNo);
        browse30_wave.SetChuiNo(m_iCurChuiNo);
    }
    /**
     * Mirror of Btn_LastChui that moves forward and wraps from the last entry to 0. With 3
     * entries: 1 goes to 2, and 2 goes to 0.
     */
    public void Btn_NextChui(View view) {
        int isize = 0;
        sb_shiShu_bar.setVisibility(View.GONE);

        //保存参数
        if(AppDatPara.m_listBrowsePileInfo.size() > 0)
        {
            int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
            AppDatPara.m_bDateParaEdited = true;//有记录参数被编辑记录
            db.dbUpdatePileTable(iPileID);
        }else{
            AppDatPara.m_iBrowseHighLightPileNo = -1;
        }

        isize = AppDatPara.ListChuiDatPara.size();
        if(isize < 1) return;

        // An out-of-range index restarts at 0 instead of stepping.
        if((m_iCurChuiNo > isize-1)||(m_iCurChuiNo < 0))m_iCurChuiNo = 0;
        else
        {
            if(m_iCurChuiNo < isize-1)//当前桩下一捶
            {
                m_iCurChuiNo++;
            }else
            {//第一捶
                m_iCurChuiNo = 0;
            }
        }
        AppDatPara.m_iHighLightChuiNo = m_iCurChuiNo;//下传当前捶生效
        DispPileChuiInfo(m_iCurChuiNo);
        browse30_wave.SetChuiNo(m_iCurChuiNo);
    }

    //设置测波速还是测桩长
    public void Btn_CeBoSu(View view) {
        // Chooses by the button's current text: if it shows the wave-speed label, it switches to
        // pile-length mode, and otherwise back to wave-speed mode. Either way it forces velocity
        // display and stores that in the current entry.
        int isize = 0;
        //桩长测量
        String strbtn = m_CeBoSu.getText().toString();
        // The label comparison makes the button text the mode state, so the text must stay in step
        // with PilePara.bDispModeCeBosu.
        if(strbtn.equals(getStr(R.string.choiceBoSu)))
        {
            m_CeBoSu.setText(getStr(R.string.choiceZhuang));
            m_CeBoSu.setTextColor(Color.rgb(88,198,203));
            AppDatPara.PilePara.bDispModeCeBosu = false;

        }else{//波速测量
            m_CeBoSu.setText(getStr(R.string.choiceBoSu));
            m_CeBoSu.setTextColor(Color.WHITE);
            AppDatPara.PilePara.bDispModeCeBosu = true;
        }
        //切回速度显示
        m_BtnV_A.setText(getStr(R.string.choiceSpeed));
        // Velocity display is forced on every mode switch, whichever mode was picked.
        m_BtnV_A.setTextColor(Color.WHITE);
        AppDatPara.PilePara.bDispModeV = true;

        isize = AppDatPara.ListChuiDatPara.size();//当前桩捶数
        if(isize > 0)
        {
            ClasChuiDataPara ChuiDataPara = null;

            // Assumes m_iCurChuiNo is a valid index whenever the list is non-empty.
            ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
            ChuiDataPara.bDispModeV = AppDatPara.PilePara.bDispModeV;
        }

        DispPileChuiInfo(m_iCurChuiNo);
        browse30_wave.SetChuiNo(m_iCurChuiNo);
    }
    //设置速度还是加速度
    public void Btn_V_A_Mode(View view) {
        // Toggles velocity/acceleration by the button's current text. Switching to acceleration
        // also forces wave-speed mode, while switching back to velocity leaves that mode as it is.
        int isize = 0;
        String strbtn = m_BtnV_A.getText().toString();
        if(strbtn.equals(getStr(R.string.choiceSpeed)))
        {
            m_BtnV_A.setText(getStr(R.string.choiceA));
            m_BtnV_A.setTextColor(Color.rgb(88,198,203));
            AppDatPara.PilePara.bDispModeV = false;

            //切回测波速
            m_CeBoSu.setText(getStr(R.string.choiceBoSu));
            m_CeBoSu.setTextColor(Color.WHITE);
            AppDatPara.PilePara.bDispModeCeBosu = true;
        }else{
            m_BtnV_A.setText(getStr(R.string.choiceSpeed));
            m_BtnV_A.setTextColor(Color.WHITE);
            AppDatPara.PilePara.bDispModeV = true;
        }

        isize = AppDatPara.ListChuiDatPara.size();//当前桩捶数
        if(isize > 0)
        {
            ClasChuiDataPara ChuiDataPara = null;

            // The choice is kept in the entry so that DispPileChuiInfo restores it when this entry
            // is shown again.
            ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
            ChuiDataPara.bDispModeV = AppDatPara.PilePara.bDispModeV;
        }
        DispPileChuiInfo(m_iCurChuiNo);
        browse30_wave.SetChuiNo(m_iCurChuiNo);
    }

    /**
     * Opens the label dialog. OK copies the spinner's selected text into PilePara.strPileBiaoZhu,
     * saves the pile parameters, also writes the pile row when entries exist, closes the dialog
     * and shows the new label on the button. Cancel only closes it.
     */
    public void Btn_BiaoZhu(View view) {
        final ui_samp_pile_biao_zhu editDialog = new ui_samp_pile_biao_zhu(this, 0);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        //下拉表绑定
        final Spinner paraSp1;//现场标注
        paraSp1 = (Spinner) editDialog.findViewById(R.id.xianchang_biaozhu);

        final Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
        Cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭对话框
                editDialog.cancel();
            }
        });
        Okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    AppDatPara.m_bDateParaEdited = true;//有记录参数被编辑记录
                    AppDatPara.PilePara.strPileBiaoZhu = paraSp1.getSelectedItem().toString();
                    // Pile parameters are saved even when the pile has no entries; the row update
                    // below needs a listed pile.
                    db.dbSavePilePara(AppDatPara.PilePara);

                int isize = AppDatPara.ListChuiDatPara.size();//当前桩捶数
                if(isize > 0)
                {
                    // A pile with records is in the browse list, so its index is valid here.
                    int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
                    AppDatPara.m_bDateParaEdited = true;//有记录参数被编辑记录
                    db.dbUpdatePileTable(iPileID);
                }

                editDialog.cancel();

                Button btn = (Button)findViewById(R.id.btn_biaozhu);
                btn.setText(AppDatPara.PilePara.strPileBiaoZhu);
            }
        });
    }
    //删除波形数据
    public void Btn_DeleteWave(View view) {
        // With no entries there is nothing to delete, so no dialog opens.
        if(AppDatPara.ListChuiDatPara.size() < 1) return;

        final ui_samp10_delete delDialog = new ui_samp10_delete(this);
        delDialog.setCanceledOnTouchOutside(false);
        delDialog.show();

        final RadioButton del_cur;

        del_cur= (RadioButton) delDialog.findViewById(R.id.rb_cur);

        final Button Okbtn = (Button) delDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) delDialog.findViewById(R.id.btn_cancel);
        Cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            //关闭对话框
            delDialog.cancel();
        }
        });
        Okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index;

                // The current-entry radio button deletes entry m_iCurChuiNo; any other choice
                // means delete all, marked by index -1.
                if(del_cur.isChecked())
                {
                    index  = m_iCurChuiNo;
                }
                else
                {
                    index  =-1;
                }

                // The dialog is closed before the list changes, and it stays closed even when the
                // average guard below returns early.
                delDialog.cancel();

                if(index >= 0)
                {
                    int isize = AppDatPara.ListChuiDatPara.size();

                    if(isize > 0) {
                        // In average mode the last entry is the computed average and is refused.
                        // Returning here also skips the pile save at the end.
                        if ((AppDatPara.sysPara.bDispAvgWave == 1) && (index == isize - 1)) {
                            Toast.makeText(ui_browse30.this, getStr(R.string.avgNotDel), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (index < isize) {
                            AppDatPara.ListChuiDatPara.remove(index);
                        }
                        // Re-clamps the selection: with 3 entries and entry 2 deleted, 2 entries
                        // remain and the index moves from 2 to 1.
                        isize = AppDatPara.ListChuiDatPara.size();
                        if (isize < 1) m_iCurChuiNo = -1;
                        if ((m_iCurChuiNo >= 0) && (isize > 0) && (m_iCurChuiNo > isize - 1))
                            m_iCurChuiNo = isize - 1;

                        // With one real entry plus the average, deleting the real one leaves only
                        // the average, which is then removed too, so the list becomes empty.
                        if ((AppDatPara.sysPara.bDispAvgWave == 1) && (AppDatPara.ListChuiDatPara.size() == 1))
                            AppDatPara.ListChuiDatPara.remove(0);

                        // Rebuilds the average from the remaining entries and sets m_iCurChuiNo to
                        // the last entry, so after a delete the view jumps to the end.
                        ReCalAvgChuiDat();//重新计算平均波形数据
                    }
                    DispPileChuiInfo(m_iCurChuiNo);
                    browse30_wave.SetChuiNo(m_iCurChuiNo);
                }else
                {
                    //删除全部数据
                    AppDatPara.ListChuiDatPara.clear();
                    // Deleting all does not redraw here; the empty-list branch below calls
                    // initData, which does.
                    m_iCurChuiNo = -1;
                }

                int ipilecnt = AppDatPara.m_listBrowsePileInfo.size();
                // Only a pile index within range gets its database row written or deleted.
                if((AppDatPara.m_iBrowseHighLightPileNo >= 0)&&(AppDatPara.m_iBrowseHighLightPileNo < ipilecnt))
                {
                    int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
                    //取桩捶数
                    int isize = AppDatPara.ListChuiDatPara.size();//当前桩捶数
                    // A pile left with no entries is removed from the database and from the browse
                    // list. initData then shows the pile that moved into the same index, or pile 0
                    // if the index is now past the end: with 3 piles and index 2 removed, it shows
                    // pile 0.
                    if (isize == 0) {
                        db.dbDeletePileTable(iPileID);
                        AppDatPara.m_listBrowsePileInfo.remove(AppDatPara.m_iBrowseHighLightPileNo);
                        initData();
                    } else {
                        AppDatPara.m_bDateParaEdited = true;//有记录参数被编辑记录
                        db.dbUpdatePileTable(iPileID);
                    }
                }
        }
        });
    }

    /**
     * Steps the current entry one notch right: wave-speed mode raises fWaveSpeed, and length mode
     * lowers fPileLenth. It then mirrors the speed into PilePara, redraws and marks the data
     * edited, without writing to the database.
     */
    public void RightMove()
    {
        if(m_iCurChuiNo < 0) return;

        ClasChuiDataPara ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);

        // A tap's step size depends on the gap since the previous step: over 400 ms gives 5, over
        // 300 gives 10, over 180 gives 20, otherwise 50. Steps posted while the button is held are
        // fixed at 25.
        float fStep = 50;
        long currentTime = System.currentTimeMillis();
        long longtime = (currentTime - m_lastLongTime);
        if(m_bBtnLeftRightMoveFlag == false)
        {
            if (longtime > 400) {
                fStep = 5;
            } else if (longtime > 300) {
                fStep = 10;
            } else if (longtime > 180) {
                fStep = 20;
            } else {
                fStep = 25 * 2;
            }
        }else{
            fStep = 25;
        }

        // Updated on every step so that quick taps keep growing the step size.
        m_lastLongTime = currentTime;

        //波速
        if(AppDatPara.PilePara.bDispModeCeBosu)
        {
            ChuiDataPara.fWaveSpeed += fStep;
            // Capped at 10000: 9990 + 20 becomes 10000.
            if (ChuiDataPara.fWaveSpeed > 10000) ChuiDataPara.fWaveSpeed = 10000;
        }else   //桩长
        {
            // Length steps are the speed step divided by 500: a step of 5 becomes 0.01, and 50
            // becomes 0.1.
            fStep/=500;
            if (ChuiDataPara.fPileLenth > 0.2f) ChuiDataPara.fPileLenth -= fStep;
            else  ChuiDataPara.fPileLenth = 0.2f;
            // The new length is stored in PilePara as a two-decimal string, for example 12.3
            // becomes "12.30".
            DecimalFormat declFmtdd = new DecimalFormat("0.00");
            String strbuf = declFmtdd.format(ChuiDataPara.fPileLenth);
            AppDatPara.PilePara.strPileLenth = strbuf;
        }
        // The cast drops the fraction, so 3999.9 is stored as 3999.
        AppDatPara.PilePara.iWaveSpeed = (int)ChuiDataPara.fWaveSpeed;

        //打画面
        DispPileChuiInfo(m_iCurChuiNo);
        browse30_wave.SetChuiNo(m_iCurChuiNo);
        // Only marks the data edited; the pile row is written by later navigation, exit or dialog
        // actions.
        AppDatPara.m_bDateParaEdited = true;
    }

    /**
     * Click handler for the right button. After a hold, the click that comes on release only
     * clears the hold flag; a plain tap takes one step.
     */
    public void Btn_RightMove(View view) {
        if(m_bBtnLeftRightMoveFlag == true)//单击不动
        {
            m_bBtnLeftRightMoveFlag = false;
            return;
        }
        RightMove();
    }

    /**
     * Mirror of RightMove, using the same step table: wave-speed mode lowers fWaveSpeed, and
     * length mode raises fPileLenth.
     */
    public void LeftMove()
    {
        if(m_iCurChuiNo < 0) return;

        ClasChuiDataPara ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);

        float fStep = 50;
        long currentTime = System.currentTimeMillis();
        long longtime = (currentTime - m_lastLongTime) ;

        if(m_bBtnLeftRightMoveFlag == false)
        {
            if(longtime > 400) {
                fStep = 5;
            }else if(longtime > 300) {
                fStep = 10;
            }else if(longtime > 180) {
                fStep = 20;
            }else{
                fStep=  25 * 2;
            }
        }else{
            fStep=  25;
        }

        m_lastLongTime = currentTime;
        //波速
        if(AppDatPara.PilePara.bDispModeCeBosu)
        {
            // Lowered only while above 200; at 200 or below it is set to exactly 200.
            if(ChuiDataPara.fWaveSpeed > 200)ChuiDataPara.fWaveSpeed += (0-fStep);
            else ChuiDataPara.fWaveSpeed = 200;
        }else   //桩长
        {
            fStep/=500;
            // Raised only while under 90; no cap is applied after the add.
            if(ChuiDataPara.fPileLenth < 90)ChuiDataPara.fPileLenth += fStep;
            DecimalFormat declFmtdd = new DecimalFormat("0.00");
            String strbuf = declFmtdd.format(ChuiDataPara.fPileLenth);
            AppDatPara.PilePara.strPileLenth = strbuf;
        }
        AppDatPara.PilePara.iWaveSpeed = (int)ChuiDataPara.fWaveSpeed;
        //打画面
        DispPileChuiInfo(m_iCurChuiNo);
        browse30_wave.SetChuiNo(m_iCurChuiNo);
        AppDatPara.m_bDateParaEdited = true;
    }

    /**
     * Click handler for the left button, with the same release handling as Btn_RightMove.
     */
    public void Btn_LeftMove(View view) {
        if(m_bBtnLeftRightMoveFlag == true)//单击不动
        {
            m_bBtnLeftRightMoveFlag = false;
            return;
        }
        LeftMove();
    }

    /**
     * Rebuilds the shared average entry. A trailing entry flagged bAvgChuiFlag is removed first.
     * Each of the first 2048 samples of iADat and iVDat is then averaged over the remaining
     * entries into AppDatPara.AvgChuiDatPara. That object is appended again only when bDispAvgWave
     * is 1. Finally m_iCurChuiNo points at the last entry.
     */
    void ReCalAvgChuiDat()//重新计算平均波
    {
        int i,k,iCnt;
        iCnt = AppDatPara.ListChuiDatPara.size();
        if(iCnt > 0)
        {
            // Removing the old average first keeps it out of its own sum.
            if(AppDatPara.ListChuiDatPara.get(iCnt-1).bAvgChuiFlag)//去掉计算的平均值捶数据
            {
                AppDatPara.ListChuiDatPara.remove(iCnt-1);
            }
            iCnt = AppDatPara.ListChuiDatPara.size();
            m_iCurChuiNo = iCnt - 1;

            // Each entry's iADat and iVDat must hold at least 2048 samples.
            for(k = 0;k < 2048;k++)
            {
                AppDatPara.AvgChuiDatPara.iADat[k] = 0;
                AppDatPara.AvgChuiDatPara.iVDat[k] = 0;

                for(i=0; i < iCnt;i++)
                {
                    AppDatPara.AvgChuiDatPara.iADat[k] += AppDatPara.ListChuiDatPara.get(i).iADat[k];
                    AppDatPara.AvgChuiDatPara.iVDat[k] += AppDatPara.ListChuiDatPara.get(i).iVDat[k];
                }
                // Sum divided by the entry count: samples 3 and 5 from two entries give 4.
                AppDatPara.AvgChuiDatPara.iADat[k] = AppDatPara.AvgChuiDatPara.iADat[k]/iCnt;
                AppDatPara.AvgChuiDatPara.iVDat[k] = AppDatPara.AvgChuiDatPara.iVDat[k]/iCnt;
            }

            if(AppDatPara.sysPara.bDispAvgWave == 1)
            {
                AppDatPara.AvgChuiDatPara.bAvgChuiFlag = true;
                // The same AvgChuiDatPara object is added each time, so its arrays are overwritten
                // in place on every rebuild.
                AppDatPara.ListChuiDatPara.add(AppDatPara.AvgChuiDatPara);//添加一条新记录
                m_iCurChuiNo = AppDatPara.ListChuiDatPara.size()-1;
            }
        }
    }

    /**
     * Opens the parameter dialog, ignoring a second tap within 500 ms. Before the dialog is built,
     * it copies the current entry's filter, exponent, amplification start, sample rate and device
     * gain into PilePara and saves the current values for comparison on OK. The toggles inside the
     * dialog apply and save at once. OK checks the typed values and writes them back to PilePara,
     * the database and the entries.
     */
    public void Btn_ParaSet(View view) {
        // 防止快速点击
        if (isFastDoubleClick()) {
            return;
        }
        int isize = AppDatPara.ListChuiDatPara.size();//当前桩捶数
        if(isize > 0)
        {
            ClasChuiDataPara ChuiDataPara = null;

            // Assumes m_iCurChuiNo is a valid index whenever the list is non-empty.
            ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
            AppDatPara.PilePara.iLowFilter = ChuiDataPara.iLowFilter;
            AppDatPara.PilePara.iHightFilter = ChuiDataPara.iHightFilter;
            AppDatPara.PilePara.iZhiShuFangDa = ChuiDataPara.iZhiShuFangDa;
            AppDatPara.PilePara.iFangDaQidian = ChuiDataPara.iFangDaQidian;
            AppDatPara.PilePara.iSampHz = ChuiDataPara.iSampHz;
            AppDatPara.PilePara.iDevAmp = ChuiDataPara.iDevAmp;

        }
        // These saved values let OK detect a changed pile length or pile number.
        m_strLastPileLenth = AppDatPara.PilePara.strPileLenth;
        m_iLastWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
        final ui_browse30_edit_para_set editDialog = new ui_browse30_edit_para_set(this, 0);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        //EDIT控件绑定
        m_strLastPileNo = AppDatPara.PilePara.strPileNo;
        final EditText ed_pileno  = (EditText) editDialog.findViewById(R.id.edit_pileno);
        final EditText ed_wavespeed  = (EditText) editDialog.findViewById(R.id.edit_wave_speed);
        final EditText ed_pilelenth  = (EditText) editDialog.findViewById(R.id.edit_pile_lenth);
        //下拉表绑定
        final Spinner paraSp1;//低通滤波
        paraSp1 = (Spinner) editDialog.findViewById(R.id.low_filter_spinner);
        editDialog.findViewById(R.id.zhishu_fangda_spinner);
        //+_- 按钮
        final Button Add1btn = (Button) editDialog.findViewById(R.id.bt_para52_add1);
        final Button Dec1btn = (Button) editDialog.findViewById(R.id.bt_para52_sub1);
        //桩型
        final Spinner paraSp5 = (Spinner) editDialog.findViewById(R.id.zhuang_xing_spinner);
        final Spinner paraSp6 = (Spinner) editDialog.findViewById(R.id.tong_dengji_spinner);
        //高通滤波
        final Spinner paraSp7 = (Spinner) editDialog.findViewById(R.id.hight_filter_spinner);
        //平均波开关
        final Button AvgWavebtn = (Button) editDialog.findViewById(R.id.dev_avg_wave_onoff);

        final EditText ed_zhuangjing  = (EditText) editDialog.findViewById(R.id.edit_zhuangjing);
        final EditText ed_zhuangjing2  = (EditText) editDialog.findViewById(R.id.edit_zhuangjing2);
        final EditText et_start_point = (EditText) editDialog.findViewById(R.id.et_start_point);

        // An empty pile number is treated as "01", so the first tap on + gives "02".
        Add1btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strbuf = ed_pileno.getText().toString();
                if(strbuf.isEmpty())strbuf = "01";
                strbuf = PileNoAdd1(strbuf);
                ed_pileno.setText(strbuf);
            }
        });
        Dec1btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strbuf = ed_pileno.getText().toString();
                if(strbuf.isEmpty())strbuf = "01";
                strbuf = PileNoDec1(strbuf);
                ed_pileno.setText(strbuf);
            }
        });

        // Takes effect immediately, not on OK: it flips bDispAvgWave by the button text, rebuilds
        // or removes the average entry, and saves the system parameters. Cancel does not undo it.
        AvgWavebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strLabel = AvgWavebtn.getText().toString();
                if(strLabel.equals(getStr(R.string.open))) {
                    AvgWavebtn.setText(getStr(R.string.close));
                    AvgWavebtn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bDispAvgWave = 0;
                }else {
                    AvgWavebtn.setText(getStr(R.string.open));
                    AvgWavebtn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bDispAvgWave = 1;
                }
                // With averaging switched off, this removes the trailing average entry and only
                // recomputes the shared buffer; switched on, it appends the buffer again.
                ReCalAvgChuiDat();
                //修改到系统参数表里
                db.dbSaveSysPara(AppDatPara.sysPara);
                DispPileChuiInfo(m_iCurChuiNo);
                browse30_wave.SetChuiNo(m_iCurChuiNo);
            }
        });
        //波形反向
        final Button btnWaveReverse = (Button) editDialog.findViewById(R.id.btn_wave_reverse);
        // Flips bFanXiang by the button text and saves the system parameters at once, independent
        // of OK.
        btnWaveReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strLabel = btnWaveReverse.getText().toString();
                if(strLabel.equals(getStr(R.string.open))) {
                    btnWaveReverse.setText(getStr(R.string.close));
                    btnWaveReverse.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bFanXiang = 0;
                }else {
                    btnWaveReverse.setText(getStr(R.string.open));
                    btnWaveReverse.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bFanXiang = 1;
                }

                //修改到系统参数表里
                db.dbSaveSysPara(AppDatPara.sysPara);

                DispPileChuiInfo(m_iCurChuiNo);
                browse30_wave.SetChuiNo(m_iCurChuiNo);
            }
        });

        //波形调整宽度     拉伸/压缩    dev_wave_tiaozheng_width
        final Button WaveWidthTiaoZheng = (Button) editDialog.findViewById(R.id.dev_wave_tiaozheng_width);
        // Flips bWaveWidthLaSheng by the button text and saves the system parameters at once,
        // independent of OK.
        WaveWidthTiaoZheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strLabel = WaveWidthTiaoZheng.getText().toString();
                if(strLabel.equals(getStr(R.string.laShen))) {
                    WaveWidthTiaoZheng.setText(getStr(R.string.yaSuo));
                    WaveWidthTiaoZheng.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bWaveWidthLaSheng = 0;
                }else {
                    WaveWidthTiaoZheng.setText(getStr(R.string.laShen));
                    WaveWidthTiaoZheng.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bWaveWidthLaSheng = 1;
                }

                //修改到系统参数表里
                db.dbSaveSysPara(AppDatPara.sysPara);

                DispPileChuiInfo(m_iCurChuiNo);
                browse30_wave.SetChuiNo(m_iCurChuiNo);
            }
        });

        final Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        Cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭对话框
                editDialog.cancel();
            }
        });
        // Checks the fields in order, and each failure stops with a message while leaving the
        // dialog open. The exponent, filters, start point, pile type and grade are written into
        // PilePara before the later checks, so they stay changed even if a later check returns.
        Okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    String strbuf="";
                    int iFangDa=0;
                    //指数放大
                    EditText et_browse30_fd = (EditText) editDialog.findViewById(R.id.et_browse30_fd);
                    strbuf = et_browse30_fd.getText().toString();
                    if(strbuf == null || strbuf.equals(""))
                    {
                        ToastUtil.showToast(getStr(R.string.zhiShuFanWei));
                        return;
                    }else {
                        iFangDa = Integer.parseInt(strbuf);
                        // The exponent must be between 1 and 100; for example 0 or 101 shows the
                        // range message.
                        if(iFangDa <= 0 || iFangDa >100)
                        {
                            ToastUtil.showToast(getStr(R.string.zhiShuFanWei));
                            return;
                        }
                        try {
                            AppDatPara.PilePara.iZhiShuFangDa = Integer.parseInt(strbuf);
                        }catch (Exception e){
                            AppDatPara.PilePara.iZhiShuFangDa = 1;
                        }
                    }
                    //可编辑下拉表用法
                    strbuf = paraSp1.getSelectedItem().toString();
                    // A spinner entry that is not a number is stored as 0.
                    try {
                        AppDatPara.PilePara.iLowFilter = Integer.parseInt(strbuf);
                    }catch (Exception e){
                        AppDatPara.PilePara.iLowFilter = 0;
                    }

                    strbuf = paraSp7.getSelectedItem().toString();
                    try {
                        AppDatPara.PilePara.iHightFilter = Integer.parseInt(strbuf);
                    }catch (Exception e){
                        AppDatPara.PilePara.iHightFilter = 0;
                    }
                    // 放大起点
                    strbuf = et_start_point.getText().toString();
                    // An empty start point, or one outside 1 to 100, keeps the previous
                    // iFangDaQidian without a message.
                    if (!TextUtils.isEmpty(strbuf)) {
                        if (Integer.parseInt(strbuf) <= 100 && Integer.parseInt(strbuf)>0)
                            AppDatPara.PilePara.iFangDaQidian = Integer.parseInt(strbuf);
                    }




                    AppDatPara.PilePara.strZhuangXing = paraSp5.getSelectedItem().toString();
                    AppDatPara.PilePara.strTongDengJi = paraSp6.getSelectedItem().toString();

                strbuf = "";
                String strpileno = ed_pileno.getText().toString();
                String strpilelenth = ed_pilelenth.getText().toString();
                String strwavespeed = ed_wavespeed.getText().toString();

                String strzhuangjing = ed_zhuangjing.getText().toString();
                String strzhuangjing2 = ed_zhuangjing2.getText().toString();

                String strpileno1 = strpileno.trim();
                strwavespeed = strwavespeed.trim();
                strpilelenth = strpilelenth.trim();
                // Pile number, length and speed must all be non-blank after trimming; each blank
                // field has its own message.
                if(strpileno1.length() < 1)
                {
                    InfoDialog(getStr(R.string.nullZhuangNo));
                    return;
                }
                if(strpilelenth.length() < 1)
                {
                    InfoDialog(getStr(R.string.nullZhuangLeg));
                    return;
                }
                if(strwavespeed.length() < 1)
                {
                    InfoDialog(getStr(R.string.nullBoSpeed));
                    return;
                }
                // Starts negative, so text that does not parse as a float reaches the type-error
                // message below; so does a typed negative value.
                float flenth = -0.5f;
                try {
                    flenth = Float.parseFloat(strpilelenth);
                }catch (Exception e){}

                if(flenth < 0)//转换成数字异常
                {
                    InfoDialog(getStr(R.string.errZhuangType));
                    return;
                }
                // Allowed length is 0.2 to 99.9: 0.1 and 100 are both rejected.
                if(flenth < 0.2)//桩长太短
                {
                    InfoDialog(getStr(R.string.zhuangLitter));
                    return;
                }
                if(flenth > 99.9)//桩长太长
                {
                    InfoDialog(getStr(R.string.zhuangBigger));
                    return;
                }
                // Allowed wave speed is 200 to 10000.
                int ispeed = Integer.parseInt(strwavespeed);
                if(ispeed < 200)
                {
                    InfoDialog(getStr(R.string.boSuLitter));
                    return;
                }
                if(ispeed > 10000)
                {
                    InfoDialog(getStr(R.string.boSuBigger));
                    return;
                }

                // The length is normalised to two decimals before the comparison below, so typing
                // "12.3" over a stored "12.30" counts as unchanged.
                DecimalFormat decimalFormat= new DecimalFormat("0.00");
                strpilelenth=decimalFormat.format(flenth);

                AppDatPara.PilePara.strPileNo = strpileno1;
                AppDatPara.PilePara.strPileLenth = strpilelenth;
                AppDatPara.PilePara.iWaveSpeed = ispeed;
                AppDatPara.PilePara.strZhuangJing = strzhuangjing;
                AppDatPara.PilePara.strZhuangJing2 = strzhuangjing2;

                AppDatPara.m_bDateParaEdited = true;//有记录参数被编辑记录

                // Pile parameters are saved before the entries are updated.
                db.dbSavePilePara(AppDatPara.PilePara);

                //关闭对话框
                editDialog.cancel();

                // A changed length is pushed into every entry, while the new speed goes only to
                // the current one.
                if(!AppDatPara.PilePara.strPileLenth.equals(m_strLastPileLenth))
                {
                    int isize = AppDatPara.ListChuiDatPara.size();//当前桩捶数
                    for(int i=0; i < isize; i++)
                    {
                        ClasChuiDataPara ChuiDataPara = AppDatPara.ListChuiDatPara.get(i);
                        ChuiDataPara.fPileLenth = Float.parseFloat(AppDatPara.PilePara.strPileLenth);
                        if(i == m_iCurChuiNo)
                            ChuiDataPara.fWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
                    }
                    DispPileChuiInfo(m_iCurChuiNo);
                    browse30_wave.SetChuiNo(m_iCurChuiNo);
                }

                // The current entry takes all the pile-level values, so they show when it is
                // redrawn and when the pile row is written.
                int isize = AppDatPara.ListChuiDatPara.size();//当前桩捶数
                if(isize > 0)
                {
                    ClasChuiDataPara ChuiDataPara = null;

                    // Assumes m_iCurChuiNo is a valid index whenever the list is non-empty.
                    ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
                    ChuiDataPara.iLowFilter = AppDatPara.PilePara.iLowFilter;
                    ChuiDataPara.iHightFilter = AppDatPara.PilePara.iHightFilter;
                    ChuiDataPara.iZhiShuFangDa = AppDatPara.PilePara.iZhiShuFangDa;
                    ChuiDataPara.iFangDaQidian = AppDatPara.PilePara.iFangDaQidian;
                    ChuiDataPara.iSampHz = AppDatPara.PilePara.iSampHz;
                    ChuiDataPara.iDevAmp = AppDatPara.PilePara.iDevAmp;

                    ChuiDataPara.strProjName = AppDatPara.PilePara.strProjName;
                    ChuiDataPara.strPileNo = AppDatPara.PilePara.strPileNo;
                    ChuiDataPara.fPileLenth = Float.parseFloat(AppDatPara.PilePara.strPileLenth);
                    ChuiDataPara.fWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
                    DispPileChuiInfo(m_iCurChuiNo);
                    browse30_wave.SetChuiNo(m_iCurChuiNo);
                }

                // On a pile number change, the file named after the old number under the project
                // folder is deleted, and the pile row is rewritten; any error while deleting is
                // ignored. With the number unchanged, only dbSavePilePara above stores the edit.
                if(!strpileno1.equals(m_strLastPileNo)) {//桩号改变时
                    //删除旧桩号的数据文件
                    try {
                        String strPath = initDataSavePath.FILE_PATH
                                + "/" + AppDatPara.PilePara.strProjName + "/" + m_strLastPileNo + ".dt";
                        File delFil = new File(strPath);
                        if (delFil.isFile()) {
                            delFil.delete();
                        }
                    } catch (Exception e) {
                    }
                    //更新桩属性表
                    int ipilecnt = AppDatPara.m_listBrowsePileInfo.size();
                    if(ipilecnt > 0)
                    {
                        int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
                        db.dbUpdatePileTable(iPileID);
                    }else{
                        AppDatPara.m_iBrowseHighLightPileNo = -1;
                    }
                }
            }
        });
    }
    /**
     * Adds one to the number at the end of a pile number, working on its last two characters.
     * Examples: "A01" gives "A02", "A09" gives "A10", "A99" gives "A100", "A5" gives "A6", "7"
     * gives "8". A pile number without a trailing digit gets "1" appended: "AB" gives "AB1", and
     * "5A" gives "5A1".
     */
    String PileNoAdd1(String strOldPileNo)//桩号累加
    {
        String s = strOldPileNo.trim();
        if(s.isEmpty())s = "00";

        int iD2;
        String strname;
        String strDk2;
        String strDk1;

        // Splits the text into a prefix plus the last two characters; a single character has only
        // the last digit.
        if(s.length() > 1)
        {
            strname = s.substring(0, s.length()-2);
            strDk2 = s.substring(s.length()-2, s.length()-1);
            strDk1 = s.substring(s.length()-1, s.length());
        }else
        {
            strname = "";
            strDk2 = "";
            strDk1 = s.substring(s.length()-1, s.length());
        }

        String strbuf;
        boolean bflag2 = false;
        boolean bflag1 = false;
        // Tests each of the two characters against the digits 0 to 9.
        for(int i=0; i< 10; i++)
        {
            strbuf = ""+i;
            if(strDk2.equals(strbuf))bflag2 = true;
            if(strDk1.equals(strbuf))bflag1 = true;
        }
        // A non-digit second-to-last character moves into the prefix, so only one trailing digit
        // is counted.
        if(bflag2 == false)
        {
            strname += strDk2;
            iD2 = -1;
            strDk2 = "";
        }else
        {
            iD2 = Integer.parseInt(strDk2);
        }
        // A non-digit last character means there is no trailing number, so both characters move
        // into the prefix and the number counts from 0.
        if(bflag1 == false)
        {
            strname += strDk2;
            strname += strDk1;
            iD2 = -1;
            strDk2 = "";
            strDk1 = "";
        }
        s = strDk2 + strDk1;
        int izhuanghao = 0;

        try {
            izhuanghao = Integer.parseInt(s);
        }catch (Exception e){}
        izhuanghao += 1;
        String strpilenobuf;
        // With two trailing digits, a result below 10 keeps a leading zero: 01 gives 02. With one
        // digit or none, the number is appended as it is.
        if(iD2 == -1)
        {
            strpilenobuf = strname + strDk2;
        }else
        {
            if(izhuanghao < 10)
            {
                strpilenobuf = strname+"0";
            }else
            {
                strpilenobuf = strname;
            }
        }
        strpilenobuf += izhuanghao;

        return(strpilenobuf);
    }

    /**
     * Mirror of PileNoAdd1 that subtracts one and stops at 0: "A10" gives "A09", "A00" stays
     * "A00", "A5" gives "A4".
     */
    String PileNoDec1(String strOldPileNo)//桩号减
    {
        String s = strOldPileNo.trim();
        if(s.isEmpty())s = "00";

        int iD2;
        String strname;
        String strDk2;
        String strDk1;

        if(s.length() > 1)
        {
            strname = s.substring(0, s.length()-2);
            strDk2 = s.substring(s.length()-2, s.length()-1);
            strDk1 = s.substring(s.length()-1, s.length());
        }else
        {
            strname = "";
            strDk2 = "";
            strDk1 = s.substring(s.length()-1, s.length());
        }

        String strbuf;
        boolean bflag2 = false;
        boolean bflag1 = false;
        for(int i=0; i< 10; i++)
        {
            strbuf = ""+i;
            if(strDk2.equals(strbuf))bflag2 = true;
            if(strDk1.equals(strbuf))bflag1 = true;
        }
        if(bflag2 == false)
        {
            strname += strDk2;
            iD2 = -1;
            strDk2 = "";
        }else
        {
            iD2 = Integer.parseInt(strDk2);
        }
        if(bflag1 == false)
        {
            strname += strDk2;
            strname += strDk1;
            iD2 = -1;
            strDk2 = "";
            strDk1 = "";
        }
        s = strDk2 + strDk1;
        // Starts at 1 so that a pile number without a trailing digit ends at 0: "AB" gives "AB0".
        int izhuanghao = 1;

        try {
            izhuanghao = Integer.parseInt(s);
        }catch (Exception e){}
        // Never goes below 0.
        if(izhuanghao > 0)
        {
            izhuanghao -= 1;
        }else{
            izhuanghao = 0;
        }

        String strpilenobuf;
        if(iD2 == -1)
        {
            strpilenobuf = strname + strDk2;
        }else
        {
            if(izhuanghao < 10)
            {
                strpilenobuf = strname+"0";
            }else
            {
                strpilenobuf = strname;
            }
        }
        strpilenobuf += izhuanghao;

        return(strpilenobuf);
    }

    /**
     * Saves the current pile, moves to the previous one with wrap-around, and reloads it through
     * initData. With 4 piles, index 0 goes to 3.
     */
    public void Btn_LastPile(View view) {
        sb_shiShu_bar.setVisibility(View.GONE);

        //保存参数
        if(AppDatPara.m_listBrowsePileInfo.size() > 0)
        {
            int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
            AppDatPara.m_bDateParaEdited = true;//有记录参数被编辑记录
            db.dbUpdatePileTable(iPileID);
        }else{
            AppDatPara.m_iBrowseHighLightPileNo = -1;
        }

        int isize = AppDatPara.m_listBrowsePileInfo.size();
        if(isize > 0)
        {
            // Stepping back from 0 wraps to the last pile.
            if(AppDatPara.m_iBrowseHighLightPileNo > 0)//当前桩上一桩
            {
                AppDatPara.m_iBrowseHighLightPileNo--;
            }else
            {//最后一桩
                AppDatPara.m_iBrowseHighLightPileNo = isize-1;
            }
            // Guards against an index outside the list before initData reads it.
            if(AppDatPara.m_iBrowseHighLightPileNo < 0
                    ||AppDatPara.m_iBrowseHighLightPileNo >= isize)AppDatPara.m_iBrowseHighLightPileNo = 0;
            initData();//初始化数据
        }
    }
    /**
     * Saves the current pile, moves to the next one with wrap-around, and reloads it. With 4
     * piles, index 3 goes to 0.
     */
    public void Btn_NextPile(View view) {
        sb_shiShu_bar.setVisibility(View.GONE);

        //保存参数
        if(AppDatPara.m_listBrowsePileInfo.size() > 0)
        {
            int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
            AppDatPara.m_bDateParaEdited = true;//有记录参数被编辑记录
            db.dbUpdatePileTable(iPileID);
        }else{
            AppDatPara.m_iBrowseHighLightPileNo = -1;
        }

        int isize = AppDatPara.m_listBrowsePileInfo.size();
        if(isize > 0)
        {
            // An index at or past the last pile wraps to 0.
            if(AppDatPara.m_iBrowseHighLightPileNo >= isize-1)
            {//最后一桩
                AppDatPara.m_iBrowseHighLightPileNo = 0;
            }else
            {
                AppDatPara.m_iBrowseHighLightPileNo++;//当前桩下一桩
            }
            if(AppDatPara.m_iBrowseHighLightPileNo < 0
                    ||AppDatPara.m_iBrowseHighLightPileNo >= isize)AppDatPara.m_iBrowseHighLightPileNo = 0;//数组越界
            initData();//初始化数据
        }
    }

    /**
     * m_bExitFlag stops a second tap from running ExitWork twice.
     */
    public void Btn_ReturnUI(View view) {
        if(m_bExitFlag) return;
        ExitWork();
        finishActNoAct();
    }

    /**
     * Back, only on its first key-down and not on repeats, runs the same exit as the return
     * button. super.onKeyDown is never called, so the default back handling does not run, and
     * other keys are not handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(m_bExitFlag) return false;
            ExitWork();
            finishActNoAct();
            return false;//不再执行父类处理
        }
        return false;//不再执行父类处理
    }

    /**
     * Ends the repeat thread by setting m_bExitFlag, writes the current pile row, clears the entry
     * list, and broadcasts the last index, which is -1 when there are no piles. It then pauses the
     * calling thread for 100 ms.
     */
    public void ExitWork()
    {
        int ipilecnt = 0;
        int iPileID = 0;
        m_bExitFlag = true;//正在退出

        ipilecnt = AppDatPara.m_listBrowsePileInfo.size();
        if(ipilecnt > 0)
        {
            // Needs m_iBrowseHighLightPileNo to be a valid index whenever piles are listed.
            iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
            db.dbUpdatePileTable(iPileID);
        }else{
            AppDatPara.m_iBrowseHighLightPileNo = -1;
            m_iCurChuiNo = -1;
        }
        // Cleared after the save, so the next screen starts without entries loaded.
        AppDatPara.ListChuiDatPara.clear();

        // The sent index was taken before clearing and is not adjusted for the now empty list.
        m_IntentBrowse30Exit.putExtra("Browse30HightLightNo", m_iCurChuiNo);
        sendBroadcast(m_IntentBrowse30Exit);
        try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
    }

    //带图片的提示信息
    public void InfoDialog(String strInfo) {
        // Shows a one-button dialog with the given message that closes itself when tapped.
        final DlgSigleBtWithPic dlg = new DlgSigleBtWithPic(this);
        dlg.show();
        dlg.setTitle(getStr(R.string.dlgTip));
        dlg.setMess(strInfo);
        dlg.setOnSiglePicListener(new DlgSigleBtWithPic.OnSiglePicListener() {
            @Override
            public void onClick(boolean isOk) {
                dlg.dismiss();
            }
        });
    }

    /**
     * 防止快速点击
     */
    private long sLastClickTime;
    /**
     * Returns true for a call that comes within 500 ms of the last accepted one. Rejected calls do
     * not move the timestamp, so with an accept at 0 ms, a tap at 300 ms is refused and a tap at
     * 600 ms is accepted. The field starts at 0, so the first call is always accepted.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - sLastClickTime < 500) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }

}
