/*
 * Static helpers for an Android app: deciding when a touch should dismiss the soft keyboard,
 * turning a hex trigger level into a percentage, locating USB mass storage and storing a readable
 * root directory in ClasAppDataPara.App.m_UDiskRoot, reading the instrument model from a text
 * file, beeping through RemoteManager.mProxy, and switching the system locale by reflection. USB
 * reading is two-phase: the first call may only request permission, so readUDiskDevsList has to
 * run again once the grant broadcast arrives.
 */
package com.hc.dt5x.utils;

import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.partition.Partition;
import com.hc.dt5x.base.ClasAppDataPara;

import hc.service.RemoteManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilComment {
    /**
     * Returns true only when v is an EditText and the touch lies outside its window-space
     * rectangle; a point on the edge counts as outside. Example: view at (100,200) sized 300x50
     * gives left 100, right 400, top 200, bottom 250, so a touch at x=100 returns true.
     */
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v!=null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            }else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * A null token makes this a no-op; HIDE_NOT_ALWAYS asks the input method to hide unless it was
     * shown explicitly.
     */
    public static void hideKeyboard(Context mContext,IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            im.hideSoftInputFromWindow(token,

                    InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }
    /**
     * Parses the argument as base-16 and scales it against 32768 as a percentage with two
     * decimals. Example: "0384" is 900, 900/32768*100 = 2.7466, giving "2.75%". Input that is not
     * valid hex throws NumberFormatException.
     */
    public static String getChuFaBili(String strChuFaXianDu){
        DecimalFormat df = new DecimalFormat("0.00");
        int iChuFaXianDu = Integer.parseInt(strChuFaXianDu,16);
        float fBfb = (float)iChuFaXianDu/32768*100;
        return df.format(fBfb)+"%";
    }

    /**
     * Action carried by the PendingIntent given to requestPermission, so the permission result is
     * broadcast with this action.
     */
    public static final String ACTION_USB_PERMISSION = "com.example.usbreadwriterdaemon.USB_PERMISSION";

    /**
     * 读取U盘设备路径 匹配标识 匹配类型
     */
    public static boolean readUDiskDevsList() {
        final UsbManager mUsbManager = (UsbManager)ClasAppDataPara.App.getSystemService(Context.USB_SERVICE);
        UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(ClasAppDataPara.App);
        // All requests share request code 0 and flags 0, so they resolve to the same
        // PendingIntent.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(ClasAppDataPara.App, 0, new Intent(ACTION_USB_PERMISSION), 0);
        // Stops at the first device without permission after requesting it. The grant arrives
        // later as an ACTION_USB_PERMISSION broadcast, so this returns false and a later call is
        // needed. Also stops with false at the first device that can't be read.
        for(UsbMassStorageDevice device : storageDevices) {
        if(!mUsbManager.hasPermission(device.getUsbDevice())){
            Log.i("fei","没有权限，进行申请");
            mUsbManager.requestPermission(device.getUsbDevice(),mPermissionIntent);
            return false;
        }else{
            Log.i("fei","有权限");
            if(!readDevice(device)){
                return false;
            }
        }
    }
        // Reached only when every device had permission and was readable; with no devices attached
        // this returns false.
        return storageDevices.length!=0;
    }

    /**
     * Initialises the device, then uses the first partition unless exactly two are reported, in
     * which case the second one is read.
     */
    private static boolean readDevice(UsbMassStorageDevice device) {
        try {
            device.init();
            Partition partition = device.getPartitions().get(0);
            if(device.getPartitions()!=null && device.getPartitions().size()==2){
                partition = device.getPartitions().get(1);
            }
            // Only the chosen partition's file system is inspected; the log lines below report its
            // label, type and space figures.
            FileSystem currentFs = partition.getFileSystem();
            Log.i("fei","当前设备标识:"+currentFs.getVolumeLabel()+"   TYPE:"+currentFs.getType());

            Log.e("fei  Capacity: ", currentFs.getCapacity() + "");
            Log.e("fei  Occupied Space: ", currentFs.getOccupiedSpace() + "");
            Log.e("fei  Free Space: ", currentFs.getFreeSpace() + "");
            Log.e("fei  Chunk size: ", currentFs.getChunkSize() + "");
            // Each readable device overwrites this, so the last one wins. On any exception the
            // previous root is kept and false is returned.
            ClasAppDataPara.App.m_UDiskRoot = currentFs.getRootDirectory();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 判断是否是数字
     */
    public static boolean isNumeric(String str){
        // matches() needs the whole string to be ASCII digits 0-9, so a sign, decimal point or
        // space makes this false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }
    /***
     * 获取型号
     * */
    public static String getYiQiType(){
        // Reads the whole of HC-U9/type.txt on external storage as GBK text, with no trimming. A
        // missing file, an empty file or any exception gives "DT52".
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath()+"/HC-U9/type.txt");
            if(!file.exists()){
                return "DT52";
            }
            FileInputStream fin = new FileInputStream(file);
            if(fin.available()==0){
                fin.close();
                return "DT52";
            }
            // available() serves as the file length, and a single read fills the buffer.
            byte[] arr = new byte[fin.available()];
            fin.read(arr);
            fin.close();
            return new String(arr,"gbk");
        } catch (Exception e) {
            return "DT52";
        }
    }

    /**
     * Short beep: passes 8 to setBeepTime. Does nothing when the proxy is null, and a
     * RemoteException is only printed.
     */
    public static void playMusicOnShort() {
        if(RemoteManager.mProxy!=null){
            try {
                RemoteManager.mProxy.setBeepTime(8);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Long beep: same as playMusicOnShort, but passes 20.
     */
    public static void playMusicOnLong() {
        if(RemoteManager.mProxy!=null){
            try {
                RemoteManager.mProxy.setBeepTime(20);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 切换语言
     *
     * @param isCn true-切换中文
     * */
    public static void changeSystemLanguage(boolean isCn){
        Locale locale = null;
        if(isCn){
            locale = Locale.SIMPLIFIED_CHINESE;
        }else{
            locale = Locale.ENGLISH;
        }
        if(null!=locale) {
            try {
                // Reaches the system activity manager through the hidden
                // ActivityManagerNative.getDefault, reads its current Configuration, sets the
                // locale and pushes it back with updateConfiguration. Any reflective or remote
                // failure is logged and otherwise ignored.
                Class<?> classActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
                Method getDefault = classActivityManagerNative.getDeclaredMethod("getDefault");

                Object objIActivityManager = getDefault.invoke(classActivityManagerNative);

                Class<?> classIActivityManager = Class.forName("android.app.IActivityManager");

                Method getConfiguration = classIActivityManager.getDeclaredMethod("getConfiguration");
                Configuration config = (Configuration) getConfiguration.invoke(objIActivityManager);
                config.setLocale(locale);

                Class<?> clazzConfig = Class.forName("android.content.res.Configuration");

                Field userSetLocale = clazzConfig.getField("userSetLocale");
                // Setting userSetLocale marks the locale as chosen by the user rather than a
                // default.
                userSetLocale.set(config, true);
                Class<?>[] clzParams = {Configuration.class};

                Method updateConfiguration = classIActivityManager.getDeclaredMethod("updateConfiguration", clzParams);
                updateConfiguration.invoke(objIActivityManager, config);
                // Tells the backup service that the settings provider's data changed, so the new
                // locale is included in backups.
                BackupManager.dataChanged("com.android.providers.settings");
            } catch (Exception e) {
                Log.d("fei","changeSystemLanguage: "+e.getLocalizedMessage());
            }
        }
    }

    public static boolean isChineseLan(){
        // Checks only the language code, so both simplified and traditional Chinese locales return
        // true.
        return Locale.getDefault().getLanguage().equals("zh");
    }
}
