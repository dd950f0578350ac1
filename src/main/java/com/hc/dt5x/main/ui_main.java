/*
 * Main menu screen of the instrument app, leading to sampling, data browsing and parameter setup.
 * onCreate checks the launch intent for U9-type installs, loads system and pile parameters from
 * DBService, records WiFi state and screen metrics in AppDatPara, and starts WiFiService only when
 * the stored device number is longer than nine characters. A background thread rewrites every pile
 * record after a database upgrade, and the volatile mIsUpdateDB flag makes the menu buttons show a
 * wait dialog until it finishes. A USB broadcast receiver is registered for the activity's
 * lifetime and handles drive attach, removal and permission results, and the exit paths stop the
 * WiFi service only if this activity started it.
 */
package com.hc.dt5x.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.browse10.clasBrowseProjInfo;
import com.hc.dt5x.browse10.clasbrowsePileInfo;
import com.hc.dt5x.browse10.ui_browse10;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.dlg.DlgSigleBtWithPic;
import com.hc.dt5x.paraset.ui_paraset10;
import com.hc.dt5x.sample10.ui_sample10;
import com.hc.dt5x.utils.UtilComment;
import com.hc.dt5x.wifi.WiFiService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ui_main extends BaseActivity {

    private DBService db;

    // 首页设计
    private TextView dev_xing_hao;
    private TextView soft_version;
    private TextView tv_main_comp;
    private Button exit;// 退出按钮
    private Button sample;
    private Button browse;
    private Button syspara;
    private IntentFilter mFilter;


    // wifi
    WifiManager m_WifiManager;
    Intent m_wifiService;

    /**
     * onResume restarts the WiFi service only when this is false.
     */
    boolean m_bSocketRunStatus = true;

    /**
     * True only while this activity has started WiFiService, so the exit paths know whether to
     * stop it.
     */
    boolean m_bStartWifi = false;

    /**
     * Volatile because the migration thread writes it while button handlers read it on the main
     * thread.
     */
    volatile boolean mIsUpdateDB;
    /**
     * Delivered on the main thread, and only between the register in onCreate and the unregister
     * in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Bean_Event event) {
        switch (event.getWhat()) {
            case 122:
                String strAction = event.getStr();
                if (strAction.equals("intent.action.DevXingHaoChanged")) {

                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main52);
        String type = UtilComment.getYiQiType();

        // U9-type installs must pass strDevNo in the launching intent, and without it the activity
        // finishes and returns before any view, service or receiver is set up.
        if (type.contains("U9")) {
            String strDevNo = getIntent().getStringExtra("strDevNo");
            if (strDevNo == null) {
                this.finish();
                return;
            }
            AppDatPara.UXDevType = strDevNo;
            AppDatPara.installType = type;
        }
        initView();
        initData();

        m_WifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); //得到Wifi管理器

        // Records whether WiFi is already on at startup.
        if (m_WifiManager.isWifiEnabled()) {
            AppDatPara.bWifiStartOpened = true;//获取wifi状态
        } else {
            AppDatPara.bWifiStartOpened = false;//获取wifi状态
        }
        // 密度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppDatPara.fDispDensity = dm.density;
        AppDatPara.iWidthPixels = dm.widthPixels;

        EventBus.getDefault().register(this);

        RegistDiskReceiver();


        // These two values are forced on every launch after initData has read the stored system
        // parameters, so they override the database values.
        AppDatPara.sysPara.iEnableWifiSampleDev = 1;
        AppDatPara.sysPara.iEnableWifiHandleReConnect = 0;
        m_wifiService = new Intent(this, WiFiService.class);
        // The length test gates the service: a 10-character device number starts it, while one of
        // 9 or fewer leaves m_bStartWifi false until Sample checks again.
        if (AppDatPara.sysPara.strDevNO.length() > 9) {
            startService(m_wifiService);
            m_bStartWifi = true;

        } else {
            m_bStartWifi = false;
        }


        m_bSocketRunStatus = true;

        // 更换数据库
        mIsUpdateDB = true;
        new Thread() {
            public void run() {
                super.run();
                updateToFile();
            }
        }.start();


        // The voice flag maps true to 1 and false or missing to 0.
        if (type.contains("U9")) {
            boolean uXVoice = getIntent().getBooleanExtra("Voice", false);
            AppDatPara.sysPara.bPhoneSound = uXVoice ? 1 : 0;
        }

    }

    private void initView() {
        dev_xing_hao = findViewById(R.id.dev_xing_hao);
        soft_version = findViewById(R.id.soft_version);
        tv_main_comp = findViewById(R.id.tv_main_comp);
        sample = findViewById(R.id.sample);
        browse = findViewById(R.id.browse);
        syspara = findViewById(R.id.syspara);
        exit = findViewById(R.id.exit);

        // setCompoundDrawables draws with the drawable's own bounds, so each icon gets a fixed 150
        // by 150 bound first, and without it the icon would have empty bounds.
        Drawable sampleDraw = ContextCompat.getDrawable(this, R.drawable.home_check_seletor);
        sampleDraw.setBounds(0, 0, 150, 150);
        sample.setCompoundDrawables(null, sampleDraw, null, null);

        Drawable dataDraw = ContextCompat.getDrawable(this, R.drawable.home_file_seletor);
        dataDraw.setBounds(0, 0, 150, 150);
        browse.setCompoundDrawables(null, dataDraw, null, null);

        Drawable setDraw = ContextCompat.getDrawable(this, R.drawable.home_set_seletor);
        setDraw.setBounds(0, 0, 150, 150);
        syspara.setCompoundDrawables(null, setDraw, null, null);

        Drawable exitDraw = ContextCompat.getDrawable(this, R.drawable.home_exit_seletor);
        exitDraw.setBounds(0, 0, 150, 150);
        exit.setCompoundDrawables(null, exitDraw, null, null);
    }

    /**
     * The parameters are read before the sensor check and the title text, which both use
     * AppDatPara values.
     */
    private void initData() {
        db = DBService.getInstence(ui_main.this);
        db.dbReadSysPara();
        db.dbReadPilePara();
        // A sensor value outside 5 to 10000 is reset to 100, so 3 or 20000 become 100 while 5 and
        // 10000 are kept.
        if (AppDatPara.sysPara.nSensorLMD < 5) {
            AppDatPara.sysPara.nSensorLMD = 100;
        }
        if (AppDatPara.sysPara.nSensorLMD > 10000) {
            AppDatPara.sysPara.nSensorLMD = 100;
        }

        String strVer = getStr(R.string.home_version) + getVersion();
        soft_version.setText(strVer);


        // DT52 installs show their title and version, while other installs hide the version,
        // right-align the company text and relabel exit as back.
        if (AppDatPara.installType.contains("DT52")) {
            dev_xing_hao.setText(getString(R.string.mainTitle52));
        } else {
            dev_xing_hao.setText(getStr(R.string.mainTitleU96S));
            soft_version.setVisibility(View.INVISIBLE);
            tv_main_comp.setGravity(Gravity.RIGHT);
            tv_main_comp.setText(getStr(R.string.HC));
            exit.setText(getStr(R.string.homeBack));
        }
    }


    /**
     * Runs on the worker thread started in onCreate. Only when the open helper flagged the upgrade
     * to version 7 is each pile of each project read and written back, with m_bDateParaEdited set
     * before each write. Afterwards the upgrade flag is cleared so that a later call skips the
     * loop, and mIsUpdateDB is released.
     */
    private void updateToFile() {
        mIsUpdateDB = true;

        if (DBService.getInstence(this).dbOpenHelper.bUpgradeDatabaseToVersion7) {
            for (clasBrowseProjInfo mClasBrowseProjInfo : DBService.getInstence(ui_main.this).dbBrowseReadProjInfo()) {
                for (clasbrowsePileInfo mclasbrowsePileInfo : DBService.getInstence(this).dbBrowseReadPileInfo(mClasBrowseProjInfo.strProjName)) {
                    DBService.getInstence(this).dbReadPileTable(mclasbrowsePileInfo.id);
                    AppDatPara.m_bDateParaEdited = true;
                    DBService.getInstence(this).dbUpdatePileTable(mclasbrowsePileInfo.id);
                }
            }
        }

        mIsUpdateDB = false;
        DBService.getInstence(this).dbOpenHelper.bUpgradeDatabaseToVersion7 = false;
    }
    // 快速检测
    public void Sample(View view) {
        if(mIsUpdateDB){
            Updatedialog();
            return;
        }
        if(!m_bStartWifi){
            if(AppDatPara.sysPara.strDevNO.length() <= 9){
                m_bStartWifi = false;
                Toast.makeText(ui_main.this,getStr(R.string.DevNoZhuC), Toast.LENGTH_LONG).show();
                return ;
            }
            else{
                startService(m_wifiService);
                m_bStartWifi = true;
            }
        }
        Intent intent = new Intent(this, ui_sample10.class);
        startActivity(intent);
    }

    // 资料浏览
    public void Browse(View view) {
        if(mIsUpdateDB){
            Updatedialog();
            return;
        }
        Intent intent = new Intent(this, ui_browse10.class);
        startActNoAct(intent);
    }

    // 参数设置
    public void ParaSet(View view) {
        if(mIsUpdateDB){
            Updatedialog();
            return;
        }
        Intent intent = new Intent(this, ui_paraset10.class);
        startActNoAct(intent);
    }

    // 获得软件版本号
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onResume() {
        if (!m_bSocketRunStatus) {
            m_bSocketRunStatus = true;
            if (AppDatPara.sysPara.strDevNO.length() > 9) {
                startService(m_wifiService);
                m_bStartWifi = true;
            } else {
                m_bStartWifi = false;
            }
        }
        super.onResume();
    }

    /**
     * DT52 installs ask for confirmation, while other installs stop the service if this activity
     * started it and then finish at once.
     */
    public void ExitProgram(View view) {
        if (AppDatPara.installType.contains("DT52")) {
            Exitdialog();
        } else {
            if (m_bStartWifi) {
                this.stopService(m_wifiService);
            }
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Exitdialog();
        }
        return false;
    }

    /**
     * Confirming stops the service if it was started, waits 100 ms on the calling thread, then
     * dismisses the dialog and finishes, while declining only dismisses it.
     */
    protected void Exitdialog() {
        final DlgSigleBtWithPic dlg = new DlgSigleBtWithPic(ui_main.this);
        dlg.show();
        dlg.setTitle(getStr(R.string.dlgTip));
        dlg.setMess(getStr(R.string.dlgIfExit));
        dlg.setCancelBtTxtVisibility(getStr(R.string.dlgCancel), View.VISIBLE);
        dlg.setOnSiglePicListener(new DlgSigleBtWithPic.OnSiglePicListener() {
            @Override
            public void onClick(boolean isOk) {
                if (isOk) {
                    if (m_bStartWifi)
                        ui_main.this.stopService(m_wifiService);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    dlg.dismiss();
                    ui_main.this.finish();
                } else {
                    dlg.dismiss();
                }
            }
        });
    }


    /**
     * Tells the user that initialization is still running, and any button just closes it.
     */
    protected void Updatedialog() {
        final DlgSigleBtWithPic dlg = new DlgSigleBtWithPic(ui_main.this);
        dlg.show();
        dlg.setTitle(getStr(R.string.dlgTip));
        dlg.setMess(getStr(R.string.dlgChuShiHua));
        dlg.setOnSiglePicListener(new DlgSigleBtWithPic.OnSiglePicListener() {
            @Override
            public void onClick(boolean isOk) {
                dlg.dismiss();
            }
        });
    }

    /**
     * The null check on mFilter limits registration to one time, and UnRegistDiskReceiver uses the
     * same field to unregister only what was registered.
     */
    private void RegistDiskReceiver() {
        if (mFilter == null) {
            mFilter = new IntentFilter();
            mFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            mFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // Besides attach and detach, a custom permission-result action is also received.
            mFilter.addAction("com.example.usbreadwriterdaemon.USB_PERMISSION");
            registerReceiver(mUsbDiskReceiver, mFilter);
        }
    }


    private BroadcastReceiver mUsbDiskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    // 插入u盘
                    if (UtilComment.readUDiskDevsList()) {
                        Toast.makeText(context, getStr(R.string.uPanIn), Toast.LENGTH_LONG).show();
                        intent.getData();
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    // The stored drive root is cleared on every detach, a registered listener gets
                    // false, and the removal toast shows only when such a listener exists.
                    AppDatPara.m_UDiskRoot = null;
                    if (AppDatPara.onUsbStateLisenter != null) {
                        AppDatPara.onUsbStateLisenter.onUsbSate(false);
                        Toast.makeText(context, getStr(R.string.uPanOut), Toast.LENGTH_LONG).show();
                    }

                    break;
                case "com.example.usbreadwriterdaemon.USB_PERMISSION":
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A granted permission with a device present triggers a rescan of the drive
                    // list, while a refusal or a missing device only logs.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            Log.i("fei", "onReceive: 权限已获取");
                            UtilComment.readUDiskDevsList();
                        } else {
                            Log.i("fei", "没有插入U盘");
                        }
                    } else {
                        Log.i("fei", "未获取到U盘权限");

                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes the event bus and USB receiver registrations made in onCreate.
        EventBus.getDefault().unregister(this);
        UnRegistDiskReceiver();
        super.onDestroy();
    }

    private void UnRegistDiskReceiver() {
        if (mFilter != null) {
            unregisterReceiver(mUsbDiskReceiver);
        }
    }


}
