package com.hc.dt5x.sample10;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.UtilComment;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ui_sample10 extends BaseActivity implements View.OnClickListener,
        BlueService.ConnectionStateChangedListener, BlueService.ReadDataListener {

    public static BlueService.BtManagerBinder mBtManagerBinder;
    ScrollView m_scrollSample;
    ToggleButton togBtnUploadSetting;
    private boolean m_bExitFlag = false;
    private DBService db;
    int m_iWifiStatus = 0; //0:未注册，1：已注册，2：未连接，4，正在连接,
    TextView m_tvWifiStatus;
    Intent m_wifiService;
    Intent m_SocketService;
    private Bean_Event m_EventCtrlSocket;
    private AudioManager m_AudioManager;
    private int m_iMusicAudioValue;
    private int m_iSysAudioValue;
    private long m_lastLongTime;
    private String m_strDispDevNameNum;
    private String[] zhuangXArr;
    private boolean m_bFangDaDispMode;

    private MediaPlayer m_ConnectMediaPlayer;                //连接提示音
    private MediaPlayer m_TickMediaPlayer;                    //采集提示音

    TextView m_tvFlashInfo;                                    //闪烁报警框
    TextView m_tvUpdateInfo;
    TextView m_tvBlueInfo;
    Button m_BtnStart, m_BtnV_A, mBtnUploadSet;
    ListView m_SampWaveCheckList;
    private Button m_BtnUpload;
    Samp10WavAdapter m_SampWaveAdapter;
    List<String> m_SampWaveData;

    int m_iRecChuiCnt = 0;                                    //接收锤数
    int m_iTestIndex = 1;

    /**
     * The three request commands differ only in the last byte, which is 0, 1 or 2.
     */
    byte[] WR_GET_CMD_DT52 = {0x48, 0x43, 0x41, 0x44, 0x54, 0x35, 0x32, 0x58, 0x00};//HCADT52,0x58,0
    byte[] WR_GET_ZJ_CMD_DT52 = {0x48, 0x43, 0x41, 0x44, 0x54, 0x35, 0x32, 0x58, 0x01};//HCADT52,0x58,1
    byte[] WR_GET_ZY_CMD_DT52 = {0x48, 0x43, 0x41, 0x44, 0x54, 0x35, 0x32, 0x58, 0x02};//HCADT52,0x58,2
    private Button Dec1btn;
    int m_iHighLightChuiIndex = -1;
    private boolean m_bStartSampFlag;                            //按下开始停止采集
    private boolean m_bStartSampFlagBuf;                        //按下开始停止采集时启动模式
    private int m_iFlashInfoTimeOut;
    private int m_iStartCmdTimeOut;
    private int m_iLastDevAmp;
    private int m_iLastWaveSpeed;
    private int m_iLastSampHz;
    private int m_iReSendCnt;                                    //开始命令重发次数
    private String m_strLastPileLenth;
    private TextView mDialogTvTitle;
    private clasTimerThread m_TimeThread;
    private boolean m_bRunTimeThreadFlag;
    private int uploadCurChui = 0;
    private String m_strUploadPro = "";
    private String m_strUploadZhuangNum = "";
    private boolean isUploading = false;
    private Button mDialogokBtn;
    private boolean isZhejiangUpBtnState = false;
    private boolean isFront = false;

    /**
     * Runs on the main thread. Messages 0 and 1 hide and show the same warning box, 10 scrolls the
     * sample view to the bottom, 20 re-enables the upload toggle, and 21 handles an upload
     * timeout. Returning false leaves the message unconsumed.
     */
    Handler m_handle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    m_tvFlashInfo.setText(getStr(R.string.waitChui));
                    m_tvFlashInfo.setTextColor(Color.WHITE);
                    m_tvFlashInfo.setBackgroundColor(Color.RED);
                    m_tvFlashInfo.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    m_tvFlashInfo.setText(getStr(R.string.waitChui));
                    m_tvFlashInfo.setTextColor(Color.WHITE);
                    m_tvFlashInfo.setBackgroundColor(Color.RED);
                    m_tvFlashInfo.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    m_tvFlashInfo.setText(getStr(R.string.stopColl));
                    m_tvFlashInfo.setTextColor(Color.BLACK);
                    m_tvFlashInfo.setBackgroundColor(Color.rgb(0xf6, 0xb8, 0));
                    break;
                case 3:
                    m_BtnStart.setText(getStr(R.string.choiceStop));
                    m_BtnStart.setTextColor(Color.WHITE);
                    // Only the flag and the button change here; the start and resend counters keep
                    // their values.
                    m_bStartSampFlag = false;    //进停止状态
                    break;
                case 10:
                    m_scrollSample.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                case 20:
                    if (null != togBtnUploadSetting) {
                        togBtnUploadSetting.setEnabled(true);
                    }
                    break;
                case 21:
                    m_BtnUpload.setEnabled(true);
                    m_BtnUpload.setTextColor(Color.WHITE);
                    isUploading = false;
                    m_tvUpdateInfo.setText(getStr(R.string.chaoShi));
                    // The dialog title and OK button are changed only when indexServer is 2 and
                    // both dialog views exist; with other servers only the status text changes.
                    if (SPUtils.getData("indexServer", 0) == 2 && null != mDialogTvTitle &&
                            null != mDialogokBtn) {
                        mDialogTvTitle.setText(getStr(R.string.chaoShiReUpLoad));
                        mDialogokBtn.setEnabled(true);
                        mDialogokBtn.setTextColor(ContextCompat.getColor(ui_sample10.this, R.color.color_000000));
                        isZhejiangUpBtnState = false;
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * The binder is held in a static field, so every instance of this activity shares it. A
     * disconnect unregisters both listeners before the reference is cleared, and mBtManagerBinder
     * stays null until the next connect.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBtManagerBinder.unRegisterCallStateChangedListener(ui_sample10.this);
            mBtManagerBinder.unRegisterReadDataListener(ui_sample10.this);
            mBtManagerBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder mBinder) {
            mBtManagerBinder = (BlueService.BtManagerBinder) mBinder;
            mBtManagerBinder.registerConnectStateChangedListener(ui_sample10.this);
            mBtManagerBinder.registerReadDataListener(ui_sample10.this);
            // Upload controls are set up only after the binder exists, using the stored
            // upload_switch value, which defaults to false.
            setUploadUI(SPUtils.getData("upload_switch", false));
        }
    };

    /**
     * Rebuilds the average hammer from the stored hammers. The list's last entry may be
     * AppDatPara.AvgChuiDatPara itself, so it is taken out first; otherwise the average would be
     * summed into its own recalculation.
     */
    void ReCalAvgChuiDat() {
        int i, k;
        int iCnt = AppDatPara.ListChuiDatPara.size();
        if (iCnt > 0) {
            if (AppDatPara.ListChuiDatPara.get(iCnt - 1).bAvgChuiFlag) {//如果最后一个为平均锤，则删除，重新计算
                AppDatPara.ListChuiDatPara.remove(iCnt - 1);
            }
            iCnt = AppDatPara.ListChuiDatPara.size();
            // Drops the oldest hammers until at most iMaxChuiShu remain, so the average covers
            // only the newest ones.
            while (iCnt > AppDatPara.sysPara.iMaxChuiShu) {
                AppDatPara.ListChuiDatPara.remove(0);
                iCnt = AppDatPara.ListChuiDatPara.size();
            }
            iCnt = AppDatPara.ListChuiDatPara.size();
            //按最大锤数保留最近的锤，再逐点求平均
            for (k = 0; k < 2048; k++) {
                // Each of the 2048 points is the plain mean across the kept hammers. With three
                // hammers holding 10, 12 and 14 at a point, the result there is 36 / 3 = 12. The
                // arrays must hold at least 2048 entries.
                AppDatPara.AvgChuiDatPara.iADat[k] = 0;
                AppDatPara.AvgChuiDatPara.iVDat[k] = 0;
                for (i = 0; i < iCnt; i++) {
                    AppDatPara.AvgChuiDatPara.iADat[k] += AppDatPara.ListChuiDatPara.get(i).iADat[k];
                    AppDatPara.AvgChuiDatPara.iVDat[k] += AppDatPara.ListChuiDatPara.get(i).iVDat[k];
                }
                AppDatPara.AvgChuiDatPara.iADat[k] = AppDatPara.AvgChuiDatPara.iADat[k] / iCnt;
                AppDatPara.AvgChuiDatPara.iVDat[k] = AppDatPara.AvgChuiDatPara.iVDat[k] / iCnt;
            }

            // The shared average object is appended by reference, so each call recalculates that
            // same entry in place, and while it is shown it is always the last element.
            if (AppDatPara.sysPara.bDispAvgWave == 1) {
                AppDatPara.AvgChuiDatPara.bAvgChuiFlag = true;
                AppDatPara.ListChuiDatPara.add(AppDatPara.AvgChuiDatPara);
            }
        }
    }

    /**
     * Rebuilds the hammer labels from ListChuiDatPara and moves the highlight to the newest
     * hammer.
     */
    void UpdateDispListWave() {
        int i, iHighNo;
        int iDatsize = AppDatPara.ListChuiDatPara.size();
        m_SampWaveData.clear();
        m_iHighLightChuiIndex = -1;
        m_SampWaveAdapter.notifyDataSetChanged();
        for (i = 0; i < iDatsize; i++) {
            m_SampWaveData.add("第" + (i + 1));
        }
        m_SampWaveAdapter.notifyDataSetChanged();
        // i equals the list size here. When the last entry is the average, the highlight goes to
        // the hammer before it. With four entries ending in the average, index 2 is selected; a
        // list holding only the average selects index 0.
        if (i > 0) {
            if (AppDatPara.ListChuiDatPara.get(i - 1).bAvgChuiFlag) {
                iHighNo = i - 2;
                if (iHighNo < 0)
                    iHighNo = 0;
            } else
                iHighNo = i - 1;

            m_SampWaveAdapter.setSelectItem(iHighNo);
            m_SampWaveCheckList.smoothScrollToPosition(i - 1);
            m_SampWaveCheckList.setSelection(iHighNo);
            m_iHighLightChuiIndex = iHighNo;
            // The mode button label follows the display mode stored in the highlighted hammer.
            if (AppDatPara.ListChuiDatPara.get(iHighNo).bDispModeV == true)
            {
                ((Button) findViewById(R.id.dev_disp_mode_v)).setText(getStr(R.string.speed));
                ((Button) findViewById(R.id.dev_disp_mode_v)).setTextColor(Color.BLACK);
            } else {
                ((Button) findViewById(R.id.dev_disp_mode_v)).setText(getStr(R.string.acceler));
                ((Button) findViewById(R.id.dev_disp_mode_v)).setTextColor(Color.BLACK);
            }
            // While any hammer is stored, the sample rate, amplitude, trigger and point-count
            // controls are greyed out and disabled, so settings cannot change under recorded data.
            // The else branch enables them again once the list is empty.
            Button dev_HzBtn;
            dev_HzBtn = (Button) findViewById(R.id.sampHz);
            dev_HzBtn.setEnabled(false);
            dev_HzBtn.setTextColor(ContextCompat.getColor(this, R.color.color_909090));
            TextView sampHz_unit;
            sampHz_unit = (TextView) findViewById(R.id.sampHz_unit);
            sampHz_unit.setEnabled(false);
            sampHz_unit.setTextColor(ContextCompat.getColor(this, R.color.color_909090));
            dev_HzBtn = (Button) findViewById(R.id.dev_amp);
            dev_HzBtn.setEnabled(false);
            dev_HzBtn.setTextColor(ContextCompat.getColor(this, R.color.color_909090));
            TextView dev_sampPilelen_unit;
            dev_sampPilelen_unit = (TextView) findViewById(R.id.dev_amp_unit);
            dev_sampPilelen_unit.setEnabled(false);
            dev_sampPilelen_unit.setTextColor(ContextCompat.getColor(this, R.color.color_909090));
            Button dev_SamppilelenthBtn;
            dev_SamppilelenthBtn = (Button) findViewById(R.id.dev_samp10_chuFa);
            dev_SamppilelenthBtn.setEnabled(false);
            dev_SamppilelenthBtn.setTextColor(ContextCompat.getColor(this, R.color.color_909090));

            dev_SamppilelenthBtn = (Button) findViewById(R.id.dev_samp10_pointNum);
            dev_SamppilelenthBtn.setEnabled(false);
            dev_SamppilelenthBtn.setTextColor(ContextCompat.getColor(this, R.color.color_909090));

        } else {
            m_iHighLightChuiIndex = -1;

            Button dev_HzBtn;

            dev_HzBtn = (Button) findViewById(R.id.sampHz);
            dev_HzBtn.setEnabled(true);
            dev_HzBtn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
            TextView sampHz_unit;
            sampHz_unit = (TextView) findViewById(R.id.sampHz_unit);
            sampHz_unit.setEnabled(true);
            sampHz_unit.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
            dev_HzBtn = (Button) findViewById(R.id.dev_amp);
            dev_HzBtn.setEnabled(true);
            dev_HzBtn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
            TextView dev_sampPilelen_unit;
            dev_sampPilelen_unit = (TextView) findViewById(R.id.dev_amp_unit);
            dev_sampPilelen_unit.setEnabled(true);
            dev_sampPilelen_unit.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
            Button dev_SamppilelenthBtn;
            dev_SamppilelenthBtn = (Button) findViewById(R.id.dev_samp10_chuFa);
            dev_SamppilelenthBtn.setEnabled(true);
            dev_SamppilelenthBtn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));

            dev_SamppilelenthBtn = (Button) findViewById(R.id.dev_samp10_pointNum);
            dev_SamppilelenthBtn.setEnabled(true);
            dev_SamppilelenthBtn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
        }
        updateUpload();
    }

    /**
     * Delivered on the main thread, so views can be changed directly. Each branch acts only when
     * both the what code and the action string match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Bean_Event bean_event) {
        int ibuf;
        if (bean_event.getWhat() == 112) {
            if (bean_event.getStr().equals("intent.action.wifiConnectError")) {
                m_tvWifiStatus.setText(m_strDispDevNameNum + getStr(R.string.connecting));
                m_tvWifiStatus.setTextColor(Color.BLACK);
                m_BtnStart = (Button) findViewById(R.id.btn_start);
                m_BtnStart.setText(getStr(R.string.choiceStop));
                m_BtnStart.setTextColor(Color.WHITE);

                // A connect error puts the screen back in the connecting, stopped state and clears
                // the flash, start-command and resend counters.
                m_iWifiStatus = 4;
                m_bStartSampFlag = false;
                m_iFlashInfoTimeOut = 0;
                m_iStartCmdTimeOut = 0;
                m_iReSendCnt = 0;
            }
        } else if (bean_event.getWhat() == 123) {//socket已连接
            if (bean_event.getStr().equals("intent.action.socketConnectOk")) {
                // Connect and data events are ignored while m_bRunTimeThreadFlag is false.
                if(!m_bRunTimeThreadFlag) return;
                m_tvWifiStatus.setText(m_strDispDevNameNum + getStr(R.string.alreadCon));
                m_tvWifiStatus.setTextColor(Color.GRAY);
                m_iWifiStatus = 1;
                if (AppDatPara.sysPara.bPhoneSound == 1) {//声音
                    // Installs whose type contains DT52 play the MediaPlayer sounds; all others
                    // use UtilComment.
                    if (AppDatPara.installType.contains("DT52")) {
                        m_ConnectMediaPlayer.start();
                    } else {
                        UtilComment.playMusicOnLong();
                    }
                }
            }
        } else if (bean_event.getWhat() == 124) {//新波形数据到达
            if (bean_event.getStr().equals("intent.action.ActivityDATA")) {
                if(!m_bRunTimeThreadFlag) return;
                // The list is not rebuilt while m_bFangDaDispMode is set; status event 127 clears
                // that flag.
                if (m_bFangDaDispMode == false)
                    UpdateDispListWave();
                if (AppDatPara.sysPara.bPhoneSound == 1) {//声音
                    if (AppDatPara.installType.contains("DT52")) {
                        m_TickMediaPlayer.start();
                    } else {
                        UtilComment.playMusicOnShort();
                    }
                }
            }
        } else if (bean_event.getWhat() == 125) {//文件头信息到达但数据已满
            if (bean_event.getStr().equals("intent.action.ActivityDATA_FULL_INFO")) {
                Toast.makeText(this, getStr(R.string.stopCon), Toast.LENGTH_LONG).show();
                if (AppDatPara.installType.contains("DT52")) {
                    m_TickMediaPlayer.start();
                } else {
                    UtilComment.playMusicOnShort();
                }
                StartStopCmd();                                                    //发送停止命令
            }
        } else if (bean_event.getWhat() == 126) {//开始命令已返回
            if (bean_event.getStr().equals("intent.action.DevStart")) {
                m_BtnStart.setText(getStr(R.string.choiceStart));
                m_BtnStart.setTextColor(Color.rgb(0xf6, 0xb8, 0));
                m_tvWifiStatus.setText(m_strDispDevNameNum + getStr(R.string.alreadCon));
                m_tvWifiStatus.setTextColor(Color.GRAY);
                m_iWifiStatus = 1;
                m_bStartSampFlag = true;
                // On the start acknowledgement the sampling flag is set, the resend and
                // start-command counters are cleared, and the sample-rate button shows the rate
                // now held in PilePara.
                m_iFlashInfoTimeOut = 9;
                m_iStartCmdTimeOut = 0;
                m_iReSendCnt = 0;
                String srtbuf;
                srtbuf = "" + AppDatPara.PilePara.iSampHz;
                ((Button) findViewById(R.id.sampHz)).setText(srtbuf);
            }
        } else if (bean_event.getWhat() == 127) {
            if (bean_event.getStr().equals("intent.action.FangDaDisp.Status")) {
                m_bFangDaDispMode = false;
                // arg1 packs two values: the thousands part is the connection state and the
                // remainder is the sampling state. 1001 means registered and sampling; 3000 means
                // not connected and stopped. A thousands value of 2, or above 4, leaves the status
                // text unchanged.
                ibuf = bean_event.getArg1();
                if (ibuf / 1000 == 0) {                                    //无注册
                    m_tvWifiStatus.setText(getStr(R.string.noZhuC));
                    m_tvWifiStatus.setTextColor(Color.BLACK);
                    m_iWifiStatus = 0;
                }
                if (ibuf / 1000 == 1) {                                    //已注册
                    m_tvWifiStatus.setText(m_strDispDevNameNum + getStr(R.string.alreadCon));
                    m_tvWifiStatus.setTextColor(Color.GRAY);
                    m_iWifiStatus = 1;
                }
                if (ibuf / 1000 == 3) {                                    //未连接
                    m_tvWifiStatus.setText(m_strDispDevNameNum + getStr(R.string.noCon));
                    m_tvWifiStatus.setTextColor(Color.BLACK);
                    m_iWifiStatus = 2;
                }
                if (ibuf / 1000 == 4) {                                    //正在连接
                    m_tvWifiStatus.setText(m_strDispDevNameNum + getStr(R.string.connecting));
                    m_tvWifiStatus.setTextColor(Color.BLACK);
                    m_iWifiStatus = 4;
                }

                ibuf = ibuf % 1000;
                // Sampling forces m_iWifiStatus to 1, whatever the thousands part said.
                if (ibuf == 1) {//采集中
                    m_BtnStart.setText(getStr(R.string.choiceStart));
                    m_BtnStart.setTextColor(Color.rgb(0xf6, 0xb8, 0));
                    m_iWifiStatus = 1;
                    m_bStartSampFlag = true;
                    m_iFlashInfoTimeOut = 9;
                    m_iStartCmdTimeOut = 0;
                }
                if (ibuf == 0) {//已停止
                    m_BtnStart = (Button) findViewById(R.id.btn_start);
                    m_BtnStart.setText(getStr(R.string.choiceStop));
                    m_BtnStart.setTextColor(Color.WHITE);
                    m_bStartSampFlag = false;
                }

                // An index outside the list falls back to the last hammer. With an empty list this
                // gives -1, and the size check below keeps that value from being used.
                m_iHighLightChuiIndex = AppDatPara.m_iHighLightChuiNo;
                int isize = AppDatPara.ListChuiDatPara.size();
                if ((m_iHighLightChuiIndex > isize - 1) | (m_iHighLightChuiIndex < 0))//下标越界时选中最后一锤
                    m_iHighLightChuiIndex = isize - 1;
                if (isize > 0) {
                    ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
                    // The current pile display mode is copied into the selected hammer, and
                    // UpdateDispListWave later reads it for the mode button label.
                    chuiDataPara.bDispModeV = AppDatPara.PilePara.bDispModeV;

                    m_SampWaveAdapter.setSelectItem(m_iHighLightChuiIndex);
                    m_SampWaveCheckList.smoothScrollToPosition(m_iHighLightChuiIndex);
                    m_SampWaveCheckList.setSelection(m_iHighLightChuiIndex);
                }
                Button btn = (Button) findViewById(R.id.pile_biaozhu);
                btn.setText(AppDatPara.PilePara.strPileBiaoZhu);
                m_SampWaveAdapter.notifyDataSetChanged();
                UpdatePileInfo();
                updateUpload();
                updateListChuiDatPara();
            }
        } else if (bean_event.getWhat() == 128) {
            if (bean_event.getStr().equals("intent.action.FangDaDisp.NewData")) {
                UpdateDispListWave();
            }
        }
        //删除锤数
        else if (bean_event.getWhat() == 129) {
            if (bean_event.getStr().equals("intent.action.FangDaDisp.DelData")) {
                // A negative arg1 clears the list instead of rebuilding it.
                ibuf = bean_event.getArg1();
                if (ibuf >= 0)
                    UpdateDispListWave();
                else {
                    m_SampWaveData.clear();
                    m_iHighLightChuiIndex = -1;
                    m_SampWaveAdapter.notifyDataSetChanged();
                }
                // Remaining hammers are saved back to the pile table. When none remain, the pile's
                // table entry is looked up by project and pile number and deleted.
                if (0 < AppDatPara.ListChuiDatPara.size()) {
                    AppDatPara.m_bDateParaEdited = true;
                    db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
                } else {
                    int id = db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
                    db.dbDeletePileTable(id);
                }
                updateUpload();
            }
        }
    }
}
