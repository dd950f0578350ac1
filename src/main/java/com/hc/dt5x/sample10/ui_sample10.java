/*
 * Drives the sampling screen for pile waves. It sends start and stop codes to a socket service
 * over EventBus, receives new hammer waves and status back as Bean_Event messages, and keeps the
 * wave list, the average wave and the parameter buttons in step with the shared data in
 * AppDatPara. A 100 ms timer thread resends an unanswered start command and blinks the status
 * banner, handing every view change to m_handle. Project, pile and sampling edits go through
 * dialogs that stop sampling first and may restart it afterwards, and each change is written
 * through DBService. Uploads are built as JSON, split into 900-byte packets with a header and a
 * CRC, and written over the BlueService binder; replies arrive in onReadData, and message 21 ends
 * an upload that gets no reply within 60 seconds.
 */
package com.hc.dt5x.sample10;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.browse10.clasbrowsePileInfo;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.dlg.DlgCFDPChange;
import com.hc.dt5x.dlg.DlgInPutPassWord;
import com.hc.dt5x.dlg.DlgSigleBtWithPic;
import com.hc.dt5x.main.R;
import com.hc.dt5x.netcloud.ByteUtil;
import com.hc.dt5x.sample20.ui_sample20;
import com.hc.dt5x.utils.ByteUtils;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.TimeUtils;
import com.hc.dt5x.utils.ToastUtil;
import com.hc.dt5x.utils.UtilComment;
import com.hc.dt5x.utils.Utl_SuanFa;
import com.hc.dt5x.wifi.SocketService;
import com.hc.dt5x.wifi.WiFiService;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one sample session: shows the pile and device settings on buttons and lists the
 * sampled waves.
 *
 * Sampling screen: toggles the collapsible panels, switches the project, resets the sampling
 * parameters to defaults and steps pile numbers up and down. It also gets connection-state and
 * read-data callbacks from BlueService.
 *
 * Sampling screen that lists the recorded hammer waves. It edits sampling parameters, adjusts the
 * highlighted wave's speed, saves under a project and pile name, and opens the magnified view.
 *
 * Sampling screen that sends start and stop commands over EventBus, tracks Bluetooth state through
 * BlueService, and writes upload results back to the pile data.
 */
@SuppressLint("SetTextI18n")
public class ui_sample10 extends BaseActivity implements View.OnClickListener,
        BlueService.ConnectionStateChangedListener, BlueService.ReadDataListener {

    /**
     * Static, so the single BlueService binder is held at class level rather than per instance.
     * onServiceConnected sets it, and both onServiceDisconnected and onDestroy unregister this
     * screen's listeners and set it back to null. The upload and Bluetooth paths test it for null
     * before each use.
     */
    public static BlueService.BtManagerBinder mBtManagerBinder;
    ScrollView m_scrollSample;
    ToggleButton togBtnUploadSetting;
    /**
     * Set by ExitWork. Btn_ReturnUI, onKeyDown and onDestroy test it so that the save-and-release
     * work runs at most once per screen.
     */
    private boolean m_bExitFlag = false;
    private DBService db;
    // 0：未注册 3：未连接
    int m_iWifiStatus = 0; //0:未注册，1：已注册，2：未连接，4，正在连接,
    TextView m_tvWifiStatus;
    Intent m_wifiService;
    // WiFi传输服务
    Intent m_SocketService;
    /**
     * One event object is reused for every socket command. Only arg1 changes before each post:
     * 0x50 asks for a start and 0x60 (96) asks for a stop.
     */
    private Bean_Event m_EventCtrlSocket;
    private AudioManager m_AudioManager;
    private int m_iMusicAudioValue;
    private int m_iSysAudioValue;
    // 记录最后一次长时间停留的时间
    private long m_lastLongTime;
    /**
     * Status prefix built by UpdateDispDevNameNum from the last four characters of the device
     * number; each status text set in onEvent is appended to it.
     */
    private String m_strDispDevNameNum;
    /**
     * Pile-type names read from R.array.zhuangXingList. Entries 1 and 3 are the types that carry a
     * second diameter, which the buttons show as "A x B".
     */
    private String[] zhuangXArr;
    // 指数放大切换显示模式
    //放大显示标志
    private boolean m_bFangDaDispMode;

    private MediaPlayer m_ConnectMediaPlayer;                //连接提示音
    private MediaPlayer m_TickMediaPlayer;                    //采集提示音

    TextView m_tvFlashInfo;                                    //闪烁报警框
    TextView m_tvUpdateInfo;
    TextView m_tvBlueInfo;
    Button m_BtnStart, m_BtnV_A, mBtnUploadSet;
    ListView m_SampWaveCheckList;
    private Button m_BtnUpload;
    //采样波形
    Samp10WavAdapter m_SampWaveAdapter;
    List<String> m_SampWaveData;

    int m_iRecChuiCnt = 0;                                    //接收锤数
    int m_iTestIndex = 1;

    // Packet header "HCADT52X" followed by a fill byte; the command payload is appended after it.
    byte[] WR_GET_CMD_DT52 = {0x48, 0x43, 0x41, 0x44, 0x54, 0x35, 0x32, 0x58, 0x00};//HCADT52,0x58,0
    /**
     * Same header with a different last byte. The ZJ variant is used by the indexServer 2 uploads,
     * the ZY variant by the indexServer 3 uploads, and the plain WR_GET_CMD_DT52 by every other
     * server setting.
     */
    byte[] WR_GET_ZJ_CMD_DT52 = {0x48, 0x43, 0x41, 0x44, 0x54, 0x35, 0x32, 0x58, 0x01};//HCADT52,0x58,1
    byte[] WR_GET_ZY_CMD_DT52 = {0x48, 0x43, 0x41, 0x44, 0x54, 0x35, 0x32, 0x58, 0x02};//HCADT52,0x58,2
    private Button mDialogCancelBtn;
    // 选中的波序号
    //-1表示当前没有高亮的锤
    //重新编辑工程时候 采样，此值需设置成-1
    /**
     * -1 means no wave is selected. updateUpload keeps upload disabled until the index is 0 or
     * more.
     *
     * Index into AppDatPara.ListChuiDatPara of the highlighted hammer; -1 means none is
     * highlighted.
     *
     * -1 means no wave is highlighted. The wave-speed buttons return early in that case.
     */
    int m_iHighLightChuiIndex = -1;
    // 开启采样成功标志
    //开始采集标志
    private boolean m_bStartSampFlag;                            //按下开始停止采集
    /**
     * Holds the sampling state from just before the project dialog opened, written in the
     * pre_sel_projname branch.
     *
     * Records whether sampling was running when the parameter dialog opened, so the OK and Cancel
     * handlers know whether to restart it.
     */
    private boolean m_bStartSampFlagBuf;                        //按下开始停止采集时启动模式
    // 闪灯命令超时时间
    private int m_iFlashInfoTimeOut;
    // 开启命令超时时间
    private int m_iStartCmdTimeOut;
    /**
     * Sample rate and range as they were when EditSampPara opened. If either differs after OK,
     * sampling is left stopped instead of being restarted.
     */
    private int m_iLastDevAmp;
    //这两个变量在编辑时候使用，如果编辑过，就得作用在所有锤的数据中去
    private int m_iLastWaveSpeed;
    private int m_iLastSampHz;
    private int m_iReSendCnt;                                    //开始命令重发次数
    /**
     * Pile length as it was when EditProjectInfo opened. If the length differs after OK, the new
     * value is written into every listed hammer.
     */
    private String m_strLastPileLenth;
    private TextView mDialogTvTitle;
    /**
     * Started in onCreate only when the device number is longer than nine characters. It keeps
     * running while m_bRunTimeThreadFlag is true, and ExitWork clears that flag.
     */
    private clasTimerThread m_TimeThread;
    private boolean m_bRunTimeThreadFlag;
    /**
     * Index of the hammer sent by the last per-hammer upload, set in updateChannelBt. onReadData
     * compares it with the highlight to decide whether the reply may mark that hammer as uploaded.
     */
    private int uploadCurChui = 0;
    /**
     * Project and pile of the last upload start. The start senders skip sending while both still
     * match the current pile. updateChannelBt and sendStopBt put m_strUploadPro into their
     * file-name fields.
     */
    private String m_strUploadPro = "";
    private String m_strUploadZhuangNum = "";
    //浙江省标 开始
    private boolean isUploading = false;
    private Button mDialogokBtn;
    /**
     * Set to true when an indexServer 2 or 3 upload dialog opens. A reply or a timeout clears it,
     * after which that dialog's OK button only closes the dialog.
     */
    private boolean isZhejiangUpBtnState = false;
    /**
     * Kept up to date by onResume and onPause. A per-hammer upload reply marks the hammer only
     * while this screen is in front.
     */
    private boolean isFront = false;

    /**
     * Runs on the main thread so the timer thread and the upload paths can change views by message
     * code. 0 hides and 1 shows the red waiting banner, which together make it blink. 2 turns the
     * banner into the amber stop notice, 3 resets the start button once resends run out, 10
     * scrolls to the bottom, 20 re-enables the upload toggle, and 21 ends an upload that got no
     * reply.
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
                // Only the timer thread sends this, after the fourth 3-second window passes
                // without a start reply. Clearing the flag lets the next press send a start again.
                case 3:
                    m_BtnStart.setText(getStr(R.string.choiceStop));
                    m_BtnStart.setTextColor(Color.WHITE);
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
                // Posted 60 s after channel data goes out and removed when a reply arrives, so
                // reaching this case means no reply came. The upload button and isUploading are
                // reset. For indexServer 2 the dialog's OK is enabled again, and because
                // isZhejiangUpBtnState is cleared it now only closes the dialog.
                case 21:
                    m_BtnUpload.setEnabled(true);
                    m_BtnUpload.setTextColor(Color.WHITE);
                    isUploading = false;
                    m_tvUpdateInfo.setText(getStr(R.string.chaoShi));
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
     * The binder stays null until onServiceConnected runs. Anything that needs Bluetooth before
     * then, such as updateUpload or setUploadUI, treats it as unavailable.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBtManagerBinder.unRegisterConnectStateChangedListener(ui_sample10.this);
            mBtManagerBinder.unRegisterReadDataListener(ui_sample10.this);
            mBtManagerBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder mBinder) {
            mBtManagerBinder = (BlueService.BtManagerBinder) mBinder;
            mBtManagerBinder.registerConnectStateChangedListener(ui_sample10.this);
            mBtManagerBinder.registerReadDataListener(ui_sample10.this);
            // Reapplies the saved upload switch once the binder exists; any earlier call to
            // setUploadUI would have found no binder.
            setUploadUI(SPUtils.getData("upload_switch", false));
        }
    };

    /**
     * Rebuilds the average wave. It drops a trailing average entry, removes the oldest hammers
     * until at most iMaxChuiShu remain, and averages the 2048 points of the A and V data across
     * what is left. When bDispAvgWave is 1 it then appends AvgChuiDatPara again. With iMaxChuiShu
     * 3 and five real hammers, the first two are removed and each point is averaged over the
     * remaining three.
     */
    void ReCalAvgChuiDat() {
        int i, k;
        int iCnt = AppDatPara.ListChuiDatPara.size();
        if (iCnt > 0) {
            if (AppDatPara.ListChuiDatPara.get(iCnt - 1).bAvgChuiFlag) {//如果最后一个为平均锤，则删除，重新计算
                AppDatPara.ListChuiDatPara.remove(iCnt - 1);
            }
            iCnt = AppDatPara.ListChuiDatPara.size();
            // The oldest hammers sit at the front of the list, so removal is from index 0. An
            // iMaxChuiShu of 100, the "- -" setting, keeps up to 100 hammers.
            while (iCnt > AppDatPara.sysPara.iMaxChuiShu) {
                AppDatPara.ListChuiDatPara.remove(0);
                iCnt = AppDatPara.ListChuiDatPara.size();
            }
            iCnt = AppDatPara.ListChuiDatPara.size();
            //按最大锤数保留最近的锤，再逐点求平均
            for (k = 0; k < 2048; k++) {
                // Each point k is the sum over the kept hammers divided by their count. For
                // example, A values 10, 20 and 33 at one point give 63 / 3 = 21.
                AppDatPara.AvgChuiDatPara.iADat[k] = 0;
                AppDatPara.AvgChuiDatPara.iVDat[k] = 0;
                for (i = 0; i < iCnt; i++) {
                    AppDatPara.AvgChuiDatPara.iADat[k] += AppDatPara.ListChuiDatPara.get(i).iADat[k];
                    AppDatPara.AvgChuiDatPara.iVDat[k] += AppDatPara.ListChuiDatPara.get(i).iVDat[k];
                }
                AppDatPara.AvgChuiDatPara.iADat[k] = AppDatPara.AvgChuiDatPara.iADat[k] / iCnt;
                AppDatPara.AvgChuiDatPara.iVDat[k] = AppDatPara.AvgChuiDatPara.iVDat[k] / iCnt;
            }

            if (AppDatPara.sysPara.bDispAvgWave == 1) {
                AppDatPara.AvgChuiDatPara.bAvgChuiFlag = true;
                // The same AvgChuiDatPara object is appended each time. The list entry and the
                // shared average are therefore one instance, and later recalculations change it in
                // place.
                AppDatPara.ListChuiDatPara.add(AppDatPara.AvgChuiDatPara);
            }
        }
    }

    /**
     * Rebuilds the list labels from ListChuiDatPara, moves the highlight to the newest real
     * hammer, sets the state of the parameter buttons and refreshes whether upload is possible.
     * The highlight is reset to -1 first, so a selection made before the call is not kept.
     */
    void UpdateDispListWave() {
        int i, iHighNo;
        int iDatsize = AppDatPara.ListChuiDatPara.size();
        m_SampWaveData.clear();
        m_iHighLightChuiIndex = -1;
        m_SampWaveAdapter.notifyDataSetChanged();
        for (i = 0; i < iDatsize; i++) {
            // Each label is "第" followed by the 1-based position. The average entry, when present,
            // also gets a label.
            m_SampWaveData.add("第" + (i + 1));
        }
        m_SampWaveAdapter.notifyDataSetChanged();
        if (i > 0) {
            // Skips a trailing average entry. With three hammers plus the average (four entries)
            // the highlight goes to index 2; with the average alone it is clamped to 0.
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
            // The speed/acceleration button follows the display mode stored in the highlighted
            // hammer.
            if (AppDatPara.ListChuiDatPara.get(iHighNo).bDispModeV == true)
            {
                ((Button) findViewById(R.id.dev_disp_mode_v)).setText(getStr(R.string.speed));
                ((Button) findViewById(R.id.dev_disp_mode_v)).setTextColor(Color.BLACK);
            } else {
                ((Button) findViewById(R.id.dev_disp_mode_v)).setText(getStr(R.string.acceler));
                ((Button) findViewById(R.id.dev_disp_mode_v)).setTextColor(Color.BLACK);
            }
            // While any wave is listed, the sample-rate, range, trigger-level and point-count
            // buttons are greyed and disabled. The else branch enables them again, so these
            // settings can only be changed while the list is empty.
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
            TextView dev_amp_unit;
            dev_amp_unit = (TextView) findViewById(R.id.dev_amp_unit);
            dev_amp_unit.setEnabled(false);
            dev_amp_unit.setTextColor(ContextCompat.getColor(this, R.color.color_909090));
            Button dev_samp10Btn;
            dev_samp10Btn = (Button) findViewById(R.id.dev_samp10_chuFa);
            dev_samp10Btn.setEnabled(false);
            dev_samp10Btn.setTextColor(ContextCompat.getColor(this, R.color.color_909090));

            dev_samp10Btn = (Button) findViewById(R.id.dev_samp10_pointNum);
            dev_samp10Btn.setEnabled(false);
            dev_samp10Btn.setTextColor(ContextCompat.getColor(this, R.color.color_909090));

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
            TextView dev_amp_unit;
            dev_amp_unit = (TextView) findViewById(R.id.dev_amp_unit);
            dev_amp_unit.setEnabled(true);
            dev_amp_unit.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
            Button dev_samp10Btn;
            dev_samp10Btn = (Button) findViewById(R.id.dev_samp10_chuFa);
            dev_samp10Btn.setEnabled(true);
            dev_samp10Btn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));

            dev_samp10Btn = (Button) findViewById(R.id.dev_samp10_pointNum);
            dev_samp10Btn.setEnabled(true);
            dev_samp10Btn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
        }
        updateUpload();
    }

    /**
     * Receives socket and magnified-view events on the main thread. getWhat selects the case, and
     * getStr must also equal the expected action text, otherwise the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Bean_Event bean_event) {
        int ibuf;
        if (bean_event.getWhat() == 112) {
            if (bean_event.getStr().equals("intent.action.wifiConnectError")) {
                // Connection error: the status shows connecting (4), sampling is marked stopped
                // and both timer counters are cleared, so the timer thread neither resends nor
                // blinks.
                m_tvWifiStatus.setText(m_strDispDevNameNum + getStr(R.string.connecting));
                m_tvWifiStatus.setTextColor(Color.BLACK);
                m_BtnStart = (Button) findViewById(R.id.btn_start);
                m_BtnStart.setText(getStr(R.string.choiceStop));
                m_BtnStart.setTextColor(Color.WHITE);

                m_iWifiStatus = 4;
                m_bStartSampFlag = false;
                m_iFlashInfoTimeOut = 0;
                m_iStartCmdTimeOut = 0;
                m_iReSendCnt = 0;
            }
        } else if (bean_event.getWhat() == 123) {//socket已连接
            if (bean_event.getStr().equals("intent.action.socketConnectOk")) {
                // Ignored when the timer thread is not running, which is the case when the device
                // number had nine characters or fewer at onCreate, or after ExitWork.
                if(!m_bRunTimeThreadFlag) return;
                m_tvWifiStatus.setText(m_strDispDevNameNum + getStr(R.string.alreadCon));
                m_tvWifiStatus.setTextColor(Color.GRAY);
                m_iWifiStatus = 1;
                // The sound depends on installType: DT52 builds play the bundled player, and all
                // others call UtilComment.
                if (AppDatPara.sysPara.bPhoneSound == 1) {//声音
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
                // While the magnified view is open the list is not rebuilt; that screen reports
                // back with event 127 or 128.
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
                // Data full: the device is told to stop. StartStopCmd sends the stop only when the
                // status is 1 and sampling is flagged as on.
                StartStopCmd();                                                    //发送停止命令
            }
        } else if (bean_event.getWhat() == 126) {//开始命令已返回
            if (bean_event.getStr().equals("intent.action.DevStart")) {
                // Start acknowledged. m_iStartCmdTimeOut goes to 0 so the timer stops resending,
                // and the flash counter at 9 makes the banner appear on the next tick and then
                // begin blinking.
                m_BtnStart.setText(getStr(R.string.choiceStart));
                m_BtnStart.setTextColor(Color.rgb(0xf6, 0xb8, 0));
                m_tvWifiStatus.setText(m_strDispDevNameNum + getStr(R.string.alreadCon));
                m_tvWifiStatus.setTextColor(Color.GRAY);
                m_iWifiStatus = 1;
                m_bStartSampFlag = true;
                m_iFlashInfoTimeOut = 9;
                m_iStartCmdTimeOut = 0;
                m_iReSendCnt = 0;
                String srtbuf;
                srtbuf = "" + AppDatPara.PilePara.iSampHz;
                ((Button) findViewById(R.id.sampHz)).setText(srtbuf);
            }
        } else if (bean_event.getWhat() == 127) {
            // Return from the magnified view. arg1 carries the status packed by Btn_FangDa: the
            // thousands give the connection state and the units give sampling. 1001 means
            // registered and sampling; 3000 sets m_iWifiStatus to 2 and shows not connected. A
            // thousands digit of 2 has no branch and leaves the status text as it was.
            if (bean_event.getStr().equals("intent.action.FangDaDisp.Status")) {
                m_bFangDaDispMode = false;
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

                // The highlight comes from the index the magnified view left in
                // m_iHighLightChuiNo. An out-of-range value falls back to the last entry: 7 with
                // five entries becomes 4, and with an empty list it becomes -1.
                m_iHighLightChuiIndex = AppDatPara.m_iHighLightChuiNo;
                int isize = AppDatPara.ListChuiDatPara.size();
                if ((m_iHighLightChuiIndex > isize - 1) | (m_iHighLightChuiIndex < 0))//下标越界时选中最后一锤
                    m_iHighLightChuiIndex = isize - 1;
                if (isize > 0) {
                    ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
                    // The display mode chosen in the magnified view is written into that hammer.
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
                // Finally the trailing average is made to match bDispAvgWave. This also rebuilds
                // the list, which moves the highlight to the newest hammer.
                updateListChuiDatPara();
            }
        } else if (bean_event.getWhat() == 128) {
            if (bean_event.getStr().equals("intent.action.FangDaDisp.NewData")) {
                UpdateDispListWave();
            }
        }
        //删除锤数
        else if (bean_event.getWhat() == 129) {
            // Deletion reported from the magnified view; a negative arg1 means everything was
            // removed. Afterwards the pile table is saved if hammers remain, or deleted from the
            // database when none are left.
            if (bean_event.getStr().equals("intent.action.FangDaDisp.DelData")) {
                ibuf = bean_event.getArg1();
                if (ibuf >= 0)
                    UpdateDispListWave();
                else {
                    m_SampWaveData.clear();
                    m_iHighLightChuiIndex = -1;
                    m_SampWaveAdapter.notifyDataSetChanged();
                }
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

	/**
	 * Makes the end of the list match bDispAvgWave. It removes a trailing average entry and, when
	 * the display is on, appends AvgChuiDatPara again without recomputing it. It then rebuilds the
	 * list.
	 */
	private void updateListChuiDatPara() {
		if (AppDatPara.sysPara.bDispAvgWave == 0) // 在不显示平均波的情况下
		{
			int iCnt = AppDatPara.ListChuiDatPara.size();
			if (iCnt > 0) {
				if (AppDatPara.ListChuiDatPara.get(iCnt - 1).bAvgChuiFlag) {
					// 将列表最后一个点移除。
					AppDatPara.ListChuiDatPara.remove(iCnt - 1);
				}
			}
		} else {

			int iCnt = AppDatPara.ListChuiDatPara.size();
			if (iCnt > 0) {
				if (AppDatPara.ListChuiDatPara.get(iCnt - 1).bAvgChuiFlag) {
					// 将列表最后一个点移除。
					AppDatPara.ListChuiDatPara.remove(iCnt - 1);
				}
				// The average is appended only when at least one entry exists.
				AppDatPara.ListChuiDatPara.add(AppDatPara.AvgChuiDatPara);
			}
		}
		this.UpdateDispListWave();
	}

	/**
	 * Steps run in a fixed order. Views and shared data come first, then initData, which needs
	 * m_SampWaveCheckList and creates the adapter, then initListener. EventBus is registered
	 * before the socket service is started, and BlueService is bound last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 保持屏幕长亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ui_samp10dt52);
		db = DBService.getInstence(this);
		// AppDatPara is the application object, so pile and hammer data outlive this screen and
		// are shared with the magnified view.
		AppDatPara = (ClasAppDataPara) getApplicationContext();
		m_SampWaveData = new ArrayList<String>();
		if(zhuangXArr == null){
			zhuangXArr = getResources().getStringArray(R.array.zhuangXingList);
		}

		m_tvBlueInfo = (TextView) findViewById(R.id.tv_blue_info);
		m_tvUpdateInfo = (TextView) findViewById(R.id.tv_update_info);

		m_SampWaveCheckList = (ListView) findViewById(R.id.sample_wave_listview);

		m_BtnUpload = (Button) findViewById(R.id.btn_upload);
		m_scrollSample = (ScrollView) findViewById(R.id.sample10_scroll);
		m_tvWifiStatus = (TextView) findViewById(R.id.tv_wifi_status);
		m_tvFlashInfo = (TextView) findViewById(R.id.tv_flash_info);

		// The toggle is disabled as soon as it changes. It is enabled again by message 20 after a
		// Bluetooth state change, or by setUploadUI when Bluetooth cannot be used.
		togBtnUploadSetting = (ToggleButton) findViewById(R.id.tog_btn_setting);
		togBtnUploadSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				togBtnUploadSetting.setEnabled(false);
				SPUtils.saveData("upload_switch", isChecked);
				setUploadUI(isChecked);
			}
		});

		mBtnUploadSet = (Button) findViewById(R.id.btn_upload_set);
		// Each session starts in speed display mode with an empty upload-state array.
		AppDatPara.PilePara.bDispModeV = true;
		AppDatPara.PilePara.jUploadState = new JSONArray(); // 初始化上传状态

		Button btts = (Button) findViewById(R.id.dev_disp_mode_v);
		btts.setText(getStr(R.string.speed));
		btts.setTextColor(Color.BLACK);
		btts = (Button)findViewById(R.id.dev_avg_wave_onoff);
		if (AppDatPara.sysPara.bDispAvgWave == 1) {
			btts.setText(getStr(R.string.open));

			btts.setTextColor(Color.BLACK);
		} else {

			btts.setText(getStr(R.string.close));

			btts.setTextColor(Color.BLACK);
		}

		btts = (Button) findViewById(R.id.dev_wave_tiaozheng_width);
		if (AppDatPara.sysPara.bWaveWidthLaSheng == 0) {
			btts.setText(getStr(R.string.yaSuo));

			btts.setTextColor(Color.BLACK);
		} else {

			btts.setText(getStr(R.string.laShen));

			btts.setTextColor(Color.BLACK);
		}

		btts = (Button) findViewById(R.id.dev_pile_max_chuishu);
		String strkkk = "" + AppDatPara.sysPara.iMaxChuiShu;
		// Any count above 12 stands for the unlimited setting and is shown as "- -".
		if (AppDatPara.sysPara.iMaxChuiShu > 12) {

			strkkk = "- -";
		}
		btts.setText(strkkk);
		if (AppDatPara.sysPara.iMaxChuiShu > 3) {

			btts.setTextColor(Color.BLACK);
		} else {

			btts.setTextColor(Color.BLACK);
		}

		m_BtnStart = (Button) findViewById(R.id.btn_start);

		m_BtnStart.setText(getStr(R.string.choiceStop));

		m_BtnStart.setTextColor(Color.WHITE);

		m_bExitFlag = false;
		// The pile mark resets to the first entry of R.array.biaoZhu for every new session.
		AppDatPara.PilePara.strPileBiaoZhu = getResources().getStringArray(R.array.biaoZhu)[0];
		Button btn = (Button) findViewById(R.id.pile_biaozhu);
		btn.setText(AppDatPara.PilePara.strPileBiaoZhu);

		// Command event for SocketService: what is 116 and the action is socketCmd. StartStopCmd
		// and the timer thread set arg1 before each post.
		m_EventCtrlSocket = new Bean_Event();
		m_EventCtrlSocket.setWhat(116);
		m_EventCtrlSocket.setStr("intent.action.socketCmd");
		m_SocketService = new Intent(this, SocketService.class);
		m_wifiService = new Intent(this, WiFiService.class);

		initData();

		initListener();
		AppDatPara.UpdateWifiCmd();
		m_TickMediaPlayer = MediaPlayer.create(this, R.raw.tick_sound);
		m_TickMediaPlayer.setLooping(false);
		m_ConnectMediaPlayer = MediaPlayer.create(this, R.raw.shebeiyilianjie);
		m_ConnectMediaPlayer.setLooping(false);
		// Stores the current system and music volumes so that ExitWork can restore them.
		initMediaPlayper();
		EventBus.getDefault().register(this);
		UpdateDispDevNameNum();
		m_bFangDaDispMode = false;
		// A device number longer than nine characters is treated as registered: the timer thread
		// and SocketService start, and the status begins as not connected (3). Otherwise the
		// status stays unregistered (0) and nothing connects from here.
		if (AppDatPara.sysPara.strDevNO.length() > 9) {
			m_iStartCmdTimeOut = 0;
			m_iFlashInfoTimeOut = 0;
			m_bStartSampFlag = false;
			m_bRunTimeThreadFlag = true;
			m_TimeThread = new clasTimerThread();
			m_TimeThread.start();
			startService(m_SocketService);
			m_tvWifiStatus.setText(m_strDispDevNameNum
					+ getStr(R.string.noCon));
			m_iWifiStatus = 3;
		} else {

			m_tvWifiStatus.setText(getStr(R.string.noZhuC));
			m_iWifiStatus = 0;
		}
		m_tvWifiStatus.setTextColor(Color.BLACK);
		// Picks the first pile number not yet stored for the project before BlueService is bound.
		AutoUpdatePileNo();

		Intent intent = new Intent(this, BlueService.class);
		// BIND_AUTO_CREATE starts BlueService if needed; mConn receives the binder later, not
		// during this call.
		this.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Applies the upload switch. When on, it asks the binder to turn Bluetooth on. If the binder
	 * is missing or Bluetooth is not yet enabled, the toggle is re-enabled and unchecked;
	 * unchecking fires the toggle's listener, which saves false and runs the off branch. When off,
	 * it clears the upload status text and asks the binder to turn Bluetooth off.
	 */
	private void setUploadUI(boolean isOpen){
		if(isOpen){// open
			// 开启蓝牙，根据蓝牙开关状态显示
			if(mBtManagerBinder != null){
				mBtManagerBinder.openBlue();
			}
			// isBtEnabled is read right after openBlue, so an adapter that is still turning on
			// resets the switch here. When STATE_ON arrives later, onConnectionStateChanged checks
			// the toggle again.
			if(mBtManagerBinder != null && mBtManagerBinder.isBtEnabled()){
				ToastUtil.showToast(getStr(R.string.shishiUpLoad));
			}else{
				togBtnUploadSetting.setEnabled(true);
				togBtnUploadSetting.setChecked(false);
			}
		}else{
			m_tvUpdateInfo.setText("");
			// 关闭蓝牙
			if(mBtManagerBinder != null){
				mBtManagerBinder.colseBlue();
			}
		}
	}

	/**
	 *  自动生成桩号
	 */
	void AutoUpdatePileNo() {
		// Splits the current pile number into a prefix, a tens character and a units character.
		// The last two count as a number only if they are digits. It then counts upward from that
		// number until dbFindPileTableIsValid finds no table for it in the current project. The
		// current number is tried first, so a pile with no saved table keeps its name.
		String strname = AppDatPara.PilePara.strPileNo;
		String strDk2 = "";
		String strDk1 = "";
		// With a single character, prefix and tens are empty and that character alone is the
		// units.
		if (strname.length() > 1) {

			strname = strname.substring(0,AppDatPara.PilePara.strPileNo.length() - 2);
			strDk2 = AppDatPara.PilePara.strPileNo.substring(
					AppDatPara.PilePara.strPileNo.length() - 2,
					AppDatPara.PilePara.strPileNo.length()-1);

			strDk1 = AppDatPara.PilePara.strPileNo.substring(
					AppDatPara.PilePara.strPileNo.length() - 1,
					AppDatPara.PilePara.strPileNo.length());
		} else {

			strname = "";
			strDk2 = "";
			strDk1 = AppDatPara.PilePara.strPileNo.substring(
					AppDatPara.PilePara.strPileNo.length() - 1,
					AppDatPara.PilePara.strPileNo.length());
		}


		boolean bflag2 = false;
		boolean bflag1 = false;
		int i;
		String strbuf ;
		// Each of the two trailing characters counts as a digit only if it equals one of "0" to
		// "9".
		for (i = 0; i < 10; i++) {
			 strbuf = "" + i;
			if (strDk2.equals(strbuf)) {
				bflag2 = true;
			}
			if (strDk1.equals(strbuf)) {
				bflag1 = true;
			}
		}

		int iD2;
		// A non-digit tens character moves into the prefix. "A5" gives prefix "A" and number 5,
		// tried as "A5", then "A6" and so on up to "A10".
		if (!bflag2) {

			strname += strDk2;
			iD2 = -1;
			strDk2 = "";
		}else{
			iD2 = Integer.parseInt(strDk2);
		}

		// A non-digit last character means there is no number: both characters join the prefix,
		// the parse fails, and counting starts at 1. "AB" becomes "AB1", or the first free "ABn".
		if (!bflag1) {

			strname += strDk2;
			strname += strDk1;
			iD2 = -1;
			strDk2 = "";
			strDk1 = "";
		}

		int izhuanghao = 1;
		String strpilenobuf ;
		int id;
		String s = strDk2 + strDk1;
		try {

			izhuanghao = Integer.parseInt(s);
		} catch (Exception e) {

			izhuanghao = 1;
		}

		while (true) {

			// With two numeric places, numbers below 10 get a zero pad. Starting from "A09" the
			// loop tries "A09" and then "A10"; after "A99" the next try is "A100".
			if (iD2 == -1) {

				strpilenobuf = strname + strDk2;
			} else {

				// 个位数时十位补零
				if (izhuanghao < 10) {
					strpilenobuf = strname + "0";
				} else {
					strpilenobuf = strname;
				}
			}
			strpilenobuf = strpilenobuf + izhuanghao;

			// Any id of 0 or more counts as taken, so the loop ends only when the lookup returns a
			// negative id.
			id = db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName,
					strpilenobuf);
			if (id < 0) {

				break;
			}
			izhuanghao++;
		}

		// The result replaces PilePara.strPileNo and the pile button text. This method is also
		// where the upload-settings button gets its click listener, which initListener does not
		// set.
		AppDatPara.PilePara.strPileNo = strpilenobuf;
		((Button) findViewById(R.id.pileno))
				.setText(AppDatPara.PilePara.strPileNo);
		((Button) findViewById(R.id.btn_upload_set)).setOnClickListener(this);

	}

	/**
	 * Reads, without changing them, the current system and music stream volumes that ExitWork
	 * writes back.
	 */
	private void initMediaPlayper() {
		m_AudioManager = (AudioManager) getApplication().getSystemService(
				Service.AUDIO_SERVICE);

		m_iSysAudioValue = m_AudioManager
				.getStreamVolume(AudioManager.STREAM_SYSTEM); // 获得当前系统音量
		m_iMusicAudioValue = m_AudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); // 获得当前音乐音量
	}

	/**
	 * Uses the last four characters of the device number: "ABCD1234" shows the dev string followed
	 * by "1234". A number of four characters or fewer shows "xxxx" instead.
	 */
	void UpdateDispDevNameNum() {
		String strbuf;
		int ilenth;
		strbuf = AppDatPara.sysPara.strDevNO;
		ilenth = strbuf.length();
		if (ilenth > 4) {

			strbuf = strbuf.substring(ilenth - 4, ilenth);
			m_strDispDevNameNum = getStr(R.string.dev) + strbuf;
		} else {

			m_strDispDevNameNum = getStr(R.string.dev) + "xxxx";
		}
	}

	/**
	 * Routes the panel buttons to onClick in this class and gives the wave list, the trigger-level
	 * button and the point-count button their own listeners.
	 */
	void initListener() {
		findViewById(R.id.pre_sel_projname).setOnClickListener(this);

		findViewById(R.id.tv_wifi_status).setOnClickListener(this);

		findViewById(R.id.projectname).setOnClickListener(this);

		findViewById(R.id.pileno).setOnClickListener(this);

		findViewById(R.id.pile_lenth).setOnClickListener(this);

		findViewById(R.id.pile_lenth_unit).setOnClickListener(this);

		findViewById(R.id.wavespeed).setOnClickListener(this);

		findViewById(R.id.wavespeed_unit).setOnClickListener(this);

		findViewById(R.id.pre_ble_btn).setOnClickListener(this);

		findViewById(R.id.pre_beizhu_btn).setOnClickListener(this);

		findViewById(R.id.sample_para).setOnClickListener(this);

		findViewById(R.id.lowfilter).setOnClickListener(this);

		findViewById(R.id.lowfilter_unit).setOnClickListener(this);

		findViewById(R.id.zhishuFangda).setOnClickListener(this);

		findViewById(R.id.sampHz).setOnClickListener(this);

		findViewById(R.id.sampHz_unit).setOnClickListener(this);

		findViewById(R.id.dev_amp).setOnClickListener(this);

		findViewById(R.id.dev_amp_unit).setOnClickListener(this);

		findViewById(R.id.dev_wave_tiaozheng_width).setOnClickListener(this);

		findViewById(R.id.dev_avg_wave_onoff).setOnClickListener(this);

		findViewById(R.id.dev_pile_max_chuishu).setOnClickListener(this);

		findViewById(R.id.dev_disp_mode_v).setOnClickListener(this);

		findViewById(R.id.btn_TongMoren).setOnClickListener(this);

		findViewById(R.id.zhuang_xing).setOnClickListener(this);

		findViewById(R.id.tong_dengji).setOnClickListener(this);


		findViewById(R.id.zhuangjing).setOnClickListener(this);

		findViewById(R.id.zhuangjing_unit).setOnClickListener(this);
		m_SampWaveCheckList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// While an upload is in progress the highlight cannot change, because onReadData
				// compares uploadCurChui with the highlight.
				if(isUploading){
					// 正在上传中，不能选择波形
					return;
				}
				m_SampWaveAdapter.setSelectItem(arg2);
				m_iHighLightChuiIndex = arg2;
				// The list reports positions from 0, so this guard only matters for a negative
				// position.
				if (m_iHighLightChuiIndex < 0) {

					return;
				}
				ui_sample10.this.UpdatePileInfo();
				updateUpload();
			}
		});
		final Button dev_samp10_chuFa = (Button)findViewById(R.id.dev_samp10_chuFa);
		Button dev_samp10_pointNum = (Button)findViewById(R.id.dev_samp10_pointNum);
		dev_samp10_chuFa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position 4 opens the sample-parameter dialog on the trigger field. The sysPara
				// save below runs as soon as the dialog is shown, before any OK, because show does
				// not block.
				EditSampPara(4);
				db.dbSaveSysPara(AppDatPara.sysPara);
			}
		});
		// A long press asks for a password. An empty entry, or one that does not match the fixed
		// code, shows a toast and keeps the dialog open; only a match opens the CFDP change
		// dialog.
		dev_samp10_chuFa.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				final DlgInPutPassWord inPutPassWord = new DlgInPutPassWord(ui_sample10.this);
				inPutPassWord.show();
				inPutPassWord.setOnInputClickLisenter(new DlgInPutPassWord.OnInputClickLisenter() {
					@Override
					public void onRes(boolean isOk, String res) {
						if (isOk){
							if(res == null || res.equals("")){
								Toast.makeText(ui_sample10.this, getStr(R.string.inputPassWord), Toast.LENGTH_SHORT).show();
								return;
							}
							if(!res.equals("123456")){
								Toast.makeText(ui_sample10.this, getStr(R.string.errorPWD), Toast.LENGTH_SHORT).show();
								return;
							}
							inPutPassWord.dismiss();
							showCFDPChangeDialog();
						} else {
							inPutPassWord.dismiss();
						}
					}
				});
				return true;
			}
		});
		dev_samp10_pointNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 5 focuses the point-count field of the same dialog.
				EditSampPara(5);
				db.dbSaveSysPara(AppDatPara.sysPara);
			}
		});
	}

	/**
	 * 显示CFDP切换对话框
	 */
	private void showCFDPChangeDialog() {
		final DlgCFDPChange dlgCFDPChange = new DlgCFDPChange(ui_sample10.this);
		dlgCFDPChange.show();
		dlgCFDPChange.setOnChangeClickLisenter(new DlgCFDPChange.OnChangeClickLisenter() {
			@Override
			public void onClick(boolean isOk) {
				if(isOk){
					ToastUtil.showToast(getStr(R.string.changeSucc));
				}
				dlgCFDPChange.dismiss();
			}
		});
	}

	/**
	 * Enables upload only when there is a non-empty wave list, a selected wave, a Bluetooth binder
	 * reporting connState() STATE_CONNECTED, and the settings the chosen server needs. indexServer
	 * 2 needs only liushuihao and also accepts the average wave. indexServer 3 needs url, yiqihao
	 * and liushuihao. Any other value, including the default 0, needs serverUrl, serverNameSpace,
	 * yiqihao and liushuihao.
	 */
	private void updateUpload() {
		// Called after every change to the list, the highlight or the Bluetooth state, because the
		// button does not watch those values itself.
		if (SPUtils.getData("indexServer", 0) == 2){
			if (AppDatPara.ListChuiDatPara != null && AppDatPara.ListChuiDatPara.size() > 0
					&& m_iHighLightChuiIndex >= 0
					&& !TextUtils.isEmpty(SPUtils.getData("liushuihao", ""))
					&& mBtManagerBinder != null && mBtManagerBinder.connState() == BlueService.STATE_CONNECTED ) {
				m_BtnUpload.setEnabled(true);
				m_BtnUpload.setTextColor(Color.WHITE);
			} else {
				m_BtnUpload.setEnabled(false);
				m_BtnUpload.setTextColor(Color.GRAY);
			}
		}else if (SPUtils.getData("indexServer", 0) == 3){
			if (AppDatPara.ListChuiDatPara != null && AppDatPara.ListChuiDatPara.size() > 0
					&& m_iHighLightChuiIndex >= 0 //选中波形
					&& !AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).bAvgChuiFlag//不是平均波
					&& !TextUtils.isEmpty(SPUtils.getData("url", ""))
					&& !TextUtils.isEmpty(SPUtils.getData("yiqihao", ""))
					&& !TextUtils.isEmpty(SPUtils.getData("liushuihao", ""))
					&& mBtManagerBinder != null && mBtManagerBinder.connState() == BlueService.STATE_CONNECTED) {
				m_BtnUpload.setEnabled(true);
				m_BtnUpload.setTextColor(Color.WHITE);
			} else {
				m_BtnUpload.setEnabled(false);
				m_BtnUpload.setTextColor(Color.GRAY);
			}
		}else{
			if (AppDatPara.ListChuiDatPara != null && AppDatPara.ListChuiDatPara.size() > 0
					&& m_iHighLightChuiIndex >= 0 //选中波形
					&& !AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).bAvgChuiFlag//不是平均波
					&& !TextUtils.isEmpty(SPUtils.getData("serverUrl", ""))
					&& !TextUtils.isEmpty(SPUtils.getData("serverNameSpace", ""))
					&& !TextUtils.isEmpty(SPUtils.getData("yiqihao", ""))
					&& !TextUtils.isEmpty(SPUtils.getData("liushuihao", ""))
					&& mBtManagerBinder != null && mBtManagerBinder.connState() == BlueService.STATE_CONNECTED) {
				m_BtnUpload.setEnabled(true);
				m_BtnUpload.setTextColor(Color.WHITE);
			} else {
				m_BtnUpload.setEnabled(false);
				m_BtnUpload.setTextColor(Color.GRAY);
			}
		}

	}

    /**
     * Copies the highlighted hammer's wave speed, low filter, exponent, sample rate, range and
     * display mode into PilePara, then writes every pile and device value to its button. With no
     * highlight, PilePara is shown unchanged. fWaveSpeed is truncated to an int, so 3987.6 shows
     * as 3987.
     */
    void UpdatePileInfo() {
        String srtbuf;
        if (m_iHighLightChuiIndex >= 0) {
            ClasChuiDataPara cdp = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
            AppDatPara.PilePara.iWaveSpeed = (int) cdp.fWaveSpeed;// 波速
            AppDatPara.PilePara.iLowFilter = cdp.iLowFilter;// 低通
            AppDatPara.PilePara.iZhiShuFangDa = cdp.iZhiShuFangDa;// 指数放大
            AppDatPara.PilePara.iSampHz = cdp.iSampHz;// 采样频率
            AppDatPara.PilePara.iDevAmp = cdp.iDevAmp;// 量程
            AppDatPara.PilePara.bDispModeV = cdp.bDispModeV;
        }
        srtbuf = "" + AppDatPara.PilePara.iWaveSpeed;
        ((Button) findViewById(R.id.wavespeed)).setText(srtbuf);
        // A low filter of 0 is shown as dashes.
        if (AppDatPara.PilePara.iLowFilter == 0) {
            srtbuf = "----";
        } else {
            srtbuf = "" + AppDatPara.PilePara.iLowFilter;
        }
        ((Button) findViewById(R.id.lowfilter)).setText(srtbuf);
        srtbuf = "" + AppDatPara.PilePara.iZhiShuFangDa;
        ((Button) findViewById(R.id.zhishuFangda)).setText(srtbuf);
        srtbuf = "" + AppDatPara.PilePara.iSampHz;
        ((Button) findViewById(R.id.sampHz)).setText(srtbuf);
        srtbuf = "" + AppDatPara.PilePara.iDevAmp;
        ((Button) findViewById(R.id.dev_amp)).setText(srtbuf);
        ((Button) findViewById(R.id.projectname)).setText(AppDatPara.PilePara.strProjName);
        ((Button) findViewById(R.id.pileno)).setText(AppDatPara.PilePara.strPileNo);
        ((Button) findViewById(R.id.pile_lenth)).setText(AppDatPara.PilePara.strPileLenth);

        ((Button) findViewById(R.id.wavespeed)).setText("" + AppDatPara.PilePara.iWaveSpeed);

        srtbuf = "" + AppDatPara.PilePara.iZhiShuFangDa;
        ((Button) findViewById(R.id.zhishuFangda)).setText(srtbuf);

        srtbuf = "" + AppDatPara.PilePara.iSampHz;
        ((Button) findViewById(R.id.sampHz)).setText(srtbuf);

        srtbuf = "" + AppDatPara.PilePara.iDevAmp;
        ((Button) findViewById(R.id.dev_amp)).setText(srtbuf);
        ((Button) findViewById(R.id.zhuang_xing)).setText(AppDatPara.PilePara.strZhuangXing);
        ((Button) findViewById(R.id.tong_dengji)).setText(AppDatPara.PilePara.strTongDengJi);

        // Pile types at positions 1 and 3 of zhuangXArr show both diameters, for example
        // "800x600".
        if (AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[1]) || AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[3])) {
            ((Button) findViewById(R.id.zhuangjing)).setText(AppDatPara.PilePara.strZhuangJing + "x" + AppDatPara.PilePara.strZhuangJing2);
        } else {
            ((Button) findViewById(R.id.zhuangjing)).setText("" + AppDatPara.PilePara.strZhuangJing);
        }

        // [设备设置 - 速度加速度]
        Button btddd;
        btddd = (Button) findViewById(R.id.dev_disp_mode_v);
        if (AppDatPara.PilePara.bDispModeV == true) {
            btddd.setText(getStr(R.string.speed));
            btddd.setTextColor(Color.BLACK);
        } else {
            btddd.setText(getStr(R.string.acceler));
            btddd.setTextColor(Color.BLACK);
        }

        // [设备设置 - 平均波 打开/关闭]
        btddd = (Button) findViewById(R.id.dev_avg_wave_onoff);
        if (AppDatPara.sysPara.bDispAvgWave == 1) {
            btddd.setText(getStr(R.string.open));
            btddd.setTextColor(Color.BLACK);
        } else {
            btddd.setText(getStr(R.string.close));
            btddd.setTextColor(Color.BLACK);
        }

        // [设备设置 - 曲线伸缩 压缩/拉伸]
        btddd = (Button) findViewById(R.id.dev_wave_tiaozheng_width);
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 0) {
            btddd.setText(R.string.yaSuo);
            btddd.setTextColor(Color.BLACK);
        } else {
            btddd.setText(R.string.laShen);
            btddd.setTextColor(Color.BLACK);
        }

        // [设备设置 - 打桩数量]
        btddd = (Button) findViewById(R.id.dev_pile_max_chuishu);
        String strkkk = "" + AppDatPara.sysPara.iMaxChuiShu;
        // "- -" again stands for any maximum hammer count above 12.
        if (AppDatPara.sysPara.iMaxChuiShu > 12) {
            strkkk = "- -";
        }
        btddd.setText(strkkk);
        if (AppDatPara.sysPara.iMaxChuiShu > 3) {
            btddd.setTextColor(Color.BLACK);
        } else {
            btddd.setTextColor(Color.BLACK);
        }
    }

    /**
     * Starts the session empty. It clears the browse list and all hammer data, creates the list
     * adapter over m_SampWaveData and fills the buttons from PilePara. It has to run before
     * anything uses m_SampWaveAdapter, such as notifyDataSetChanged or setSelectItem.
     */
    void initData() {
        m_lastLongTime = 0;
        AppDatPara.m_listBrowsePileInfo.clear();
        AppDatPara.ClearChuiDataPara();
        m_SampWaveData.clear();
        m_iHighLightChuiIndex = -1;
        // With the list just cleared, this disables the upload button.
        updateUpload();
        m_SampWaveAdapter = new Samp10WavAdapter(ui_sample10.this, m_SampWaveData);
        m_SampWaveCheckList.setAdapter(m_SampWaveAdapter);

        ((Button) findViewById(R.id.projectname)).setText(AppDatPara.PilePara.strProjName);
        ((Button) findViewById(R.id.pileno)).setText(AppDatPara.PilePara.strPileNo);
        ((Button) findViewById(R.id.pile_lenth)).setText(AppDatPara.PilePara.strPileLenth);

        String srtbuf;
        srtbuf = "" + AppDatPara.PilePara.iWaveSpeed;
        ((Button) findViewById(R.id.wavespeed)).setText(srtbuf);

        if (AppDatPara.PilePara.iLowFilter > 0) {
            srtbuf = "" + AppDatPara.PilePara.iLowFilter;
        } else {
            srtbuf = "-----";
        }
        ((Button) findViewById(R.id.lowfilter)).setText(srtbuf);

        srtbuf = "" + AppDatPara.PilePara.iZhiShuFangDa;
        ((Button) findViewById(R.id.zhishuFangda)).setText(srtbuf);

        srtbuf = "" + AppDatPara.PilePara.iSampHz;
        ((Button) findViewById(R.id.sampHz)).setText(srtbuf);

        //发射电压显示
        if (AppDatPara.PilePara.chuFaV == 0) {
            srtbuf = getStr(R.string.low);
            String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVLow", "0078"));
            srtbuf = srtbuf.replace("%", bili);
        } else if (AppDatPara.PilePara.chuFaV == 1) {
            srtbuf = getStr(R.string.middle);
            String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVMiddle", "0168"));
            srtbuf = srtbuf.replace("%", bili);
        } else if (AppDatPara.PilePara.chuFaV == 2) {
            srtbuf = getStr(R.string.hight);
            String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVHigh", "0384"));
            srtbuf = srtbuf.replace("%", bili);
        }
        ((Button) findViewById(R.id.dev_samp10_chuFa)).setText(srtbuf);

        //多点
        srtbuf = "" + AppDatPara.PilePara.pointNum;
        ((Button) findViewById(R.id.dev_samp10_pointNum)).setText(srtbuf);

        srtbuf = "" + AppDatPara.PilePara.iDevAmp;
        ((Button) findViewById(R.id.dev_amp)).setText(srtbuf);
        ((Button) findViewById(R.id.zhuang_xing)).setText(AppDatPara.PilePara.strZhuangXing);
        ((Button) findViewById(R.id.tong_dengji)).setText(AppDatPara.PilePara.strTongDengJi);

        if (AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[1]) || AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[3])) {
            ((Button) findViewById(R.id.zhuangjing)).setText(AppDatPara.PilePara.strZhuangJing + "x" + AppDatPara.PilePara.strZhuangJing2);
        } else {
            ((Button) findViewById(R.id.zhuangjing)).setText("" + AppDatPara.PilePara.strZhuangJing);
        }

    }

    /**
     * Dispatches the panel buttons. Parameter edits update PilePara or sysPara first, then either
     * the highlighted hammer or the whole list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_beizhu_btn: {
                // Toggles the pile-info panel and its arrow; message 10 then scrolls the page to
                // the bottom.
                int iret = findViewById(R.id.includ_sampl_pile_info).getVisibility();
                if (iret == View.VISIBLE) {
                    findViewById(R.id.includ_sampl_pile_info).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.pre_beizhu_btn)).setText("▼");
                } else {
                    findViewById(R.id.includ_sampl_pile_info).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pre_beizhu_btn)).setText("▲");
                }
                m_handle.sendEmptyMessage(10);
            }
            break;
            case R.id.pre_ble_btn: {
                int iret = findViewById(R.id.includ_ble_info).getVisibility();
                if (iret == View.VISIBLE) {
                    findViewById(R.id.includ_ble_info).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.pre_ble_btn)).setText("▼");
                } else {
                    findViewById(R.id.includ_ble_info).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.pre_ble_btn)).setText("▲");
                }
            }
            break;
            case R.id.tv_wifi_status:
                // Reconnecting is offered only when the status shows neither the connecting text
                // nor the manual-reconnect text, so a reconnect already under way is not started
                // again.
                if (!m_tvWifiStatus.getText().toString().contains(getStr(R.string.connecting)) && !m_tvWifiStatus.getText().toString().contains(getStr(R.string.onHand))) {
                    ReConnectWifi();
                }
                break;
            case R.id.pre_sel_projname: {
                // Assignment inside the test: it records the current sampling state in
                // m_bStartSampFlagBuf and stops sampling if it was on. Neither button of this
                // dialog restarts it.
                if (m_bStartSampFlagBuf = m_bStartSampFlag) {
                    StartStopCmd();
                }
                ui_samp_sel_project selProjDialog = new ui_samp_sel_project(this, 0);
                selProjDialog.setCanceledOnTouchOutside(false);
                selProjDialog.show();
                Button Okbtn = selProjDialog.findViewById(R.id.btn_OK);
                Button Cancelbtn = selProjDialog.findViewById(R.id.btn_cancel);

                Cancelbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        selProjDialog.cancel();
                    }
                });
                Okbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // 选择的项目名称
                        if (selProjDialog.SelectedProjName.equalsIgnoreCase(AppDatPara.PilePara.strProjName)) {
                            selProjDialog.cancel();
                            return;
                        }

                        // Before switching, the current pile is saved if it has hammers, or its
                        // table is deleted if it is empty. The same pattern is used wherever the
                        // pile changes.
                        if (AppDatPara.ListChuiDatPara.size() > 0) {
                            AppDatPara.m_bDateParaEdited = true;
                            db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
                        } else {
                            int id = db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
                            db.dbDeletePileTable(id);
                        }

                        AppDatPara.PilePara.strProjName = selProjDialog.SelectedProjName;//保存项目名称
                        selProjDialog.cancel();
                        AppDatPara.ClearChuiDataPara();//清空已经采集的数据
                        m_SampWaveData.clear();
                        m_iHighLightChuiIndex = -1;
                        m_SampWaveAdapter.notifyDataSetChanged();

                        AppDatPara.PilePara.strPileBiaoZhu = getResources().getStringArray(R.array.biaoZhu)[0];//标注恢复为默认
                        ((Button) findViewById(R.id.pile_biaozhu)).setText(AppDatPara.PilePara.strPileBiaoZhu);

                        AppDatPara.PilePara.iBkColorChuiJiAllCnt = 0;
                        AppDatPara.PilePara.iBkColorLastValidChuiCnt = 0;

                        ((Button) findViewById(R.id.projectname)).setText(AppDatPara.PilePara.strProjName); // 项目名
                        //有可能这个桩号在该项目里已经存在，遍历一下
                        String newpileName = AppDatPara.PilePara.strPileNo;
                        // A pile number already used in the new project gets "1" appended and the
                        // scan starts over. If "P01" and "P011" are both taken, the result is
                        // "P0111".
                        List<clasbrowsePileInfo> m_listPileInfo = db.dbBrowseReadPileInfo(AppDatPara.PilePara.strProjName);
                        int i = 0;
                        while (i < m_listPileInfo.size()) {
                            clasbrowsePileInfo pilInfo = m_listPileInfo.get(i);
                            String pileName = pilInfo.strPileNo;
                            if (pileName.equalsIgnoreCase(newpileName)) {
                                newpileName = newpileName + "1";
                                i = 0;//重新遍历整个列表
                                continue;
                            }
                            i++;
                        }

                        AppDatPara.PilePara.strPileNo = newpileName; // 桩号
                        ((Button) findViewById(R.id.pileno)).setText(AppDatPara.PilePara.strPileNo);


                        AppDatPara.m_bDateParaEdited = true;
                        db.dbSavePilePara(AppDatPara.PilePara);
                    }
                });
            }
            break;
            case R.id.sample_para: {
                int iret = findViewById(R.id.includ_sampl_yiqi_para).getVisibility();
                if (iret == View.VISIBLE) {
                    findViewById(R.id.includ_sampl_yiqi_para).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.sample_para)).setText("▼");
                } else {
                    findViewById(R.id.includ_sampl_yiqi_para).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.sample_para)).setText("▲");
                }
            }
            break;
            case R.id.btn_TongMoren: {
                // Resets to fixed defaults: wave speed 4000, low filter 3000, exponent 1, sample
                // rate 48, range 1, 2048 points, low trigger, speed display, at most 3 hammers, no
                // average wave and stretched width.
                AppDatPara.PilePara.iWaveSpeed = 4000;
                AppDatPara.PilePara.iLowFilter = 3000;
                AppDatPara.PilePara.iZhiShuFangDa = 1;
                AppDatPara.PilePara.iSampHz = 48;
                AppDatPara.PilePara.iDevAmp = 1;

                AppDatPara.PilePara.pointNum = 2048;
                AppDatPara.PilePara.chuFaV = 0;
                String flagStr = "";
                if (AppDatPara.PilePara.chuFaV == 0) {
                    flagStr = getStr(R.string.low);
                    String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVLow", "0078"));
                    flagStr = flagStr.replace("%", bili);
                } else if (AppDatPara.PilePara.chuFaV == 1) {
                    flagStr = getStr(R.string.middle);
                    String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVMiddle", "0168"));
                    flagStr = flagStr.replace("%", bili);
                } else if (AppDatPara.PilePara.chuFaV == 2) {
                    flagStr = getStr(R.string.hight);
                    String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVHigh", "0384"));
                    flagStr = flagStr.replace("%", bili);
                }
                ((Button) (findViewById(R.id.dev_samp10_chuFa))).setText(flagStr);

                String srtbuf = "" + AppDatPara.PilePara.pointNum;
                ((Button) (findViewById(R.id.dev_samp10_pointNum))).setText(srtbuf);//点数

                AppDatPara.PilePara.bDispModeV = true;
                Button flagBt = findViewById(R.id.dev_disp_mode_v);
                flagBt.setText(getStr(R.string.speed));
                flagBt.setTextColor(Color.BLACK);

                Button flagBt1 = findViewById(R.id.dev_pile_max_chuishu);
                flagBt1.setText("3");
                flagBt1.setTextColor(Color.BLACK);
                AppDatPara.sysPara.iMaxChuiShu = 3;//锤数

                String srtbuf1;
                flagBt1 = findViewById(R.id.dev_avg_wave_onoff);
                flagBt1.setText(getStr(R.string.close));
                flagBt1.setTextColor(Color.BLACK);
                AppDatPara.sysPara.bDispAvgWave = 0;//平均

                flagBt1 = findViewById(R.id.dev_wave_tiaozheng_width);
                flagBt1.setText(getStr(R.string.laShen));
                flagBt1.setTextColor(Color.BLACK);
                AppDatPara.sysPara.bWaveWidthLaSheng = 1;//压缩拉伸

                srtbuf1 = "" + AppDatPara.PilePara.iWaveSpeed;
                ((Button) (findViewById(R.id.wavespeed))).setText(srtbuf1);//声速
                srtbuf1 = "" + AppDatPara.PilePara.iLowFilter;
                ((Button) (findViewById(R.id.lowfilter))).setText(srtbuf1);//低频滤波
                srtbuf1 = "" + AppDatPara.PilePara.iZhiShuFangDa;
                ((Button) (findViewById(R.id.zhishuFangda))).setText(srtbuf1);//指数放大

                srtbuf1 = "" + AppDatPara.PilePara.iSampHz;
                ((Button) (findViewById(R.id.sampHz))).setText(srtbuf1);//采样频率
                srtbuf1 = "" + AppDatPara.PilePara.iDevAmp;
                ((Button) (findViewById(R.id.dev_amp))).setText(srtbuf1);//放大倍数

                //赋值给当前锤
                int isize = m_SampWaveCheckList.getCount();
                // getCount is the test and the highlight is then used as an index, so this relies
                // on UpdateDispListWave keeping the highlight at 0 or more while the list has
                // rows. Only wave speed, low filter, exponent and display mode go into the hammer;
                // sample rate and range stay with PilePara.
                if (isize > 0) {
                    ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
                    chuiDataPara.fWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
                    chuiDataPara.iLowFilter = AppDatPara.PilePara.iLowFilter;
                    chuiDataPara.iZhiShuFangDa = AppDatPara.PilePara.iZhiShuFangDa;
                    chuiDataPara.bDispModeV = AppDatPara.PilePara.bDispModeV;
                    m_SampWaveAdapter.notifyDataSetChanged();
                }

                AppDatPara.m_bDateParaEdited = true;

                // Recomputing with the new limit of 3 drops the oldest hammers beyond three and
                // rebuilds the list.
                ReCalAvgChuiDat();
                UpdateDispListWave();
            }
            break;
            case R.id.projectname: {
                EditProjectInfo(0);
            }
            break;
            case R.id.pileno:// 桩号
                EditProjectInfo(2);
                break;
            case R.id.zhuang_xing:// 桩型
                EditPileInfo(0);
                break;
            case R.id.zhuangjing:// 桩径
            case R.id.zhuangjing_unit:// 桩径单位
                EditPileInfo(2);
                break;
            case R.id.tong_dengji: {
                // 桩底等级
                EditPileInfo(3);
            }
            break;

            // The next mode is read from the button's text, not from PilePara. It is then written
            // to both PilePara and the highlighted hammer.
            case R.id.dev_disp_mode_v: {//速度/加速度显示
                Button btddd = findViewById(R.id.dev_disp_mode_v);
                String strdd = btddd.getText().toString();
                if (strdd.equals(getStr(R.string.speed))) {
                    btddd.setText(R.string.acceler);
                    btddd.setTextColor(Color.BLACK);
                    AppDatPara.PilePara.bDispModeV = false;

                } else {
                    btddd.setText(getStr(R.string.speed));
                    btddd.setTextColor(Color.BLACK);
                    AppDatPara.PilePara.bDispModeV = true;
                }

                //赋值给当前锤
                int isize = m_SampWaveCheckList.getCount();
                if (isize > 0) {
                    ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
                    chuiDataPara.bDispModeV = AppDatPara.PilePara.bDispModeV;
                }
                m_SampWaveAdapter.notifyDataSetChanged();
            }
            break;
            case R.id.dev_pile_max_chuishu: {//设置锤数：3，6，9，12，- -
                Button btcc = findViewById(R.id.dev_pile_max_chuishu);
                String s = btcc.getText().toString();//3,6,9,12,
                // The count cycles 3, 6, 9, 12, then 100 shown as "- -", then back to 3. The text
                // "- -" does not parse, so the start value 220 is kept and, being over 12, wraps
                // to 3. "12" becomes 15, which is over 12, so it becomes 100.
                int iChuiShu = 220;
                try {
                    iChuiShu = Integer.parseInt(s);
                } catch (Exception e) {

                }
                if (iChuiShu > 12) {
                    iChuiShu = 3;
                } else {
                    iChuiShu += 3;
                    if (iChuiShu > 12) {
                        iChuiShu = 100;//100表示 - -
                    }
                }

                String strcc;
                if (iChuiShu > 12) {
                    strcc = "- -";
                } else {
                    strcc = "" + iChuiShu;
                }
                btcc.setText(strcc);
                if (iChuiShu > 3) {
                    btcc.setTextColor(Color.BLACK);
                } else {
                    btcc.setTextColor(Color.BLACK);
                }
                AppDatPara.sysPara.iMaxChuiShu = iChuiShu;
                // The new limit takes effect at once: ReCalAvgChuiDat trims the oldest hammers,
                // then the list is rebuilt and sysPara is saved.
                ReCalAvgChuiDat();
                UpdateDispListWave();
                db.dbSaveSysPara(AppDatPara.sysPara);
            }
            break;
            case R.id.dev_avg_wave_onoff: {//设置平均波显示，：关闭，打开
                Button btnn = findViewById(R.id.dev_avg_wave_onoff);
                String strkkk = btnn.getText().toString();//关闭，打开
                // Turning the average off removes a trailing average entry. Turning it on replaces
                // any such entry with AvgChuiDatPara without recalculating it.
                if (strkkk.equals(getStr(R.string.open))) {
                    btnn.setText(getStr(R.string.close));
                    btnn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bDispAvgWave = 0;
                    //去掉平均锤
                    int iCnt = AppDatPara.ListChuiDatPara.size();
                    if (iCnt > 0) {
                        if (AppDatPara.ListChuiDatPara.get((iCnt - 1)).bAvgChuiFlag) {
                            AppDatPara.ListChuiDatPara.remove(iCnt - 1);
                        }
                    }
                } else {
                    btnn.setText(getStr(R.string.open));
                    btnn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bDispAvgWave = 1;
                    int iCnt = AppDatPara.ListChuiDatPara.size();
                    if (iCnt > 0) {
                        if (AppDatPara.ListChuiDatPara.get((iCnt - 1)).bAvgChuiFlag) {
                            AppDatPara.ListChuiDatPara.remove(iCnt - 1);
                        }
                        AppDatPara.ListChuiDatPara.add(AppDatPara.AvgChuiDatPara);
                    }
                }

                UpdateDispListWave();
                db.dbSaveSysPara(AppDatPara.sysPara);
            }
            break;
            case R.id.dev_wave_tiaozheng_width: { //波压缩拉伸
                Button btnn = findViewById(R.id.dev_wave_tiaozheng_width);
                String strkkk = btnn.getText().toString();
                // Width mode flips between compress (0) and stretch (1), judged from the button
                // text, and is stored in sysPara.
                if (strkkk.equals(getStr(R.string.yaSuo))) {
                    btnn.setText(getStr(R.string.laShen));
                    btnn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bWaveWidthLaSheng = 1;
                } else {
                    btnn.setText(getStr(R.string.yaSuo));
                    btnn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bWaveWidthLaSheng = 0;
                }
                UpdateDispListWave();
                db.dbSaveSysPara(AppDatPara.sysPara);
            }
            break;
        case R.id.wavespeed://声速
        case R.id.wavespeed_unit: // 声速单位
            EditProjectInfo(1);
            break;
        case R.id.pile_lenth://桩长
        case R.id.pile_lenth_unit: // 桩长单位
            EditProjectInfo(3);
            break;

        // Each sample-parameter button opens the same dialog with a different field focused: 2
        // sample rate, 0 low filter, 1 exponent, 3 range. The sysPara save after each call runs
        // before the dialog closes.
        case R.id.sampHz://采样频率
        case R.id.sampHz_unit:
            EditSampPara(2);
            db.dbSaveSysPara(AppDatPara.sysPara);
            break;
        case R.id.lowfilter: //低频率
        case R.id.lowfilter_unit: // 低频
            EditSampPara(0);
            db.dbSaveSysPara(AppDatPara.sysPara);
            break;
        case R.id.zhishuFangda: //指数放大
            EditSampPara(1);
            db.dbSaveSysPara(AppDatPara.sysPara);
            break;
        case R.id.dev_amp://放大倍数
        case R.id.dev_amp_unit:
            EditSampPara(3);
            db.dbSaveSysPara(AppDatPara.sysPara);
            break;
        // Request code 1; onActivityResult reports result code 1 with isOk.
        case R.id.btn_upload_set: //上传设置
            Intent anintet1 = new Intent(this, ui_net_upload_set.class);
            startActivityForResult(anintet1, 1);
            break;

        }
    }

    /**
     * Returns the pile number one higher, using the same prefix/tens/units split as
     * AutoUpdatePileNo but without checking the database. "A09" gives "A10", "K7" gives "K8", "AB"
     * gives "AB1", and an empty or blank input gives "01".
     */
    String PileNoAdd1(String strOldPileNo) {
        String s = strOldPileNo.trim();
        if (s.isEmpty()) {
            s = "00";
        }
        int iD2, izhuanghao;
        String strname, strDk1, strDk2;
        String strbuf;
        boolean bflag1 = false, bflag2 = false;
        if (s.length() > 1) {
            strname = s.substring(0, s.length() - 2);
            strDk2 = s.substring(s.length() - 2, s.length() - 1);
            strDk1 = s.substring(s.length() - 1, s.length());
        } else {
            strname = "";
            strDk2 = "";
            strDk1 = s.substring(s.length() - 1, s.length());
        }

        //判断最后两位是否是数字
        for (int i = 0; i < 10; i++) {
            strbuf = "" + i;
            if (strDk2.equals(strbuf)) {
                bflag2 = true;
            }
            if (strDk1.equals(strbuf)) {
                bflag1 = true;
            }
        }
        if (!bflag2) {
            iD2 = -1;
            strname += strDk2;//非数字
            strDk2 = "";
        } else {
            iD2 = Integer.parseInt(strDk2);
        }
        if (!bflag1) {
            iD2 = -1;
            strname += strDk2;
            strname += strDk1;
            strDk1 = "";
            strDk2 = "";
        }

        String s1 = strDk2 + strDk1;
        izhuanghao = 0;
        try {
            izhuanghao = Integer.parseInt(s1);
        } catch (Exception e) {

        }

        izhuanghao++;

        String strpilenobuf;
        if (iD2 == -1) {
            strpilenobuf = strname + strDk2;//非数字
        } else if (izhuanghao < 10) {
            strpilenobuf = strname + "0";
        } else {
            strpilenobuf = strname;
        }

        strpilenobuf += izhuanghao;
        return strpilenobuf;
    }

    /**
     * Returns the pile number one lower, stopping at 0. "A10" gives "A09", "A00" stays "A00", and
     * "AB" gives "AB0", because the failed parse leaves the start value 1, which is then reduced.
     * Blank input is treated as "00".
     */
    String PileNoDec1(String strOldPileNo) {
        String s = strOldPileNo.trim();
        if (s.isEmpty()) {
            s = "00";
        }
        int iD2, izhuanghao;
        String strname, strDk1, strDk2;
        String strbuf;
        boolean bflag1 = false, bflag2 = false;
        if (s.length() > 1) {
            strname = s.substring(0, s.length() - 2);
            strDk2 = s.substring(s.length() - 2, s.length() - 1);
            strDk1 = s.substring(s.length() - 1, s.length());
        } else {
            strname = "";
            strDk2 = "";
            strDk1 = s.substring(s.length() - 1, s.length());
        }

        //判断最后两位是否是数字
        for (int i = 0; i < 10; i++) {
            strbuf = "" + i;
            if (strDk2.equals(strbuf)) {
                bflag2 = true;
            }
            if (strDk1.equals(strbuf)) {
                bflag1 = true;
            }
        }
        if (!bflag2) {
            iD2 = -1;
            strname += strDk2;//非数字
            strDk2 = "";
        } else {
            iD2 = Integer.parseInt(strDk2);
        }
        if (!bflag1) {
            iD2 = -1;
            strname += strDk2;
            strname += strDk1;
            strDk1 = "";
            strDk2 = "";
        }

        String s1 = strDk2 + strDk1;
        izhuanghao = 1;
        try {
            izhuanghao = Integer.parseInt(s1);
        } catch (Exception e) {

        }
        if (izhuanghao > 0) {
            izhuanghao--;
        } else {
            izhuanghao = 0;
        }

        String strpilenobuf;
        if (iD2 == -1) {
            strpilenobuf = strname + strDk2;//非数字
        } else if (izhuanghao < 10) {
            strpilenobuf = strname + "0";
        } else {
            strpilenobuf = strname;
        }

        strpilenobuf += izhuanghao;
        return strpilenobuf;
    }

    /**
     * Opens the project dialog with the given field focused. Sampling is stopped first. If it was
     * running, it is restarted on Cancel or after an edit that keeps the same project and pile. A
     * change of project or pile saves the old pile, clears the collected hammers and does not
     * restart sampling.
     */
    public void  EditProjectInfo( int  iFocusIndex){
        if(m_bStartSampFlagBuf=m_bStartSampFlag){
            StartStopCmd();
        }
        // The old length and wave speed are kept so that OK can tell which values changed and push
        // only those into the hammers.
        m_strLastPileLenth = AppDatPara.PilePara.strPileLenth ;
        m_iLastWaveSpeed   = AppDatPara.PilePara.iWaveSpeed;

        final ui_samp10_edit_project_info editDialog = new ui_samp10_edit_project_info(this,iFocusIndex);//显示编辑项目名称、桩号、波速的对话框
        editDialog.setCanceledOnTouchOutside(false);   
        editDialog.show();


        final EditText ed_pileno = (EditText) editDialog.findViewById(R.id.edit_pileno);
        final EditText ed_pilelenth = (EditText) editDialog.findViewById(R.id.edit_pilelenth);
        final EditText ed_wavespeed = (EditText) editDialog.findViewById(R.id.edit_wave_speed);
        final EditText ed_projname =(EditText) editDialog.findViewById(R.id.edit_project_name);
        final Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        final Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        final Button Add1btn = (Button) editDialog.findViewById(R.id.btn_add1);
        final Button Dec1btn = (Button) editDialog.findViewById(R.id.btn_dec1);
        Add1btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                String strbuf=ed_pileno.getText().toString();
                strbuf=PileNoAdd1(strbuf);
                ed_pileno.setText(strbuf);
            };
        });

        Dec1btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                String strbuf=ed_pileno.getText().toString();
                strbuf=PileNoDec1(strbuf);
                ed_pileno.setText(strbuf);
            };
        });

        Cancelbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                editDialog.cancel();
                if(m_bStartSampFlagBuf){
                    StartStopCmd();
                }
            };
        });
        Okbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                String  strprojecname,strpileno,strpilelenth,strwavespeed;
                strpileno= ed_pileno.getText().toString();
                strpilelenth= ed_pilelenth.getText().toString();
                strwavespeed= ed_wavespeed.getText().toString();
                strprojecname=ed_projname.getText().toString();
                // The project name is upper-cased and characters not allowed in paths are
                // replaced, so "a/b" becomes "A_B".
                strprojecname=strprojecname.toUpperCase();
                // 工程名中不能用作文件名的字符替换为下划线
                strprojecname=strprojecname.replace('/','_').replace('\\','_').replace('|','_').replace('*','_').replace('?','_').replace('>','_').replace('<','_').replace(':','_').replace('"','_');

                strwavespeed=strwavespeed.trim();
                strprojecname=strprojecname.trim();
                String  strpileno1=strpileno.trim();
                strpilelenth=strpilelenth.trim();
                if (strpileno1.length()<1){
                    InfoDialog(getStr(R.string.nullZhuangNo));
                    return;
                }
                if (strpilelenth.length()<1){
                    InfoDialog(getStr(R.string.nullZhuangLeg));
                    return;
                }
                if (strwavespeed.length()<1){
                    InfoDialog(getStr(R.string.nullBoSpeed));
                    return;
                }
                if (strprojecname.length()<1){
                    InfoDialog(getStr(R.string.nullProName));
                    return;
                }

                // Length must parse and lie between 0.2 and 99. Text that is not a number keeps
                // -0.5 and gets the format error message.
                float flenth=-0.5f;
                try{
                    flenth=Float.parseFloat(strpilelenth);
                }catch(Exception e){}
                if(flenth<0){
                    InfoDialog(getStr(R.string.errZhuangType));
                    return;
                }
                else if(flenth<0.2) {
                    InfoDialog(getStr(R.string.zhuangLitter));
                    return;
                }
                if(flenth>99) {
                    InfoDialog(getStr(R.string.zhuangBigger));
                    return;
                }


                // A number too long for an int counts as too big.
                int   ispeed=Integer.MAX_VALUE;
                try{
                    ispeed=Integer.parseInt(strwavespeed);
                }catch(Exception e){}
                // Wave speed must lie between 200 and 10000.
                if (ispeed<200) {
                    InfoDialog(getStr(R.string.boSuLitter));
                    return;
                }
                if (ispeed>10000){
                    InfoDialog(getStr(R.string.boSuBigger));
                    return;
                }
                // Length is stored with two decimals: "12.5" becomes "12.50".
                DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                strpilelenth=decimalFormat.format(flenth);//format 返回的是字符串

                // Same project and pile: values are updated in place and the hammers stay.
                if (strprojecname.equals(AppDatPara.PilePara.strProjName)&&strpileno1.equals(AppDatPara.PilePara.strPileNo)){
                    AppDatPara.PilePara.strProjName   =strprojecname;
                    AppDatPara.PilePara.strPileNo     =strpileno1;
                    AppDatPara.PilePara.strPileLenth  =strpilelenth;
                    AppDatPara.PilePara.iWaveSpeed    =ispeed;

                    AppDatPara.PilePara.iBkColorChuiJiAllCnt        =0;
                    AppDatPara.PilePara.iBkColorLastValidChuiCnt    =0;
                    ( (Button) findViewById(R.id.projectname) ).setText(AppDatPara.PilePara.strProjName);
                    ( (Button) findViewById(R.id.pileno) ).setText(AppDatPara.PilePara.strPileNo);
                    ( (Button) findViewById(R.id.pile_lenth) ).setText(AppDatPara.PilePara.strPileLenth);
                    ( (Button) findViewById(R.id.wavespeed) ).setText("" + AppDatPara.PilePara.iWaveSpeed);


                    AppDatPara.m_bDateParaEdited = true;
                    db.dbSavePilePara(AppDatPara.PilePara);
                    editDialog.cancel();
                    // A new length goes into every hammer, and in that loop the wave speed goes
                    // only into the highlighted one. The loop indexes ListChuiDatPara by the list
                    // view's count.
                    if (!AppDatPara.PilePara.strPileLenth.equals(m_strLastPileLenth)) {
                        int isize=m_SampWaveCheckList.getCount();
                        for(int i=0;i<isize;i++) {
                            ClasChuiDataPara chuiDataPara= AppDatPara.ListChuiDatPara.get(i);
                            chuiDataPara.fPileLenth=Float.parseFloat(AppDatPara.PilePara.strPileLenth) ;
                            if(i==m_iHighLightChuiIndex){
                                chuiDataPara.fWaveSpeed=AppDatPara.PilePara.iWaveSpeed;
                            }

                        }
                        m_SampWaveAdapter.notifyDataSetChanged();
                    }
                    // A changed wave speed alone is written only to the highlighted hammer.
                    if (m_iLastWaveSpeed != AppDatPara.PilePara.iWaveSpeed) {
                        int isize=m_SampWaveCheckList.getCount();
                        if( isize>0) {
                            ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
                            chuiDataPara.fWaveSpeed=AppDatPara.PilePara.iWaveSpeed;
                            m_SampWaveAdapter.notifyDataSetChanged();
                        }
                    }
                    if (m_bStartSampFlagBuf){
                        StartStopCmd();
                    }
                    return;
                }
                // Leaving the pile: unless indexServer is 2, sendStopBt ends the upload of the old
                // pile.
                if( SPUtils.getData("indexServer",Integer.valueOf(0))!=2){
                    sendStopBt();
                }
                int id;
                // If the target pile already has a table, the user is asked whether to delete it,
                // and this dialog stays open for another try.
                id=db.dbFindPileTableIsValid(strprojecname,strpileno1);
                if(id>0){
                    TongNameSelInfo(strprojecname,strpileno1);
                    return;
                }
                if( AppDatPara.ListChuiDatPara.size()>0){
                    AppDatPara.m_bDateParaEdited = true;
                    db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName,  AppDatPara.PilePara.strPileNo);
                }
                else{
                    id=db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName,AppDatPara.PilePara.strPileNo);
                    db.dbDeletePileTable(id);
                }
                // The new pile starts empty with the default mark.
                AppDatPara.ClearChuiDataPara();
                m_SampWaveData.clear();
                m_iHighLightChuiIndex=-1;
                updateUpload();

                m_SampWaveAdapter.notifyDataSetChanged();  //方法更新列表的显示，程序中如果修改了datas列表的数据可以直接调用此方法刷新列表，



                AppDatPara.PilePara.strPileBiaoZhu = getResources().getStringArray(R.array.biaoZhu)[0];
                ( (Button) findViewById(R.id.pile_biaozhu) ).setText(AppDatPara.PilePara.strPileBiaoZhu);
                editDialog.cancel();

                AppDatPara.PilePara.strProjName     =strprojecname;
                AppDatPara.PilePara.strPileNo       =strpileno1;
                AppDatPara.PilePara.strPileLenth    =strpilelenth;
                AppDatPara.PilePara.iWaveSpeed      =ispeed;

                AppDatPara.PilePara.iBkColorChuiJiAllCnt        =0;
                AppDatPara.PilePara.iBkColorLastValidChuiCnt    =0;
                ( (Button) findViewById(R.id.projectname) ).setText(AppDatPara.PilePara.strProjName);
                ( (Button) findViewById(R.id.pileno) ).setText(AppDatPara.PilePara.strPileNo);
                ( (Button) findViewById(R.id.pile_lenth) ).setText(AppDatPara.PilePara.strPileLenth);
                ( (Button) findViewById(R.id.wavespeed) ).setText("" + AppDatPara.PilePara.iWaveSpeed);

                AppDatPara.m_bDateParaEdited = true;
                db.dbSavePilePara(AppDatPara.PilePara);

            };
        });
    }

    /**
     * Shows a one-button popup under the status text. Its button opens the reconnect dialog, whose
     * OK restarts the services on a background thread. Nothing happens while sampling.
     */
    public void ReConnectWifi(){
        if(m_bStartSampFlag){
            return;
        }
        final int layout = R.layout.ui_samp_re_connect_wifi52;
        View contentView = LayoutInflater.from(this).inflate(layout, null);
        // The popup is as wide as the status text and as tall as the 50dp dimension resource.
        final PopupWindow mPopWindow = new PopupWindow(contentView,m_tvWifiStatus.getWidth(),(int) getResources().getDimension(R.dimen.dp_50),true);
        Button m_bt_wifi_con = (Button) contentView.findViewById(R.id.btn_reconnet);
        if(null==m_bt_wifi_con)return;
        m_bt_wifi_con.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {

                                                     final ui_samp10_reconnect_dialog editDialog = new ui_samp10_reconnect_dialog(ui_sample10.this);//显示重新连接的对话框
                                                     editDialog.setCanceledOnTouchOutside(false);
                                                     editDialog.show();
                                                     final Button btnReconnect = (Button) editDialog.findViewById(R.id.btn_ok);

                                                     btnReconnect.setOnClickListener(new View.OnClickListener() {
                                                         public void onClick(View v){

                                                             m_tvWifiStatus.setText(m_strDispDevNameNum + getStr(R.string.onHand));
                                                             m_tvWifiStatus.setTextColor(Color.BLACK);

                                                             // 重启连接服务
                                                             new Thread(){
                                                                 @Override
                                                                 public void run() {
                                                                     // The one-second wait between stopping and starting
                                                                     // SocketService runs on this thread, not the UI
                                                                     // thread. After the restart, the manual-reconnect
                                                                     // flag is set, event 114 announces WiFi off, and
                                                                     // WiFiService is restarted too.
                                                                     stopService(m_SocketService);
                                                                     try {
                                                                         Thread.sleep(1000);
                                                                     } catch (InterruptedException e) {
                                                                         e.printStackTrace();
                                                                     }
                                                                     startService(m_SocketService);
                                                                     AppDatPara.sysPara.iEnableWifiHandleReConnect = 1;
                                                                     Bean_Event  bean_event=new Bean_Event();
                                                                     bean_event.setWhat(114);
                                                                     bean_event.setStr("intent.action.wifiOff");
                                                                     EventBus.getDefault().post(bean_event);
                                                                     stopService(m_wifiService);
                                                                     startService(m_wifiService);
                                                                 }
                                                             }.start();

                                                             editDialog.cancel();

                                                         };
                                                     });

                                                     mPopWindow.dismiss();
                                                 }
                                             });
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.showAsDropDown(m_tvWifiStatus);

    }

    /**
     * Opens the pile-type dialog. OK applies type and concrete grade at once, then requires the
     * first diameter and, for the two-diameter types, the second before saving PilePara. A failed
     * diameter check keeps the new type and grade in PilePara but saves nothing.
     */
    public void  EditPileInfo( int  iFocusIndex){
        final ui_samp10_edit_pile_info editDialog = new ui_samp10_edit_pile_info(this,iFocusIndex);//显示编辑桩型、砼等级、桩径的对话框
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        final Spinner paraSp1 = (Spinner) editDialog.findViewById(R.id.zhuang_xing_spinner);
        final Spinner paraSp4 = (Spinner) editDialog.findViewById(R.id.tong_dengji_spinner);
        final EditText ed_zhuangjing =(EditText) editDialog.findViewById(R.id.ui_samp10_edit_zhuang_jing );
        final EditText ed_zhuangjing2 =(EditText) editDialog.findViewById(R.id.ui_samp10_edit_zhuang_jing2 );

        final Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        final Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        Cancelbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                editDialog.cancel();
            };
        });
        Okbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
                String strbuf=paraSp1.getSelectedItem().toString();
                Button btn=( (Button) findViewById(R.id.zhuang_xing));
                btn.setText(strbuf);
                AppDatPara.PilePara.strZhuangXing=strbuf;

                strbuf=paraSp4.getSelectedItem().toString();
                ( (Button) findViewById(R.id.tong_dengji)).setText(strbuf);
                AppDatPara.PilePara.strTongDengJi=strbuf;


                strbuf=ed_zhuangjing.getText().toString().trim();
                if(strbuf.equals("")){
                    // The format argument, 1 or 2, tells which diameter is missing.
                    InfoDialog(String.format(getStr(R.string.notZhuangJ),1));
                    return;
                }
                AppDatPara.PilePara.strZhuangJing=strbuf;

                strbuf=ed_zhuangjing2.getText().toString();
                strbuf=strbuf.trim();
                // 这两种桩型需要第二个桩径
                if(strbuf.equals("")&& ( AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[1])||AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[3]) )   ){
                    InfoDialog(String.format(getStr(R.string.notZhuangJ),2));
                    return;
                }
                AppDatPara.PilePara.strZhuangJing2=strbuf;

                if(AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[1])||AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[3])){
                    ( (Button) findViewById(R.id.zhuangjing)).setText(AppDatPara.PilePara.strZhuangJing+"x"+AppDatPara.PilePara.strZhuangJing2 );
                }
                else{
                    ( (Button) findViewById(R.id.zhuangjing) ).setText("" + AppDatPara.PilePara.strZhuangJing);
                }
                AppDatPara.m_bDateParaEdited = true;
                db.dbSavePilePara(AppDatPara.PilePara);
                editDialog.cancel();
            };
        });
    }

    /**
     * Stops sampling, remembers the old sample rate and range, and opens the sample-parameter
     * dialog. OK reads every field, saves PilePara, applies low filter and exponent to the
     * highlighted hammer, and restarts sampling only if sample rate and range are both unchanged.
     * Cancel restarts it whenever it had been running.
     */
    public void EditSampPara(int iFocusIndex)
    {
        m_iLastSampHz = AppDatPara.PilePara.iSampHz;
        m_iLastDevAmp = AppDatPara.PilePara.iDevAmp;

        m_bStartSampFlagBuf = m_bStartSampFlag;
        if(m_bStartSampFlagBuf)
        {
            StartStopCmd();
        }

        final ui_samp10_edit_samp_para editDialog = new ui_samp10_edit_samp_para(this, iFocusIndex);
        editDialog.setCanceledOnTouchOutside(false);
        boolean isStart = false;
        if(m_SampWaveData != null && m_SampWaveData.size() > 0) {
            isStart = true;
        }
        editDialog.setIsStartCheck(isStart);
        editDialog.show();

        Spinner paraSp1 = (Spinner) editDialog.findViewById(R.id.low_filter_spinner);
        editDialog.findViewById(R.id.zhishu_fangda_spinner);
        Spinner paraSp3 = (Spinner) editDialog.findViewById(R.id.sample_hz_spinner);
        Spinner paraSp4 = (Spinner) editDialog.findViewById(R.id.dev_amp_spinner);

        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        Cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
                if(m_bStartSampFlagBuf)
                {
                    StartStopCmd();
                }
            }
        });

        Okbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                final EditText et_samp10_fd=(EditText)editDialog.findViewById(R.id.et_samp10_fd);
                String strbuf =	et_samp10_fd.getText().toString();
                if(strbuf==null || strbuf.equals("")){
                    ToastUtil.showToast(getStr(R.string.inputZhiShu));
                    return;
                }
                int flag=0;
                try{
                    flag=Integer.parseInt(strbuf);
                }catch(Exception e){}
                // The exponent must be 1 to 100; non-numeric text leaves flag at 0 and fails this
                // range test.
                if(flag<=0 || flag>100){
                    ToastUtil.showToast(getStr(R.string.zhiShuFanWei));
                    return;
                }
                try {
                    AppDatPara.PilePara.iZhiShuFangDa =	Integer.parseInt(strbuf);
                }
                catch(Exception e)
                {
                    AppDatPara.PilePara.iZhiShuFangDa = 1;
                }
                Button btn=(Button)findViewById(R.id.zhishuFangda);
                btn.setText(strbuf);


                strbuf = paraSp1.getSelectedItem().toString();
                try {
                    // A non-numeric low-filter choice is stored as 0, which the buttons show as
                    // dashes. A non-numeric sample rate falls back to 48, and a non-numeric range
                    // to 0.
                    AppDatPara.PilePara.iLowFilter = Integer.parseInt(strbuf);
                }
                catch(Exception e)
                {
                    AppDatPara.PilePara.iLowFilter = 0;
                }
                Button saspBuItem1=(Button) findViewById(R.id.lowfilter);
                saspBuItem1.setText(strbuf);

                strbuf = paraSp3.getSelectedItem().toString();
                try {
                    AppDatPara.PilePara.iSampHz =Integer.parseInt(strbuf);
                }
                catch(Exception e)
                {
                    AppDatPara.PilePara.iSampHz = 48;
                }
                Button saspBuItem2=(Button) findViewById(R.id.sampHz);
                saspBuItem2.setText(strbuf);

                strbuf = paraSp4.getSelectedItem().toString();
                try {
                    AppDatPara.PilePara.iDevAmp = Integer.parseInt(strbuf);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    AppDatPara.PilePara.iDevAmp = 0;
                }
                Button saspBuItem3=(Button) findViewById(R.id.dev_amp);
                saspBuItem3.setText(strbuf);

                final Spinner dianPSp=(Spinner) editDialog.findViewById(R.id.sp_samp10_CFDP);
                Spinner pointNSp=(Spinner) editDialog.findViewById(R.id.sp_sample0_CYDS);
                // The trigger level is the spinner position itself (0 low, 1 middle, 2 high),
                // labelled as in initData.
                int flagDian=dianPSp.getSelectedItemPosition();
                AppDatPara.PilePara.chuFaV=flagDian;
                btn=(Button)findViewById(R.id.dev_samp10_chuFa);
                if(flagDian==0){
                    strbuf=getStr(R.string.low);
                    String bili=UtilComment.getChuFaBili(SPUtils.getData("chuaFaVLow", "0078"));
                    strbuf=strbuf.replace("%", bili);
                }
                else if(flagDian==1){
                    strbuf=getStr(R.string.middle);
                    String bili=UtilComment.getChuFaBili(SPUtils.getData("chuaFaVMiddle", "0168"));
                    strbuf=strbuf.replace("%", bili);
                }
                else if(flagDian==2){
                    strbuf=getStr(R.string.hight);
                    String bili=UtilComment.getChuFaBili(SPUtils.getData("chuaFaVHigh", "0384"));
                    strbuf=strbuf.replace("%", bili);
                }
                btn.setText(strbuf);

                int flagNum=pointNSp.getSelectedItemPosition();
                // Point count by position: 0 gives 1024, 1 gives 2048 and 2 gives 4096; any other
                // position keeps the old value.
                if(flagNum==0){
                    AppDatPara.PilePara.pointNum=1024;
                }else if(flagNum==1){
                    AppDatPara.PilePara.pointNum=2048;
                }else if(flagNum==2){
                    AppDatPara.PilePara.pointNum=4096;
                }
                btn=(Button)findViewById(R.id.dev_samp10_pointNum);
                btn.setText("" + AppDatPara.PilePara.pointNum);


                AppDatPara.m_bDateParaEdited=true;
                db.dbSavePilePara(AppDatPara.PilePara);

                int isize = m_SampWaveCheckList.getCount();
                if(isize > 0) {
                    ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
                    chuiDataPara.iLowFilter = AppDatPara.PilePara.iLowFilter;
                    chuiDataPara.iZhiShuFangDa = AppDatPara.PilePara.iZhiShuFangDa;

                    m_SampWaveAdapter.notifyDataSetChanged();
                }

                editDialog.cancel();

                // A changed sample rate or range leaves sampling stopped; changing 48 to 24, for
                // instance, returns here without a restart.
                if(m_iLastSampHz != AppDatPara.PilePara.iSampHz) {
                    return;
                }

                if(m_iLastDevAmp != AppDatPara.PilePara.iDevAmp) {
                    return;
                }

                if(m_bStartSampFlagBuf)
                {
                    StartStopCmd();
                }
            }
        });
    }

    /**
     * Asks about a project/pile pair that already exists. OK deletes that pair's table and Cancel
     * only closes. Neither touches the dialog that called it, which stays open.
     */
    public void TongNameSelInfo(String strprojname, String strpileno)
    {
        final String final_strprojname = strprojname;
        final String final_strpileno = strpileno;

        String strTitle = getStr(R.string.proZhuangExit);
        String strMessage = getStr(R.string.okClear);

        final ui_dlg_sel_info editDialog = new ui_dlg_sel_info(this, strTitle, strMessage);
        editDialog.setCanceledOnTouchOutside(false);

        editDialog.show();

        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        Cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
                return;
            }
        });

        Okbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int id = db.dbFindPileTableIsValid(final_strprojname, final_strpileno);
                db.dbDeletePileTable(id);
                editDialog.cancel();
                return;
            }
        });
    }

    /**
     * Saves the collected pile under a new project and pile name. Nothing happens with an empty
     * list. Sampling is stopped and is not restarted here.
     */
    public void Btn_SaveAs(View View) {
        if (AppDatPara.ListChuiDatPara.size() < 1) {
            return;
        }

        if (m_bStartSampFlag) {
            StartStopCmd();
        }

        final ui_samp10_save_as editDialog = new ui_samp10_save_as(this, 2);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        final EditText ed_projname = (EditText) editDialog.findViewById(R.id.edit_projname);
        final EditText ed_pileno = (EditText) editDialog.findViewById(R.id.edit_pileno);

        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
        Button Add1btn = (Button) editDialog.findViewById(R.id.btn_add1);
        Button Dec1btn = (Button) editDialog.findViewById(R.id.btn_dec1);

        Add1btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strbuf = ed_pileno.getText().toString();
                if (strbuf.isEmpty()) {
                    // An empty field starts from "01", so + gives "02" and - gives "00".
                    strbuf = "01";
                }
                strbuf = PileNoAdd1(strbuf);
                ed_pileno.setText(strbuf);
            }
        });

        Dec1btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strbuf = ed_pileno.getText().toString();
                if (strbuf.isEmpty()) {
                    strbuf = "01";
                }
                strbuf = PileNoDec1(strbuf);
                ed_pileno.setText(strbuf);
            }
        });

        Cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
            }
        });

        Okbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strpileno = ed_pileno.getText().toString();
                String strprojecname = ed_projname.getText().toString();
                //去掉前后空格
                strprojecname = strprojecname.trim();
                strpileno = strpileno.trim();
                //替换创建数据库编译不容许的字符 / \ | * ? > < :" 都替换成_
                strprojecname = strprojecname.toUpperCase()
                        .replace('/','_')
                        .replace('\\','_')
                        .replace('|','_')
                        .replace('*','_')
                        .replace('?','_')
                        .replace('>','_')
                        .replace('<','_')
                        .replace(':','_')
                        .replace('"','_');

                if (strpileno.length() < 1) {
                    InfoDialog(getStr(R.string.nullZhuangNo));
                    return;
                }

                if (strprojecname.length() < 1) {
                    InfoDialog(getStr(R.string.nullProName));
                    return;
                }

                //判断如果桩号或者是工程名没改变 那就更改表内指定条目的数据内容
                if (strprojecname.equals(AppDatPara.PilePara.strProjName)
                        && strpileno.equals(AppDatPara.PilePara.strPileNo)) {
                    // Same names: the existing table is updated in place, the hammers on screen
                    // are cleared, and the next free pile number is chosen for the following pile.
                    if(SPUtils.getData("indexServer",0)!=2){
                        sendStopBt();
                    }
                    editDialog.cancel();
                    int id = db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName,
                            AppDatPara.PilePara.strPileNo);
                    AppDatPara.PilePara.strProjName = strprojecname;
                    AppDatPara.PilePara.strPileNo = strpileno;
                    AppDatPara.m_bDateParaEdited = true;
                    db.dbUpdatePileTable(id);

                    AppDatPara.ClearChuiDataPara();
                    ReCalAvgChuiDat();
                    UpdateDispListWave(); // 更新锤击曲线
                    AutoUpdatePileNo();
                    return;
                }
                //查询里面同名工程名 桩号信息 如果有提示弹框：有同名信息 是否查看删除？取消
                int id = db.dbFindPileTableIsValid(strprojecname, strpileno);
                // The new names are already taken: the user is asked about deleting them, and this
                // dialog stays open.
                if (id > 0) {
                    TongNameSelInfo(strprojecname, strpileno);
                    return;
                } else {
                    // The new names are free. The old pile's data file is deleted, its table row
                    // is renamed and updated, and the screen moves on to the next free pile
                    // number. If the old pile has no table (id 0 or less), the dialog closes with
                    // nothing changed.
                    editDialog.cancel();
                    //表内原来信息 删除原来结构体里面的值 和 表中文件的值
                    int findid = db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName,
                            AppDatPara.PilePara.strPileNo);
                    //文件删除了 断点采集不再有数据了
                    if (findid>0) {
                        if(SPUtils.getData("indexServer",0)!=2){
                            sendStopBt();
                        }

                        db.DeletPileDataFromFile(findid);
                        AppDatPara.PilePara.strProjName = strprojecname;
                        AppDatPara.PilePara.strPileNo = strpileno;
                        AppDatPara.m_bDateParaEdited = true;
                        db.dbUpdatePileTable(findid);
                        AppDatPara.ClearChuiDataPara();
                        ReCalAvgChuiDat();
                        UpdateDispListWave(); // 更新锤击曲线
                        //桩工程信息更新名称 数据存数据库里面
                        //更新一下界面数据
                        AppDatPara.m_bDateParaEdited = true;
                        db.dbSavePilePara(AppDatPara.PilePara);
                        Button btn = (Button) findViewById(R.id.projectname);
                        btn.setText(AppDatPara.PilePara.strProjName);
                        AutoUpdatePileNo();
                    }
                }
            }
        });
    }

    /**
     * Raises the highlighted hammer's wave speed and mirrors it into PilePara and the button. The
     * step grows with click speed: more than 400 ms since the last click adds 5, more than 300
     * adds 10, more than 180 adds 20, otherwise 50. Clicks 250 ms apart add 20 each, and the
     * result is capped at 10000.
     */
    public void Btn_RightMove(View View)
    {
        if(m_iHighLightChuiIndex < 0) {
            return;
        }

        ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);

        final long TP_400MS  = 400;//ms
        final long TP_300MS  = 300;//ms
        final long TP_180MS  = 180;//ms
        long currentTime = System.currentTimeMillis();
        float fStep = 5;
        // m_lastLongTime is shared with Btn_LeftMove, so quick alternating clicks also count as
        // fast.
        long longtime = currentTime - m_lastLongTime;//系统完成BUtton触摸引起的OnClick的时间差

        if(longtime > TP_400MS){
            fStep = 5;
        }
        else if(longtime > TP_300MS){
            fStep = 10;
        }
        else if(longtime > TP_180MS){
            fStep = 20;
        }
        else{
            fStep = 50;
        }
        m_lastLongTime = currentTime;

        chuiDataPara.fWaveSpeed += fStep;
        if(chuiDataPara.fWaveSpeed > 10000) {
            chuiDataPara.fWaveSpeed = 10000;
        }

        m_SampWaveAdapter.notifyDataSetChanged();

        AppDatPara.PilePara.iWaveSpeed = (int)chuiDataPara.fWaveSpeed;
        String srtbuf = "" + AppDatPara.PilePara.iWaveSpeed;
        Button btn = (Button)findViewById(R.id.wavespeed);
        btn.setText(srtbuf);
        // Only the edited flag is set here; the hammer is written to the database by a later save,
        // such as the one in ExitWork.
        AppDatPara.m_bDateParaEdited = true;
    }

    /**
     * Lowers the wave speed with the same click-speed steps, but never below 200: from 230 with a
     * step of 50 the result is 200.
     */
    public void Btn_LeftMove(View View)
    {
        if(m_iHighLightChuiIndex < 0) {
            return;
        }

        ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);

        final long TP_400MS  = 400;//ms
        final long TP_300MS  = 300;//ms
        final long TP_180MS  = 180;//ms
        long currentTime = System.currentTimeMillis();
        float fStep = 5;
        long longtime = currentTime - m_lastLongTime;//系统完成Button触摸引起的OnClick的时间差

        if(longtime > TP_400MS){
            fStep = 5;
        }
        else if(longtime > TP_300MS){
            fStep = 10;
        }
        else if(longtime > TP_180MS){
            fStep = 20;
        }
        else{
            fStep = 50;
        }

        m_lastLongTime = currentTime;

        if(chuiDataPara.fWaveSpeed > 200) {
            chuiDataPara.fWaveSpeed = Math.max(200, chuiDataPara.fWaveSpeed - fStep);
        }
        else {
            chuiDataPara.fWaveSpeed = 200;
        }

        m_SampWaveAdapter.notifyDataSetChanged();

        AppDatPara.PilePara.iWaveSpeed = (int)chuiDataPara.fWaveSpeed;
        String srtbuf = "" + AppDatPara.PilePara.iWaveSpeed;
        Button btn = (Button)findViewById(R.id.wavespeed);
        btn.setText(srtbuf);
        AppDatPara.m_bDateParaEdited = true;
    }

    /**
     * Opens the magnified view, which needs at least one listed wave. m_bFangDaDispMode stops list
     * rebuilds on new data until event 127 comes back. The status is packed as m_iWifiStatus ×
     * 1000, plus 1 while sampling (for example 1001), and the highlight is left in
     * m_iHighLightChuiNo.
     */
    public void Btn_FangDa(View View)
    {
        if(m_SampWaveData == null ||m_SampWaveData.size() == 0 ) {
            ToastUtil.showToast(R.string.noData);
            return;
        }

        m_bFangDaDispMode = true;		//放大显示标志
        Intent intent = new Intent(ui_sample10.this, ui_sample20.class);

        int ibuf = m_iWifiStatus * 1000;
        if(m_bStartSampFlag){
            ibuf++;
        }
        else{
            ibuf += 0;
        }
        AppDatPara.m_iHighLightChuiNo = m_iHighLightChuiIndex;
        intent.putExtra("WifiStatus", ibuf);
        startActivity(intent);
    }

    // 桩编号标注
    public void Btn_PileBiaoZhu(View View)
    {
        // The chosen mark is saved with PilePara at once and shown on the mark button; no hammer
        // data is saved here.
        final ui_samp_pile_biao_zhu editDialog = new ui_samp_pile_biao_zhu(this, 0);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        final Spinner paraSp1 = (Spinner) editDialog.findViewById(R.id.xianchang_biaozhu);

        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        Cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
            }
            });

        Okbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppDatPara.m_bDateParaEdited = true;
                AppDatPara.PilePara.strPileBiaoZhu = paraSp1.getSelectedItem().toString();
                db.dbSavePilePara(AppDatPara.PilePara);
                editDialog.cancel();

                Button btn = (Button) findViewById(R.id.pile_biaozhu);
                btn.setText(AppDatPara.PilePara.strPileBiaoZhu);
            }
        });
    }

    /**
     * Deletes the highlighted hammer, or all hammers when the current-wave option is not checked.
     * It then saves the pile table, or deletes it when nothing is left.
     */
    public void Btn_DeleteWave(View View)
    {
        if(AppDatPara.ListChuiDatPara.size()<1)return;

        ui_samp10_delete  delDialog = new ui_samp10_delete(this);
        delDialog.setCanceledOnTouchOutside(false);
        delDialog.show();

        final  RadioButton  del_cur = (RadioButton)delDialog.findViewById(R.id.rb_cur);
        final  Button Okbtn = (Button) delDialog.findViewById(R.id.btn_ok);
        final  Button Cancelbtn = (Button) delDialog.findViewById(R.id.btn_cancel);
        Cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View arg0) {
                delDialog.cancel();
            }
        });


        Okbtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View arg0) {
                if(del_cur.isChecked() == true)
                {
                    int isize=AppDatPara.ListChuiDatPara.size();
                    // The average entry itself cannot be deleted while it is shown.
                    if(AppDatPara.sysPara.bDispAvgWave == 1) {
                        if (m_iHighLightChuiIndex == (isize - 1) && AppDatPara.ListChuiDatPara.get(isize - 1).bAvgChuiFlag == true) {
                            delDialog.cancel();
                            Toast.makeText(ui_sample10.this, getStr(R.string.avgNotDel), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    if(isize>0 && m_iHighLightChuiIndex>=0 && m_iHighLightChuiIndex<isize) {
                        m_SampWaveData.remove(m_iHighLightChuiIndex);
                        AppDatPara.ListChuiDatPara.remove(m_iHighLightChuiIndex);
                    }
                    // With the average on, a single remaining entry is the average alone, so it is
                    // removed too. [h1, avg] minus h1 leaves nothing; [h1, h2, avg] minus h1
                    // leaves [h2, avg], with the average recomputed from h2.
                    if(AppDatPara.sysPara.bDispAvgWave == 1 && AppDatPara.ListChuiDatPara.size()==1){
                        m_SampWaveData.remove(0);
                        AppDatPara.ListChuiDatPara.remove(0);
                    }
                    ReCalAvgChuiDat();
                    UpdateDispListWave();
                }else
                {
                    // Deleting all hammers leaves no average entry either.
                    m_SampWaveData.clear();		//清除所有波形图
                    AppDatPara.ListChuiDatPara.clear();
                    m_iHighLightChuiIndex=-1;
                    updateUpload();
                    m_SampWaveAdapter.notifyDataSetChanged();
                }
                delDialog.cancel();

                //保存数据到数据库；
                if(AppDatPara.ListChuiDatPara.size()>0) {
                    AppDatPara.m_bDateParaEdited = true;
                    db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
                }
                else
                {
                    int id=db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
                    db.dbDeletePileTable(id);
                }
            }
        });
    }

    //按下开始按键；
    public void Btn_Start(View View)
    {
        StartStopCmd();
    }

    /**
     * Sends the indexServer 2 upload start: a JSON with project, pile, account, token, serial
     * number and planned hammer count. It does nothing without account, pwd and liushuihao. It
     * sends only when project or pile differ from the last start, and then records them.
     */
    private void sendZhejiangStartBt() {
        if (TextUtils.isEmpty(SPUtils.getData("account", ""))
                || TextUtils.isEmpty(SPUtils.getData("pwd", ""))
                || TextUtils.isEmpty(SPUtils.getData("liushuihao", "")))
            return;
        if (!(m_strUploadPro.equals(AppDatPara.PilePara.strProjName) && m_strUploadZhuangNum.equals(AppDatPara.PilePara.strPileNo))) {
            isUploading = false;
            m_strUploadPro = AppDatPara.PilePara.strProjName;
            m_strUploadZhuangNum = AppDatPara.PilePara.strPileNo;
            byte[] WR_GET_CMD = WR_GET_ZJ_CMD_DT52; //DT52获取一包数据命令；
            byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("US"));//start
            byte[] DATA;
            byte[] WR_INDEX = new byte[1];
            WR_INDEX[0] = 0;
            int i = 0;
            int index = 0;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("strProjName", m_strUploadPro); // 工程名称
                jsonObject.put("strShiZhuangNum", m_strUploadZhuangNum); // 桩号
                jsonObject.put("nDetectionOrgId", SPUtils.getData("account", "")); // 机构单次编号
                jsonObject.put("strToken", SPUtils.getData("pwd", "")); // 临时密码
                jsonObject.put("strLiushuiNum", SPUtils.getData("liushuihao", "")); // 流水号
                jsonObject.put("nAllChuiNum", AppDatPara.sysPara.iMaxChuiShu); // 准备打的锤数
            } catch (JSONException e) {
                e.printStackTrace();
            }
            byte[] data = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(jsonObject.toString()));
            // The JSON bytes go out in slices of at most 900 bytes. Each packet is the ZJ header
            // followed by "US", the slice index and the slice, with byte 13 replaced by the CRC of
            // the whole packet. A 2000-byte JSON makes three packets of 900, 900 and 200 bytes
            // with indexes 0, 1 and 2.
            while (i < data.length) {
                // Here the index is the decimal text of the counter, converted through ByteUtils;
                // the channel uploads instead put the counter into one raw byte.
                WR_INDEX = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(String.valueOf(index)));
                int size = 0;
                if (data.length - i < 900) {
                    size = data.length - i;
                } else {
                    size = 900;
                }
                byte[] bytes = new byte[WR_CMD.length + size + WR_INDEX.length];
                System.arraycopy(WR_CMD, 0, bytes, 0, WR_CMD.length);
                System.arraycopy(WR_INDEX, 0, bytes, WR_CMD.length, WR_INDEX.length);
                System.arraycopy(data, i, bytes, WR_CMD.length + WR_INDEX.length, size);
                i += size;
                index++;
                DATA = ByteUtils.copyByteArray(WR_GET_CMD, bytes);
                DATA[13] = ByteUtils.getCRC(DATA);
                if (mBtManagerBinder != null) {
                    mBtManagerBinder.write(DATA);
                }
            }
        }
    }

    //浙江省标 开始
    private void sendZhejiang2StartBt() {
        isUploading = false;
        byte[] WR_GET_CMD = WR_GET_ZY_CMD_DT52; //DT52获取一包数据命令；
        byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("US"));//start
        byte[] DATA;
        byte[] WR_INDEX = new byte[1];
        WR_INDEX[0] = 0;
        int i = 0;
        int index = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppId", SPUtils.getData("appid", "")); // 应用id
            jsonObject.put("AppSecret", SPUtils.getData("appsecret", "")); // 应用秘钥
            jsonObject.put("AccountId", SPUtils.getData("account", "")); // 用户编号
            jsonObject.put("AccountSecret", SPUtils.getData("pwd", "")); // 用户密码
            jsonObject.put("Timestamp", 0); // 时间戳
            jsonObject.put("Token", ""); // 口令
            jsonObject.put("url", SPUtils.getData("url", "")); // 上传的url
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] data = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(jsonObject.toString()));
        while (i < data.length) {
            WR_INDEX = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(String.valueOf(index)));
            int size = 0;
            if (data.length - i < 900) {
                size = data.length - i;
            } else {
                size = 900;
            }
            byte[] bytes = new byte[WR_CMD.length + size + WR_INDEX.length];
            System.arraycopy(WR_CMD, 0, bytes, 0, WR_CMD.length);
            System.arraycopy(WR_INDEX, 0, bytes, WR_CMD.length, WR_INDEX.length);
            System.arraycopy(data, i, bytes, WR_CMD.length + WR_INDEX.length, size);
            i += size;
            index++;
            DATA = ByteUtils.copyByteArray(WR_GET_CMD, bytes);
            DATA[13] = ByteUtils.getCRC(DATA);
            if (mBtManagerBinder != null) {
                mBtManagerBinder.write(DATA);
            }
        }
    }

    //浙江省标  通道信息
    public byte[] toLH(int[] nArr)
    {
        byte[] b = new byte[nArr.length * 2];
        int nNidx=0;
        for (int i = 0; i < nArr.length; i++) {
            System.arraycopy(ByteUtil.getBytes((short)nArr[i]), 0, b, nNidx, 2);
            nNidx+=2;
        }

        return b;
    }

    /**
     * Builds the indexServer 3 record: pile fields plus one channel per listed hammer, each with
     * its velocity data filtered, cut to a window and Base64-encoded. It sends the record in
     * 900-byte packets followed by a closing OK packet, and arms the 60 s timeout (message 21)
     * first.
     */
    private void updateZheJiang2ChannelBt() {
        isUploading = true;
        if (m_handle.hasMessages(21)) {
            m_handle.removeMessages(21);
        }
        m_handle.sendEmptyMessageDelayed(21, 60000);
        byte[] WR_GET_CMD = WR_GET_ZY_CMD_DT52; //DT52获取一包数据命令；
        byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("UD")); //data
        byte[] DATA;
        byte[] WR_INDEX = new byte[1];
        int i = 0;
        int index = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BaseInfoId", UUID.randomUUID().toString());
            jsonObject.put("PileNo", AppDatPara.PilePara.strPileNo); // 桩名
            jsonObject.put("TestTime", TimeUtils.getNowTime()); // 检测时间
            jsonObject.put("PileLength", Float.valueOf(AppDatPara.PilePara.strPileLenth)); // 桩身长度
            if (!TextUtils.isEmpty(AppDatPara.PilePara.strZhuangJing)) {
                jsonObject.put("PileDiameter", Float.valueOf(AppDatPara.PilePara.strZhuangJing)); // 桩身直径
            } else {
                jsonObject.put("PileDiameter", "0"); // 桩径
            }
            jsonObject.put("PileVelocity", AppDatPara.PilePara.iWaveSpeed); // 波速
            jsonObject.put("ConcreteStrength", "0"); // 强度
            jsonObject.put("ShangGangZheng", SPUtils.getData("shanggangzheng", "")); // 上岗证
            jsonObject.put("MachineId", SPUtils.getData("yiqihao", "")); // 仪器识别号
            jsonObject.put("SerialNo", SPUtils.getData("liushuihao", "")); // 流水号

            jsonObject.put("GpsIsValid", 1); // GPS 是否有效
            jsonObject.put("GpsLongitude", SPUtils.getData("longitude", 0f)); // 经度
            jsonObject.put("GpsLatitude", SPUtils.getData("latitude", 0f)); // 纬度

            JSONArray jsonArray = new JSONArray();

            for (int j = 0; j < AppDatPara.ListChuiDatPara.size(); j++) {
                JSONObject jsonObject2 = new JSONObject(); // 通道信息array

                jsonObject2.put("BaseInfoId", UUID.randomUUID().toString());
                jsonObject2.put("SignalType", 1); // 信号类型
                // The sampling interval is 1000 / iSampHz; iSampHz 48 gives about 20.83.
                float intervalTime =1/(float)(AppDatPara.ListChuiDatPara.get(j).iSampHz)*1000f;//采样间隔时间
                jsonObject2.put("SampleInterval", intervalTime);//采样间隔时间mm秒
                jsonObject2.put("SampleGain", AppDatPara.ListChuiDatPara.get(j).iDevAmp); // 采样增益
                jsonObject2.put("SampleLength", 1024); // 采样长度
                jsonObject2.put("SensorSensitive", 100); // 传感器灵敏度
                jsonObject2.put("FilterFrequency", 10000); // 滤波频率
                jsonObject2.put("SampleTime", TimeUtils.getNowTime()); // 采样时间
                jsonObject2.put("DataVersion", 1); // 通道的数据版本号
                float [] m_fVbuf= new float[AppDatPara.ListChuiDatPara.get(j).iVDat.length];
                for(int i1=0;i1<m_fVbuf.length;i1++) {
                    m_fVbuf[i1] = AppDatPara.ListChuiDatPara.get(j).iVDat[i1];
                }
                int []iStart=new int[2];
                int []iStop=new int[2];

                // JiSuanDispDotNum sets the window from the list width. The DC offset is removed
                // inside that window, then the low and high filters run when set above 5, using
                // iSampHz × 1000 as the rate.
                Utl_SuanFa.JiSuanDispDotNum(m_fVbuf,iStart,iStop,m_SampWaveCheckList.getWidth(),AppDatPara.ListChuiDatPara.get(j));
                Utl_SuanFa.SuDuRemoveDC(m_fVbuf,iStart[0],iStop[0]);
                if (AppDatPara.ListChuiDatPara.get(j).iLowFilter > 5) {
                    Utl_SuanFa.LowFilter56(m_fVbuf, AppDatPara.ListChuiDatPara.get(j).iLowFilter, 0,AppDatPara.ListChuiDatPara.get(j).iSampHz*1000.0);
                }
                if (AppDatPara.ListChuiDatPara.get(j).iHightFilter > 5) {
                    Utl_SuanFa.LowFilter56(m_fVbuf, 0, AppDatPara.ListChuiDatPara.get(j).iHightFilter,AppDatPara.ListChuiDatPara.get(j).iSampHz*1000.0);
                }
                // Before the pile-top position, from the last point above 5 back to the start,
                // every point whose magnitude exceeds 5 is set to 1, leaving only small values
                // ahead of the pile top.
                float[] start_stop_time = Utl_SuanFa.wavePileTopPos(m_fVbuf);

                // 桩顶位置之前幅值大于5的点置为1
                int iPileTopPosbuf = (int) start_stop_time[0];
                float fMaxValuePos = Math.abs(start_stop_time[1]);//最大波峰高度
                for(int i1=iPileTopPosbuf;i1>=0;i1--)
                {
                    if(m_fVbuf[i1]>5)
                    {
                        for(int j1=i1;j1>=0;j1--){
                            if(Math.abs(m_fVbuf[j1])>5)
                                m_fVbuf[j1]=1;
                        }
                        break;
                    }
                }
                // A window that starts at 0 is moved to start at 130, and its end is moved 120
                // later.
                if(iStart[0]==0){
                    iStart[0]=130;
                    iStop[0]=iStop[0]+120;
                }
                //处理到28000左右
                int []m_nVbuf=new int[(iStop[0]-iStart[0])];
                // Peaks above 28000 are scaled down to 28000: a peak of 56000 halves every value,
                // while smaller peaks stay unscaled.
                float m_fSuoFangBiLi = (float)(28000.0/fMaxValuePos);
                if(fMaxValuePos<28000)m_fSuoFangBiLi=1;
                for (int i1=0;i1<m_nVbuf.length;i1++){
                    m_nVbuf[i1]=(int) (m_fVbuf[i1+iStart[0]] * m_fSuoFangBiLi);
                }
                jsonObject2.put("ChannelData", Base64.encodeToString(toLH(m_nVbuf),Base64.DEFAULT)); // 通道的数据 bese 64
                jsonArray.put(jsonObject2);
            }
            jsonObject.put("Channels", jsonArray); // 先通道名称 然后是是数组 通道json
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] data = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(jsonObject.toString()));
        int size = 0;
        while (i < data.length) {
            // Unlike the start packets, the index here is the counter as one raw byte, so a 257th
            // packet would wrap to index 0.
            WR_INDEX[0] = (byte) index;
            if (data.length - i < 900) {
                size = data.length - i;
            } else {
                size = 900;
            }
            byte[] bytes = new byte[WR_CMD.length + size + WR_INDEX.length];
            System.arraycopy(WR_CMD, 0, bytes, 0, WR_CMD.length);
            System.arraycopy(WR_INDEX, 0, bytes, WR_CMD.length, WR_INDEX.length);
            System.arraycopy(data, i, bytes, WR_CMD.length + WR_INDEX.length, size);
            i += size;
            index++;
            DATA = ByteUtils.copyByteArray(WR_GET_CMD, bytes);
            DATA[13] = ByteUtils.getCRC(DATA);
            if (mBtManagerBinder != null) {
                mBtManagerBinder.write(DATA);
            }
        }
        // The closing packet carries "OK" with the next index: after three data packets indexed 0
        // to 2 it uses 3.
        byte[] ok = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("OK")); //ok
        WR_INDEX[0] = (byte) index;
        byte[] cmd = new byte[ok.length + WR_CMD.length + WR_INDEX.length];
        System.arraycopy(WR_CMD, 0, cmd, 0, WR_CMD.length);// 补充包头
        System.arraycopy(WR_INDEX, 0, cmd, WR_CMD.length, WR_INDEX.length); // 序号
        System.arraycopy(ok, 0, cmd, WR_CMD.length + WR_INDEX.length, ok.length); // ok标识
        DATA = ByteUtils.copyByteArray(WR_GET_CMD, cmd);
        DATA[13] = ByteUtils.getCRC(DATA);
        m_tvUpdateInfo.setText(getStr(R.string.connecting));
        if (mBtManagerBinder != null) {
            mBtManagerBinder.write(DATA);
        }
    }

    /**
     * Uploads the saved .dt file of the current pile for indexServer 2, with the hammer count
     * added as one leading byte, in the same packet format and with a closing OK packet. If the
     * file is missing it returns after disabling the button, and message 21 re-enables the button
     * 60 s later.
     */
    private void updateZheJiangChannelBt() {
        isUploading = true;
        m_BtnUpload.setEnabled(false);
        m_BtnUpload.setTextColor(0xff808080);
        if (m_handle.hasMessages(21)) {
            m_handle.removeMessages(21);
        }
        m_handle.sendEmptyMessageDelayed(21, 60000);

        byte[] WR_GET_CMD = WR_GET_ZJ_CMD_DT52; //DT52获取一包数据命令；
        byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("UD")); //data
        byte[] DATA;
        byte[] WR_INDEX = new byte[1];
        int i = 0;
        int index = 0;
        File file = new File(initDataSavePath.FILE_PATH + File.separator + AppDatPara.PilePara.strProjName + File.separator + AppDatPara.PilePara.strPileNo + ".dt");
        if (!file.exists())return;
        byte[] data = getBytes(file);
        byte[] da = new byte[data.length + 1];
        // With 3 hammers and a 5000-byte file, the data is 5001 bytes: five 900-byte packets and
        // one of 501 with indexes 0 to 5, then OK with index 6. The count is cast to a byte, so
        // more than 255 hammers would wrap.
        da[0]=(byte) AppDatPara.ListChuiDatPara.size();
        System.arraycopy(data, 0, da, 1, data.length);
        data = da;
        int size = 0;
        while (i < data.length) {
            WR_INDEX[0] = (byte) index;
            if (data.length - i < 900) {
                size = data.length - i;
            } else {
                size = 900;
            }
            byte[] bytes = new byte[WR_CMD.length + size + WR_INDEX.length];
            System.arraycopy(WR_CMD, 0, bytes, 0, WR_CMD.length);
            System.arraycopy(WR_INDEX, 0, bytes, WR_CMD.length, WR_INDEX.length);
            System.arraycopy(data, i, bytes, WR_CMD.length + WR_INDEX.length, size);
            i += size;
            index++;
            DATA = ByteUtils.copyByteArray(WR_GET_CMD, bytes);
            DATA[13] = ByteUtils.getCRC(DATA);
            if (mBtManagerBinder != null) {
                mBtManagerBinder.write(DATA);
            }
        }
        byte[] ok = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("OK")); //ok
        WR_INDEX[0] = (byte) index;
        byte[] cmd = new byte[ok.length + WR_CMD.length + WR_INDEX.length];
        System.arraycopy(WR_CMD, 0, cmd, 0, WR_CMD.length);// 补充包头
        System.arraycopy(WR_INDEX, 0, cmd, WR_CMD.length, WR_INDEX.length); // 序号
        System.arraycopy(ok, 0, cmd, WR_CMD.length + WR_INDEX.length, ok.length); // ok标识
        DATA = ByteUtils.copyByteArray(WR_GET_CMD, cmd);
        DATA[13] = ByteUtils.getCRC(DATA);
        m_tvUpdateInfo.setText(getStr(R.string.connecting));
        if (mBtManagerBinder != null) {
            mBtManagerBinder.write(DATA);
        }
    }

	/**
	 * Reads the whole file through a 1000-byte buffer; on a read error it prints the trace and
	 * returns null.
	 */
	private byte[] getBytes(File file) {
		byte[] buffer = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Sends the upload start for the default servers: a JSON of server, account, project, pile and
	 * sampling settings in 900-byte packets. It needs serverUrl, serverNameSpace, yiqihao and
	 * liushuihao, and sends only once per project and pile. It records them for updateChannelBt
	 * and sendStopBt.
	 */
	private void sendStartBt(){
		if(TextUtils.isEmpty(SPUtils.getData("serverUrl",""))
				||TextUtils.isEmpty(SPUtils.getData("serverNameSpace",""))
				||TextUtils.isEmpty(SPUtils.getData("yiqihao",""))
				||TextUtils.isEmpty(SPUtils.getData("liushuihao",""))){
			return;
		}
		// Only start a new upload when project or pile has changed
		if(
                m_strUploadPro.equals(AppDatPara.PilePara.strProjName)
                && m_strUploadZhuangNum.equals(AppDatPara.PilePara.strPileNo)){

			return;
		}
		isUploading = false;
		m_strUploadPro = AppDatPara.PilePara.strProjName;
		m_strUploadZhuangNum = AppDatPara.PilePara.strPileNo;

		byte[] WR_GET_CMD = WR_GET_CMD_DT52;
		byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("US"));
		byte[] WR_INDEX = new byte[1];
		byte[] WR_CONTENT = null;
		byte[] DATA = null;
		WR_INDEX[0] = 0;
		int oldIndex = 0;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("strServerUrl", SPUtils.getData("serverUrl",""));
			jsonObject.put("strNameSpace", SPUtils.getData("serverNameSpace",""));
			jsonObject.put("strAccount", SPUtils.getData("account",""));
			jsonObject.put("strPwd",SPUtils.getData("pwd",""));
			jsonObject.put("strXMNum", SPUtils.getData("xm_num",""));
			jsonObject.put("strETPId",SPUtils.getData("etp_id",""));
			// indexServer 0 and 1 are both sent as 0; any other value is sent as 1.
			if(SPUtils.getData("indexServer",0) == 0 || SPUtils.getData("indexServer",0) == 1)
				jsonObject.put("nIndexServer", 0);
			else
				jsonObject.put("nIndexServer", 1);
			jsonObject.put("strSheBeiShangFlag", "hc");
			jsonObject.put("strYiqiNum", SPUtils.getData("yiqihao",""));
			jsonObject.put("strLiushuiNum", SPUtils.getData("liushuihao",""));
			jsonObject.put("strShiZhuangNum", m_strUploadZhuangNum);
			jsonObject.put("nCurChuiNum", 1);
			jsonObject.put("nAllChuiNum", AppDatPara.sysPara.iMaxChuiShu);
			jsonObject.put("strTestDate", TimeUtils.getNowTime());
			jsonObject.put("strProjName", m_strUploadPro);
			jsonObject.put("strFileName", m_strUploadPro);
			jsonObject.put("nFileType", 0);
			// Pile length and diameter are parsed from their strings here. The sample interval is
			// 1000 / iSampHz as in the other uploads, and the point count is sent as 2048 whatever
			// pointNum holds.
			jsonObject.put("fYuShePileLenth", Float.valueOf(AppDatPara.PilePara.strPileLenth));
			if(!TextUtils.isEmpty(AppDatPara.PilePara.strZhuangJing))
				jsonObject.put("nZhuangJing", Integer.parseInt(AppDatPara.PilePara.strZhuangJing));
			else jsonObject.put("nZhuangJing", 0);

			jsonObject.put("nYuSheWaveSpeed", AppDatPara.PilePara.iWaveSpeed);
			jsonObject.put("nHighFilter", 0);
			jsonObject.put("nLowFilter", AppDatPara.PilePara.iLowFilter);
			jsonObject.put("nIsJiFen", 0);
			jsonObject.put("nTanTouType", 0);
			jsonObject.put("nEZhiShu",AppDatPara.PilePara.iZhiShuFangDa);
			jsonObject.put("fCaiYangJianGe", 1/(float)(AppDatPara.PilePara.iSampHz)*1000f);
			jsonObject.put("fEZhiShuFangDaPos", Double.valueOf(0.0f));
			jsonObject.put("lZhuangTou", 0);
			jsonObject.put("nEZhuangDi", 0);
			jsonObject.put("nQueXianPos",0);
			jsonObject.put("nCaiYangJianGeIsAutoCalcu", 1);
			jsonObject.put("fTanTouXiShu",AppDatPara.sysPara.nSensorLMD);
			jsonObject.put("nCaiYangShuLiang", AppDatPara.sysPara.iMaxChuiShu);
			jsonObject.put("nCaiYangDianShu", 2048);
			jsonObject.put("fLongitude",SPUtils.getData("longitude",0.0f));
			jsonObject.put("fLatitude", SPUtils.getData("latitude",0.0f));
			jsonObject.put("strNode", SPUtils.getData("node",""));
			jsonObject.put("nDianYuanJu",0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int bytesWritten = 0;
		// Payload is sent in chunks of at most 900 bytes
		int readWrite = 900;
		WR_CONTENT = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(
				jsonObject.toString()));

		// readWrite shrinks only for the last slice, so 1900 bytes go out as 900, 900 and 100.
		while (bytesWritten < WR_CONTENT.length) {
			WR_INDEX = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(
					String.valueOf(oldIndex)));
			if((WR_CONTENT.length - bytesWritten) < readWrite)
				readWrite = WR_CONTENT.length - bytesWritten;
			byte[]regdata = new byte[WR_CMD.length + readWrite+ WR_INDEX.length];
			System.arraycopy(WR_CMD, 0, regdata, 0, WR_CMD.length);//添命令位
			System.arraycopy(WR_INDEX, 0, regdata, WR_CMD.length, WR_INDEX.length);//添序号位
			System.arraycopy(WR_CONTENT, bytesWritten, regdata, WR_CMD.length + WR_INDEX.length,
					readWrite);//添数据位
			bytesWritten += readWrite;
			oldIndex = oldIndex+1;
			DATA = ByteUtils.copyByteArray(WR_GET_CMD, regdata);
			DATA[13] = ByteUtils.getCRC(DATA);

			if(mBtManagerBinder!=null){
				mBtManagerBinder.write(DATA);
			}
		}

	}

	/**
	 * Uploads the highlighted hammer's m_fVbuf for the default servers and records its index in
	 * uploadCurChui, so that onReadData can mark that hammer. It needs a valid highlight with
	 * data. It then disables the upload button, arms the 60 s timeout, and sends the packets
	 * followed by a closing OK.
	 */
	private void updateChannelBt() {
		if(m_iHighLightChuiIndex < 0 || m_iHighLightChuiIndex >= AppDatPara.ListChuiDatPara.size()
				|| AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).m_fVbuf == null)
			return;
		isUploading = true;
		m_BtnUpload.setEnabled(false);
		m_BtnUpload.setTextColor(0xFF808080);
		if (m_handle.hasMessages(21)) {
			m_handle.removeMessages(21);
		}
		m_handle.sendEmptyMessageDelayed(21, 1000 * 60);

		byte[] WR_GET_CMD = WR_GET_CMD_DT52;
		byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("UD"));
		byte index = 0;
		int oldIndex = 0;
		byte[] WR_CONTENT = null;
		byte[] DATA = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("strServerUrl",SPUtils.getData("serverUrl","") );
			jsonObject.put("strNameSpace", SPUtils.getData("serverNameSpace",""));
			jsonObject.put("strAccount", SPUtils.getData("account","") );
			jsonObject.put("strPwd", SPUtils.getData("pwd",""));
			jsonObject.put("strXMNum", SPUtils.getData("xm_num",""));
			jsonObject.put("strETPId",SPUtils.getData("etp_id",""));
			if(SPUtils.getData("indexServer",0) == 0 || SPUtils.getData("indexServer",0) == 1)
				jsonObject.put("nIndexServer", 0);
			else
				jsonObject.put("nIndexServer", 1);
			jsonObject.put("strSheBeiShangFlag", "hc");
			jsonObject.put("strYiqiNum", SPUtils.getData("yiqihao",""));
			jsonObject.put("strLiushuiNum", SPUtils.getData("liushuihao",""));
			jsonObject.put("strFileName", m_strUploadPro);
			jsonObject.put("strShiZhuangNum", AppDatPara.PilePara.strPileNo);
			uploadCurChui = m_iHighLightChuiIndex;
			jsonObject.put("nCurChui", uploadCurChui + 1);
			jsonObject.put("nTotalChui",AppDatPara.sysPara.iMaxChuiShu);
			jsonObject.put("strTestDate", TimeUtils.getNowTime());
			String strVal = "";
			if(AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).m_fVbuf == null)
				return;

			// Each value is negated and divided by 1e7, and the values are joined by commas, so
			// 2.5e7 becomes -2.5. The loop stops after index 2048, so at most 2049 values are
			// sent, the last one without a comma.
			double [] dVAD = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).m_fVbuf;
			for(int i = 0; i < dVAD.length; i++){
				if(i == 2048){
					strVal += (-1.0 * (dVAD[i] / 1.e7));
					break;
				}
				strVal += (-1.0 * (dVAD[i] / 1.e7)) + ",";
			}
			jsonObject.put("strValue", strVal);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		int bytesWritten = 0;
		// Payload is sent in chunks of at most 900 bytes
		int readWrite = 900;
		WR_CONTENT = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(
				jsonObject.toString()));
		while (bytesWritten < WR_CONTENT.length) {
			index = (byte)oldIndex;
			if((WR_CONTENT.length - bytesWritten) < readWrite)
				readWrite = WR_CONTENT.length - bytesWritten;
			byte[] tmp = new byte[WR_CMD.length + readWrite+1];
			System.arraycopy(WR_CMD, 0, tmp, 0, WR_CMD.length);//添命令位
			System.arraycopy(WR_CONTENT, bytesWritten, tmp, WR_CMD.length + 1,
					readWrite);//添数据位
			// The index byte sits right after the command and is followed by the slice.
			tmp[WR_CMD.length] = index;
			bytesWritten += readWrite;
			oldIndex = oldIndex+1;
			DATA = ByteUtils.copyByteArray(WR_GET_CMD, tmp);
			DATA[13] = ByteUtils.getCRC(DATA);
			if(mBtManagerBinder!=null){
				mBtManagerBinder.write(DATA);
			}
		}
		// Closing "OK" packet marks the end of this upload
		byte [] okByte = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("OK"));
		index = (byte) oldIndex;
		byte[] tmp = new byte[okByte.length + WR_CMD.length+ 1];
		System.arraycopy(WR_CMD, 0, tmp, 0, WR_CMD.length);//添命令位
		System.arraycopy(okByte, 0, tmp, WR_CMD.length + 1,
				okByte.length);//添数据位
		tmp[WR_CMD.length] = index;
		DATA = ByteUtils.copyByteArray(WR_GET_CMD, tmp);
		DATA[13] = ByteUtils.getCRC(DATA);
		// Progress reads as hammer number over iMaxChuiShu, for example "2/3".
		m_tvUpdateInfo.setText(String.format(getStr(R.string.chuiUpLoading), (uploadCurChui + 1) + "/" + AppDatPara.sysPara.iMaxChuiShu));
		if(mBtManagerBinder!=null){
			mBtManagerBinder.write(DATA);
		}

	}

	/**
	 * Sends the "UN" packets with nState 1 to end an upload for the default servers. It needs the
	 * same four settings as sendStartBt and clears isUploading. m_strUploadPro is not reset, so a
	 * following start for the same pile is not sent again.
	 */
	private void sendStopBt(){
		if(TextUtils.isEmpty(SPUtils.getData("serverUrl",""))
				||TextUtils.isEmpty(SPUtils.getData("serverNameSpace",""))
				||TextUtils.isEmpty(SPUtils.getData("yiqihao",""))
				||TextUtils.isEmpty(SPUtils.getData("liushuihao",""))){
			return;
		}
		isUploading = false;
		byte[] WR_GET_CMD = WR_GET_CMD_DT52;
		byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("UN"));
		byte[] WR_INDEX = new byte[1];
		byte[] WR_CONTENT = null;
		byte[] DATA = null;
		WR_INDEX[0] = 0;
		int oldIndex = 0;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("strServerUrl",SPUtils.getData("serverUrl",""));
			jsonObject.put("strNameSpace",SPUtils.getData("serverNameSpace",""));
			jsonObject.put("strAccount",SPUtils.getData("account",""));
			jsonObject.put("strPwd", SPUtils.getData("pwd",""));
			jsonObject.put("strXMNum", SPUtils.getData("xm_num",""));
			jsonObject.put("strETPId", SPUtils.getData("etp_id",""));
			if(SPUtils.getData("indexServer",0) == 0 || SPUtils.getData("indexServer",0) == 1)
				jsonObject.put("nIndexServer", 0);
			else
				jsonObject.put("nIndexServer", 1);
			jsonObject.put("strSheBeiShangFlag", "hc");
			jsonObject.put("strYiqiNum", SPUtils.getData("yiqihao",""));
			jsonObject.put("strLiushuiNum", SPUtils.getData("liushuihao",""));
			jsonObject.put("strShiZhuangNum", AppDatPara.PilePara.strPileNo);
			jsonObject.put("strProjName", m_strUploadPro);
			jsonObject.put("strFileName", m_strUploadPro);
			jsonObject.put("nState", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int bytesWritten = 0;
		// Payload is sent in chunks of at most 900 bytes
		int readWrite = 900;
		WR_CONTENT = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(
				jsonObject.toString()));
		while (bytesWritten < WR_CONTENT.length) {
			WR_INDEX = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(
					String.valueOf(oldIndex)));
			if((WR_CONTENT.length - bytesWritten) < readWrite)
				readWrite = WR_CONTENT.length - bytesWritten;
			byte[]regdata = new byte[WR_CMD.length + readWrite+  WR_INDEX.length];
			System.arraycopy(WR_CMD, 0, regdata, 0, WR_CMD.length);//添命令位
			System.arraycopy(WR_INDEX, 0, regdata, WR_CMD.length, WR_INDEX.length);//添序号位
			System.arraycopy(WR_CONTENT, bytesWritten, regdata, WR_CMD.length + WR_INDEX.length,
					readWrite);//添数据位

			bytesWritten += readWrite;
			oldIndex = oldIndex+1;
			DATA = ByteUtils.copyByteArray(WR_GET_CMD, regdata);
			DATA[13] = ByteUtils.getCRC(DATA);

			if(mBtManagerBinder!=null){
				mBtManagerBinder.write(DATA);
			}
		}

	}

	/**
	 * For indexServer 2 and 3 it opens a confirm dialog whose OK stops sampling and starts the
	 * whole-pile upload; for any other value it uploads the highlighted hammer at once. The
	 * dialog's buttons and title are kept in fields so that replies and the timeout can change
	 * them.
	 */
	public void Btn_Update(View view) {
		if(SPUtils.getData("indexServer",0) == 2) {
			isUploading = false;
			isZhejiangUpBtnState = true;
			final ui_samp10_update_dialog editDialog = new ui_samp10_update_dialog(ui_sample10.this);
			editDialog.setCanceledOnTouchOutside(false);   //点击空白区域对话框不会消失
			editDialog.show();
			mDialogokBtn = (Button) editDialog.findViewById(R.id.btn_ok);
			mDialogCancelBtn = (Button) editDialog.findViewById(R.id.btn_cancel);
			mDialogCancelBtn.setVisibility(View.VISIBLE);
			mDialogokBtn.setEnabled(true);
			mDialogokBtn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
			mDialogTvTitle = (TextView) editDialog.findViewById(R.id.tv_title);
			mDialogokBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Once a reply or a timeout has cleared isZhejiangUpBtnState, OK only closes
					// the dialog.
					if(!isZhejiangUpBtnState) {
						editDialog.cancel();
						return;
					}

					if(AppDatPara.ListChuiDatPara.size() <= 0)
						return;
					if(!isUploading) {
						m_BtnStart.setText(getStr(R.string.choiceStop));
						m_BtnStart.setTextColor(Color.WHITE);
						// 96 is 0x60, the same stop code StartStopCmd posts. The flash counter at
						// 8 makes the timer show the stop notice.
						m_EventCtrlSocket.setArg1(96);
						EventBus.getDefault().post(m_EventCtrlSocket);
						m_bStartSampFlag = false;
						m_iFlashInfoTimeOut = 8;
						m_iStartCmdTimeOut = 0;
						updateZheJiangChannelBt();
						mDialogTvTitle.setText(getStr(R.string.upLoading));
						mDialogokBtn.setEnabled(false);
						mDialogokBtn.setTextColor(0xFF808080);
					}
				}
			});
			mDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDialog.cancel();
				}
			});
		}else if(SPUtils.getData("indexServer",0) == 3) {
			isUploading = false;
			isZhejiangUpBtnState = true;
			final ui_samp10_update_dialog editDialog = new ui_samp10_update_dialog(ui_sample10.this);
			editDialog.setCanceledOnTouchOutside(false);   //点击空白区域对话框不会消失
			editDialog.show();
			mDialogokBtn = (Button) editDialog.findViewById(R.id.btn_ok);
			mDialogCancelBtn = (Button) editDialog.findViewById(R.id.btn_cancel);
			mDialogCancelBtn.setVisibility(View.VISIBLE);
			mDialogokBtn.setEnabled(true);
			mDialogokBtn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
			mDialogTvTitle = (TextView) editDialog.findViewById(R.id.tv_title);
			mDialogokBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isZhejiangUpBtnState) {
						editDialog.cancel();
						return;
					}

					if(AppDatPara.ListChuiDatPara.size() <= 0)
						return;
					if(!isUploading) {
						m_BtnStart.setText(getStr(R.string.choiceStop));
						m_BtnStart.setTextColor(Color.WHITE);
						m_EventCtrlSocket.setArg1(96);
						EventBus.getDefault().post(m_EventCtrlSocket);
						m_bStartSampFlag = false;
						m_iFlashInfoTimeOut = 8;
						m_iStartCmdTimeOut = 0;
						updateZheJiang2ChannelBt();
						mDialogTvTitle.setText(getStr(R.string.connecting));
						mDialogCancelBtn.setVisibility(View.VISIBLE);
						mDialogokBtn.setEnabled(false);
						mDialogokBtn.setTextColor(0xFF808080);
					}
				}
			});
			mDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDialog.cancel();
				}
			});
		}else
			updateChannelBt();
	}

    /**
     * Starts or stops sampling, but only when the status is 1; any other status just resets the
     * button to its stop text. Stop posts 0x60. Start first sends the upload start packet for the
     * chosen server, then posts 0x50 and arms the 3-second resend timer. Both branches pause 200
     * ms on the calling thread.
     */
    void StartStopCmd() {
        if (m_iWifiStatus != 1) {
            m_BtnStart.setText(getStr(R.string.choiceStop));
            m_BtnStart.setTextColor(Color.WHITE);
            return;
        }
        if (m_bStartSampFlag) {
            m_BtnStart.setText(getStr(R.string.choiceStop));
            m_BtnStart.setTextColor(Color.WHITE);
            m_EventCtrlSocket.setArg1(0x60);//停止
            EventBus.getDefault().post(m_EventCtrlSocket);
            m_bStartSampFlag = false;
            // With the counter at 8, the timer reaches 10 two ticks later, shows the banner once
            // and then switches it to the stop notice.
            m_iFlashInfoTimeOut = 8;
            m_iStartCmdTimeOut = 0;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {//开始
            if(SPUtils.getData("indexServer",0)==2){
                sendZhejiangStartBt();
            }else if(SPUtils.getData("indexServer",0)==3){
                sendZhejiang2StartBt();
            }else {
                sendStartBt();
            }
            AppDatPara.UpdateWifiCmd();
            // "Ready" stays on the button until event 126 confirms the start or message 3 gives
            // up.
            m_BtnStart.setText("Ready");
            m_BtnStart.setTextColor(Color.rgb(246, 184, 0));
            m_iStartCmdTimeOut = 30;//指令超时时间，发送一次指令后3秒内，如果无响应则启动重发机制
            m_iReSendCnt = 0;
            m_EventCtrlSocket.setArg1(0x50);//单次
            EventBus.getDefault().post(m_EventCtrlSocket);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Armed again after the pause, so the 30 ticks (3 s) count from after it.
            m_iStartCmdTimeOut = 30;//指令超时时间，发送一次指令后3秒内，如果无响应则启动重发机制
            m_iReSendCnt = 0;
        }
    }

    public void Btn_ReturnUI(View view) {
        if (m_bExitFlag)
            return;
        ExitWork();
        finish();
    }

    /**
     * A one-button notice; its button only dismisses it.
     */
    public void InfoDialog(String strInfo) {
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
     * Stops the timer thread through its flag, saves PilePara and the pile table (or deletes an
     * empty table), stops SocketService, releases both players and restores the saved volumes.
     * Clearing m_bRunTimeThreadFlag also makes events 123 and 124 return before they play a sound.
     */
    public void ExitWork() {
        m_bExitFlag = true;
        m_bRunTimeThreadFlag = false;
        db.dbSavePilePara(AppDatPara.PilePara);
        if (AppDatPara.ListChuiDatPara.size() > 0) {
            db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName,
                    AppDatPara.PilePara.strPileNo);
        } else {
            int id = db.dbFindPileTableIsValid(
                    AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
            db.dbDeletePileTable(id);
        }
        stopService(m_SocketService);
        m_TickMediaPlayer.release();
        m_ConnectMediaPlayer.release();
        //恢复原 系统声音、音乐声音;
        m_AudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, m_iSysAudioValue, 0);
        m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iMusicAudioValue, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ended by the system (a turn of the device, say) rather than by back or return: the same
        // exit work stops the timer thread and the socket service and releases the players.
        if (!m_bExitFlag) {
            ExitWork();
        }
        if(m_handle.hasMessages(21)){
            m_handle.removeMessages(21);
        }
        if(mBtManagerBinder != null){
            mBtManagerBinder.unRegisterConnectStateChangedListener(ui_sample10.this);
            mBtManagerBinder.unRegisterReadDataListener(ui_sample10.this);
            mBtManagerBinder = null;
        }
        EventBus.getDefault().unregister(this);
        unbindService(mConn);
        mConn = null;
    }//onDestroy()

    /**
     * Ticks every 100 ms. m_iStartCmdTimeOut counts down from 30; when it reaches 0 the start is
     * posted again, up to three times. After the fourth silent window, about 12 s in all, message
     * 3 resets the button.
     */
    class clasTimerThread extends Thread {
        @Override
        public void run() {
            m_iReSendCnt = 0;
            while (m_bRunTimeThreadFlag) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //采样指令重发计算
                if (m_iStartCmdTimeOut > 0) {
                    m_iStartCmdTimeOut--;
                    if (m_iStartCmdTimeOut == 0) {
                        m_iReSendCnt++;
                        if (m_iReSendCnt < 4) { //再尝试3次
                            m_iStartCmdTimeOut = 30;
                            m_EventCtrlSocket.setArg1(0x50);//单次
                            EventBus.getDefault().post(m_EventCtrlSocket);
                        } else {
                            m_handle.sendEmptyMessage(3);
                            m_iStartCmdTimeOut = 0;
                            m_iReSendCnt = 0;
                        }
                    }
                } else
                    m_iReSendCnt = 0;

                // m_iFlashInfoTimeOut drives the banner: once above 0 it climbs by one each tick,
                // hides the banner at 6 and shows it at 10. While sampling it restarts at 1, so
                // the banner is shown for 0.5 s and hidden for 0.4 s. When sampling has stopped,
                // the counter drops to 0 and message 2 sets the stop notice.
                if (m_iFlashInfoTimeOut > 0) {
                    m_iFlashInfoTimeOut++;
                    if (m_iFlashInfoTimeOut == 6) {
                        m_handle.sendEmptyMessage(0);
                    }

                    if (m_iFlashInfoTimeOut >= 10) {  //1s检测一次
                        m_handle.sendEmptyMessage(1);
                        if (m_bStartSampFlag) {
                            m_iFlashInfoTimeOut = 1;
                        } else {
                            m_iFlashInfoTimeOut = 0;
                            m_handle.sendEmptyMessage(2);
                        }
                    }
                }

            }
        }
    }

    /**
     * Request 1 is the upload-settings screen; only result code 1 with isOk true shows the success
     * text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 1) {
            if(data!=null) {
                if (data.getBooleanExtra("isOk", false)) {
                    m_tvUpdateInfo.setText(getStr(R.string.serSetSucc));
                }
            }
        }

    }

    @Override
    public void onConnectionStateChanged(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The BluetoothAdapter states come from the adapter switching on and off;
                // STATE_LISTEN and STATE_CONNECTED come from the binder, and STATE_CONNECTED is
                // also what connState() returns when connected.
                switch (state) {
                    // Bluetooth off: upload becomes unavailable and the toggle is unchecked, so
                    // its listener saves false and turns Bluetooth off. The settings button is
                    // greyed, and message 20 re-enables the toggle 2 s later.
                    case BluetoothAdapter.STATE_OFF:
                        updateUpload();
                        m_handle.sendEmptyMessageDelayed(20, 2000);
                        m_tvBlueInfo.setText(getStr(R.string.blueClosed));
                        togBtnUploadSetting.setChecked(false);
                        mBtnUploadSet.setEnabled(false);
                        mBtnUploadSet.setTextColor(Color.GRAY);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        m_tvBlueInfo.setText(getStr(R.string.blueOpening));
                        break;
                    case BluetoothAdapter.STATE_ON:
                        m_handle.sendEmptyMessageDelayed(20, 2000);
                        // The shown name is "DT52-" plus the last four characters of the device
                        // number, followed by connected or open depending on the binder's state.
                        m_tvBlueInfo.setText(getStr(R.string.thisBlue) + "DT52-" + AppDatPara.sysPara.strDevNO.substring(AppDatPara.sysPara.strDevNO.length() - 4) +
                                ((mBtManagerBinder != null && mBtManagerBinder.connState() == BlueService.STATE_CONNECTED) ?
                                        getStr(R.string.alreadCon) : getStr(R.string.alreadOpen)));
                        // Checking the toggle runs its listener, which saves true and calls
                        // setUploadUI(true) again.
                        togBtnUploadSetting.setChecked(true);
                        mBtnUploadSet.setEnabled((true));
                        mBtnUploadSet.setTextColor(Color.BLACK);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        m_tvBlueInfo.setText(getStr(R.string.blueCloseing));
                        break;
                    case BlueService.STATE_LISTEN:
                        updateUpload();
                        if(mBtManagerBinder != null && mBtManagerBinder.isBtEnabled()) {
                            m_tvBlueInfo.setText(getStr(R.string.thisBlue) + "DT52-" + AppDatPara.sysPara.strDevNO.substring(AppDatPara.sysPara.strDevNO.length() - 4) +
                                    getStr(R.string.alreadOpen));
                        }
                        break;
                    case BlueService.STATE_CONNECTED:
                        updateUpload();
                        m_tvBlueInfo.setText(getStr(R.string.thisBlue) + "DT52-" + AppDatPara.sysPara.strDevNO.substring(AppDatPara.sysPara.strDevNO.length() - 4) +
                                getStr(R.string.alreadCon));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Upload replies from BlueService, moved to the UI thread; "2" means success and "3" failure.
     * For channel replies, the 60 s timeout and isUploading are cleared before anything else.
     */
    @Override
    public void onReadData(final String msg, final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == BlueService.DATA_TYPE_UPLOAD_START) {
                    if (msg.equals("2")) {
                        m_tvUpdateInfo.setText(getStr(R.string.serContend));
                    } else if (msg.equals("3")) {
                        m_tvUpdateInfo.setText(getStr(R.string.reCheck));
                    }
                } else if (type == BlueService.DATA_TYPE_UPLOAD_CHANNEL) {
                    if (m_handle.hasMessages(21))
                        m_handle.removeMessages(21);
                    m_BtnUpload.setEnabled(true);
                    m_BtnUpload.setTextColor(Color.WHITE);
                    isUploading = false;
                    if (msg.equals("2")) {
                        // A per-hammer success marks that hammer only if it is still highlighted
                        // and this screen is in front. The state of every hammer is then copied
                        // into PilePara.jUploadState and the pile table is saved. Otherwise only
                        // the success text is shown.
                        if (uploadCurChui < AppDatPara.ListChuiDatPara.size() && isFront && uploadCurChui == m_iHighLightChuiIndex) {
                            AppDatPara.ListChuiDatPara.get(uploadCurChui).bUploadState = 1;
                            JSONArray jUploadState = new JSONArray();
                            for (int i = 0; i < AppDatPara.ListChuiDatPara.size(); i++) {
                                jUploadState.put(AppDatPara.ListChuiDatPara.get(i).bUploadState);
                            }
                            AppDatPara.PilePara.jUploadState = jUploadState;
                            m_SampWaveAdapter.notifyDataSetChanged();
                            AppDatPara.m_bDateParaEdited = true;
                            db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName,
                                    AppDatPara.PilePara.strPileNo);
                            m_tvUpdateInfo.setText(String.format(getStr(R.string.chuiUpLoading), (uploadCurChui + 1) + "/" + AppDatPara.sysPara.iMaxChuiShu));
                        } else {
                            m_tvUpdateInfo.setText(getStr(R.string.dataUpLoadSucc));
                            if (mDialogCancelBtn != null) {
                                mDialogCancelBtn.setEnabled(false);
                                mDialogCancelBtn.setTextColor(0xff808080);
                            }
                            if (mDialogokBtn != null) {
                                mDialogokBtn.setEnabled(true);
                                mDialogokBtn.setTextColor(Color.BLACK);
                            }
                        }
                    } else if (msg.equals("3")) {
                        m_tvUpdateInfo.setText(getStr(R.string.dataUpLoadFail));
                        if (mDialogCancelBtn != null) {
                            mDialogCancelBtn.setEnabled(false);
                            mDialogCancelBtn.setTextColor(0xff808080);
                        }
                        if (mDialogokBtn != null) {
                            mDialogokBtn.setEnabled(true);
                            mDialogokBtn.setTextColor(Color.BLACK);
                        }
                    }
                } else if (type == BlueService.DATA_TYPE_UPLOAD_CHANNEL_ZHEJIANG) {
                    if (m_handle.hasMessages(21))
                        m_handle.removeMessages(21);
                    m_BtnUpload.setEnabled(true);
                    m_BtnUpload.setTextColor(Color.WHITE);
                    isUploading = false;
                    if (mDialogokBtn != null) {
                        mDialogokBtn.setEnabled(true);
                        mDialogokBtn.setTextColor(Color.WHITE);
                    }
                    isZhejiangUpBtnState = false;
                    // The indexServer 2 upload sends the whole file, so success marks every hammer
                    // as uploaded.
                    if (msg.equals("2")) {
                        //上传成功修改状态
                        if(AppDatPara.ListChuiDatPara.size()>0) {
                            JSONArray jUploadState = new JSONArray();
                            for (int i = 0; i < AppDatPara.ListChuiDatPara.size(); i++) {
                                AppDatPara.ListChuiDatPara.get(i).bUploadState = 1;
                                jUploadState.put(1);
                            }
                            AppDatPara.PilePara.jUploadState = jUploadState;
                            m_SampWaveAdapter.notifyDataSetChanged();
                            AppDatPara.m_bDateParaEdited = true;
                            db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName,
                                    AppDatPara.PilePara.strPileNo);
                        }
                        m_tvUpdateInfo.setText(getStr(R.string.dataUpLoadSucc));
                        mDialogTvTitle.setText(getStr(R.string.dataUpLoadSucc));
                        if (mDialogCancelBtn != null) {
                            mDialogCancelBtn.setEnabled(false);
                            mDialogCancelBtn.setTextColor(0xff808080);
                        }
                        if (mDialogokBtn != null) {
                            mDialogokBtn.setEnabled(true);
                            mDialogokBtn.setTextColor(Color.BLACK);
                        }
                    } else if (msg.equals("3")) {
                        m_tvUpdateInfo.setText(getStr(R.string.dataUpLoadFail));
                        mDialogTvTitle.setText(getStr(R.string.dataUpLoadFail));
                        if (mDialogCancelBtn != null) {
                            mDialogCancelBtn.setEnabled(false);
                            mDialogCancelBtn.setTextColor(0xff808080);
                        }
                        if (mDialogokBtn != null) {
                            mDialogokBtn.setEnabled(true);
                            mDialogokBtn.setTextColor(Color.BLACK);
                        }
                    }
                } else if (type == BlueService.DATA_TYPE_UPLOAD_CHANNEL_ZHEJIANG_YANHAI) {
                    if (m_handle.hasMessages(21))
                        m_handle.removeMessages(21);
                    m_BtnUpload.setEnabled(true);
                    m_BtnUpload.setTextColor(Color.WHITE);
                    isUploading = false;
                    if (mDialogokBtn != null) {
                        mDialogokBtn.setEnabled(true);
                        mDialogokBtn.setTextColor(Color.WHITE);
                    }
                    isZhejiangUpBtnState = false;
                    // The indexServer 3 record carries every listed hammer, so success marks them
                    // all as uploaded.
                    if (msg.equals("2")) {
                        //上传成功修改状态
                        if(AppDatPara.ListChuiDatPara.size()>0) {
                            JSONArray jUploadState = new JSONArray();
                            for (int i = 0; i < AppDatPara.ListChuiDatPara.size(); i++) {
                                AppDatPara.ListChuiDatPara.get(i).bUploadState = 1;
                                jUploadState.put(1);
                            }
                            AppDatPara.PilePara.jUploadState = jUploadState;
                            m_SampWaveAdapter.notifyDataSetChanged();
                            AppDatPara.m_bDateParaEdited = true;
                            db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName,
                                    AppDatPara.PilePara.strPileNo);
                        }
                        m_tvUpdateInfo.setText(getStr(R.string.dataUpLoadSucc));
                        mDialogTvTitle.setText(getStr(R.string.dataUpLoadSucc));
                        if (mDialogCancelBtn != null) {
                            mDialogCancelBtn.setEnabled(false);
                            mDialogCancelBtn.setTextColor(0xff808080);
                        }
                        if (mDialogokBtn != null) {
                            mDialogokBtn.setEnabled(true);
                            mDialogokBtn.setTextColor(Color.BLACK);
                        }
                    } else {
                        m_tvUpdateInfo.setText(getStr(R.string.dataUpLoadFail));
                        mDialogTvTitle.setText(getStr(R.string.dataUpLoadFail));
                        if (mDialogCancelBtn != null) {
                            mDialogCancelBtn.setEnabled(false);
                            mDialogCancelBtn.setTextColor(0xff808080);
                        }
                        if (mDialogokBtn != null) {
                            mDialogokBtn.setEnabled(true);
                            mDialogokBtn.setTextColor(Color.BLACK);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press saves and finishes the screen, as Btn_ReturnUI does; once m_bExitFlag
        // is set, later presses return false without doing anything.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (m_bExitFlag)
                return false;
            ExitWork();
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFront controls whether onReadData may mark a single hammer as uploaded.
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }
}
