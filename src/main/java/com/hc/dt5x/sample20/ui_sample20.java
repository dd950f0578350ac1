/*
 * Runs a full-screen screen for sampling pile hammer-hit waveforms. It starts and stops remote
 * sampling by posting Bean_Event commands on EventBus, then reacts to the replies and new-hit
 * events that come back. It shows the selected hit's project, pile number, wave speed, filters and
 * zoom while samp20_wave draws that hit. The hit list is AppDatPara.ListChuiDatPara, and
 * m_iCurChuiNo is the index into it that the display, edit, delete and upload paths use, with -1
 * meaning no hit. A 100 ms ticker thread retries the start command and blinks the status text
 * through m_handle, and a second thread turns held arrow buttons into repeated wave-speed or
 * pile-length edits. Dialogs edit pile and sampling parameters and save them through DBService,
 * and a bound BlueService carries the selected hit's velocity data as numbered packets.
 */
package com.hc.dt5x.sample20;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.dlg.DlgSigleBtWithPic;
import com.hc.dt5x.main.R;
import com.hc.dt5x.pingpu.ui_pingpu;
import com.hc.dt5x.sample10.BlueService;
import com.hc.dt5x.sample10.ui_dlg_sel_info;
import com.hc.dt5x.sample10.ui_samp10_delete;
import com.hc.dt5x.sample10.ui_samp_pile_biao_zhu;
import com.hc.dt5x.utils.ByteUtils;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.TimeUtils;
import com.hc.dt5x.utils.ToastUtil;
import com.hc.dt5x.utils.UtilComment;
import com.hc.dt5x.wifi.SocketService;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ui_sample20 extends BaseActivity implements View.OnClickListener,
        BlueService.ConnectionStateChangedListener,BlueService.ReadDataListener {
    /**
     * Prefix that updateChannelBt puts at the front of each upload frame; its bytes are sent
     * exactly as written here.
     */
    byte[] WR_GET_CMD_DT52={0x48, 0x43, 0x41, 0x44, 0x54, 0x35, 0x32, 0x58, 0x00 };
    clasTimerThread m_TimeThread;
    /**
     * Loop condition of the ticker thread and also the gate for the connect-OK and new-hit events
     * in onEvent. ExitWork and onDestroy clear it, which ends the thread after its current 100 ms
     * step.
     */
    private boolean m_bRunTimeThreadFlag;
    /**
     * Countdown, in 100 ms ticker steps, for the reply to a start command. StartStopCmd sets it to
     * 30 (3 s), the DevStart event clears it, and 0 means no start is pending.
     */
    private int m_iStartCmdTimeOut;
    /**
     * Blink phase counter for m_tvFlashInfo, advanced once per ticker step. A value of 0 stops the
     * blinking. A value of 9 shows the waiting text on the next tick. A value of 8 shows the text
     * and then switches to the stopped text two ticks later.
     */
    private int m_iFlashInfoTimeOut;
    /**
     * True while the device is taken to be sampling. The DevStart reply or the launch extra sets
     * it; stops, start timeouts and connect errors clear it.
     */
    private boolean m_bStartSampFlag;
    /**
     * Sampling state saved when a parameter or new-pile dialog opens, so that the dialog's OK or
     * Cancel can restart sampling the dialog stopped.
     */
    private boolean m_bStartSampFlagBuf;
    /**
     * Index of the selected hit in ListChuiDatPara, or -1 when the list is empty; DispPileChuiInfo
     * pulls it back into range after the list changes.
     */
    private int m_iCurChuiNo;
    private DBService db;
    private Button btn_zhiShu_add;
    private Button btn_zhiShu_sub;
    private SeekBar sb_shiShu_bar;
    private LinearLayout ll_samp20_show;
    private Button m_BtnUpload;
    clas_samp20_wave samp20_wave;
    /**
     * Time of the last click that isFastDoubleClick accepted.
     */
    private long sLastClickTime;
    /**
     * Hit index sent by the last upload; onReadData compares it with the selection so a success
     * reply marks that hit only while it is still selected.
     */
    private int uploadCurChui=0;
    private MediaPlayer m_TickMediaPlayer;
    private MediaPlayer m_ConnectMediaPlayer;
    Intent m_SocketService;
    /**
     * The four Bean_Event objects are built once in onCreate and reposted again and again, with
     * only arg1 changed before each post.
     */
    private Bean_Event m_EventCtrlSocket;
    private Bean_Event m_EventSampCmd;
    private Bean_Event m_EventSampData;
    private Bean_Event m_EventSampDelData;
    Intent m_IntentSampUpdateWaveSpeed;
    /**
     * Set by ExitWork and onDestroy; it ends the arrow repeat thread and keeps a second exit
     * request from running ExitWork again.
     */
    private boolean m_bExitFlag=false;
    int m_iWifiStatus=4; //--当前wifi连接状态；　0=disconnected;1=connected;2=wifi connected,socket disconnected.3=dev info not match 4=connecting,5=devNo
    TextView m_tvWifiStatus;

    TextView m_tvFlashInfo;
    Button m_BtnStart;
    Button m_BtnLeftMove;
    Button m_BtnRightMove;
    Button m_CeBoSu;
    Button m_BtnV_A;
    TextView m_TvUploadState;
    ScrollView m_scrollSample;
    int m_iRecChuiCnt=0;
    /**
     * Device label used in the connected status text; UpdateDispDevNameNum builds it from the last
     * four characters of the device number.
     */
    private String m_strDispDevNameNum;
    private ClasChuiDataPara m_ChuiDataPara = null; //--当前锤击对象；

    /**
     * Held-down states of the arrow buttons; their touch listeners write them and the repeat
     * thread started at the end of onCreate polls them.
     */
    private boolean m_bBtnLeftMoveDown;
    private boolean m_bBtnRightMoveDown;
    /**
     * Set by the repeat thread once a held button has produced a move. The click that fires on
     * release is then swallowed once by Btn_LeftMove or Btn_RightMove, and LeftMove and RightMove
     * use the fixed long-press step.
     */
    private boolean m_bBtnLeftRightMoveFlag;
    /**
     * Time of the previous arrow move; the gap since then picks the step size for a tap.
     */
    long m_lastLongTime;

    //-------------------------------------------------------------
    private String m_strLastProjName;
    /**
     * Pile values captured when a dialog opens; OK compares them with the new values to see what
     * the user changed.
     */
    private String m_strLastPileNo;
    private String m_strLastPileLenth;

    /**
     * Sample rate and amplification before the parameter dialog opened; if OK changes either one,
     * sampling is not restarted.
     */
    private int m_iLastSampHz;
    private int m_iLastDevAmp;
    private int m_iLastWaveSpeed;
    /**
     * True unless the saved indexServer setting is 2 or 3; it decides whether the upload button is
     * shown.
     */
    private boolean isSanhe=false;

    /**
     * Carries UI work from the ticker and repeat threads onto the main thread. Message 0 hides the
     * waiting text, 1 shows it, and 2 shows the stopped text. Message 3 resets the start button
     * after the start command has gone unanswered. Messages 5 and 6 apply one held-button move.
     */
    Handler m_handle=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    m_tvFlashInfo.setText( getStr(R.string.waitChui));
                    m_tvFlashInfo.setTextColor(Color.WHITE);
                    m_tvFlashInfo.setBackgroundColor(Color.RED);
                    m_tvFlashInfo.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    m_tvFlashInfo.setText( getStr(R.string.waitChui));
                    m_tvFlashInfo.setTextColor(Color.WHITE);
                    m_tvFlashInfo.setBackgroundColor(Color.RED);
                    m_tvFlashInfo.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    m_tvFlashInfo.setText( getStr(R.string.stopColl));
                    m_tvFlashInfo.setTextColor(Color.BLACK);
                    m_tvFlashInfo.setBackgroundColor(Color.rgb(246, 184, 0));
                    break;
                case 3:
                    m_BtnStart.setText( getStr(R.string.choiceStop) );
                    m_BtnStart.setTextColor(Color.WHITE);
                    m_bStartSampFlag = false;
                    break;
                case 5:
                    LeftMove();
                    break;
                case 6:
                    RightMove();
                    break;
            }
        }
    };
    /**
     * Static, so one binder reference is shared by every instance of this screen; updateUpload and
     * updateChannelBt treat null as having no connection.
     */
    public static BlueService.BtManagerBinder mBtManagerBinder;
    /**
     * Connection used to bind BlueService. Its callbacks arrive on the main thread after onCreate
     * has returned, so the views that updateUpload touches already exist.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.d("", "dbg,onServiceDisconnected");
            // Stops this screen from receiving state changes and read data before the binder
            // reference is dropped.
            mBtManagerBinder.unRegisterConnectStateChangedListener(ui_sample20.this);
            mBtManagerBinder.unRegisterReadDataListener(ui_sample20.this);
            mBtManagerBinder = null;
        }

        public void onServiceConnected(ComponentName name, IBinder mBinder) {
            Log.d("", "dbg,onServiceConnected");
                mBtManagerBinder = (BlueService.BtManagerBinder) mBinder;
                mBtManagerBinder.registerConnectStateChangedListener(ui_sample20.this);
                mBtManagerBinder.registerReadDataListener(ui_sample20.this);
                // Refreshes the upload button now that the connection state can be queried.
                updateUpload();
        }
    };
    /**
     * Handles EventBus events on the main thread, picked by getWhat and confirmed by the action
     * string. Code 112 is a connect error, 123 a completed connection, 124 a newly stored hit, 125
     * a full store, and 126 the device entering sampling. Events reach this screen only if
     * onCreate registered it, which needs a device number longer than 9 characters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Bean_Event  eB) {
        if (eB.getWhat()==112) {
            if ( eB.getStr().equals("intent.action.wifiConnectError")) {
                m_tvWifiStatus.setText(getStr(R.string.connecting));
                m_tvWifiStatus.setTextColor(Color.BLACK);
                m_BtnStart = (Button) findViewById(R.id.btn_start);
                m_BtnStart.setText( getStr(R.string.choiceStop) );
                m_BtnStart.setTextColor(Color.WHITE);
                // Status 4 makes StartStopCmd refuse to sample until a connect-OK or DevStart
                // event sets the status back to 1.
                m_iWifiStatus = 4;
                m_bStartSampFlag = false;
            }
        }
        else if (eB.getWhat() == 123) { //--通讯模块通知连接已经成功；;
            if (eB.getStr().equals("intent.action.socketConnectOk")) {
                // Ignored once ExitWork or onDestroy has stopped the ticker, and also when the
                // ticker was never started; the same gate applies to new hits below.
                if (m_bRunTimeThreadFlag == false) return;
                m_tvWifiStatus.setText(m_strDispDevNameNum +getStr(R.string.alreadCon));
                m_tvWifiStatus.setTextColor(Color.GRAY);
                m_iWifiStatus = 1;
                // DT52 installs play this screen's own connect sound; other installs use
                // UtilComment's long sound.
                if(AppDatPara.installType.contains("DT52")){
                    m_ConnectMediaPlayer.start();
                }else {
                    UtilComment.playMusicOnLong();
                }
            }
        }
        else if (eB.getWhat() == 124) { //--添加一锤数据;
            if (eB.getStr().equals("intent.action.ActivityDATA")) {
                if (m_bRunTimeThreadFlag == false) return;
                // Selects the last entry of the list, refreshes the info fields for it, and posts
                // m_EventSampData so the zoomed display draws the new hit.
                int isize = AppDatPara.ListChuiDatPara.size();
                if (isize > 0) {
                    m_iCurChuiNo = isize - 1;
                    DispPileChuiInfo(m_iCurChuiNo);
                    samp20_wave.SetChuiNo(m_iCurChuiNo);
                    EventBus.getDefault().post(m_EventSampData);//画锤击波；
                }
                // The tick sound plays only when bPhoneSound is 1.
                if (AppDatPara.sysPara.bPhoneSound == 1) {
                    if(AppDatPara.installType.contains("DT52")){
                        m_TickMediaPlayer.start();
                    }else {
                        UtilComment.playMusicOnShort();
                    }
                }
            }
        }
        else if (eB.getWhat() == 125) {
            if (eB.getStr().equals("intent.action.ActivityDATA_FULL_INFO")) {
                Toast.makeText(this, getStr(R.string.stopCon), Toast.LENGTH_LONG).show();
                if(AppDatPara.installType.contains("DT52")){
                    m_TickMediaPlayer.start();
                }else {
                    UtilComment.playMusicOnShort();
                }
                // When sampling is on, this call stops it. When sampling is off it would send a
                // start instead, and when the link status is not 1 it only resets the button.
                StartStopCmd();
            }
        }
        else if (eB.getWhat() == 126) { //--这是主设备进入/停止采样代码的返回；
            if (eB.getStr().equals("intent.action.DevStart") == true) {
                m_BtnStart.setText( getStr(R.string.choiceStart) );
                m_BtnStart.setTextColor( Color.rgb(246, 184, 0) );
                m_tvWifiStatus.setText(m_strDispDevNameNum +getStr(R.string.alreadCon));
                m_tvWifiStatus.setTextColor(Color.GRAY);

                // The device's confirmation marks the link connected and stops the start retry. It
                // also sets the blink counter to 9 so the waiting text shows on the next tick.
                m_iWifiStatus = 1;
                m_bStartSampFlag = true;
                m_iFlashInfoTimeOut = 9;
                m_iStartCmdTimeOut = 0;
            }
        }
    }
    /**
     * Ticker loop that runs in 100 ms steps and shares its counters with the main thread through
     * fields. It retries the start command and drives the status blink, and it posts all UI work
     * to m_handle.
     */
    class clasTimerThread extends Thread {
        public void run() {
            // Number of resends for the current start; it is reset whenever no start is pending.
            int iReSendCnt=0;
            while (m_bRunTimeThreadFlag) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each time the countdown reaches 0, the command is reposted with arg1 80 and the
                // countdown is refilled to 30. On the fourth expiry, message 3 gives up instead.
                // Example: a start at 0 s is resent at 3, 6 and 9 s, and the button resets at 12
                // s.
                if (m_iStartCmdTimeOut > 0) { //--开始采样超时处理；
                    if(--m_iStartCmdTimeOut==0) {
                        iReSendCnt++;
                        if (iReSendCnt < 4) {
                            m_iStartCmdTimeOut = 30;
                            m_EventCtrlSocket.setArg1(80);
                            EventBus.getDefault().post(m_EventCtrlSocket);
                        } else {
                            m_handle.sendEmptyMessage(3);
                            m_iStartCmdTimeOut = 0;
                            iReSendCnt=0;
                        }
                    }
                } else iReSendCnt=0;

                // The counter passes 6 to hide the waiting text and reaches 10 to show it again,
                // so the text is shown for about 0.5 s and hidden for about 0.4 s. Once sampling
                // has stopped, reaching 10 shows the text, replaces it with the stopped text, and
                // ends the cycle.
                if (m_iFlashInfoTimeOut > 0) { //--锤击接收超时处理；
                    m_iFlashInfoTimeOut++;
                    if (m_iFlashInfoTimeOut == 6)
                        m_handle.sendEmptyMessage(0);	//--不断让信息字符串闪烁；
                    if (m_iFlashInfoTimeOut >= 10) {
                        m_handle.sendEmptyMessage(1);
                        if (m_bStartSampFlag == true)
                            m_iFlashInfoTimeOut = 1;
                        else {
                            m_iFlashInfoTimeOut = 0;
                            m_handle.sendEmptyMessage(2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the screen: full-screen, screen kept on, BlueService bound. It restores the
     * connection and sampling state passed by the caller, selects the highlighted hit, and wires
     * the zoom, arrow and repeat controls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.ui_samp20dt52);


        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later through mConn.
        Intent intent = new Intent(this, BlueService.class);
        bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        samp20_wave =findViewById(R.id.samp20_wave);

        // indexServer values 2 and 3 hide the upload button; any other value, including the
        // default 0, shows it.
        int flagSer = (int)SPUtils.getData("indexServer",0) ;
        isSanhe = (flagSer!=3&&flagSer!=2);




        // Cleared here so the repeat thread started at the end of this method keeps running.
        m_bExitFlag=false;
        m_lastLongTime=0;

        db=DBService.getInstence(this);

        // Must come before UpdateDispDevNameNum and every other AppDatPara read below.
        AppDatPara = (ClasAppDataPara) getApplicationContext();

        UpdateDispDevNameNum();


        AppDatPara.PilePara.bDispModeCeBosu = true; //---默认为测波速；

        findViewById(R.id.tv_wifi_status).setOnClickListener(this);
        m_tvWifiStatus = (TextView) findViewById(R.id.tv_wifi_status);
        m_tvFlashInfo = (TextView) findViewById(R.id.tv_flash_info);

        m_BtnStart = (Button) findViewById(R.id.btn_start);
        m_BtnV_A = (Button) findViewById(R.id.btn_v_a_mode);
        m_CeBoSu = (Button) findViewById(R.id.btn_cebosu_zhuangchang);


        m_TvUploadState = (TextView) findViewById(R.id.upload_state) ;
        m_BtnUpload = (Button) findViewById(R.id.btn_upload) ;

        if(isSanhe){
            m_BtnUpload.setVisibility(View.VISIBLE);
        }else{
            m_BtnUpload.setVisibility(View.GONE);
        }


        //修改放大倍数
        btn_zhiShu_add = (Button)findViewById( R.id.btn_zhiShu_add );
        btn_zhiShu_sub =  (Button)findViewById( R.id.btn_zhiShu_sub );

        sb_shiShu_bar = (SeekBar) findViewById( R.id.sb_shiShu_bar );
        ll_samp20_show = (LinearLayout)findViewById( R.id.ll_samp20_show );


        // Touching the wave area hides the zoom seek bar; returning true consumes the touch.
        ll_samp20_show.setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sb_shiShu_bar.setVisibility( View.GONE );
                return true;
            }
        } );


//--------------------------------------
        m_TickMediaPlayer = MediaPlayer.create(ui_sample20.this, R.raw.tick_sound);
        m_TickMediaPlayer.setLooping(false);
        m_ConnectMediaPlayer = MediaPlayer.create(ui_sample20.this, R.raw.shebeiyilianjie);
        m_ConnectMediaPlayer.setLooping(false);
//------------------------------------------
        m_SocketService=new Intent(this, SocketService.class);
        // Command event 116 for the socket module. arg1 picks the command: StartStopCmd posts 80
        // when sampling is off and 96 when it is on.
        m_EventCtrlSocket = new Bean_Event();
        m_EventCtrlSocket.setWhat(116);
        m_EventCtrlSocket.setStr("intent.action.socketCmd");

        // Events 127, 128 and 129 feed the zoomed display: the state on exit, a new hit, and a
        // deletion with the new selection in arg1.
        m_EventSampCmd = new Bean_Event();
        m_EventSampCmd.setWhat(127);
        m_EventSampCmd.setStr("intent.action.FangDaDisp.Status");

        m_EventSampData = new Bean_Event();
        m_EventSampData.setWhat(128);
        m_EventSampData.setStr("intent.action.FangDaDisp.NewData");

        m_EventSampDelData = new Bean_Event();
        m_EventSampDelData.setWhat(129);
        m_EventSampDelData.setStr("intent.action.FangDaDisp.DelData");

        m_IntentSampUpdateWaveSpeed=new Intent("intent.action.FangDaDisp.UpdateWaveSpeed");

        // The ticker and the EventBus subscription start only for a device number longer than 9
        // characters; otherwise no socket events reach this screen.
        if(AppDatPara.sysPara.strDevNO.length()>9)
        {
            m_iStartCmdTimeOut = 0;
            m_iFlashInfoTimeOut = 0;
            m_bStartSampFlag = false;
            m_bRunTimeThreadFlag = true;
            m_TimeThread = new clasTimerThread();
            m_TimeThread.start();

            EventBus.getDefault().register(this);
        }

        // The caller's state is coded as status*1000 plus the sampling flag, the same code
        // ExitWork posts. Example: 1001 means connected and sampling. The default -1 gives -1/1000
        // = 0 (not registered) and -1%1000 = -1, which matches neither sampling branch.
        int ibuf=getIntent().getIntExtra("WifiStatus", -1); //--这是socket 模块发送过来的连接状态；

        // The status stays 3, with the text untouched, when the thousands digit is something other
        // than 0, 1, 3 or 4, such as 2.
        m_iWifiStatus=3;
        if (ibuf/1000==0) {
            m_tvWifiStatus .setText(  getStr(R.string.noZhuC)  );	m_tvWifiStatus.setTextColor(Color.BLACK); m_iWifiStatus=0;}
        if (ibuf/1000==1) {
            m_tvWifiStatus .setText(  m_strDispDevNameNum + getStr(R.string.alreadCon)  ); m_tvWifiStatus.setTextColor(Color.GRAY);m_iWifiStatus=1;}
        if (ibuf/1000==3) {
            m_tvWifiStatus .setText(  getStr(R.string.devNoCon)  ); m_tvWifiStatus.setTextColor(Color.BLACK);m_iWifiStatus=3;}
        if (ibuf/1000==4) {
            m_tvWifiStatus .setText(  getStr(R.string.connecting) ); m_tvWifiStatus.setTextColor(Color.BLACK);m_iWifiStatus=4;}

        ibuf%=1000;
        // Launched while sampling: a blink counter of 9 shows the waiting text on the first tick.
        if (ibuf==1) 	{
            m_BtnStart.setText( getStr(R.string.choiceStart) );
            m_BtnStart.setTextColor(Color.rgb(246, 184, 0));
            m_iWifiStatus=1; m_bStartSampFlag=true;
            m_iFlashInfoTimeOut=9; m_iStartCmdTimeOut=0;
            m_tvFlashInfo.setText( getStr(R.string.waitChui));
            m_tvFlashInfo.setTextColor(Color.WHITE );
            m_tvFlashInfo.setBackgroundColor(Color.RED);
        }
        if (ibuf==0) 	{
            m_BtnStart.setText( getStr(R.string.choiceStop) );
            m_BtnStart.setTextColor(Color.WHITE);
            m_bStartSampFlag=false;
            m_tvFlashInfo.setText( getStr(R.string.stopColl));
            m_tvFlashInfo.setTextColor(Color.BLACK);
            m_tvFlashInfo.setBackgroundColor(Color.rgb(246, 184, 0));
        }

        // An out-of-range highlight index falls back to the last hit; with an empty list that is
        // -1.
        m_iCurChuiNo = AppDatPara.m_iHighLightChuiNo;
        int isize = AppDatPara.ListChuiDatPara.size();
        if (m_iCurChuiNo > isize - 1 || m_iCurChuiNo < 0)
            m_iCurChuiNo = isize - 1;
        DispPileChuiInfo(m_iCurChuiNo);
        samp20_wave.SetChuiNo(m_iCurChuiNo);
//=============
        m_bBtnLeftMoveDown = false;
        m_bBtnRightMoveDown = false;
        m_BtnLeftMove = (Button) findViewById(R.id.btn_left_move);
        m_BtnRightMove = (Button) findViewById(R.id.btn_right_move);

        // Returning false lets the normal click still fire on release, which Btn_LeftMove uses to
        // tell a tap from a long press.
        m_BtnLeftMove.setOnTouchListener(new OnTouchListener() { //--长按处理；
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_bBtnLeftMoveDown = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        m_bBtnLeftMoveDown = false;
                        break;
                }
                return false;
            }
        });
        m_BtnRightMove.setOnTouchListener(new OnTouchListener() { //--长按处理；
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_bBtnRightMoveDown = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        m_bBtnRightMoveDown = false;
                        break;
                }
                return false;
            }
        });
//==========================
        //修改 放大倍数；
        btn_zhiShu_add.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Raises the zoom by one, capped at 100. It changes the selected hit if there is
                 // one and PilePara in every case, then saves the pile parameters and redraws. The
                 // hit is looked up afresh because the list may have changed since the last click.
                 sb_shiShu_bar.setVisibility( View.VISIBLE );
                    m_ChuiDataPara = null;
                    if (AppDatPara.ListChuiDatPara != null && m_iCurChuiNo < AppDatPara.ListChuiDatPara.size() && m_iCurChuiNo >= 0) {
                        m_ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
                    }
                    if (m_ChuiDataPara != null) {
                        m_ChuiDataPara.iZhiShuFangDa += 1;
                        if (m_ChuiDataPara.iZhiShuFangDa > 100)
                            m_ChuiDataPara.iZhiShuFangDa = 100;
                        AppDatPara.PilePara.iZhiShuFangDa = m_ChuiDataPara.iZhiShuFangDa;

                    } else {
                        AppDatPara.PilePara.iZhiShuFangDa += 1;
                        if (AppDatPara.PilePara.iZhiShuFangDa > 100) {
                            AppDatPara.PilePara.iZhiShuFangDa = 100;
                        }
                    }
                    AppDatPara.m_bDateParaEdited = true;
                    db.dbSavePilePara(AppDatPara.PilePara);

                    // setProgress calls the seek bar listener below when the value changes, and
                    // that listener stores and saves the same value again.
                    sb_shiShu_bar.setProgress( AppDatPara.PilePara.iZhiShuFangDa );
                    samp20_wave.SetChuiNo( m_iCurChuiNo );

                    String strbuf = getStr(R.string.zhiShuFDD) + AppDatPara.PilePara.iZhiShuFangDa;
                    TextView txtest = (TextView) findViewById(R.id.tv_lowFilter_ZhishuAmp);
                    txtest.setTextColor(Color.BLACK);
                    txtest.setText(strbuf);



            }
        } );
        // Works like the add button but lowers the zoom by one, with a floor of 1.
        btn_zhiShu_sub.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                sb_shiShu_bar.setVisibility( View.VISIBLE );
                m_ChuiDataPara = null;
                if (AppDatPara.ListChuiDatPara != null && m_iCurChuiNo < AppDatPara.ListChuiDatPara.size() && m_iCurChuiNo >= 0) {
                    m_ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
                }
                if (m_ChuiDataPara != null) {
                    m_ChuiDataPara.iZhiShuFangDa -= 1;
                    if (m_ChuiDataPara.iZhiShuFangDa < 1)
                        m_ChuiDataPara.iZhiShuFangDa = 1;
                    AppDatPara.PilePara.iZhiShuFangDa = m_ChuiDataPara.iZhiShuFangDa;
                } else {
                    AppDatPara.PilePara.iZhiShuFangDa -= 1;
                    if (AppDatPara.PilePara.iZhiShuFangDa < 1) {
                        AppDatPara.PilePara.iZhiShuFangDa = 1;
                    }
                }
                AppDatPara.m_bDateParaEdited = true;
                db.dbSavePilePara(AppDatPara.PilePara);

                sb_shiShu_bar.setProgress( AppDatPara.PilePara.iZhiShuFangDa );
                samp20_wave.SetChuiNo( m_iCurChuiNo );

                String strbuf = getStr(R.string.zhiShuFDD) + AppDatPara.PilePara.iZhiShuFangDa;
                TextView txtest = (TextView) findViewById(R.id.tv_lowFilter_ZhishuAmp);
                txtest.setTextColor(Color.BLACK);
                txtest.setText(strbuf);



            }
        } );
        // Writes the bar position straight into the selected hit and PilePara and saves. This also
        // runs whenever code calls setProgress with a different value, as DispPileChuiInfo does on
        // each refresh.
        sb_shiShu_bar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                m_ChuiDataPara = null;
                if (AppDatPara.ListChuiDatPara != null && m_iCurChuiNo < AppDatPara.ListChuiDatPara.size() && m_iCurChuiNo >= 0) {
                    m_ChuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
                }
                if (m_ChuiDataPara != null) {
                    m_ChuiDataPara.iZhiShuFangDa = progress;
                }
                AppDatPara.PilePara.iZhiShuFangDa = progress;
                AppDatPara.m_bDateParaEdited = true;
                db.dbSavePilePara(AppDatPara.PilePara);
                samp20_wave.SetChuiNo( m_iCurChuiNo );

                String strbuf = getStr(R.string.zhiShuFDD) + progress;
                TextView txtest = (TextView) findViewById(R.id.tv_lowFilter_ZhishuAmp);
                txtest.setTextColor(Color.BLACK);
                txtest.setText(strbuf);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        } );
//==========

        new Thread(new Runnable() {
            // Repeat thread for held arrow buttons. It polls every 80 ms and, while a button stays
            // down, posts a move every 250 ms through m_handle. It runs until ExitWork or
            // onDestroy sets m_bExitFlag.
            public void run() {
                while(m_bExitFlag==false){
                    try {
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    while (m_bBtnLeftMoveDown==true) { //--长按处理；
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked again after the sleep so a release during the 250 ms sends no
                        // extra move. Setting the flag makes the click on release be ignored.
                        if (m_bBtnLeftMoveDown==true){
                            m_bBtnLeftRightMoveFlag=true;
                            m_handle.obtainMessage(5, "asdfa").sendToTarget();
                        }
                 }
                while (m_bBtnRightMoveDown==true) { //--长按处理；
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (m_bBtnRightMoveDown==true){
                        m_bBtnLeftRightMoveFlag=true;
                        m_handle.obtainMessage(6, "asdfa").sendToTarget();
                    }
                }
              }//while
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
    /**
     * Builds the device label from the last four characters of strDevNO; for example 'ABC123456'
     * gives the dev prefix plus '3456'. A number of four characters or fewer shows 'xxxx'.
     */
    void UpdateDispDevNameNum(){
        String strbuf=AppDatPara.sysPara.strDevNO;
        int ilenth=strbuf.length();
        if (ilenth>4) {
            strbuf=strbuf.substring(ilenth-4, ilenth);
            m_strDispDevNameNum= getStr(R.string.dev)  + strbuf;
        } else {
            m_strDispDevNameNum= getStr(R.string.dev)  + "xxxx";
        }
    }

    /**
     * Trims the hit list to the configured count and fixes the selection. It then fills each info
     * field for hit iChuiNo, or shows the pile's own values when there are no hits. Callers follow
     * it with samp20_wave.SetChuiNo to redraw the wave itself.
     */
    public void DispPileChuiInfo(int iChuiNo) {
        TextView txtest;
        String strbuf;
        Button btn;
        String strProjname, strPileno;
        strProjname = getStr(R.string.pro) ;
        strPileno = getStr(R.string.zhuangNo) + ":" ;

        boolean bEdited=false;
        int isize = AppDatPara.ListChuiDatPara.size();
        // With the average wave on, the list may hold iMaxChuiShu hits plus the average, so the
        // oldest entries are dropped beyond iMaxChuiShu + 1. Example: a limit of 3 with 6 entries
        // drops two, leaving 4, and the average is then rebuilt.
        if (AppDatPara.sysPara.bDispAvgWave == 1) {
            while (isize > AppDatPara.sysPara.iMaxChuiShu + 1) { //---多删除一个；
                AppDatPara.ListChuiDatPara.remove(0);
                isize = AppDatPara.ListChuiDatPara.size();
                m_iCurChuiNo = isize - 1;
                bEdited=true;
            }
        } else {
            // With the average off, a trailing average entry is removed first, and then the oldest
            // hits are dropped down to iMaxChuiShu.
            if (isize > 0) {
                if (AppDatPara.ListChuiDatPara.get(isize - 1).bAvgChuiFlag == true) {
                    AppDatPara.ListChuiDatPara.remove(isize - 1);
                    isize = AppDatPara.ListChuiDatPara.size();
                }
                while (isize > AppDatPara.sysPara.iMaxChuiShu) {
                    AppDatPara.ListChuiDatPara.remove(0);
                    isize = AppDatPara.ListChuiDatPara.size();
                    m_iCurChuiNo = isize - 1;
                    bEdited=true;
                }
            }
        }
        // Dropping hits changes the average, so it is recomputed; that also moves the selection to
        // the last entry.
        if (bEdited==true)
        {
            ReCalAvgChuiDat();
            iChuiNo = m_iCurChuiNo;
        }

        isize = AppDatPara.ListChuiDatPara.size();
        if (isize > 0) {
            // An index past the end moves to the last entry; an empty list sets both the argument
            // and the selection to -1.
            if (iChuiNo > isize - 1) {
                iChuiNo = isize - 1;
                m_iCurChuiNo = iChuiNo;
            }
        } else {
            iChuiNo = -1;
            m_iCurChuiNo = -1;
        }

        // With no hit, the counter shows 0/0 and the other fields show the pile's own project,
        // pile number, wave speed, filter and zoom.
        if (iChuiNo < 0) {
            txtest = (TextView) findViewById(R.id.tv_chui_cnt);
            strbuf = String.format(getStr(R.string.diChui), "0/0");
            txtest.setTextColor(Color.BLACK);
            txtest.setText(strbuf);

            txtest = (TextView) findViewById(R.id.tv_projname);
            strbuf = strProjname + AppDatPara.PilePara.strProjName;
            txtest.setTextColor(Color.BLACK);
            txtest.setText(strbuf);

            txtest = (TextView) findViewById(R.id.tv_pileno);
            strbuf =strPileno  +   AppDatPara.PilePara.strPileNo;
            txtest.setTextColor(Color.BLACK);
            txtest.setText(strbuf);

            txtest = (TextView) findViewById(R.id.tv_wave_speed);
            strbuf = String.format(getStr(R.string.boSuI), AppDatPara.PilePara.iWaveSpeed) ;
            txtest.setTextColor(Color.BLACK);
            txtest.setText(strbuf);

            // A low-pass value of 10 or less is shown as dashes; the per-hit branch below uses the
            // same rule.
            if (AppDatPara.PilePara.iLowFilter > 10)
                strbuf =getStr(R.string.lowLvBo)  + ":" + AppDatPara.PilePara.iLowFilter;
            else strbuf = getStr(R.string.lowLvBo) + ":" +  " ----  ";
            txtest = (TextView) findViewById(R.id.tv_lowFilter);
            txtest.setText(strbuf);
            txtest.setTextColor(Color.BLACK);

            strbuf = getStr(R.string.zhiShuFDD) + AppDatPara.PilePara.iZhiShuFangDa ;
            txtest = (TextView) findViewById(R.id.tv_lowFilter_ZhishuAmp);
            txtest.setTextColor(Color.BLACK);
            txtest.setText(strbuf);

            sb_shiShu_bar.setProgress( AppDatPara.PilePara.iZhiShuFangDa );

            m_TvUploadState.setVisibility(View.GONE);
            btn = (Button) findViewById(R.id.btn_biaozhu);
            btn.setText(AppDatPara.PilePara.strPileBiaoZhu);
        } else {
            isize = AppDatPara.ListChuiDatPara.size();
            if (iChuiNo < isize) {
                strbuf = AppDatPara.ListChuiDatPara.get(iChuiNo).strProjName;
                strbuf = strProjname + strbuf;
                txtest = (TextView) findViewById(R.id.tv_projname);
                txtest.setTextColor(Color.GRAY);
                txtest.setText(strbuf);

                strbuf = AppDatPara.ListChuiDatPara.get(iChuiNo).strPileNo;
                strbuf = strPileno + strbuf;
                txtest = (TextView) findViewById(R.id.tv_pileno);
                txtest.setTextColor(Color.GRAY);
                txtest.setText(strbuf);

                txtest = (TextView) findViewById(R.id.tv_chui_cnt);
                // In average mode the last entry is the average, so the counter is left blank for
                // it. Other hits are counted against the configured maximum rather than the list
                // size. Example: the second of three stored hits with a maximum of 9 shows 2/9.
                if (AppDatPara.sysPara.bDispAvgWave == 1) {
                    if (m_iCurChuiNo == AppDatPara.ListChuiDatPara.size() - 1)
                        strbuf = " ";
                    else
                        strbuf = String.format(getStr(R.string.diChui), (m_iCurChuiNo + 1) + "/"
                                + AppDatPara.sysPara.iMaxChuiShu);
                } else
                    strbuf = String.format(getStr(R.string.diChui), (m_iCurChuiNo + 1) + "/"
                            + AppDatPara.sysPara.iMaxChuiShu);
                txtest.setTextColor(Color.GRAY);
                txtest.setText(strbuf);

                // The wave speed is shown rounded to a whole number; for example 3512.6 shows as
                // 3513m/s.
                DecimalFormat declFmtdd = new DecimalFormat( "0" );
                strbuf = getStr(R.string.boSuNo) + ":" + declFmtdd.format(AppDatPara.ListChuiDatPara.get(iChuiNo).fWaveSpeed);
                strbuf += "m/s";
                txtest = (TextView) findViewById(R.id.tv_wave_speed);
                txtest.setTextColor(Color.BLACK);
                txtest.setText(strbuf);

                if (AppDatPara.ListChuiDatPara.get(iChuiNo).iLowFilter > 10)
                    strbuf = getStr(R.string.diTong) + AppDatPara.ListChuiDatPara.get(iChuiNo).iLowFilter;
                else strbuf = getStr(R.string.diTong) + " ----  ";
                txtest = (TextView) findViewById(R.id.tv_lowFilter);
                txtest.setText(strbuf);
                txtest.setTextColor(Color.BLACK);

                strbuf = getStr(R.string.zhiShuFDD) + AppDatPara.ListChuiDatPara.get(iChuiNo).iZhiShuFangDa ;
                txtest = (TextView) findViewById(R.id.tv_lowFilter_ZhishuAmp);
                txtest.setTextColor(Color.BLACK);
                txtest.setText(strbuf);

                sb_shiShu_bar.setProgress( AppDatPara.ListChuiDatPara.get(iChuiNo).iZhiShuFangDa );

                // bUploadState 1 marks a hit that has already been uploaded; onReadData sets it.
                if (AppDatPara.ListChuiDatPara.get(iChuiNo).bUploadState == 1) {
                    m_TvUploadState.setVisibility(View.VISIBLE);
                } else {
                    m_TvUploadState.setVisibility(View.GONE);
                }

                // Showing a hit also makes it the shared highlight and copies its
                // velocity/acceleration mode into PilePara, so the V/A button follows the hit.
                AppDatPara.m_iHighLightChuiNo = iChuiNo;
                AppDatPara.PilePara.bDispModeV = AppDatPara.ListChuiDatPara.get(iChuiNo).bDispModeV;
                if (AppDatPara.PilePara.bDispModeV == true) {
                    m_BtnV_A.setText( getStr(R.string.choiceSpeed) );
                    m_BtnV_A.setTextColor(Color.WHITE);
                } else {
                    m_BtnV_A.setText( getStr(R.string.choiceA) );
                    m_BtnV_A.setTextColor(Color.rgb(246, 184, 0));
                }

                btn = (Button) findViewById(R.id.btn_biaozhu);
                btn.setText(AppDatPara.PilePara.strPileBiaoZhu);
                // Runs for each displayed hit so the upload button follows the selection.
                updateUpload();
            }
        }
    }

    /**
     * Posts stop command 96 without checking whether sampling is on, then opens ui_pingpu; with no
     * hit selected it does nothing.
     */
    public void Btn_PingPu(View View)
    {
        if (m_iCurChuiNo<0) return;
        m_BtnStart.setText( getStr(R.string.choiceStop) );
        m_BtnStart.setTextColor(Color.WHITE);
        m_bStartSampFlag = false;
        m_iFlashInfoTimeOut = 8;
        m_iStartCmdTimeOut = 0;
        m_EventCtrlSocket.setArg1(96);
        EventBus.getDefault().post(m_EventCtrlSocket);
        Intent intent = new Intent(ui_sample20.this,
                ui_pingpu.class);
        startActivity(intent);

    }

    public void Btn_Start(View View)
    {

        StartStopCmd();

    }
    /**
     * Toggles sampling when the link status is 1; with any other status it only resets the start
     * button. Stopping posts 96 and lets the blink end on the stopped text. Starting refreshes the
     * command through UpdateWifiCmd, posts 80, and arms the ticker's 3 s retry countdown. Both
     * branches pause the calling thread, for 100 or 200 ms.
     */
    void StartStopCmd(){
        if (m_iWifiStatus!=1) { //--wifi 没有连接成功，不能采样；
            m_BtnStart.setText(getStr(R.string.choiceStop));
            m_BtnStart.setTextColor(Color.WHITE);
            return;
        }
        if (m_bStartSampFlag==true) {
            m_BtnStart.setText( getStr(R.string.choiceStop) );
            m_BtnStart.setTextColor(Color.WHITE);
            m_EventCtrlSocket.setArg1(96);
            EventBus.getDefault().post(m_EventCtrlSocket);
            m_bStartSampFlag=false;
            m_iFlashInfoTimeOut=8; m_iStartCmdTimeOut=0;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else         {
            // The 'Ready' label stays until the DevStart reply relabels the button or the retry
            // gives up.
            m_BtnStart.setText("Ready" );
            m_BtnStart.setTextColor(Color.rgb(246, 184, 0));
            AppDatPara.UpdateWifiCmd();
            m_EventCtrlSocket.setArg1(80);
            EventBus.getDefault().post(m_EventCtrlSocket);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            m_iStartCmdTimeOut=30;
        }
    }
    /**
     * Steps back one hit and wraps from the first hit to the last; an out-of-range selection
     * restarts at 0. Example: with 4 hits, index 0 goes to 3.
     */
    public void Btn_LastChui(View View)
    {
        sb_shiShu_bar.setVisibility( View.GONE );
        int isize=AppDatPara.ListChuiDatPara.size();
        if (isize<1) return;
        if (m_iCurChuiNo>isize-1 || m_iCurChuiNo<0 ) 	m_iCurChuiNo=0; 
        else {
            if (m_iCurChuiNo > 0) m_iCurChuiNo--;
            else m_iCurChuiNo = isize - 1;
        }
        AppDatPara.m_iHighLightChuiNo=m_iCurChuiNo;

        DispPileChuiInfo(m_iCurChuiNo);
        samp20_wave.SetChuiNo(m_iCurChuiNo);
    }
    /**
     * Steps forward one hit and wraps from the last hit to the first; for example index 3 of 4
     * goes to 0. An out-of-range selection restarts at 0.
     */
    public void Btn_NextChui(View View)
    {
        sb_shiShu_bar.setVisibility( View.GONE );
        int isize=AppDatPara.ListChuiDatPara.size();
        if (isize<1) return;
        if (m_iCurChuiNo>isize-1 || m_iCurChuiNo<0 ) 	m_iCurChuiNo=0;
        else {
            if (m_iCurChuiNo < isize - 1) m_iCurChuiNo++;
            else m_iCurChuiNo = 0;
        }
        AppDatPara.m_iHighLightChuiNo=m_iCurChuiNo;

        DispPileChuiInfo(m_iCurChuiNo);
        samp20_wave.SetChuiNo(m_iCurChuiNo);
    }
    /**
     * The current mode is read from the button's label. The wave-speed label switches arrow edits
     * to pile length, and any other label switches back to wave speed. In both cases the display
     * returns to velocity, which is also stored on the selected hit.
     */
    public void Btn_CeBoSu(View View)
    {
        String strbtn=m_CeBoSu.getText().toString();
        if (strbtn.equals(getStr(R.string.choiceBoSu))) { //--当前为测波速，转为测桩长；
            m_CeBoSu.setText( getStr(R.string.choiceZhuang) );
            m_CeBoSu.setTextColor(Color.rgb(246, 184, 0));
            AppDatPara.PilePara.bDispModeCeBosu = false;
        }else {
            m_CeBoSu.setText( getStr(R.string.choiceBoSu) );
            m_CeBoSu.setTextColor(Color.WHITE);
            AppDatPara.PilePara.bDispModeCeBosu = true;
        }

        m_BtnV_A.setText( getStr(R.string.choiceSpeed ));
        m_BtnV_A.setTextColor(Color.WHITE);
        AppDatPara.PilePara.bDispModeV = true;
        int isize=AppDatPara.ListChuiDatPara.size();
        if (isize>0) AppDatPara.ListChuiDatPara.get(m_iCurChuiNo).bDispModeV=AppDatPara.PilePara.bDispModeV;

        DispPileChuiInfo(m_iCurChuiNo);
        samp20_wave.SetChuiNo(m_iCurChuiNo);
    }
    public void Btn_V_A_Mode(View View) //--本函数实现 速度和A互换；
    {
        String strbtn = m_BtnV_A.getText().toString();
        if (strbtn.equals( getStr(R.string.choiceSpeed)  )) { //--当前是速度状态；
            m_BtnV_A.setText( getStr(R.string.choiceA) );
            m_BtnV_A.setTextColor(Color.rgb(246, 184, 0));
            AppDatPara.PilePara.bDispModeV = false;
            m_CeBoSu.setText(getStr(R.string.choiceBoSu));
            m_CeBoSu.setTextColor(Color.WHITE);
            AppDatPara.PilePara.bDispModeCeBosu = true; //--变为加速度后自动进入测波速模式；
        }else {
            m_BtnV_A.setText( getStr(R.string.choiceSpeed) );
            m_BtnV_A.setTextColor(Color.WHITE);
            AppDatPara.PilePara.bDispModeV = true;
        }

        // The chosen mode is stored on the selected hit so that DispPileChuiInfo restores it when
        // the hit is shown again.
        int isize = AppDatPara.ListChuiDatPara.size();
        if (isize > 0) AppDatPara.ListChuiDatPara.get(m_iCurChuiNo).bDispModeV = AppDatPara.PilePara.bDispModeV;

        DispPileChuiInfo(m_iCurChuiNo);
        samp20_wave.SetChuiNo(m_iCurChuiNo);
    }
    /**
     * Opens the marking dialog. OK stores the chosen spinner item as the pile marking, saves the
     * pile parameters and relabels the button; Cancel keeps the old marking.
     */
    public void Btn_BiaoZhu(View View)
    {
        final Spinner paraSp1;
        final ui_samp_pile_biao_zhu editDialog = new ui_samp_pile_biao_zhu(this, 0);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();
        paraSp1 = (Spinner) editDialog.findViewById(R.id.xianchang_biaozhu);
        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        Cancelbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
            }
        });

        Okbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                AppDatPara.m_bDateParaEdited = true;
                AppDatPara.PilePara.strPileBiaoZhu = paraSp1.getSelectedItem().toString();
                db.dbSavePilePara(AppDatPara.PilePara);
                editDialog.cancel();
                Button btn = (Button) findViewById(R.id.btn_biaozhu);
                btn.setText(AppDatPara.PilePara.strPileBiaoZhu);
            }
        });
    }
    /**
     * Asks whether to delete the selected hit or all hits. OK removes them, recomputes the
     * average, refreshes the screen, and posts the deletion event with the new selection. With an
     * empty list nothing opens.
     */
    public void Btn_DeleteWave(View View)  
    {
        int isize=AppDatPara.ListChuiDatPara.size();
        if (isize<1) return;
        final RadioButton del_cur;
        final ui_samp10_delete delDialog = new ui_samp10_delete(this);
        delDialog.setCanceledOnTouchOutside(false);
        delDialog.show();
        del_cur = (RadioButton) delDialog.findViewById(R.id.rb_cur);
        Button Okbtn = (Button) delDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) delDialog.findViewById(R.id.btn_cancel);

        Cancelbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                delDialog.cancel();
            }
        });
        Okbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int index;
                // An index of -1 stands for deleting every hit.
                if (del_cur.isChecked()==true) index=m_iCurChuiNo;
                else index=-1;
                delDialog.cancel();
                if (index>=0) {
                    int isize=AppDatPara.ListChuiDatPara.size();
                    if (isize > 0) {
                        // In average mode the last entry is the average, and it cannot be deleted
                        // on its own.
                        if (AppDatPara.sysPara.bDispAvgWave == 1 && index == isize - 1) {
                            Toast.makeText(ui_sample20.this, getStr(R.string.avgNotDel), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (index < isize)
                            AppDatPara.ListChuiDatPara.remove(index);
                        //----
                        isize = AppDatPara.ListChuiDatPara.size();
                        if (isize < 1) m_iCurChuiNo=-1;
                        // Deleting the last entry moves the selection back by one.
                        if (m_iCurChuiNo>=0 &&  isize > 0 &&  m_iCurChuiNo>isize-1) m_iCurChuiNo=isize-1; 
                        if (AppDatPara.sysPara.bDispAvgWave == 1 && AppDatPara.ListChuiDatPara.size() == 1)                            //----如果最后一次显示平均波，不够两锤，直接删除这一个；
                            AppDatPara.ListChuiDatPara.remove(0);
                        ReCalAvgChuiDat();
                    }
                }
                else {
                    AppDatPara.ListChuiDatPara.clear();
                    m_iCurChuiNo=-1;
                }
                DispPileChuiInfo(m_iCurChuiNo);
                samp20_wave.SetChuiNo(m_iCurChuiNo);
                m_EventSampDelData.setArg1(m_iCurChuiNo);
                EventBus.getDefault().post(m_EventSampDelData);

            }
        });
    }
    /**
     * Rebuilds the average wave. It removes the old average entry, trims the list to iMaxChuiShu
     * hits, and averages each A and V sample over the remaining hits. With average display on it
     * appends AvgChuiDatPara and selects it; otherwise it selects the last hit. Example: samples
     * 10, 20 and 30 at one index give 20.
     */
    void ReCalAvgChuiDat() {
        int iCnt = AppDatPara.ListChuiDatPara.size();
        if (iCnt > 0) {
            if (AppDatPara.ListChuiDatPara.get(iCnt - 1).bAvgChuiFlag == true)
                AppDatPara.ListChuiDatPara.remove(iCnt - 1);
            iCnt = AppDatPara.ListChuiDatPara.size();
            while (iCnt > AppDatPara.sysPara.iMaxChuiShu) {
                AppDatPara.ListChuiDatPara.remove(0);
                iCnt = AppDatPara.ListChuiDatPara.size();
            }
            iCnt = AppDatPara.ListChuiDatPara.size();
            m_iCurChuiNo = iCnt - 1;
            // Reads indexes 0 to 2047 of every hit's iADat and iVDat and writes the same range of
            // AvgChuiDatPara, so those arrays must hold at least 2048 values.
            for (int k = 0; k < 2048; k++) {
                AppDatPara.AvgChuiDatPara.iADat[k] = 0;
                AppDatPara.AvgChuiDatPara.iVDat[k] = 0;
                for (int i = 0; i < iCnt; i++) {
                    AppDatPara.AvgChuiDatPara.iADat[k] += AppDatPara.ListChuiDatPara.get(i).iADat[k];
                    AppDatPara.AvgChuiDatPara.iVDat[k] += AppDatPara.ListChuiDatPara.get(i).iVDat[k];
                }
                AppDatPara.AvgChuiDatPara.iADat[k] = AppDatPara.AvgChuiDatPara.iADat[k] / iCnt;
                AppDatPara.AvgChuiDatPara.iVDat[k] = AppDatPara.AvgChuiDatPara.iVDat[k] / iCnt;
            }
            if (AppDatPara.sysPara.bDispAvgWave == 1) {
                AppDatPara.AvgChuiDatPara.bAvgChuiFlag = true;
                // The list receives a reference to the one shared AvgChuiDatPara object, so later
                // recomputes change the entry already in the list.
                AppDatPara.ListChuiDatPara.add(AppDatPara.AvgChuiDatPara);
                m_iCurChuiNo = AppDatPara.ListChuiDatPara.size() - 1;
            }
        }
    }

    /**
     * Adjusts the selected hit by one step. In wave-speed mode it adds the step, capped at 10000.
     * In pile-length mode it subtracts step/500 while the length is above 0.8, sets 0.8 otherwise,
     * and stores the formatted length in PilePara. The pile's wave speed is then copied from the
     * hit and the screen redrawn.
     */
    public void RightMove() {
        if (m_iCurChuiNo < 0) return;
        ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);

        long currentTime = System.currentTimeMillis();
        long longtime = currentTime - m_lastLongTime;

        // Long-press repeats use a step of 25. Taps use the gap since the previous move: 5 above
        // 400 ms, 10 above 300 ms, 20 above 180 ms, and 50 below that. Example: a tap 250 ms after
        // the last one adds 20.
        float fStep = 1.0f;
        if (m_bBtnLeftRightMoveFlag == true) { //--如果是长按来执行；
            fStep = 25;
        } else {
            if (longtime > 400) fStep = 5;
            else if (longtime > 300) fStep = 10;
            else if (longtime > 180) fStep = 20;
            else fStep = 50;
        }

        m_lastLongTime = currentTime;


        DecimalFormat declFmtdd;
        String strbuf;
        if (AppDatPara.PilePara.bDispModeCeBosu == true) {
            chuiDataPara.fWaveSpeed += fStep;
            if (chuiDataPara.fWaveSpeed > 10000) chuiDataPara.fWaveSpeed = 10000;
        } else {
            // Scales the step for length edits: a tap step of 5 becomes 0.01 and a long-press step
            // of 25 becomes 0.05.
            fStep /= 500;
            if (chuiDataPara.fPileLenth > 0.8f) chuiDataPara.fPileLenth -= fStep;
            else chuiDataPara.fPileLenth = 0.8f;
            declFmtdd = new DecimalFormat("0.00"); //--保留两位小数；
            strbuf = declFmtdd.format(chuiDataPara.fPileLenth);
            AppDatPara.PilePara.strPileLenth = strbuf;
        }
        AppDatPara.PilePara.iWaveSpeed = (int) chuiDataPara.fWaveSpeed;

        DispPileChuiInfo(m_iCurChuiNo);
        samp20_wave.SetChuiNo(m_iCurChuiNo);
        AppDatPara.m_bDateParaEdited = true;
    }

    /**
     * Skips the click that follows a long press, because the repeat thread has already moved;
     * clearing the flag lets the next tap work.
     */
    public void Btn_RightMove(View View) {
        if (m_bBtnLeftRightMoveFlag == true) {
            m_bBtnLeftRightMoveFlag = false;
            return;
        }
        RightMove();

    }

    /**
     * Mirror of RightMove. In wave-speed mode it subtracts the step while the speed is above 200
     * and sets 200 otherwise. In pile-length mode it adds step/500 while the length is below 90.
     */
    public  void LeftMove() {
        if (m_iCurChuiNo < 0) return;
        ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);

        long currentTime = System.currentTimeMillis();
        long longtime = currentTime - m_lastLongTime;
        float fStep = 1.0f;
        if (m_bBtnLeftRightMoveFlag == true) { //--如果是长按来执行；
            fStep = 25;
        } else {
            if (longtime > 400) fStep = 5;
            else if (longtime > 300) fStep = 10;
            else if (longtime > 180) fStep = 20;
            else fStep = 50;
        }

        m_lastLongTime = currentTime;


        DecimalFormat declFmtdd;
        String strbuf;
        if (AppDatPara.PilePara.bDispModeCeBosu == true) {
            if (chuiDataPara.fWaveSpeed > 200)
                chuiDataPara.fWaveSpeed -= fStep;
            else
                chuiDataPara.fWaveSpeed = 200;
        } else {
            fStep /= 500;
            if (chuiDataPara.fPileLenth < 90)
                chuiDataPara.fPileLenth += fStep;
            declFmtdd = new DecimalFormat("0.00"); //--保留两位小数；
            strbuf = declFmtdd.format(chuiDataPara.fPileLenth);
            AppDatPara.PilePara.strPileLenth = strbuf;
        }
        AppDatPara.PilePara.iWaveSpeed = (int) chuiDataPara.fWaveSpeed;

        DispPileChuiInfo(m_iCurChuiNo);
        samp20_wave.SetChuiNo(m_iCurChuiNo);
        AppDatPara.m_bDateParaEdited = true;
    }

    public void Btn_LeftMove(View View) {
        if (m_bBtnLeftRightMoveFlag == true) {
            m_bBtnLeftRightMoveFlag = false;
            return;
        }
        LeftMove();
    }

    /**
     * Adds one to the number formed by the trailing digit characters, keeping the prefix and a
     * two-digit zero pad. Examples: 'A09' gives 'A10', 'A99' gives 'A100' and 'A5' gives 'A6'. A
     * trailing letter, as in 'B', gives 'B1', and an empty entry gives '01'.
     */
    String PileNoAdd1(String strOldPileNo) {
        String strpilenobuf;
        String strname,strDk2,strDk1;
        int iD2=0, izhuanghao;
        boolean bflag2, bflag1;
        String s = strOldPileNo.trim();
        if (s.isEmpty()) s = "00";
        if (s.length() > 1) {
            strname = s.substring(0, s.length() - 2);
            strDk2 = s.substring(s.length() - 2, s.length() - 1);
            strDk1 = s.substring(s.length() - 1, s.length());
        } else {
            strname = "";
            strDk2 = "";
            strDk1 = s.substring(s.length() - 1, s.length());
        }

        bflag2=false; bflag1=false;
        // Only the single characters '0' to '9' count as digits.
        for(int i=0;i<10;i++){
            String strbuf="" + i;
            if (strDk2.equals(strbuf)) bflag2=true;
            if (strDk1.equals(strbuf)) bflag1=true;
        }
        // A non-digit second-to-last character joins the prefix, and iD2 = -1 turns off the zero
        // padding.
        if (bflag2==false) {
            strname += strDk2;
            iD2=-1;
            strDk2="";
        }
        else iD2 =Integer.parseInt(strDk2);

        // A non-digit last character joins the prefix too; the empty number then fails to parse
        // and counts from 0.
        if (bflag1==false) {
            strname += strDk2;
            strname += strDk1;
            iD2=-1; strDk2=""; strDk1="";
        }

        s = strDk2 + strDk1;
        izhuanghao = 0;
        try {
            izhuanghao = Integer.parseInt(s);
        }catch(Exception e) {}

        izhuanghao++;
        if (iD2==-1) strpilenobuf=strname + strDk2 ;  else {
            // Two digits were present, so the result is padded to two; for example 7 becomes '07'.
            if (izhuanghao < 10) strpilenobuf = strname  + "0";
            else strpilenobuf=strname  ;
        }
        strpilenobuf += izhuanghao;

        return strpilenobuf;
    }
    /**
     * Splits the number the same way as PileNoAdd1 but subtracts one, stopping at 0. Examples:
     * 'A10' gives 'A09' and 'A00' stays 'A00'. 'B' gives 'B0', because the unparsable number
     * starts from 1.
     */
    String PileNoDec1(String strOldPileNo) {
        String strpilenobuf;
        String strname,strDk2,strDk1;
        int iD2=0, izhuanghao;
        boolean bflag2, bflag1;
        String s = strOldPileNo.trim();
        if (s.isEmpty()) s = "00";
        if (s.length() > 1) {
            strname = s.substring(0, s.length() - 2);
            strDk2 = s.substring(s.length() - 2, s.length() - 1);
            strDk1 = s.substring(s.length() - 1, s.length());
        } else {
            strname = "";
            strDk2 = "";
            strDk1 = s.substring(s.length() - 1, s.length());
        }

        bflag2=false; bflag1=false;
        for(int i=0;i<10;i++){
            String strbuf="" + i;
            if (strDk2.equals(strbuf)) bflag2=true;
            if (strDk1.equals(strbuf)) bflag1=true;
        }
        if (bflag2==false) {
            strname += strDk2;
            iD2=-1;
            strDk2="";
        }
        else iD2 =Integer.parseInt(strDk2);

        if (bflag1==false) {
            strname += strDk2;
            strname += strDk1;
            iD2=-1; strDk2=""; strDk1="";
        }

        s = strDk2 + strDk1;
        izhuanghao = 1;
        try {
            izhuanghao = Integer.parseInt(s);
        }catch(Exception e) {}

        if (izhuanghao > 0) izhuanghao--;
        else izhuanghao=0;
        if (iD2==-1) strpilenobuf=strname + strDk2 ;  else {
            if (izhuanghao < 10) strpilenobuf = strname  + "0";
            else strpilenobuf=strname  ;
        }
        strpilenobuf += izhuanghao;

        return strpilenobuf;
    }
    /**
     * Opens the sampling parameter dialog, with sampling stopped while it is open. Cancel restarts
     * sampling; OK restarts it only if the rate and amplification stayed the same. Toggles inside
     * the dialog save and redraw at once, and OK validates and saves the rest.
     */
    public void Btn_ParaSet(View View) {
        // Ignores a second press within 500 ms so that only one dialog opens.
        if(isFastDoubleClick())return;
        m_iLastSampHz = AppDatPara.PilePara.iSampHz;
        m_iLastDevAmp = AppDatPara.PilePara.iDevAmp;

        int isize = AppDatPara.ListChuiDatPara.size();
        if (isize > 0) {
            // With hits present, the selected hit's filters, zoom, start point, rate and
            // amplification are copied into PilePara so the dialog starts from them.
            ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
            AppDatPara.PilePara.iLowFilter =chuiDataPara.iLowFilter;
            AppDatPara.PilePara.iHightFilter=chuiDataPara.iHightFilter;
            AppDatPara.PilePara.iZhiShuFangDa=chuiDataPara.iZhiShuFangDa;
            AppDatPara.PilePara.iFangDaQidian=chuiDataPara.iFangDaQidian;
            AppDatPara.PilePara.iSampHz=chuiDataPara.iSampHz;
            AppDatPara.PilePara.iDevAmp=chuiDataPara.iDevAmp;
        }

        // Remembers whether sampling was on so that OK or Cancel can restart it.
        m_bStartSampFlagBuf = m_bStartSampFlag;
        if (m_bStartSampFlagBuf == true) {
            StartStopCmd();
        }

        m_strLastProjName = AppDatPara.PilePara.strProjName;
        m_strLastPileNo = AppDatPara.PilePara.strPileNo;
        m_strLastPileLenth = AppDatPara.PilePara.strPileLenth;
        m_iLastWaveSpeed = AppDatPara.PilePara.iWaveSpeed;

        final EditText et_start_point;
        final Spinner paraSp1, paraSp3, paraSp4, paraSp7;
        final Button WaveKuanDubtn, AvgWavebtn, MaxChuishubtn, DispModeVbtn;
        final ui_samp20_edit_para_set editDialog = new ui_samp20_edit_para_set(this, 0);
        editDialog.setIsStartCheck(isize > 0);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();
        et_start_point = (EditText) editDialog.findViewById(R.id.et_start_point);
        paraSp1 = (Spinner) editDialog.findViewById(R.id.low_filter_spinner);
        editDialog.findViewById(R.id.zhishu_fangda_spinner);
        paraSp3 = (Spinner) editDialog.findViewById(R.id.sample_hz_spinner);
        paraSp4 = (Spinner) editDialog.findViewById(R.id.dev_amp_spinner);
        paraSp7 = (Spinner) editDialog.findViewById(R.id.hight_filter_spinner);

        WaveKuanDubtn = (Button) editDialog.findViewById(R.id.dev_wave_tiaozheng_width);
        AvgWavebtn = (Button) editDialog.findViewById(R.id.dev_avg_wave_onoff);
        MaxChuishubtn = (Button) editDialog.findViewById(R.id.dev_pile_max_chuishu);
        DispModeVbtn = (Button) editDialog.findViewById(R.id.dev_disp_mode_v);
        // Switches average display according to the label's current text. It rebuilds the average
        // so the list matches the new mode, then saves the system parameters.
        AvgWavebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strdd = AvgWavebtn.getText().toString();
                if (strdd.equals(getStr(R.string.open))) {
                    AvgWavebtn.setText( getStr(R.string.close) );
                    AvgWavebtn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bDispAvgWave = 0;
                } else {
                    AvgWavebtn.setText( getStr(R.string.open) );
                    AvgWavebtn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bDispAvgWave = 1;
                }
                ReCalAvgChuiDat();
                db.dbSaveSysPara(AppDatPara.sysPara);
                DispPileChuiInfo(m_iCurChuiNo);
                samp20_wave.SetChuiNo(m_iCurChuiNo);
            }
        });

        //-----wave reverse
        final Button btnWaveReverse = (Button) editDialog.findViewById(R.id.btn_wave_reverse);
        // Flips the wave-reverse setting bFanXiang according to the label text, saves, and
        // redraws.
        btnWaveReverse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strdd = btnWaveReverse.getText().toString();
                if (strdd.equals(getStr(R.string.open))) {
                    btnWaveReverse.setText( getStr(R.string.close) );
                    btnWaveReverse.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bFanXiang = 0;
                } else {
                    btnWaveReverse.setText( getStr(R.string.open) );
                    btnWaveReverse.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bFanXiang = 1;
                }

                db.dbSaveSysPara(AppDatPara.sysPara);
                DispPileChuiInfo(m_iCurChuiNo);
                samp20_wave.SetChuiNo(m_iCurChuiNo);

            }
        });

        //----
        WaveKuanDubtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles bWaveWidthLaSheng between stretched and compressed according to the
                // label, rebuilds the average, saves, and redraws.
                String strdd = WaveKuanDubtn.getText().toString();
                if (strdd.equals(getStr(R.string.laShen))) {
                    WaveKuanDubtn.setText( getStr(R.string.yaSuo) );
                    WaveKuanDubtn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bWaveWidthLaSheng = 0;
                } else {
                    WaveKuanDubtn.setText( getStr(R.string.laShen) );
                    WaveKuanDubtn.setTextColor(Color.BLACK);
                    AppDatPara.sysPara.bWaveWidthLaSheng = 1;
                }
                ReCalAvgChuiDat();
                db.dbSaveSysPara(AppDatPara.sysPara);
                DispPileChuiInfo(m_iCurChuiNo);
                samp20_wave.SetChuiNo(m_iCurChuiNo);
            }
        });
        MaxChuishubtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cycles the maximum hit count 3, 6, 9, 12, then 100 shown as '- -', then back to
                // 3. The '- -' label does not parse, so the default of 220 makes the next value 3.
                int iChuiShu = 220;
                String s = MaxChuishubtn.getText().toString();
                try {
                    iChuiShu = Integer.parseInt(s);
                } catch (Exception e) {
                }
                if (iChuiShu > 12) iChuiShu=3;
                else {
                    iChuiShu += 3;
                    if (iChuiShu > 12) iChuiShu = 100;
                }
                String strcc;
                if (iChuiShu > 12) strcc = "- -"; else strcc = "" + iChuiShu;
                MaxChuishubtn.setText(strcc);
                if (iChuiShu > 3) {
                    WaveKuanDubtn.setTextColor(Color.BLACK);
                } else {
                    WaveKuanDubtn.setTextColor(Color.BLACK);
                }
                AppDatPara.sysPara.iMaxChuiShu = iChuiShu;
                db.dbSaveSysPara(AppDatPara.sysPara);
            }
        });

        // Choosing acceleration also forces wave-speed mode on the main screen. The choice is
        // stored on the selected hit as well.
        DispModeVbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strdd = DispModeVbtn.getText().toString();
                if (strdd.equals(getStr(R.string.acceler))) {
                    DispModeVbtn.setText( getStr(R.string.speed) );
                    DispModeVbtn.setTextColor(Color.BLACK);
                    AppDatPara.PilePara.bDispModeV = true;
                } else {
                    DispModeVbtn.setText( getStr(R.string.acceler) );
                    DispModeVbtn.setTextColor(Color.BLACK);
                    AppDatPara.PilePara.bDispModeV = false;

                    m_CeBoSu.setText(  getStr(R.string.choiceBoSu) );
                    m_CeBoSu.setTextColor(Color.WHITE);
                    AppDatPara.PilePara.bDispModeCeBosu = true;
                }
                int isize = AppDatPara.ListChuiDatPara.size();
                if (isize > 0)
                    AppDatPara.ListChuiDatPara.get(m_iCurChuiNo).bDispModeV = AppDatPara.PilePara.bDispModeV;
                DispPileChuiInfo(m_iCurChuiNo);
                samp20_wave.SetChuiNo(m_iCurChuiNo);
            }
        });
        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

        // Cancel keeps the values the toggle buttons have already applied and only restarts
        // sampling if it was on.
        Cancelbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
                DispPileChuiInfo(m_iCurChuiNo);
                samp20_wave.SetChuiNo(m_iCurChuiNo);
                if (m_bStartSampFlagBuf == true) {
                    StartStopCmd();
                }
            }
        });
        Okbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EditText et_samp20_fd = (EditText) editDialog.findViewById( R.id.et_samp20_fd );
                String strbuf=et_samp20_fd.getText().toString();
                // An empty zoom field keeps the dialog open and shows a prompt.
                if (TextUtils.isEmpty(strbuf)|| strbuf.equals("")){
                    ToastUtil.showToast(getStr(R.string.inputZhiShu));
                    return;
                }
                int iZhiShu;
                try {
                    iZhiShu = Integer.parseInt( strbuf );
                } catch ( NumberFormatException e ) {
                    iZhiShu = 0;
                }
                // iZhiShuFangDa must be between 1 and 100, the same bounds the +/- buttons keep. A
                // number too long for an int counts as out of range.
                if(  iZhiShu<=0 || iZhiShu > 100 ){
                    ToastUtil.showToast(getStr(R.string.zhiShuFanWei));
                    return;
                }
                try {
                    AppDatPara.PilePara.iZhiShuFangDa = Integer.parseInt( strbuf );
                } catch ( Exception e ) {
                    AppDatPara.PilePara.iZhiShuFangDa = 1;
                }

                // Spinner items that do not parse as integers fall back to 0, or to 48 for the
                // sample rate.
                strbuf = paraSp1.getSelectedItem().toString();
                try {
                    AppDatPara.PilePara.iLowFilter = Integer.parseInt(strbuf);
                } catch ( Exception e ) {
                    AppDatPara.PilePara.iLowFilter = 0;
                }//保存新的数据；

                strbuf = paraSp7.getSelectedItem().toString();
                try {
                    AppDatPara.PilePara.iHightFilter = Integer.parseInt(strbuf);
                } catch ( Exception e ) {
                    AppDatPara.PilePara.iHightFilter = 0;
                }//保存新的数据；

                strbuf = paraSp3.getSelectedItem().toString();
                try {
                    AppDatPara.PilePara.iSampHz = Integer.parseInt(strbuf);
                } catch ( Exception e )     {
                    AppDatPara.PilePara.iSampHz = 48;
                }//保存新的数据；

                strbuf = paraSp4.getSelectedItem().toString();
                try {
                    AppDatPara.PilePara.iDevAmp =  Integer.parseInt(strbuf);
                } catch ( Exception e )     {
                    AppDatPara.PilePara.iDevAmp = 0;
                }//保存新的数据；
                strbuf= et_start_point.getText().toString();
                // The start point is taken only when it is between 1 and 100; otherwise, or when
                // the number is too long for an int, the previous value stays.
                try {
                    if (!TextUtils.isEmpty(strbuf)&& Integer.parseInt( strbuf ) <= 100 && Integer.parseInt( strbuf ) > 0 ) {
                        AppDatPara.PilePara.iFangDaQidian = Integer.parseInt( strbuf );
                    }
                } catch ( NumberFormatException e ) {
                }
                // Filters, zoom and start point are copied onto the selected hit; sample rate and
                // amplification stay on PilePara only.
                if (m_iCurChuiNo >= 0) {
                    AppDatPara.ListChuiDatPara.get(m_iCurChuiNo).iLowFilter = AppDatPara.PilePara.iLowFilter;
                    AppDatPara.ListChuiDatPara.get(m_iCurChuiNo).iZhiShuFangDa = AppDatPara.PilePara.iZhiShuFangDa;
                    AppDatPara.ListChuiDatPara.get(m_iCurChuiNo).iHightFilter = AppDatPara.PilePara.iHightFilter;
                    AppDatPara.ListChuiDatPara.get(m_iCurChuiNo).iFangDaQidian=AppDatPara.PilePara.iFangDaQidian;
                }
                db.dbSaveSysPara(AppDatPara.sysPara);

                AppDatPara.m_bDateParaEdited = true;

                final Spinner dianPSp  = (Spinner) editDialog.findViewById(R.id.sp_samp10_CFDP);
                final Spinner pointNSp  = (Spinner) editDialog.findViewById(R.id.sp_sample0_CYDS);

                // The trigger choice is stored as the spinner position.
                int flagDian  = dianPSp.getSelectedItemPosition();
                AppDatPara.PilePara.chuFaV = flagDian;


                // Positions 0, 1 and 2 select 1024, 2048 and 4096 points; any other position keeps
                // the previous count.
                int flagNum  = pointNSp.getSelectedItemPosition();
                if ( flagNum ==0 ){
                    AppDatPara.PilePara.pointNum = 1024;
                } else if ( flagNum ==1 ){
                    AppDatPara.PilePara.pointNum = 2048;
                } else if ( flagNum ==2 ){
                    AppDatPara.PilePara.pointNum = 4096;
                }


                db.dbSavePilePara(AppDatPara.PilePara);

                editDialog.cancel();

                int isize = AppDatPara.ListChuiDatPara.size();

                // If the pile length differs from its value when the dialog opened, it is written
                // into every hit. The selected hit also takes the pile's wave speed.
                if (!AppDatPara.PilePara.strPileLenth.equals(m_strLastPileLenth)) {
                    for (int i = 0; i < isize; i++) {
                        ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(i);
                        chuiDataPara.fPileLenth = Float.parseFloat(AppDatPara.PilePara.strPileLenth);
                        if (i == m_iCurChuiNo)
                            chuiDataPara.fWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
                    }
                    DispPileChuiInfo(m_iCurChuiNo);
                    samp20_wave.SetChuiNo(m_iCurChuiNo);
                }




                // With hits present, the selected hit takes the pile's wave speed.
                isize = AppDatPara.ListChuiDatPara.size();
                if (isize > 0 && isize > m_iCurChuiNo) {
                    ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
                    chuiDataPara.fWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
                }

                DispPileChuiInfo(m_iCurChuiNo);
                samp20_wave.SetChuiNo(m_iCurChuiNo);

                // A new sample rate or amplification leaves sampling stopped; the device is
                // restarted only when both settings are unchanged.
                if (m_iLastSampHz != AppDatPara.PilePara.iSampHz)
                    return;
                if (m_iLastDevAmp != AppDatPara.PilePara.iDevAmp)
                    return;

                    if (m_bStartSampFlagBuf == true) {
                        StartStopCmd();
                    }
            }
        });
    }
    /**
     * Opens the new-pile dialog with sampling stopped. OK with the same project and pile number
     * only updates the length and wave speed. A new name either offers to delete an existing
     * record of that name, or saves the current hits, switches PilePara to the new pile, and
     * clears the hits.
     */
    public void Btn_NewPile(View View)
    {
        m_bStartSampFlagBuf = m_bStartSampFlag;
        if (m_bStartSampFlagBuf == true) {
            StartStopCmd();
        }
        m_strLastProjName=AppDatPara.PilePara.strProjName;
        m_strLastPileLenth=AppDatPara.PilePara.strPileLenth;
        m_strLastPileNo=AppDatPara.PilePara.strPileNo;
        m_iLastWaveSpeed=AppDatPara.PilePara.iWaveSpeed;

        final ui_samp20_edit_new_pile editDialog = new ui_samp20_edit_new_pile(this, 2);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();
        final EditText ed_projname,ed_wavespeed,ed_pileno,ed_pilelenth;


        ed_projname = (EditText) editDialog.findViewById(R.id.edit_projname);
        ed_wavespeed = (EditText) editDialog.findViewById(R.id.edit_wave_speed);
        ed_pileno = (EditText) editDialog.findViewById(R.id.edit_pileno);
        ed_pilelenth = (EditText) editDialog.findViewById(R.id.edit_pile_lenth);

        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
        TextView tvtitle = (TextView) editDialog.findViewById(R.id.tv_title);
        tvtitle.setText( getStr(R.string.newZhuang) );
        Okbtn.setText( getStr(R.string.dlgOk) );

        Button Add1btn = (Button) editDialog.findViewById(R.id.btn_add1);
        Button Dec1btn = (Button) editDialog.findViewById(R.id.btn_dec1);
        // The +1 and -1 buttons rewrite the pile number field through PileNoAdd1 and PileNoDec1.
        Add1btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strbuf;
                strbuf = ed_pileno.getText().toString();
                strbuf = PileNoAdd1(strbuf);

                ed_pileno.setText(strbuf);
            }
        });
        Dec1btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strbuf;
                strbuf = ed_pileno.getText().toString();
                strbuf = PileNoDec1(strbuf);
                ed_pileno.setText(strbuf);

            }
        });
        Cancelbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
                if (m_bStartSampFlagBuf == true) {
                    StartStopCmd();
                }
            }
        });
        Okbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strWaveSpeed,strPileNo,strPileLenth,strProjName;
                strPileNo = ed_pileno.getText().toString();
                strPileLenth = ed_pilelenth.getText().toString();
                strWaveSpeed = ed_wavespeed.getText().toString();
                strProjName = ed_projname.getText().toString();

                strWaveSpeed = strWaveSpeed.trim();
                strProjName = strProjName.trim();
                strPileNo = strPileNo.trim();
                strPileLenth = strPileLenth.trim();

                // The project name is upper-cased. Slash, backslash, bar, star, question mark,
                // angle brackets, colon and double quote become underscores; for example 'ab/c'
                // gives 'AB_C'.
                strProjName=strProjName.toUpperCase().replace('/', '_').replace('\\', '_').replace('|', '_')
                        .replace('*', '_').replace('?', '_').replace('>', '_').replace('<', '_').replace(':', '_')
                        .replace('"', '_');

                // Empty fields are refused in the order pile number, length, wave speed, project
                // name, with one message per field.
                if (strPileNo.length() < 1) {
                    InfoDialog( getStr(R.string.nullZhuangNo));
                    return;
                }
                if (strPileLenth.length() < 1) {
                    InfoDialog( getStr(R.string.nullZhuangLeg));
                    return;
                }
                if (strWaveSpeed.length() < 1) {
                    InfoDialog( getStr(R.string.nullBoSpeed));
                    return;
                }
                if (strProjName.length() < 1) {
                    InfoDialog( getStr(R.string.nullProName));
                    return;
                }
                float flenth=Float.parseFloat(strPileLenth);
                // The pile length must be 0.2 to 99 and the wave speed 200 to 10000.
                if (flenth< 0.2) {
                    InfoDialog( getStr(R.string.zhuangLitter));
                    return;
                }
                if (flenth> 99) {
                    InfoDialog( getStr(R.string.zhuangBigger));
                    return;
                }
                int ispeed;
                try {
                    ispeed=Integer.parseInt(strWaveSpeed);
                } catch (NumberFormatException e) {
                    ispeed=Integer.MAX_VALUE; // too long for an int: refused as too big below
                }
                if (ispeed< 200) {
                    InfoDialog( getStr(R.string.boSuLitter));
                    return;
                }
                if (ispeed> 10000) {
                    InfoDialog( getStr(R.string.boSuBigger));
                    return;
                }
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                // The length is stored with two decimals; for example '12.5' becomes '12.50'.
                strPileLenth=decimalFormat.format(flenth);
                if (strProjName.equals(m_strLastProjName) && strPileNo.equals(m_strLastPileNo) )
                { //--说明仓库名和桩号都没有变化；
                    AppDatPara.PilePara.strPileNo = strPileNo;
                    AppDatPara.PilePara.strPileLenth = strPileLenth;
                    AppDatPara.PilePara.strProjName = strProjName;
                    AppDatPara.PilePara.iWaveSpeed = ispeed;

                    AppDatPara.m_bDateParaEdited = true;

                    db.dbSavePilePara(AppDatPara.PilePara);
                    editDialog.cancel();


                    // A changed length is written into every hit, and the selected hit also takes
                    // the new wave speed.
                    int isize = AppDatPara.ListChuiDatPara.size();
                    if (!AppDatPara.PilePara.strPileLenth.equals(m_strLastPileLenth)) {
                        for (int i = 0; i < isize; i++) {
                            ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(i);
                            chuiDataPara.fPileLenth = Float.parseFloat(AppDatPara.PilePara.strPileLenth);
                            if (i == m_iCurChuiNo)
                                chuiDataPara.fWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
                        }
                        DispPileChuiInfo(m_iCurChuiNo);
                        samp20_wave.SetChuiNo(m_iCurChuiNo);
                    }

                    // A changed wave speed goes to the selected hit even when the length stayed
                    // the same.
                    if (m_iLastWaveSpeed != AppDatPara.PilePara.iWaveSpeed) {
                        isize = AppDatPara.ListChuiDatPara.size();
                        if (isize > 0) {
                            ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iCurChuiNo);
                            chuiDataPara.fWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
                            DispPileChuiInfo(m_iCurChuiNo);
                            samp20_wave.SetChuiNo(m_iCurChuiNo);
                        }
                    }
                    if (m_bStartSampFlagBuf == true) {
                        StartStopCmd();
                    }
                    return;
                } //--说明仓库名和桩号都没有变化；


                // An existing record with the new name stops the switch. TongNameSelInfo only
                // offers to delete that record, and this dialog stays open for another OK.
                int id = db.dbFindPileTableIsValid(strProjName, strPileNo);
                if (id > 0) { //--找到了相同的仓库名称和桩号；
                    TongNameSelInfo(strProjName, strPileNo);
                } else {
                    int isize = AppDatPara.ListChuiDatPara.size();
                    // Before switching, the current pile is saved if it has hits; otherwise its
                    // empty record is looked up and deleted.
                    if (isize > 0) {
                        AppDatPara.m_bDateParaEdited = true;
                        db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
                    } else {
                        id = db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
                        db.dbDeletePileTable(id);
                    }

                    AppDatPara.PilePara.strPileNo = strPileNo;
                    AppDatPara.PilePara.strPileLenth = strPileLenth;
                    AppDatPara.PilePara.strProjName = strProjName;
                    AppDatPara.PilePara.iWaveSpeed = ispeed;

                    // Clearing the hits resets the selection and the highlight to -1, and the
                    // deletion event tells the zoomed display.
                    AppDatPara.ClearChuiDataPara();
                    m_iCurChuiNo = -1;
                    AppDatPara.m_iHighLightChuiNo = m_iCurChuiNo;
                    DispPileChuiInfo(m_iCurChuiNo);
                    samp20_wave.SetChuiNo(m_iCurChuiNo);
                    m_EventSampDelData.setArg1(m_iCurChuiNo);
                    EventBus.getDefault().post(m_EventSampDelData);

                    AppDatPara.m_bDateParaEdited = true;
                    db.dbSavePilePara(AppDatPara.PilePara);
                    editDialog.cancel();

                }
            }
        });

    }

    /**
     * Asks whether to replace an existing project/pile. OK deletes the stored record so that the
     * new-pile dialog's next OK can create it.
     */
    public void TongNameSelInfo(String strprojname, String strpileno) {
        String strTitle =getStr(R.string.proZhuangExit);
        String strMessage =getStr(R.string.okClear);
        final String final_strprojname = strprojname;
        final String final_strpileno = strpileno;

        final ui_dlg_sel_info editDialog = new ui_dlg_sel_info(this, strTitle, strMessage);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();
        Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
        Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
        Cancelbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.cancel();
            }
        });
        Okbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int id = db.dbFindPileTableIsValid(final_strprojname, final_strpileno);
                db.dbDeletePileTable(id);
                editDialog.cancel();
            }
        });
    }

    /**
     * m_bExitFlag keeps a second press from running ExitWork twice.
     */
    public void Btn_ReturnUI(View View) {
        if (m_bExitFlag == true) return;

        ExitWork();
        finish();

    }
    /**
     * Back without a key repeat runs ExitWork and finishes. Every key returns false without
     * calling super.onKeyDown, so the default Activity key handling does not run here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (m_bExitFlag == true) return false;
            ExitWork();
            finish();
            return false;
        }
        return false;
    }
    /**
     * Stops both background threads by clearing their flags and posts event 127 with the code
     * status*1000 plus the sampling flag. For example, 1001 means connected and sampling, the same
     * code onCreate reads from the WifiStatus extra. It then pauses the calling thread for 150 ms.
     */
    public void ExitWork() {
        m_bExitFlag = true;
        m_bRunTimeThreadFlag = false;


        int ibuf;
        ibuf = m_iWifiStatus * 1000;
        if (m_bStartSampFlag == true)
            ibuf += 1;
        else
            ibuf += 0;
        m_EventSampCmd.setArg1(ibuf);
        EventBus.getDefault().post(m_EventSampCmd);
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
    /**
     * Shows a one-button message dialog that closes when its button is pressed.
     */
    public void InfoDialog(String strInfo) {
        DlgSigleBtWithPic dlg = new DlgSigleBtWithPic(this);
        dlg.show();
        dlg.setTitle( getStr(R.string.dlgTip));
        dlg.setMess(strInfo);
        dlg.setOnSiglePicListener(new DlgSigleBtWithPic.OnSiglePicListener() {
            @Override
            public void onClick(boolean isOk) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Enables the upload button only when a hit other than the average entry is selected, all six
     * upload settings in SPUtils are non-empty, and the bound service reports connState 203. In
     * every other case it greys the button out.
     */
    private void updateUpload() {
            if (AppDatPara.ListChuiDatPara != null && AppDatPara.ListChuiDatPara.size() > 0 && m_iCurChuiNo >= 0
                    && !AppDatPara.ListChuiDatPara.get(m_iCurChuiNo).bAvgChuiFlag) {
                //服务器地址  命名空间  账号 密码 设备号 流水号
                if ((!TextUtils.isEmpty(SPUtils.getData("serverUrl", "")))
                        && (!TextUtils.isEmpty(SPUtils.getData("serverNameSpace", "")))
                        && (!TextUtils.isEmpty(SPUtils.getData("account", "")))
                        && (!TextUtils.isEmpty(SPUtils.getData("pwd", "")))
                        && (!TextUtils.isEmpty(SPUtils.getData("yiqihao", "")))
                        && (!TextUtils.isEmpty(SPUtils.getData("liushuihao", "")))) {
                    if (mBtManagerBinder != null && mBtManagerBinder.connState() == 203) {

                        m_BtnUpload.setEnabled(true);
                        m_BtnUpload.setTextColor(Color.WHITE);
                        return;
                          }
                }
            }
        m_BtnUpload.setEnabled(false);
        m_BtnUpload.setTextColor(Color.rgb(128, 128, 128));
    }
    //====================此处为上传按钮的功能配置！==============================================
    public void Btn_Update(View View) {
            updateChannelBt();
    }

    /**
     * Sends the selected hit through BlueService. A JSON object holding the saved server settings,
     * pile identity, hit number and velocity values is split into packets of at most 900 bytes.
     * Each packet is followed by a closing 'OK' packet at the end. The button stays disabled until
     * onReadData gets a type 3 reply.
     */
    private void updateChannelBt() {
        byte[] WR_CMD,WR_GET_CMD,DATA;
        if (m_iCurChuiNo<0) return;
        m_BtnUpload.setEnabled(false);
        m_BtnUpload.setTextColor(Color.rgb(128, 128, 128));

        WR_GET_CMD=WR_GET_CMD_DT52;
        WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("UD"));
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("strServerUrl",SPUtils.getData("serverUrl",""));
            jsonObject.put("strNameSpace",SPUtils.getData("serverNameSpace",""));
            jsonObject.put("strAccount",SPUtils.getData("account",""));
            jsonObject.put("strPwd",SPUtils.getData("pwd",""));
            jsonObject.put("strSheBeiShangFlag","hc");
            jsonObject.put("strYiqiNum", SPUtils.getData("yiqihao",""));
            jsonObject.put("strLiushuiNum", SPUtils.getData("liushuihao",""));
            jsonObject.put("strFileName",AppDatPara.PilePara.strProjName);
            jsonObject.put("strShiZhuangNum",AppDatPara.PilePara.strPileNo);
            uploadCurChui=m_iCurChuiNo;
            // nCurChui is one-based, so index 0 is sent as 1; nTotalChui is the configured
            // maximum, not the list size.
            jsonObject.put("nCurChui",uploadCurChui+1);
            jsonObject.put("nTotalChui",AppDatPara.sysPara.iMaxChuiShu);


            jsonObject.put("strTestDate",TimeUtils.getNowTime());
            String listData="";
            // Each value is m_fVbuf divided by 10000000 and negated, and the values are joined by
            // commas; for example 5000000 becomes -0.5.
            for (int j = 0; j <AppDatPara.ListChuiDatPara.get(uploadCurChui).iVDat.length ; j++) {
                if(j==2048){
                    listData+= AppDatPara.ListChuiDatPara.get(uploadCurChui).m_fVbuf[j]/10000000.0*-1;
                    break;
                }
                listData+= AppDatPara.ListChuiDatPara.get(uploadCurChui).m_fVbuf[j]/10000000.0*-1+",";
            }
            jsonObject.put("strValue",listData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        int i = 0;

        int j=0;
        // The JSON text is turned into bytes through the ByteUtils hex helpers before it is split.
        byte [] jsonData=ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(jsonObject.toString()));

        // 按每包最多900字节分包发送
        while (i < jsonData.length) {

            byte iIndex = (byte) j;
            // Each packet is the 'UD' command bytes, a one-byte packet index, then up to 900 data
            // bytes. Example: 2000 bytes go out as 900, 900 and 200 bytes with indexes 0, 1 and 2.
            int count = jsonData.length - i < 900 ? jsonData.length - i : 900;
            byte []cmd=new byte[count+WR_CMD.length+1];
            System.arraycopy(WR_CMD,0,cmd,0, WR_CMD.length);
            cmd[WR_CMD.length]=iIndex;
            System.arraycopy(jsonData,i,cmd, WR_CMD.length+1, count);
            i += count;
            j++;
                DATA = ByteUtils.copyByteArray(WR_GET_CMD, cmd);
                // The prefix and packet are combined first, and byte 13 of the result is then
                // replaced by ByteUtils.getCRC computed over that frame.
                DATA[13] = ByteUtils.getCRC(DATA);
            // With no binder, the packets are built but not sent.
            if(mBtManagerBinder!=null){
                mBtManagerBinder.write(DATA);
            }
        }
        // The closing 'OK' packet takes the next index after the last data packet, so 3 in the
        // 2000-byte example.
        byte iIndex = (byte) j;
        byte []cmd;
        byte[] buf = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("OK"));

            cmd=new byte[buf.length+WR_CMD.length+1];
            System.arraycopy(WR_CMD,0,cmd,0, WR_CMD.length);

            cmd[WR_CMD.length]=iIndex;

            System.arraycopy(buf,0,cmd, WR_CMD.length+1, buf.length);
            DATA = ByteUtils.copyByteArray(WR_GET_CMD, cmd);
            DATA[13] = ByteUtils.getCRC(DATA);
            if(mBtManagerBinder!=null){
                mBtManagerBinder.write(DATA);
            }
    }
    /**
     * Refreshes the upload button on the main thread for states 10, 202 and 203; states 11 to 13
     * change nothing.
     */
    @Override
    public void onConnectionStateChanged(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 10:
                        updateUpload();
                       break;
                    case 11:
                    case 12:
                    case 13:
                        break;
                    case 202:
                        updateUpload();
                        break;
                    case 203: // 已连接
                        updateUpload();
                        break;

                }
            }
        });

    }


    /**
     * Removes the binder listeners, the EventBus subscription and the service binding, then
     * releases both media players.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBtManagerBinder!=null){
            mBtManagerBinder.unRegisterConnectStateChangedListener(this);
            mBtManagerBinder.unRegisterReadDataListener(this);
            mBtManagerBinder=null;
        }
        EventBus.getDefault().unregister(this);
        unbindService(mConn);
        mConn = null;
        // Ends the ticker and the repeat thread also when the screen goes without ExitWork.
        m_bExitFlag = true;
        m_bRunTimeThreadFlag = false;
        m_TickMediaPlayer.release();
        m_ConnectMediaPlayer.release();
    }
    /**
     * Returns true within 500 ms of the last accepted click, and rejected clicks do not reset the
     * timer. Example: clicks at 0, 300 and 600 ms give false, true, false.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if ( time - sLastClickTime < 500) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }

    @Override
    public void onReadData(final String str, final int type) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A type 3 reply re-enables the upload button. If its text is '2', the uploaded
                // hit is marked as sent, all hits' upload flags are stored as a JSONArray in
                // PilePara, and the pile table is saved.
                if (type == 1) {
                } else if (type == 3) {
                    m_BtnUpload.setEnabled(true);
                    m_BtnUpload.setTextColor(Color.WHITE);
                    if (str.equals("2")) {
                        // Skips the marking if the list shrank or the user moved to another hit
                        // during the upload.
                        if(uploadCurChui<AppDatPara.ListChuiDatPara.size()&&uploadCurChui==m_iCurChuiNo) {
                            AppDatPara.ListChuiDatPara.get(uploadCurChui).bUploadState = 1;
                            JSONArray jUploadState = new JSONArray();
                            for (int i = 0; i < AppDatPara.ListChuiDatPara.size(); i++) {
                                jUploadState.put(AppDatPara.ListChuiDatPara.get(i).bUploadState);
                            }
                            AppDatPara.PilePara.jUploadState = jUploadState;
                            AppDatPara.m_bDateParaEdited = true;
                            db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
                            m_TvUploadState.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }
}
