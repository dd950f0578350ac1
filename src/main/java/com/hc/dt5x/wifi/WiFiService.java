/*
 * Keeps the phone joined to the device network named by sysPara.strDevNO and reports the link
 * state over EventBus. A broadcast receiver turns network state changes into what 113 or 112
 * events and sets m_iWifiStatus, which onEvent returns on request (110 answered with 111). A
 * background thread checks through WiFiUtils about every half second and reconnects with a delay
 * that grows after repeated failures, or disconnects while iEnableWifiSampleDev is 0. On destroy
 * the thread stops, and the phone returns to the network recorded at start, or disconnects if none
 * was recorded.
 */
package com.hc.dt5x.wifi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.bean.Bean_Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WiFiService extends Service {
    private ClasAppDataPara AppDatPara;
    private volatile boolean m_bwifiThreadFlag; // set on the main thread, read by the watcher
    private int m_iWifiStatus;//连接状态：0未连接，1已连接
    private String SamplDevWiFiPassWord = "1122334455";
    private WifiConnectChangeReceiver receiver;
    public WiFiUtils mclsWifi;
    Intent m_intentWifiStatus;
    /**
     * onDestroy rejoins this network if the id is 1 or more, and otherwise disconnects.
     */
    public int m_iLastWifiNetID=-1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {

        AppDatPara =((ClasAppDataPara) getApplication());
        mclsWifi = new WiFiUtils(this);
        m_iLastWifiNetID =mclsWifi.getNetworkId();

        if (AppDatPara.sysPara != null) {
            // When the phone is taken off the current network here, its id is still kept in
            // m_iLastWifiNetID, so onDestroy rejoins that network later.
            if (mclsWifi.IsWifiConnectNameOK(AppDatPara.sysPara.strDevNO) < 1) {
                mclsWifi.disConnectionWifi(m_iLastWifiNetID);
            }
        }

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        //MainActivity过程中，监听wifi状态是否发送变化
        IntentFilter intentFilter = new IntentFilter();
        //wifi 连接状态发生变化的广播
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        //wifi打开或关闭的广播
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // onReceive acts only on NETWORK_STATE_CHANGED_ACTION, and the other two actions reach it
        // without effect.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new WifiConnectChangeReceiver();
        //注册广播接收器
        registerReceiver(receiver, intentFilter);

        EventBus.getDefault().register(this);//订阅
        // Started after the receiver is registered, so the broadcasts caused by the thread's first
        // connect attempt are seen.
        StartWifiThread();

        super.onCreate();
    }

    /***************************************接受wifi状态广播***************************************/
    public class WifiConnectChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Parcelable parcelableExtra;
            NetworkInfo networkInfo;
            NetworkInfo.State state;
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                //获取网络连接信息
                parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // States other than CONNECTED and DISCONNECTED change nothing.
                if (null != parcelableExtra) {
                    //获取联网状态的NetWorkInfo对象
                    networkInfo = (NetworkInfo) parcelableExtra;
                    //获取联网装态
                    state = networkInfo.getState();
                    //判断是否连接成功
                    if (state == NetworkInfo.State.CONNECTED) {
                        Log.i("fei", "连接WIFI成功");//无线网络已连接
                        // CONNECTED counts as a device connection only with this flag set and the
                        // phone on the device's network.
                        if (AppDatPara.sysPara.iEnableWifiSampleDev == 1 && mclsWifi.IsWifiConnectNameOK(AppDatPara.sysPara.strDevNO) == 1) {//当前被锁定的WIFI要连接本地设备WIFI成功
                            Log.i("fei", "连接本地设备成功");
                            Bean_Event msg = new Bean_Event();
                            msg.setWhat(113);
                            msg.setStr("intent.action.wifiConnectOk");//通知WIFI已连接
                            EventBus.getDefault().post(msg);
                            m_iWifiStatus = 1;
                        } else { //当前被锁定的WIFI要连接本地设备WIFI失败
                            Log.i("fei", "连接b本地设备失败");
                            Bean_Event msg = new Bean_Event();
                            msg.setWhat(112);
                            msg.setStr("intent.action.wifiConnectError");// 通知主界面WIFI连接错误
                            EventBus.getDefault().post(msg);
                            m_iWifiStatus = 0;
                        }
                    }
                    //判断是否断开连接
                    if (state == NetworkInfo.State.DISCONNECTED) {
                        Log.i("fei", "断开WIFI连接");
                        // A disconnect from any network is reported as a connection error and sets
                        // the status to 0.
                        Bean_Event msg = new Bean_Event();
                        msg.setWhat(112);
                        msg.setStr("intent.action.wifiConnectError");// 通知主界面WIFI连接错误
                        EventBus.getDefault().post(msg);
                        m_iWifiStatus = 0;
                    }
                }
            }
        }
    }


    //开始连接设备wifi线程
    public void StartWifiThread() {
        m_iWifiStatus = 0;
        m_bwifiThreadFlag = true;//检测仪线程标志：true可以进行WIFI连接
        new ConnectWifiThread().start();
    }

    //连接设备wifi线程
    class ConnectWifiThread extends Thread {
        int i, iRetVal, idlyCnt;
        boolean bDisDevWifiConnet = false;
        int iReConnectCnt = 0;

        @Override
        public void run() {

            if (AppDatPara.sysPara.iEnableWifiSampleDev == 1) { //被锁定的会自动连接采样装置（启动时连接）
                mclsWifi.connect(AppDatPara.sysPara.strDevNO, SamplDevWiFiPassWord, 3);
            }
            while (m_bwifiThreadFlag) {
                // Sleeps in up to five 100 ms steps, leaving early on stop, a manual reconnect
                // request or the feature being switched off. Each pass takes about 500 ms.
                for (i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if ((m_bwifiThreadFlag == false) || (AppDatPara.sysPara.iEnableWifiHandleReConnect == 1) || (AppDatPara.sysPara.iEnableWifiSampleDev == 0)) {
                        break;
                    }
                }

                if (AppDatPara.sysPara.iEnableWifiSampleDev == 0) { //当前锁定的WIFI不是本地设备，则断开本地设备连接；
                    // With 29 here, once the flag returns to 1, the first -1 result raises the
                    // count to 30. That is past both retry thresholds, so the reconnect happens on
                    // that pass.
                    idlyCnt = 29;
                    // The latch makes the disconnect and the error event happen once per off
                    // period. The else branch clears it.
                    if (bDisDevWifiConnet == false) {
                        bDisDevWifiConnet = true;
                        mclsWifi.disCurConnectWifi();
                        Bean_Event msg = new Bean_Event();
                        msg.setWhat(112);
                        msg.setStr("intent.action.wifiConnectError");// 通知主界面WIFI连接错误
                        EventBus.getDefault().post(msg);
                        m_iWifiStatus = 0;
                    }
                    continue;
                } else {
                    bDisDevWifiConnet = false;
                    if (AppDatPara.sysPara.iEnableWifiHandleReConnect == 1) { //手动重连,直接断开连接后再连接
                        // Clearing the request first makes it a one-shot. The continue skips the
                        // status check for this pass.
                        AppDatPara.sysPara.iEnableWifiHandleReConnect = 0;
                        mclsWifi.disCurConnectWifi();
                        mclsWifi.connect(AppDatPara.sysPara.strDevNO, SamplDevWiFiPassWord, 3);
                        idlyCnt = 0;
                        continue;
                    }
                }
////////////////////////////////////////////////////////////
                iRetVal = mclsWifi.IsWifiConnectNameOK(AppDatPara.sysPara.strDevNO);
                // iReConnectCnt counts -1 results since the last success, not attempts. Starting
                // from zero, passes 1 to 3 raise idlyCnt only to 3. From pass 4 the 15 limit
                // applies, so the first reconnect comes on pass 16, about 8 s in, and then every
                // 16 passes.
                if (-1 == iRetVal) {
                    idlyCnt += 1;
                    if (m_bwifiThreadFlag == false) return;

                    if (iReConnectCnt < 3) {
                        iReConnectCnt += 1;
                        if (idlyCnt > 4) { //连不上则断开后重连
                            mclsWifi.disCurConnectWifi();
                            mclsWifi.connect(AppDatPara.sysPara.strDevNO, SamplDevWiFiPassWord, 3);
                            idlyCnt = 0;
                        }
                    } else {
                        if (idlyCnt > 15) { //连不上则断开后重连
                            mclsWifi.disCurConnectWifi();
                            mclsWifi.connect(AppDatPara.sysPara.strDevNO, SamplDevWiFiPassWord, 3);
                            idlyCnt = 0;
                        }
                    }
                }
                // A 0 result reconnects immediately, on every pass it occurs.
                if (iRetVal == 0) { //没有WiFi连接
                    mclsWifi.disCurConnectWifi();
                    mclsWifi.connect(AppDatPara.sysPara.strDevNO, SamplDevWiFiPassWord, 3);
                    idlyCnt = 0;
                }
                // 1 is the only result that resets both counters.
                if (1 == iRetVal) {
                    idlyCnt = 0;
                    iReConnectCnt = 0;
                }
            } //end while
        }
    }
    //接收MainAct请求获取WIFI连接状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Bean_Event msg) {
        if (msg.getWhat() == 110){ //"intent.action.RequestWifiStatus"
            if (msg.getStr().equals("intent.action.RequestWifiStatus")){
                Bean_Event bean_event = new Bean_Event();
                bean_event.setWhat(111);
                bean_event.setStr("intent.action.wifiCurStatus");// 返回WIFI连接状态：0未连接，1已连接
                // SocketService sets its own Wi-Fi flag from this arg1.
                bean_event.setArg1(m_iWifiStatus);
                EventBus.getDefault().post(bean_event);
                return;
            }
        }

        if (msg.getWhat() == 114){ //"intent.action.wifiOff"
            if (msg.getStr().equals("intent.action.wifiOff")){
                if(mclsWifi != null){
                    mclsWifi.closeWifi();
                    return;
                }
            }
        }
    }

    //程序销毁
    @Override
    public void onDestroy(){
        // The 250 ms lets the watcher, which tests the flag every 100 ms, leave its loop before
        // the subscriptions go away.
        m_bwifiThreadFlag=false;
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        EventBus.getDefault().unregister(this);

        if (receiver != null) {
            unregisterReceiver(receiver);//注销广播
            receiver=null;
        }
        // Ids below 1, including the initial -1, lead to a plain disconnect. Otherwise the network
        // recorded in onCreate is rejoined.
        if (m_iLastWifiNetID < 1) {
            mclsWifi.disCurConnectWifi();
        } else {
            mclsWifi.ConnectWifibyID(m_iLastWifiNetID);
        }
    }

}
