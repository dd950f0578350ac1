package com.hc.dt5x.sample10;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.main.R;
import com.hc.dt5x.netcloud.ByteUtil;
import com.hc.dt5x.utils.ByteUtils;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.TimeUtils;
import com.hc.dt5x.utils.Utl_SuanFa;
import java.io.File;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ui_sample10 extends BaseActivity implements View.OnClickListener, BlueService.ConnectionStateChangedListener, BlueService.ReadDataListener {
    /**
     * The two command headers differ only in their final byte; 1 is used by the ZJ upload path and
     * 2 by the ZY path.
     */
    byte[] WR_GET_ZJ_CMD_DT52 = new byte[]{(byte) 'H', (byte) 'C', (byte) 'A', (byte) 'D', (byte) 'T', (byte) '5', (byte) '2', (byte) 'X', (byte) 1};
    byte[] WR_GET_ZY_CMD_DT52 = new byte[]{(byte) 'H', (byte) 'C', (byte) 'A', (byte) 'D', (byte) 'T', (byte) '5', (byte) '2', (byte) 'X', (byte) 2};
    public static BlueService.BtManagerBinder mBtManagerBinder;
    TextView m_tvUpdateInfo;
    private Button m_BtnUpload;
    ListView m_SampWaveCheckList;
    Samp10WavAdapter m_SampWaveAdapter;
    List <String> m_SampWaveData;
    private DBService db;

    int  m_iHighLightChuiIndex=-1;

    public void Btn_DeleteWave(View View)
    {
        // With no records there is nothing to delete, so no dialog is shown.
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
                    if(AppDatPara.sysPara.bDispAvgWave == 1) {
                        // With average display on, the last entry is the average record and cannot
                        // be deleted on its own.
                        if (m_iHighLightChuiIndex == (isize - 1) && AppDatPara.ListChuiDatPara.get(isize - 1).bAvgChuiFlag == true) {
                            delDialog.cancel();
                            Toast.makeText(ui_sample10.this, getStr(R.string.avgNotDel), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    if(isize>0 && m_iHighLightChuiIndex>=0 && m_iHighLightChuiIndex<isize) {
                        // m_SampWaveData and ListChuiDatPara are parallel lists, so the same index
                        // is removed from both.
                        m_SampWaveData.remove(m_iHighLightChuiIndex);
                        AppDatPara.ListChuiDatPara.remove(m_iHighLightChuiIndex);
                    }
                    // With average display on, a lone remaining entry is removed too, so that mode
                    // never shows just one record.
                    if(AppDatPara.sysPara.bDispAvgWave == 1 && AppDatPara.ListChuiDatPara.size()==1){
                        m_SampWaveData.remove(0);
                        AppDatPara.ListChuiDatPara.remove(0);
                    }
                    ReCalAvgChuiDat();
                    UpdateDispListWave();
                }else
                {
                    // Clearing everything resets the highlight to -1 (none) and skips the average
                    // recalculation, since nothing remains.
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

    //浙江省标 开始
    private boolean isUploading = false;
    private String m_strUploadPro = "";
    private String m_strUploadZhuangNum = "";
    /**
     * Nothing is sent unless account, pwd and liushuihao are all non-empty.
     */
    private void sendZhejiangStartBt() {
        if (TextUtils.isEmpty(SPUtils.getData("account", ""))
                || TextUtils.isEmpty(SPUtils.getData("pwd", ""))
                || TextUtils.isEmpty(SPUtils.getData("liushuihao", "")))
            return;
        // This only sends when the project or pile differs from the last one announced, so
        // repeated calls for the same pile send nothing.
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
            while (i < data.length) {
                // Here the chunk index goes through the text-to-byte helpers as its decimal
                // digits, so from index 10 onward it takes two bytes and shifts the payload by
                // one.
                WR_INDEX = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(String.valueOf(index)));
                int size = 0;
                // The payload is cut into chunks of at most 900 bytes; for example, 2000 bytes go
                // out as 900, 900 and 200 with indices 0, 1 and 2.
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
                // The CRC byte goes at fixed offset 13 of the assembled frame, so every frame must
                // be at least 14 bytes long, and changing the header, command or index length
                // changes which byte sits at that offset.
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
            // The timestamp is sent as 0 and the token as empty.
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

    private void updateZheJiang2ChannelBt() {
        isUploading = true;
        // Any pending message 21 is dropped first, so it fires 60 s after the latest upload start
        // rather than after an earlier one.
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
            // strPileLenth must parse as a float; a NumberFormatException is not caught by the
            // JSONException handler below.
            jsonObject.put("PileLength", Float.valueOf(AppDatPara.PilePara.strPileLenth)); // 桩身长度
            if (!TextUtils.isEmpty(AppDatPara.PilePara.strZhuangJing)) {
                jsonObject.put("PileDiameter", Float.valueOf(AppDatPara.PilePara.strZhuangJing)); // 桩身直径
            } else {
                // An empty diameter is sent as the string "0" rather than as a number.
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
                // iSampHz is multiplied by 1000 for the filter below, so here 1000/iSampHz gives,
                // for example, 50 for iSampHz 20. A zero iSampHz gives Infinity, which
                // JSONObject.put rejects with a JSONException.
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
                    m_fVbuf[i1] = (float) AppDatPara.ListChuiDatPara.get(j).iVDat[i1];
                }
                int []iStart=new int[2];
                int []iStop=new int[2];

                Utl_SuanFa.JiSuanDispDotNum(m_fVbuf,iStart,iStop,m_SampWaveCheckList.getWidth(),AppDatPara.ListChuiDatPara.get(j));
                Utl_SuanFa.SuDuRemoveDC(m_fVbuf,iStart[0],iStop[0]);
                // The low filter is applied only when iLowFilter is above 5.
                if (AppDatPara.ListChuiDatPara.get(j).iLowFilter > 5) {
                    Utl_SuanFa.LowFilter56(m_fVbuf, AppDatPara.ListChuiDatPara.get(j).iLowFilter, AppDatPara.ListChuiDatPara.get(j).iHightFilter,AppDatPara.ListChuiDatPara.get(j).iSampHz*1000.0);
                }
                float[] start_stop_time = Utl_SuanFa.wavePileTopPos(m_fVbuf);

                // 桩顶位置之前幅值大于5的点置为1
                int iPileTopPosbuf = (int) start_stop_time[0];
                float fMaxValuePos = Math.abs(start_stop_time[1]);//最大波峰高度
                // The code scans backwards from the pile-top position to the first sample above 5.
                // From there to index 0, every sample whose magnitude exceeds 5 is flattened to 1.
                // iPileTopPosbuf must be a valid index into m_fVbuf.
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
                // A start of 0 is replaced by 130 and the stop moved on by 120; for example, stop
                // 600 becomes 720, giving 590 points.
                if(iStart[0]==0){
                    iStart[0]=130;
                    iStop[0]=iStop[0]+120;
                }
                //处理到28000左右
                int []m_nVbuf=new int[(iStop[0]-iStart[0])];
                // The scale factor only ever shrinks the data. A peak of 56000 gives 0.5, and any
                // peak below 28000, including 0, keeps factor 1. This keeps values inside the
                // short range that toLH packs into.
                float m_fSuoFangBiLi = (float)(28000.0/fMaxValuePos);
                if(fMaxValuePos<28000)m_fSuoFangBiLi=1;
                for (int i1=1;i1<m_nVbuf.length;i1++){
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
            // The chunk index is a single raw byte, so after 256 chunks (about 230 KB of payload)
            // the sequence numbers start repeating.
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
        // After the data chunks, an "OK" frame is sent carrying the next unused index, for example
        // index 3 after three data chunks.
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
        // Returning here leaves isUploading set and the upload button disabled, with message 21
        // already armed.
        if (!file.exists())return;
        byte[] data = getBytes(file);
        byte[] da = new byte[data.length + 1];
        // The first byte carries the number of hammer records, truncated to a byte, ahead of the
        // file contents.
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



}
