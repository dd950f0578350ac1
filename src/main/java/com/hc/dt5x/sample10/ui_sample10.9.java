package com.hc.dt5x.sample10;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.dlg.DlgSigleBtWithPic;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Sampling screen that sends start and stop commands over EventBus, tracks Bluetooth state through
 * BlueService, and writes upload results back to the pile data.
 */
public class ui_sample10 extends BaseActivity implements View.OnClickListener,
        BlueService.ConnectionStateChangedListener, BlueService.ReadDataListener {


    public static BlueService.BtManagerBinder mBtManagerBinder;
    Button m_BtnStart;
    Samp10WavAdapter m_SampWaveAdapter;
    Intent m_SocketService;
    private Bean_Event m_EventCtrlSocket;
    private int m_iStartCmdTimeOut;
    private MediaPlayer m_TickMediaPlayer;
    private MediaPlayer m_ConnectMediaPlayer;
    private int m_iReSendCnt;
    private int m_iFlashInfoTimeOut;
    private boolean m_bRunTimeThreadFlag;
    private boolean m_bStartSampFlag;
    private Button Dec1btn;
    private Button mDialogokBtn;
    private TextView mDialogTvTitle;
    private AudioManager m_AudioManager;
    private int m_iSysAudioValue;
    private int m_iMusicAudioValue;
    private boolean m_bExitFlag = false;
    TextView m_tvBlueInfo;
    ToggleButton togBtnUploadSetting;
    Button mBtnUploadSet;
    TextView m_tvUpdateInfo;
    private Button m_BtnUpload;
    private DBService db;
    int m_iWifiStatus = 0;
    private boolean isFront = false;
    int m_iHighLightChuiIndex = -1;
    private int uploadCurChui = 0;
    private boolean isUploading = false;
    private boolean isZhejiangUpBtnState = false;

    void StartStopCmd() {
        // Without Wi-Fi status 1, only the label is reset and no command is sent.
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
            // Starts the count at 8 so the status refresh runs once, about 200 ms later, and then
            // stops.
            m_iFlashInfoTimeOut = 8;
            // Cancels any pending start retry so the timer thread does not resend a start after a
            // stop.
            m_iStartCmdTimeOut = 0;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {//开始
            // Server index 2 and 3 each use their own start sequence. Any other value, including
            // the default 0, uses sendStartBt.
            if(SPUtils.getData("indexServer",0)==2){
                sendZhejiangStartBt();
            }else if(SPUtils.getData("indexServer",0)==3){
                sendZhejiang2StartBt();
            }else {
                sendStartBt();
            }
            AppDatPara.UpdateWifiCmd();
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
            // The timer thread may tick during the 200 ms sleep, so the full 3 s window and retry
            // count are set again after it.
            m_iStartCmdTimeOut = 30;//指令超时时间，发送一次指令后3秒内，如果无响应则启动重发机制
            m_iReSendCnt = 0;
        }
    }

    /**
     * Same exit path as the back key, guarded by m_bExitFlag.
     */
    public void Btn_ReturnUI(View view) {
        if (m_bExitFlag)
            return;
        ExitWork();
        finish();
    }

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

    public void ExitWork() {
        // Set first so a second back press or return tap cannot run this again and release the
        // media players twice.
        m_bExitFlag = true;
        m_bRunTimeThreadFlag = false;
        db.dbSavePilePara(AppDatPara.PilePara);
        // Keeps the pile table only when it holds sample data. Otherwise the table found for this
        // project and pile number is deleted.
        if (AppDatPara.ListChuiDatPara.size() > 0) {
            db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName,
                    AppDatPara.PilePara.strPileNo);
        } else {
            int tables = db.dbFindPileTableIsValid(
                    AppDatPara.PilePara.strProjName, AppDatPara.PilePara.strPileNo);
            db.dbDeletePileTable(tables);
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
        // Drops pending message 21 so the handler does not run it after the activity is gone.
        if(m_handle.hasMessages(21)){
            m_handle.removeMessages(21);
        }
        // The binder is static, so the listeners are removed before it is cleared. Otherwise a
        // later instance would find this one still registered.
        if(mBtManagerBinder != null){
            mBtManagerBinder.unRegisterCallStateChangedListener(ui_sample10.this);
            mBtManagerBinder.unRegisterReadDataListener(ui_sample10.this);
            mBtManagerBinder = null;
        }
        EventBus.getDefault().unregister(this);
        unbindService(mConn);
        mConn = null;
    }//onDestroy()


    /**
     * Polls every 100 ms, so each count in m_iStartCmdTimeOut and m_iFlashInfoTimeOut is one tenth
     * of a second. Runs until m_bRunTimeThreadFlag is cleared, which ExitWork does.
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

                // A value of 0 means idle. Started at 1 while sampling, message 0 fires on the 5th
                // tick and message 1 on the 9th, then the count restarts at 1. Started at 8 after
                // a stop, 6 is skipped: two ticks later message 1 fires, and with sampling off the
                // count drops to 0 and message 2 follows.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request and result codes must be 1, and data may be null.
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

                // 10 to 13 are the same values as BluetoothAdapter's STATE_OFF, STATE_TURNING_ON,
                // STATE_ON and STATE_TURNING_OFF. 202 and 203 come from the binder, and 203 is
                // also what connState() returns when connected.
                switch (state) {
                    case 10:
                        updateUpload();
                        m_handle.sendEmptyMessageDelayed(20, 2000);
                        m_tvBlueInfo.setText(getStr(R.string.blueClosed));
                        togBtnUploadSetting.setChecked(false);
                        mBtnUploadSet.setEnabled(false);
                        mBtnUploadSet.setTextColor(Color.GRAY);
                        break;
                    case 11:
                        m_tvBlueInfo.setText(getStr(R.string.blueOpening));
                        break;
                    case 12:
                        m_handle.sendEmptyMessageDelayed(20, 2000);
                        // substring(length - 4) needs strDevNO to be at least 4 characters, or it
                        // throws StringIndexOutOfBoundsException.
                        m_tvBlueInfo.setText(getStr(R.string.thisBlue) + "DT52-" + AppDatPara.sysPara.strDevNO.substring(AppDatPara.sysPara.strDevNO.length() - 4) +
                                ((mBtManagerBinder.connState() == 203) ?
                                        getStr(R.string.alreadCon) : getStr(R.string.alreadOpen)));
                        togBtnUploadSetting.setChecked(true);
                        mBtnUploadSet.setEnabled((true));
                        mBtnUploadSet.setTextColor(Color.BLACK);
                        break;
                    case 13:
                        m_tvBlueInfo.setText(getStr(R.string.blueCloseing));
                        break;
                    case 202:
                        updateUpload();
                        if(mBtManagerBinder != null && mBtManagerBinder.isBtEnabled()) {
                            m_tvBlueInfo.setText(getStr(R.string.thisBlue) + "DT52-" + AppDatPara.sysPara.strDevNO.substring(AppDatPara.sysPara.strDevNO.length() - 4) +
                                    getStr(R.string.alreadOpen));
                        }
                        break;
                    case 203:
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

    @Override
    public void onReadData(final String msg, final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replies arrive through the BlueService listener, so UI changes go through
                // runOnUiThread. For each type, "2" is handled as success and "3" as failure.
                if (type == 1) {
                    if (msg.equals("2")) {
                        m_tvUpdateInfo.setText(getStr(R.string.serContend));
                    } else if (msg.equals("3")) {
                        m_tvUpdateInfo.setText(getStr(R.string.reCheck));
                    }
                } else if (type == 3) {
                    // A reply has arrived, so pending message 21 is dropped and the upload button
                    // is enabled again.
                    if (m_handle.hasMessages(21))
                        m_handle.removeMessages(21);
                    m_BtnUpload.setEnabled(true);
                    m_BtnUpload.setTextColor(Color.WHITE);
                    isUploading = false;
                    if (msg.equals("2")) {
                        // The uploaded index is marked only if it is still in range, the screen is
                        // in front, and it is still the highlighted one. Otherwise the reply is
                        // shown as a finished upload.
                        if (uploadCurChui < AppDatPara.ListChuiDatPara.size() && isFront && uploadCurChui == m_iHighLightChuiIndex) {
                            AppDatPara.ListChuiDatPara.get(uploadCurChui).bUploadState = 1;
                            // Rebuilds the whole state array from the list, so its length always
                            // matches ListChuiDatPara.
                            JSONArray jUploadState = new JSONArray();
                            for (int i = 0; i < AppDatPara.ListChuiDatPara.size(); i++) {
                                jUploadState.put(AppDatPara.ListChuiDatPara.get(i).bUploadState);
                            }
                            AppDatPara.PilePara.jUploadState = jUploadState;
                            m_SampWaveAdapter.notifyDataSetChanged();
                            AppDatPara.m_bDateParaEdited = true;
                            db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName,
                                    AppDatPara.PilePara.strPileNo);
                            // Shows a 1-based position: index 2 with iMaxChuiShu 10 displays
                            // "3/10".
                            m_tvUpdateInfo.setText(String.format(getStr(R.string.chuiUpLoading), (uploadCurChui + 1) + "/" + AppDatPara.sysPara.iMaxChuiShu));
                        } else {
                            m_tvUpdateInfo.setText(getStr(R.string.dataUpLoadSucc));
                            if (Dec1btn != null) {
                                Dec1btn.setEnabled(false);
                                Dec1btn.setTextColor(0xff808080);
                            }
                            if (mDialogokBtn != null) {
                                mDialogokBtn.setEnabled(true);
                                mDialogokBtn.setTextColor(Color.BLACK);
                            }
                        }
                    } else if (msg.equals("3")) {
                        m_tvUpdateInfo.setText(getStr(R.string.dataUpLoadFail));
                        if (Dec1btn != null) {
                            Dec1btn.setEnabled(false);
                            Dec1btn.setTextColor(0xff808080);
                        }
                        if (mDialogokBtn != null) {
                            mDialogokBtn.setEnabled(true);
                            mDialogokBtn.setTextColor(Color.BLACK);
                        }
                    }
                } else if (type == 5) {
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
                        if (Dec1btn != null) {
                            Dec1btn.setEnabled(false);
                            Dec1btn.setTextColor(0xff808080);
                        }
                        if (mDialogokBtn != null) {
                            mDialogokBtn.setEnabled(true);
                            mDialogokBtn.setTextColor(Color.BLACK);
                        }
                    } else if (msg.equals("3")) {
                        m_tvUpdateInfo.setText(getStr(R.string.dataUpLoadFail));
                        mDialogTvTitle.setText(getStr(R.string.dataUpLoadFail));
                        if (Dec1btn != null) {
                            Dec1btn.setEnabled(false);
                            Dec1btn.setTextColor(0xff808080);
                        }
                        if (mDialogokBtn != null) {
                            mDialogokBtn.setEnabled(true);
                            mDialogokBtn.setTextColor(Color.BLACK);
                        }
                    }
                } else if (type == 6) {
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
                        if (Dec1btn != null) {
                            Dec1btn.setEnabled(false);
                            Dec1btn.setTextColor(0xff808080);
                        }
                        if (mDialogokBtn != null) {
                            mDialogokBtn.setEnabled(true);
                            mDialogokBtn.setTextColor(Color.BLACK);
                        }
                    } else {
                        m_tvUpdateInfo.setText(getStr(R.string.dataUpLoadFail));
                        mDialogTvTitle.setText(getStr(R.string.dataUpLoadFail));
                        if (Dec1btn != null) {
                            Dec1btn.setEnabled(false);
                            Dec1btn.setTextColor(0xff808080);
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
        // Only the first back event is handled, so a held key does not repeat. After ExitWork has
        // run, further back presses are ignored.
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
        // isFront gates the per-entry upload marking in onReadData.
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }
}
