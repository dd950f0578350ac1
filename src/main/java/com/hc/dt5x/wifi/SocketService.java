/*
 * Keeps one TCP link to the device at the address and port read from SPUtils, with two worker
 * threads sharing the socket. ReadThread drives the session. While the Wi-Fi flag is down it polls
 * for status over EventBus, when a read fails it reconnects, and for each frame it chooses the
 * next command from the type byte at offset 1. WriteThread waits on m_objWaitSync until m_iSendCMD
 * holds a command and Wi-Fi is up, then sends the bytes FormatWifiCmd builds for it. EventBus
 * handlers on the main thread set the Wi-Fi flag and queue commands, and onDestroy uses the same
 * lock and flags to stop the threads in order.
 */
package com.hc.dt5x.wifi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.utils.SPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocketService extends Service {
    /**
     * Application object used for command formatting, the hardware version field and storing each
     * completed data block.
     */
    private ClasAppDataPara AppDatPara;
    private Socket m_Socket;
    private InputStream inputStream=null;
    private OutputStream outputStream=null;
    private WriteThread writeThread;
    private ReadThread readThread;
    /**
     * The default applies when nothing is saved under the key. The value is read once, when the
     * service instance is constructed.
     */
    private String m_strIP = SPUtils.getData("deviceIP", "10.10.100.254");
    private int m_iPortNo = SPUtils.getData("devicePort", 8899);
    /**
     * Cleared only in onDestroy. Both worker loops test it on each pass and end once it is false.
     */
    boolean m_bRunSocketThreadflag = true;
    /**
     * Mirrors the Wi-Fi state reported over EventBus (what 111, 112, 113). While it is false,
     * ConnectSocket refuses to connect and both threads idle.
     */
    boolean m_bwifiConnectFlag = false;
    /**
     * Pending command for WriteThread, where 0 means nothing to send. The main thread, ReadThread
     * and onDestroy write it, and WriteThread resets it after formatting.
     */
    int m_iSendCMD;
    boolean StartCommand=false;
    /**
     * Only WriteThread waits on this lock, so each notify wakes it to recheck the command and the
     * flags.
     */
    Object m_objWaitSync= new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        AppDatPara =((ClasAppDataPara) getApplication());
        // Registered before the threads start, so the status replies (what 111) to ReadThread's
        // requests can reach onEvent.
        EventBus.getDefault().register(this);//订阅;
        m_bwifiConnectFlag=false;
        m_bRunSocketThreadflag=true;
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        writeThread= new WriteThread();
        readThread = new ReadThread();

        writeThread.start();
        readThread.start();
        // The socket starts null. ReadData returns -1 for a null socket, which sends ReadThread
        // down its reconnect path and makes the first connection.
        m_Socket= null;

        synchronized (m_objWaitSync){
            m_objWaitSync.notify();//发送数据命令
        }
        super.onCreate();
    }

    public boolean ConnectSocket(String ip,int iPort){
        // With the flag down the existing socket is left as it is, and ReadThread simply retries
        // after its next failed read.
        if (m_bwifiConnectFlag == false ) return false;//WIFI连接未建立

        try {
            closeSocket(); // the old link is closed, and a failed attempt leaves no socket behind
            m_Socket = new Socket(ip, iPort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (m_Socket!=null){
            Bean_Event msg=new Bean_Event();
            // ReadThread ignores the return value and learns the outcome only through its next
            // read.
            msg.setWhat(123);
            msg.setStr("intent.action.socketConnectOk");//通知主界面WIFI和SOCKET连接成功
            EventBus.getDefault().post(msg);
            return true;
        }else
            return false;
    }

    /**
     * Streams are closed before the socket. If any close throws, the remaining closes are skipped,
     * but m_Socket is still set to null at the end. Closing the socket from another thread makes a
     * blocked read in ReadThread throw, so ReadData returns -1.
     */
    public void closeSocket(){
        if(m_Socket!=null){
            try{
                if(outputStream!=null){
                    outputStream.close();
                    outputStream=null;
                }
                if(inputStream!=null){
                    inputStream.close();
                    inputStream = null;
                }
                m_Socket.close();
                m_Socket=null;

            }catch (IOException e){
                e.printStackTrace();
            }
            m_Socket = null;
        }
    }




    /**
     * A null socket or an IOException drops the bytes without notice. A lost link shows up only
     * when ReadThread's read fails and it reconnects.
     */
    public void writeData(byte[] sendBytes){
        if (m_Socket==null) return;
        try{
            outputStream = m_Socket.getOutputStream();
            if(outputStream!=null)
            {
                outputStream.write(sendBytes);
                outputStream.flush();
            }
        }catch (IOException e) {
        }
    }

    /**
     * Blocks until data arrives. Returns the byte count, or -1 for no socket, end of stream, a
     * 0-byte read or an IOException, and ReadThread treats all of these alike as a lost link.
     */
    public int ReadData(byte[] byRecBuf){
        if (m_Socket==null) return -1;
        try
        {
            inputStream = m_Socket.getInputStream();
            if (inputStream!=null){
                int nLength = inputStream.read(byRecBuf);
                if(nLength > 0)
                {
                    return nLength;
                }
            }

        }catch (IOException e){

        }
        return -1;
    }

    //订阅方法，当接收到事件的时候，会调用该方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Bean_Event msg) {
        // Each branch needs both the numeric what and its matching string. A known what with a
        // different string falls through the later checks and is ignored.
        if (msg.getWhat() == 111){ //"intent.action.wifiCurStatus"
            if (msg.getStr().equals("intent.action.wifiCurStatus")){  //WIFI联接状态
                if (msg.getArg1() == 1) {
                    m_bwifiConnectFlag = true;
                } else {
                    m_bwifiConnectFlag = false;
                }
                return;
            }
        }

        if (msg.getWhat() == 112){ //"intent.action.wifiConnectError"
            if (msg.getStr().equals("intent.action.wifiConnectError")){
                m_bwifiConnectFlag =false;
                return;
            }
        }

        if (msg.getWhat() == 113){ //"intent.action.wifiConnectOk"
            if (msg.getStr().equals("intent.action.wifiConnectOk")){
                m_bwifiConnectFlag = true;
                return;
            }
        }

        if (msg.getWhat() == 116){ //"intent.action.socketCmd"
            if (msg.getStr().equals("intent.action.socketCmd")){
                // Overwrites any command not yet sent. WriteThread sends it only if the Wi-Fi flag
                // is set when it wakes.
                m_iSendCMD = msg.getArg1();
                synchronized (m_objWaitSync){
                    m_objWaitSync.notify();
                }
                return;
            }
        }

    }

    @Override
    public void onDestroy() {

        // 0x60 is queued first, and WriteThread gets 150 ms to send it while the run flag is still
        // true. If Wi-Fi is down, it is not sent.
        m_iSendCMD = 0x60;
        synchronized (m_objWaitSync ) {
            m_objWaitSync.notify();
        }
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The second notify wakes WriteThread from wait, and its flag check then breaks the loop.
        m_bRunSocketThreadflag = false;
        synchronized (m_objWaitSync ) {
            m_objWaitSync.notify();
        }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Closing the socket ends ReadThread's blocking read with -1. Because the run flag is
        // already false, it skips reconnecting and its loop ends.
        closeSocket();

        try {
            Thread.sleep(220);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        EventBus.getDefault().unregister(this);
    }

    //写入数据
    class WriteThread extends Thread {
        byte[] bytSendData;
        public void run(){
            //socket未断开，客户端发送数据
            while (m_bRunSocketThreadflag) {
                // A command already pending (its notify came while this thread was not waiting)
                // goes out without waiting.
                synchronized (m_objWaitSync) {
                    try {
                        if (m_iSendCMD == 0 || m_bwifiConnectFlag == false) m_objWaitSync.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The wake from onDestroy's second notify arrives here, and the thread ends
                // without sending.
                if (m_bRunSocketThreadflag == false) break;

                // The loop goes back to wait, so a queued command stays pending until a later
                // notify arrives after the flag is set.
                if (m_bwifiConnectFlag == false) continue; //WIFI未建立需要先建立WIFI连接
                // Formatting and writing run outside the lock, so a slow write does not hold up
                // the notify calls from the main thread.
                if (m_iSendCMD > 0) {
                    bytSendData = AppDatPara.FormatWifiCmd(m_iSendCMD);
                    m_iSendCMD = 0;//只发送一次
                    writeData(bytSendData);
                }
            }
        }
    }

    //读取数据
    class ReadThread extends Thread{
        //注意这个长度
        public void run()
        {
            byte[] bytesRecData = new byte[1024];//附属接收数据
            int icurLenth;
            int iallLenth=0;

            // Collects the payloads of the four section frames. Each frame has a 12-byte header,
            // and only bytes from offset 12 onward are kept.
            byte[] resAll = new byte[4096];//全部接收数据
            boolean bCmdValid;

            while(m_bRunSocketThreadflag)
            {
                if (m_bwifiConnectFlag == false) //WIFI未建立需要先建立WIFI连接
                {
                    // Any partial block is discarded, and status is requested every 500 ms.
                    // WiFiService answers with what 111, which sets the flag in onEvent.
                    iallLenth=0;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Bean_Event msg = new Bean_Event();
                    msg.setWhat(110);
                    msg.setStr("intent.action.RequestWifiStatus");//获取WIFI连接状态命令
                    EventBus.getDefault().post(msg);
                    continue;
                }

                icurLenth = ReadData(bytesRecData);
                if ((icurLenth > 0)&&(icurLenth <= 1024)) { //处理接收的命令帧数据
                    bCmdValid = false;

                    // Keeps the block within 3952 bytes. For example, three 1000-byte frames leave
                    // 2964 bytes. A fourth 1000-byte frame gives exactly 3952 and passes, while
                    // 1001 bytes would give 3953 and reset the block.
                    if (iallLenth + (icurLenth - 12) > 3952) {
                        iallLenth = 0;
                        continue;
                    }

                    // A section frame (type 0x40 to 0x43) shorter than the header is dropped along
                    // with the partial block.
                    if ((icurLenth < 12) && (bytesRecData[1] >= 0x40) && (bytesRecData[1] <= 0x43)) { //数据帧长度不足帧头
                        iallLenth = 0;
                        continue;
                    }

                    // Types not listed leave bCmdValid false, so nothing is queued and WriteThread
                    // is not woken.
                    switch (bytesRecData[1]) {
                        case 0x10: //设备启动
                            Bean_Event bean_event = new Bean_Event();
                            bean_event.setWhat(126);
                            bean_event.setStr("intent.action.DevStart");
                            EventBus.getDefault().post(bean_event);
                            // Byte 9 equal to 0x8C selects version 0x8C, and any other value
                            // selects 0x0A. This branch queues no reply.
                            if (bytesRecData[9]==(byte) 0x8C){ //在此区分新板
                                AppDatPara.sysPara.iHardWareVer = 0x8C; //最新的硬件版本
                            }else{
                                AppDatPara.sysPara.iHardWareVer = 0x0A;
                            }
                            AppDatPara.UpdateWifiCmd();//根据软、硬件版本刷新发送命令数组


                            break;
                        case 0x50: //回应设备当前采样点的测量参数
                            bCmdValid = true;
                            iallLenth=0;
                            // Queues 0x10, which the notify after the switch makes WriteThread
                            // send.
                            m_iSendCMD =0x10;
                            if (bytesRecData[9]==(byte) 0x8C){ //在此区分新板
                                AppDatPara.sysPara.iHardWareVer = 0x8C; //最新的硬件版本
                            }else{
                                AppDatPara.sysPara.iHardWareVer = 0x0A;
                            }
                            AppDatPara.UpdateWifiCmd();//根据软、硬件版本刷新发送命令数组
                            break;
                        case 0x40: //开始接收一帧数据,总计4节
                            // Always starts a new block at index 0. Sections 0x40, 0x41 and 0x42
                            // each queue the command for the next one, forming the chain 0x41,
                            // 0x42, 0x43.
                            System.arraycopy(bytesRecData, 12, resAll, 0, icurLenth - 12);
                            iallLenth = icurLenth - 12;
                            m_iSendCMD = 0x41; //下一步接收
                            bCmdValid = true;
                            break;
                        case 0x41: //接收第2节
                            System.arraycopy(bytesRecData, 12, resAll, iallLenth, icurLenth - 12);
                            iallLenth += (icurLenth - 12);
                            m_iSendCMD = 0x42; //下一步接收
                            bCmdValid = true;

                            break;
                        case 0x42: //接收第3节
                            System.arraycopy(bytesRecData, 12, resAll, iallLenth, icurLenth - 12);
                            iallLenth += (icurLenth - 12);
                            m_iSendCMD = 0x43; //下一步接收
                            bCmdValid = true;
                            break;
                        case 0x43: //接收第4节
                            //指定字节数份从前一个字节数据阵列复制到后一个字节阵列
                            System.arraycopy(bytesRecData, 12, resAll, iallLenth, icurLenth - 12);
                            //接受的数据长度达到3952刷新UI
                            if (iallLenth + (icurLenth - 12) == 3952) {
                                Bean_Event msg = new Bean_Event();
                                // Only a block totalling exactly 3952 bytes is stored, and any
                                // other total is dropped without an event. A false return is
                                // posted as what 125, true as 124.
                                boolean blRet=AppDatPara.AddChuiDataPara(resAll);
                                if (true == blRet){
                                    msg.setWhat(124);
                                    msg.setStr("intent.action.ActivityDATA");// 数据接收完毕，通知主界面刷新表格
                                    EventBus.getDefault().post(msg);
                                }else{ //数据达到上限
                                    msg.setWhat(125);
                                    msg.setStr("intent.action.ActivityDATA_FULL_INFO");// 通知主界面提示：数据达到上限，请下载后再测量
                                    EventBus.getDefault().post(msg);
                                }
                            }

                            // The block is reset either way. bCmdValid stays false, so nothing
                            // follows the last section.
                            iallLenth = 0;
                            break;
                    }//switch

                    if (bCmdValid) { //根据状态字处理
                        synchronized (m_objWaitSync) {
                            m_objWaitSync.notify();
                        }
                    }
                } else { //ICURLenth 长度错误
                    // A failed read lands here. The partial block is dropped, and after 200 ms the
                    // socket is reopened.
                    iallLenth=0;
                    if ((m_bwifiConnectFlag == true)&&(m_bRunSocketThreadflag == true)) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ConnectSocket(m_strIP,m_iPortNo);
                    }
                }
            }
        }
    }

}
