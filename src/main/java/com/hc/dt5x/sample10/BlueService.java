/*
 * Runs a Bluetooth RFCOMM server as an Android service: it names the adapter and makes it
 * discoverable, accepts one client at a time, parses framed packets read from that client, hands
 * their text payloads to read-data listeners, and writes bytes back on request. Clients reach it
 * through the singleton BtManagerBinder returned by onBind, whose methods forward to the service.
 * Adapter on/off broadcasts and connection changes both go to the same connection-state listeners.
 * mState ties the threads together: setState(STATE_LISTEN) restarts the ServerThread, an accepted
 * socket is only taken while listening, and the ConnectedThread reads only while the state is
 * STATE_CONNECTED.
 */
package com.hc.dt5x.sample10;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlueService extends Service {
    /**
     * Codes passed as cmdCode to ReadDataListener.onReadData; readData picks one from bytes 10 and
     * 11 of a packet and, for channel packets, from byte 8.
     */
    public static final int DATA_TYPE_UPLOAD_CHANNEL = 3;
    public static final int DATA_TYPE_UPLOAD_CHANNEL_ZHEJIANG = 5;
    public static final int DATA_TYPE_UPLOAD_CHANNEL_ZHEJIANG_YANHAI = 6;
    public static final int DATA_TYPE_UPLOAD_LOC = 4;
    public static final int DATA_TYPE_UPLOAD_START = 1;
    public static final int DATA_TYPE_UPLOAD_STOP = 2;
    /**
     * Connection states sent through setState to the same listeners that get adapter states from
     * the broadcast receiver, and returned by BtManagerBinder.connState; listeners tell the two
     * kinds apart by value.
     */
    public static final int STATE_CONNECTED = 203;
    public static final int STATE_LISTEN = 202;
    // Copy-on-write: the connection thread notifies while the UI thread adds or removes listeners.
    private static final List<ReadDataListener> mReadDataListener = new CopyOnWriteArrayList<>();
    /**
     * Static like the read-data list, so the listeners are shared by every instance of the service
     * and outlive any one of them.
     */
    private static final List<ConnectionStateChangedListener> mConnectionStateChangedListener = new CopyOnWriteArrayList<>();
    /**
     * Service record UUID under which each ServerThread listens.
     */
    public final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public String TAG = "************************************************  BlueService";
    /**
     * Default adapter, taken once in onCreate; the binder reads its name and enabled state
     * directly.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Packet being checked by readData; it is null again whenever readData returns normally, so it
     * holds data only during one call.
     */
    byte[] readPacket = null;
    int readHeld = 0; // bytes of a packet split across reads, kept at the start of the read buffer
    /**
     * Current listening thread; setState(STATE_LISTEN) and initAdapter replace it, and it is
     * closed and set to null when the adapter turns off.
     */
    ServerThread mServerThread;
    /**
     * Read by ConnectedThread.run as its loop condition and by ServerThread before it takes a
     * socket; assigned only in setState.
     */
    private int mState = STATE_LISTEN;
    /**
     * The one live connection; connected replaces it, and write reads it from the caller's thread.
     */
    private ConnectedThread mConnectedThread;
    /**
     * Registered in onCreate for adapter state changes; each new state goes to the
     * connection-state listeners before the switch acts on it, even a missing extra, which arrives
     * as 0 and matches no case.
     */
    BroadcastReceiver blueStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            connectionStateChangedNotifyObserver(state);


            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.i(TAG, "蓝牙: 已关闭");
                    // The adapter is off, so the listening socket is closed and dropped;
                    // initAdapter makes a new ServerThread once the adapter is back on.
                    closeDiscoverableTimeout();
                    if (mServerThread != null) {
                        mServerThread.cancel();
                        mServerThread = null;
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.i(TAG, "蓝牙: 已打开");
                    // 延时后初始化适配器并开始监听
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler binds to the looper of the thread that got the
                            // broadcast, so initAdapter runs there one second later; after
                            // enable() in openBlue, this is the path that reaches initAdapter.
                            initAdapter();

                        }
                    }, 1000);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.i(TAG, "蓝牙: 关闭中");

                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.i(TAG, "蓝牙: 打开中");
                    break;


            }


        }
    };

    //--------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Adapter broadcasts are watched from creation; onDestroy unregisters the receiver.
        initReceiver();
        Log.i(TAG, "onCreate");


    }

    /**
     * 初始化广播
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        registerReceiver(blueStateBroadcastReceiver, intentFilter);

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {

        // Called only while the adapter is on, from the receiver after STATE_ON or from openBlue:
        // it makes the adapter discoverable with timeout 100, renames it, and starts listening
        // unless a ServerThread with a server socket already exists.
        setDiscoverableTimeout(100);

        // 蓝牙名称 = 机型前缀 + 设备编号后四位
        if (ClasAppDataPara.App.installType.contains("DT52")) {

            // strDevNO needs at least four characters, else substring throws; a device number
            // "A0012345" gives "DT52-2345", and an install type without "DT52" gets the "U96S-"
            // prefix instead.
            bluetoothAdapter.setName("DT52-" + ((ClasAppDataPara) getApplicationContext()).sysPara.strDevNO.substring(
                    ((ClasAppDataPara) getApplicationContext()).sysPara.strDevNO.length() - 4));


        } else {

            bluetoothAdapter.setName("U96S-" + ((ClasAppDataPara) getApplicationContext()).sysPara.strDevNO.substring(
                    ((ClasAppDataPara) getApplicationContext()).sysPara.strDevNO.length() - 4));
        }


        Log.i(TAG, "蓝牙名称 ：" + bluetoothAdapter.getName());


        if (mServerThread == null || mServerThread.mmServerSocket == null) { // again when its socket could not be made

            mServerThread = new ServerThread();
            mServerThread.start();
        }
    }


    //---参数：时间              例如你是设置300秒就是300
    public void setDiscoverableTimeout(int timeout) {//蓝牙可见性 设置


        // Both adapter methods are reached by reflection; if a lookup or a call fails, the
        // exception is only printed and nothing is retried.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {

            Method setDiscoverableTimeout = BluetoothAdapter.class
                    .getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod(
                    "setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);


            setDiscoverableTimeout.invoke(adapter, timeout);
            // The same timeout value goes to both calls, with the scan mode set to connectable and
            // discoverable.
            setScanMode.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, timeout);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeDiscoverableTimeout() {//蓝牙可见性 关闭


        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {

            Method setDiscoverableTimeout = BluetoothAdapter.class
                    .getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod(
                    "setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);


            // Timeout 1 and scan mode connectable only: the adapter stops being discoverable but
            // can still accept connections.
            setDiscoverableTimeout.invoke(adapter, 1);
            setScanMode.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE, 1);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        Log.i(TAG, "onBind");
        // Every bind gets the same binder object, pointed at this service instance.
        return BtManagerBinder.getInstance(this);
    }


    /**
     * 连接成功之后会回调这个方法，可以交换数据了
     * 连接的管理类
     *
     * @param socket
     */
    public synchronized void connected(BluetoothSocket socket) {                // 客户端与服务端连接成功后开启一个线程来处理

        // Reached from ServerThread.run while it holds this service's monitor, so the check of
        // mState there and the switch to connected happen as one step.
        Log.i(TAG, "用于接收连接请求ServerThread：connected");

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            // Cancelling an old connection calls setState(STATE_LISTEN), which starts a fresh
            // ServerThread before the state becomes connected below.
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        // From here ConnectedThread.run loops, and a socket that any ServerThread accepts while
        // connected is not used, since both test mState.
        setState(STATE_CONNECTED);

        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
    }


    //--------------------------------BindService生命周期-------------------------------------//
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothAdapter.isDiscovering()) {
            // disable the discovery steps
            bluetoothAdapter.cancelDiscovery();
        }
        // The connection first: its cancel starts listening again, which the server thread's
        // cancel then ends.
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        if (mServerThread != null) {
            mServerThread.cancel();
            mServerThread = null;
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(blueStateBroadcastReceiver);

        Log.i(TAG, "onDestroy");
    }


    private void write(byte[] out) {
        try {
            ConnectedThread r;
            // Take a local copy of the ConnectedThread
            r = mConnectedThread;

            // The local copy keeps the null check and the call on one object even if another
            // thread replaces mConnectedThread in between; with no connection the bytes are
            // dropped without notice.
            if (r != null) {
                r.write(out);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setState(int state) {
        // Each change goes to the connection-state listeners. Entering STATE_LISTEN closes any
        // current ServerThread's server socket and starts a new one, so every return to listening
        // gets a fresh accept; STATE_CONNECTED leaves the server thread as it is.
        Log.i(TAG, "state:" + state);
        mState = state;
        connectionStateChangedNotifyObserver(state);

        if (mState == BlueService.STATE_LISTEN) {

            if (mServerThread != null) {
                mServerThread.cancel();
                mServerThread = null;
            }

            mServerThread = new ServerThread();
            mServerThread.start();
        }
    }

    private void openBlue() {
        // When the adapter is off, enable() only starts it, and the STATE_ON broadcast then
        // notifies listeners and calls initAdapter a second later; when it is already on, the same
        // notification and setup are done at once.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        } else {
            connectionStateChangedNotifyObserver(BluetoothAdapter.STATE_ON);
            initAdapter();
        }
    }

    private void closeBlue() {
        // Mirrors openBlue: disable() leads to the STATE_OFF broadcast doing the cleanup, while an
        // adapter that is already off is cleaned up and reported here.
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        } else {
            closeDiscoverableTimeout();
            if (mServerThread != null) {
                mServerThread.cancel();
                mServerThread = null;
            }
            connectionStateChangedNotifyObserver(BluetoothAdapter.STATE_OFF);
        }

    }

    private void connectionStateChangedNotifyObserver(int state) {


        // Listeners run on the thread that made the change: the main thread for broadcasts, or a
        // ServerThread or ConnectedThread for connection changes.
        for (ConnectionStateChangedListener observer : mConnectionStateChangedListener) {
            observer.onConnectionStateChanged(state);
        }
    }

    private void registerConnectionStateChangedListener(ConnectionStateChangedListener l) {

        // Registering a listener that is already in the list does nothing.
        if (mConnectionStateChangedListener.contains(l)) {
            return;
        }

        synchronized (mConnectionStateChangedListener) {
            mConnectionStateChangedListener.add(l);
        }


    }

    private void unRegisterConnectionStateChangedListener(ConnectionStateChangedListener l) {

        // Removing a listener that was never added does nothing.
        if (mConnectionStateChangedListener.contains(l)) {
            synchronized (mConnectionStateChangedListener) {
                mConnectionStateChangedListener.remove(l);
            }

        }

    }

    private void readData(byte[] temp, int length) {

        String readStr = "";
        Log.i(TAG, "readData 接收到的数据:" + Arrays.toString(temp));
        byte[] readLenByte = new byte[4];
        int readLen = 0;
        // readHeld is cleared first, so unless one of the two early returns below sets it, the
        // next read in ConnectedThread.run overwrites temp from index 0.
        readHeld = 0;


        // readPacket is null on each normal return, so every call parses temp from index 0 as the
        // start of a packet.
        if (readPacket == null) {

            if (length < 7) { // the length bytes not all here yet: the next read is joined to it
                // A read of -1 at end of stream with nothing held gives length -1; Math.max keeps
                // readHeld at 0 in that case.
                readHeld = Math.max(length, 0);
                return;
            }
            // Bytes 3 to 6 hold the total packet length, header included, as it is compared with
            // the count of bytes read from index 0.
            readLenByte[0] = temp[3];
            readLenByte[1] = temp[4];
            readLenByte[2] = temp[5];
            readLenByte[3] = temp[6];

            Log.i(TAG, "readData 每个的长度:" + readLenByte[0] + "," + readLenByte[1] + "," + readLenByte[2] + "," + readLenByte[3]);

            //--由第3~6字节得到数据包的真实长度
            try {
                // The four bytes become a hex string parsed in base 16: if the helper gives
                // "00000014", readLen is 20. A string that does not parse leaves readLen at 0, and
                // such a packet is dropped in the copy loop below.
                readLen = Integer.parseInt(ByteUtils.byteArrayToHexStr(readLenByte), 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // More than 1024 can never fit, as ConnectedThread reads into a 1024-byte buffer; the
            // bytes are discarded and nothing is held.
            if (readLen > 1024) {

                readPacket = null;
                return;
            }

            if (length < readLen) { // split across reads: the next read is joined to it
                // With readLen 20 and 12 bytes read, readHeld becomes 12 and the next read lands
                // at temp[12], so readData sees the same header again with 12 plus the new bytes.
                readHeld = length;
                return;
            }


            readPacket = new byte[readLen];


            // Only a read of exactly readLen bytes is kept: with readLen 20 and 25 bytes read,
            // index 20 is reached and the whole read is dropped, the extra 5 bytes with it.
            for (int i = 0; i < length; i++) {
                if (i >= readPacket.length) {
                    readPacket = null;
                    return;
                }
                readPacket[i] = temp[i];
            }


            Log.i(TAG, "readData readPacket:" + Arrays.toString(readPacket) + ",readLen:" + readLen);


            // The payload read below starts at index 13, so a shorter packet has no room for the
            // fixed fields.
            if (readPacket.length < 13) {

                Log.i(TAG, "readData 长度小于13 return");
                readPacket = null;
                return;
            }


            // --本地校验码
            byte crc = readPacket[9];
            // --插入所有字节crc校验
            byte crccheck = ByteUtils.getReadCRC(readPacket)[0];
            //--如果校验码相同,通知监听者
            if (crc == crccheck) {


                // Reached only when byte 9 equals the first byte getReadCRC gives for the packet.
                // Bytes 0 and 1 must match fixed values and bytes 10 and 11 pick the kind; the
                // payload from index 13 to the end is widened into chars one byte at a time, with
                // no charset decoding.
                if (readPacket[0] == 72 && readPacket[1] == 67 && readPacket[10] == 85 && readPacket[11] == 83) {
                    readStr = "";
                    for (int i = 13; i < readPacket.length; i++) {
                        //--循环组装接收的字符串
                        readStr += (char) readPacket[i];
                    }
                    readPacket = null;
                    for (ReadDataListener observer : mReadDataListener) {
                        // Listeners are called on the ConnectedThread, so one that touches views
                        // must pass the work to the main thread.
                        observer.onReadData(readStr, DATA_TYPE_UPLOAD_START);
                    }
                } else if (readPacket[0] == 72 && readPacket[1] == 67 && readPacket[10] == 85 && readPacket[11] == 78) {
                    readStr = "";
                    for (int i = 13; i < readPacket.length; i++) {
                        //--循环组装接收的字符串
                        readStr += (char) readPacket[i];
                    }

                    readPacket = null;
                    for (ReadDataListener observer : mReadDataListener) {
                        observer.onReadData(readStr, DATA_TYPE_UPLOAD_STOP);
                    }
                } else if (readPacket[0] == 72 && readPacket[1] == 67 && readPacket[10] == 85 && readPacket[11] == 76) {
                    readStr = "";
                    for (int i = 13; i < readPacket.length; i++) {
                        //--循环组装接收的字符串
                        readStr += (char) readPacket[i];
                    }

                    readPacket = null;

                    for (ReadDataListener observer : mReadDataListener) {
                        observer.onReadData(readStr, DATA_TYPE_UPLOAD_LOC);
                    }
                } else if (readPacket[0] == 72 && readPacket[1] == 67 && readPacket[10] == 85 && readPacket[11] == 68) {
                    readStr = "";
                    for (int i = 13; i < readPacket.length; i++) {
                        //--循环组装接收的字符串
                        readStr += (char) readPacket[i];
                    }

                    Log.i(TAG, "readData readPacket[8]--------------------------------------------:" + readPacket[8]);


                    // 第8字节区分通道类型
                    for (ReadDataListener observer : mReadDataListener) {
                        // Byte 8 picks the channel code: 0, 1 and 2 map to the three channel
                        // codes, and any other value reaches no listener, though the packet is
                        // still consumed.
                        if (readPacket[8] == 0) {
                            observer.onReadData(readStr, DATA_TYPE_UPLOAD_CHANNEL);
                        } else if (readPacket[8] == 1) {
                            observer.onReadData(readStr, DATA_TYPE_UPLOAD_CHANNEL_ZHEJIANG);
                        } else if (readPacket[8] == 2) {
                            observer.onReadData(readStr, DATA_TYPE_UPLOAD_CHANNEL_ZHEJIANG_YANHAI);
                        }
                    }

                    readPacket = null;
                }

            }
            readPacket = null; // a packet failing the check or of unknown kind is dropped too
        }


    }

    private void registerReadDataListener(ReadDataListener l) {
        // Same rule as the connection-state list: a listener already present is not added again.
        if (mReadDataListener.contains(l)) {
            return;
        }

        synchronized (mReadDataListener) {
            mReadDataListener.add(l);
        }
    }

    private void unRegisterReadDataListener(ReadDataListener l) {
        if (mReadDataListener.contains(l)) {
            synchronized (mReadDataListener) {
                mReadDataListener.remove(l);
            }
        }
    }


    /**
     * state is either an adapter state from the broadcast receiver or from openBlue and closeBlue,
     * or STATE_LISTEN or STATE_CONNECTED from setState.
     */
    public interface ConnectionStateChangedListener {
        void onConnectionStateChanged(int state);
    }

    /**
     * data is the payload text of one packet and cmdCode one of the DATA_TYPE_* codes.
     */
    public interface ReadDataListener {

        void onReadData(String data, int cmdCode);
    }

    /**
     * Listens for a single RFCOMM connection; a new one is made each time the service goes back to
     * listening.
     */
    private class ServerThread extends Thread {
        final private BluetoothServerSocket mmServerSocket;

        public ServerThread() {
            Log.i(TAG, "用于接收连接请求ServerThread");
            BluetoothServerSocket tmp = null;
            try {

                // listenUsingRfcommWithServiceRecord创建一个RFCOMM的BluetoothServerSocket(创建一个服务器套接字)
                // uuid 两端必须相同
                tmp = bluetoothAdapter
                        .listenUsingRfcommWithServiceRecord("myServerSocket",
                                MY_UUID);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // If the socket cannot be made, this stays null: run then returns at once, and
            // initAdapter makes a new thread on its next call.
            mmServerSocket = tmp;
        }

        @Override
        public void run() {
            Log.i(TAG, "用于接收连接请求ServerThread：run");

            // Wait for a single incoming connection
            BluetoothSocket socket = null;
            try {
                if (mmServerSocket != null) {
                    // accept blocks until a client connects or cancel closes the socket, which
                    // makes it throw and ends the thread with no connection.
                    socket = mmServerSocket.accept();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If a connection was accepted
            if (socket != null) {
                synchronized (BlueService.this) {
                    // The state is checked under the service's monitor, which connected also
                    // takes, so a socket accepted once the service is no longer listening is not
                    // used.
                    if (mState == STATE_LISTEN) {
                        connected(socket);
                    }
                }
            }
        }

        /**
         * Will cancel the listening socket, and cause the thread to finish
         */
        public void cancel() {
            try {
                if (mmServerSocket != null) {
                    mmServerSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Owns one client socket: packets are read and parsed on this thread, while write runs on the
     * caller's thread.
     */
    private class ConnectedThread extends Thread {
        final private BluetoothSocket mmSocket;
        final private InputStream mmInStream;
        final private OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "输入输出流的绑定ConnectedThread");


            // If the streams cannot be had they stay null; the first read in run then fails and
            // cancels the link.
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        @Override
        public void run() {
            byte[] temp = new byte[1024];
            int readLength;
            readHeld = 0; // nothing held from an earlier link
            while (mState == STATE_CONNECTED) {
                try {
                    //--从输入流里面读取字节
                    readLength = mmInStream.read(temp, readHeld, temp.length - readHeld);
                    Log.i(TAG, "输入输出流的绑定ConnectedThread：readLength = " + readLength);

                    // readHeld + readLength counts the valid bytes from temp[0], so a held partial
                    // packet is parsed again together with what just arrived.
                    readData(temp, readHeld + readLength);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A lost link is closed and listening starts again; after cancel() (socket
                    // closed, state no longer connected) nothing more is done.
                    if (mState == STATE_CONNECTED) {
                        cancel();
                    }
                }


            }
        }

        /**
         * A failed write also drops the connection and restarts listening.
         */
        public void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
            } catch (IOException e) {
                cancel();
                e.printStackTrace();
            }
        }

        public void cancel() {
            // The state changes first, so run's loop condition fails before closing the socket
            // wakes its blocked read.
            setState(STATE_LISTEN);
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One binder for the whole process, held in a static field; getInstance points it at the
     * service being bound each time, and each method below does nothing or returns a default while
     * no service is set.
     */
    public static class BtManagerBinder extends Binder {

        private static BtManagerBinder mBinder;
        private BlueService mService;


        private BtManagerBinder(BlueService service) {
            mService = service;
        }

        public static BtManagerBinder getInstance(BlueService service) {

            // Creation is guarded by a class lock so that the first binds share one binder.
            if (mBinder == null) {
                synchronized (BtManagerBinder.class) {
                    if (mBinder == null) {
                        mBinder = new BtManagerBinder(service);
                    }
                }
            }

            mBinder.mService = service; // the bound service of now, not a destroyed earlier one
            return mBinder;
        }


        //---------业务相关-------------------------------------------------------//

        public void write(byte[] bytes) {

            if (this.mService == null) {
                return;
            }
            mService.write(bytes);
        }

        public void openBlue() {

            if (this.mService == null) {
                return;
            }
            mService.openBlue();


        }

        public void colseBlue() {

            if (this.mService == null) {
                return;
            }

            mService.closeBlue();
        }


        //---------查询相关-------------------------------------------------------//

        public String getBlueName() {
            if (this.mService == null) {
                return "";
            }

            return mService.bluetoothAdapter.getName();
        }

        public boolean isBtEnabled() {
            if (this.mService == null) {
                return false;
            }
            return mService.bluetoothAdapter.isEnabled();
        }

        public int connState() {
            if (this.mService == null) {
                // With no service this reports listening, the same value a new service starts
                // with.
                return BlueService.STATE_LISTEN;
            }

            return mService.mState;
        }

        //----------监听注册与移除方法----------------------------------------------//

        public void registerConnectStateChangedListener(ConnectionStateChangedListener listener) {

            if (this.mService == null) {
                return;
            }

            mService.registerConnectionStateChangedListener(listener);

        }


        public void unRegisterConnectStateChangedListener(ConnectionStateChangedListener listener) {

            if (this.mService == null) {
                return;
            }

            mService.unRegisterConnectionStateChangedListener(listener);
        }

        public void registerReadDataListener(ReadDataListener listener) {

            if (this.mService == null) {
                return;
            }

            mService.registerReadDataListener(listener);
        }


        public void unRegisterReadDataListener(ReadDataListener listener) {

            if (this.mService == null) {
                return;
            }

            mService.unRegisterReadDataListener(listener);
        }
    }
}
