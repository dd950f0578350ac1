/*
 * App-wide shared state held in the Application subclass: static references to the context and
 * instance, the current system and pile parameters, the list of records, and a command buffer.
 * onCreate sets the statics and initialises screen scaling, SPUtils and RemoteManager, so methods
 * that read SPUtils depend on it having run. AddChuiDataPara decodes a device frame into a new
 * record, trims the list, rebuilds a pointwise average record and saves through DBService.
 * UpdateWifiCmd and FormatWifiCmd write fields into WifiCmdBytes in place. sysPara and PilePara
 * must be assigned before any of these methods are called.
 */
package com.hc.dt5x.base;

import android.app.Application;
import android.content.Context;

import com.github.mjdev.libaums.fs.UsbFile;
import com.hc.dt5x.browse10.clasbrowsePileInfo;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.db.ClasPilePara;
import com.hc.dt5x.db.ClasSysPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.utils.SPUtils;

import hc.service.RemoteManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.jessyan.autosize.AutoSizeConfig;

public class ClasAppDataPara extends Application {
    public static Context context;
    public static ClasAppDataPara App;
    public OnUsbStateLisenter onUsbStateLisenter;
    public String installType = "DT52";
    public String UXDevType = "";
    /**
     * Shared buffer changed in place by UpdateWifiCmd and FormatWifiCmd; every returned reference
     * is this same array.
     */
    public byte[] WifiCmdBytes =
            {(byte) 0xAA, 0x50, 0x12, 8, 0, 0, 0, 1, 0, 0x22, 0x33, (byte) 0xBB};
    public ClasSysPara sysPara;
    public ClasPilePara PilePara;
    public UsbFile m_UDiskRoot = null;
    public boolean m_bDateParaEdited;
    public boolean bWifiStartOpened;
    public int m_iBrowseHighLightPileNo;
    public int m_iHighLightChuiNo;
    public float fDispDensity;
    public int iWidthPixels;
    public List<ClasChuiDataPara> ListChuiDatPara = new ArrayList<ClasChuiDataPara>();
    public List<clasbrowsePileInfo> m_listBrowsePileInfo = new ArrayList<clasbrowsePileInfo>();
    public ClasChuiDataPara m_curChuiDataPara = new ClasChuiDataPara();
    public ClasChuiDataPara AvgChuiDatPara = new ClasChuiDataPara();
    /**
     * Created at field initialisation, before onCreate runs, with this instance as its argument.
     */
    private DBService db = DBService.getInstence(this);

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        App = this;
        AutoSizeConfig.getInstance().setExcludeFontScale(true).setDesignWidthInDp(750);
        SPUtils.initSP(this);
        RemoteManager.bind(this);
    }

    /**
     * Builds "year-month-day hour:minute:second" from the current local time. Every part except
     * the year is padded to two digits, so month 3 becomes "03" and minute 7 becomes "07".
     */
    public void UpdateJianCeDate() {
        Calendar c = Calendar.getInstance();
        String strbuf;

        String strYear = "" + c.get(Calendar.YEAR);

        if ((c.get(Calendar.MONTH) + 1) < 10) {
            strbuf = "0" + (c.get(Calendar.MONTH) + 1);
        } else {
            strbuf = "" + (c.get(Calendar.MONTH) + 1);
        }
        String strMonth = strbuf;

        if ((c.get(Calendar.DAY_OF_MONTH)) < 10) {
            strbuf = "0" + (c.get(Calendar.DAY_OF_MONTH));
        } else {
            strbuf = "" + (c.get(Calendar.DAY_OF_MONTH));
        }
        String strDay = strbuf;

        if ((c.get(Calendar.HOUR_OF_DAY)) < 10) {
            strbuf = "0" + (c.get(Calendar.HOUR_OF_DAY));
        } else {
            strbuf = "" + (c.get(Calendar.HOUR_OF_DAY));
        }
        String strHour = strbuf;

        if ((c.get(Calendar.MINUTE)) < 10) {
            strbuf = "0" + (c.get(Calendar.MINUTE));
        } else {
            strbuf = "" + (c.get(Calendar.MINUTE));
        }
        String strMinite = strbuf;

        if ((c.get(Calendar.SECOND)) < 10) {
            strbuf = "0" + (c.get(Calendar.SECOND));
        } else {
            strbuf = "" + (c.get(Calendar.SECOND));
        }
        String strSecond = strbuf;

        strbuf = strYear + "-" + strMonth + "-" + strDay;
        strbuf = strbuf + " " + strHour + ":" + strMinite + ":" + strSecond;

        PilePara.strUpdateDate = strbuf;
    }

    public boolean AddChuiDataPara(byte[] DevData) {
        ClasChuiDataPara curChuiDataPara;
        int iChuiCnt;
        int i, k;
        // Stamps the date only for the first record of a list, so all later records copy that same
        // date.
        if (ListChuiDatPara.size() == 0) {
            UpdateJianCeDate();
        }
        iChuiCnt = ListChuiDatPara.size();
        // Refuses the frame once the list holds 200 entries, and that count includes a trailing
        // average record.
        if (iChuiCnt > 199)
            return false; // 200锤，满了
        // A trailing average record is dropped so it can be rebuilt after the new record is added;
        // this check runs only when more than one entry exists.
        if (iChuiCnt > 1) {
            curChuiDataPara = ListChuiDatPara.get(iChuiCnt - 1);
            if (curChuiDataPara.bAvgChuiFlag == true) {
                ListChuiDatPara.remove(iChuiCnt - 1);    //删除锤平均数据
            }
        }
        curChuiDataPara = new ClasChuiDataPara();
        curChuiDataPara.strProjName = PilePara.strProjName;
        curChuiDataPara.strPileNo = PilePara.strPileNo;
        curChuiDataPara.strDate = PilePara.strUpdateDate;
        curChuiDataPara.iChuiStatus = 0;
        // Throws NumberFormatException if strPileLenth is not a number.
        curChuiDataPara.fPileLenth = Float.parseFloat(PilePara.strPileLenth);
        curChuiDataPara.fWaveSpeed = PilePara.iWaveSpeed;
        curChuiDataPara.iSampHz = PilePara.iSampHz;


        curChuiDataPara.pointNum = PilePara.pointNum;
        curChuiDataPara.chuFaV = PilePara.chuFaV;
        curChuiDataPara.iLowFilter = PilePara.iLowFilter;
        curChuiDataPara.iZhiShuFangDa = PilePara.iZhiShuFangDa;
        curChuiDataPara.iFangDaQidian = PilePara.iFangDaQidian;

        curChuiDataPara.iDevAmp = PilePara.iDevAmp;
        curChuiDataPara.bDispModeV = PilePara.bDispModeV;

        // Each sample is two big-endian bytes: the high byte is sign-extended and the low byte is
        // masked. For example, 0xFF, 0x38 gives -256 + 56 = -200. DevData must hold at least 3952
        // bytes. iVDat keeps the running sum of iADat.
        curChuiDataPara.iADat[0] = (DevData[0] << 8) + (DevData[1] & 0xff);
        curChuiDataPara.iVDat[0] = curChuiDataPara.iADat[0];
        curChuiDataPara.bAvgChuiFlag = false;
        for (i = 1; i < 1976; i++) {
            curChuiDataPara.iADat[i] = (DevData[2 * i] << 8) + (DevData[2 * i + 1] & 0xff);
            curChuiDataPara.iVDat[i] = curChuiDataPara.iVDat[i - 1] + curChuiDataPara.iADat[i];
        }
        // Indices 1976 to 2047 are zero-filled, so every record holds 2048 entries.
        for (i = 1976; i < 2048; i++) {
            curChuiDataPara.iADat[i] = 0;
            curChuiDataPara.iVDat[i] = 0;
        }
        iChuiCnt = ListChuiDatPara.size();
        // Drops the oldest records until the new one fits, so the list never grows past
        // iMaxChuiShu.
        while (iChuiCnt >= sysPara.iMaxChuiShu)
        {
            ListChuiDatPara.remove(0);
            iChuiCnt = ListChuiDatPara.size();
        }
        ListChuiDatPara.add(curChuiDataPara);
        iChuiCnt = ListChuiDatPara.size();
        sysPara.iCurPileAllChuiShu = iChuiCnt;

        // A new average object is built each call, with its metadata copied from the newest
        // record.
        AvgChuiDatPara = new ClasChuiDataPara();
        AvgChuiDatPara.strProjName = curChuiDataPara.strProjName;
        AvgChuiDatPara.strPileNo = curChuiDataPara.strPileNo;
        AvgChuiDatPara.strDate = curChuiDataPara.strDate;
        AvgChuiDatPara.iChuiStatus = curChuiDataPara.iChuiStatus;
        AvgChuiDatPara.fPileLenth = curChuiDataPara.fPileLenth;
        AvgChuiDatPara.fWaveSpeed = curChuiDataPara.fWaveSpeed;
        AvgChuiDatPara.iSampHz = curChuiDataPara.iSampHz;

        AvgChuiDatPara.iLowFilter = curChuiDataPara.iLowFilter;
        AvgChuiDatPara.iZhiShuFangDa = curChuiDataPara.iZhiShuFangDa;
        AvgChuiDatPara.iFangDaQidian = curChuiDataPara.iFangDaQidian;

        AvgChuiDatPara.pointNum = curChuiDataPara.pointNum;
        AvgChuiDatPara.chuFaV = curChuiDataPara.chuFaV;

        AvgChuiDatPara.iDevAmp = curChuiDataPara.iDevAmp;
        AvgChuiDatPara.bDispModeV = curChuiDataPara.bDispModeV;
        for (k = 0; k < 2048; k++) {
            AvgChuiDatPara.iADat[k] = 0;
            AvgChuiDatPara.iVDat[k] = 0;
            // For each index, sums that index over every stored record and divides by the record
            // count. The count is at least 1 because a record was just added.
            for (i = 0; i < iChuiCnt; i++) {
                curChuiDataPara = ListChuiDatPara.get(i);
                AvgChuiDatPara.iADat[k] += curChuiDataPara.iADat[k];
                AvgChuiDatPara.iVDat[k] += curChuiDataPara.iVDat[k];

            }
            AvgChuiDatPara.iADat[k] = AvgChuiDatPara.iADat[k] / iChuiCnt;
            AvgChuiDatPara.iVDat[k] = AvgChuiDatPara.iVDat[k] / iChuiCnt;
        }
        AvgChuiDatPara.bAvgChuiFlag = true;    // 平均锤设置
        // The average is listed only when this flag is 1. It always sits last, which is why the
        // next call can remove it.
        if (sysPara.bDispAvgWave == 1) {
            ListChuiDatPara.add(AvgChuiDatPara);
        }

        iChuiCnt = ListChuiDatPara.size();
        // When the list size is the same as last time, for example at capacity where each add
        // replaces one record, the counter increases; otherwise it restarts at 0 and remembers the
        // new size.
        if (iChuiCnt == PilePara.iBkColorLastValidChuiCnt)
            PilePara.iBkColorChuiJiAllCnt++;
        else {
            PilePara.iBkColorLastValidChuiCnt = iChuiCnt;
            PilePara.iBkColorChuiJiAllCnt = 0;
        }

        m_bDateParaEdited = true;
        // Marks the data as edited and persists the current pile under its project and pile
        // numbers.
        db.dbSavePileTabletoSQLite(PilePara.strProjName, PilePara.strPileNo);    //保存数据到数据库
        return true;
    }

    public boolean GetChuiDataPara(int ichuiNo) {
        int ilenth = ListChuiDatPara.size();
        // Out-of-range indices return false and leave m_curChuiDataPara unchanged.
        if (ichuiNo >= ilenth || ichuiNo < 0)
            return false;
        m_curChuiDataPara = ListChuiDatPara.get(ichuiNo);
        return true;
    }

    public int GetChuiCnt() {
        return ListChuiDatPara.size();
    }

    public void ClearChuiDataPara() {
        // Only the list is emptied; AvgChuiDatPara and sysPara.iCurPileAllChuiShu keep their
        // values.
        ListChuiDatPara.clear();
    }

    public void UpdateWifiCmd() {
        short iyuzhi;
        float fmyu = 1;
        if (1 == sysPara.bDevSound)
            WifiCmdBytes[10] = 0x33;
        else
            WifiCmdBytes[10] = 0;
        // Byte 6 is chosen from the sample rate, and the table depends on the hardware version. An
        // unsupported rate is also written back to PilePara as 48.
        if (sysPara.iHardWareVer == 140) {
            switch (PilePara.iSampHz) {
                case 24://采样率
                    WifiCmdBytes[6] = 0;
                    fmyu = 200;
                    break;
                case 36://采样率
                    WifiCmdBytes[6] = 1;
                    fmyu = 300;
                    break;
                case 48://采样率
                    WifiCmdBytes[6] = 2;
                    fmyu = 500;
                    break;
                case 72://采样率
                    WifiCmdBytes[6] = 3;
                    fmyu = 1000;
                    break;
                default:
                    PilePara.iSampHz = 48;
                    WifiCmdBytes[6] = 2;
                    fmyu = 500;
                    break;
            }
        } else {
            switch (PilePara.iSampHz) {
                case 48://采样率
                    WifiCmdBytes[6] = 0;
                    fmyu = 200;
                    break;
                case 72://采样率
                    WifiCmdBytes[6] = 1;
                    fmyu = 300;
                    break;
                default:
                    PilePara.iSampHz = 48;
                    WifiCmdBytes[6] = 0;
                    fmyu = 200;
                    break;
            }
        }

        // Example: hardware 140, rate 36 gives 300, doubled to 600, and amplifier 4 gives 960.
        // Hardware not 140 at rate 48 gives 200, then 400, then 480, which is raised to the floor
        // of 500.
        fmyu *= 2;
        switch (PilePara.iDevAmp) {
            case 1:
                WifiCmdBytes[5] = 0x11;
                fmyu *= 1.2f;
                break;
            case 2:
                WifiCmdBytes[5] = 0x22;
                fmyu *= 1.4f;
                break;
            case 4:
                WifiCmdBytes[5] = 0x33;
                fmyu *= 1.6f;
                break;
            case 8:
                WifiCmdBytes[5] = 0x44;
                fmyu *= 1.8f;
                break;
            case 16:
                WifiCmdBytes[5] = 0x55;
                fmyu *= 2;
                break;
            case 32:
                WifiCmdBytes[5] = 0x55;
                fmyu *= 2;
                break;
            default:
                WifiCmdBytes[5] = 0x11;
                fmyu *= 1.2f;
                break;
        }
        if (fmyu < 500)
            fmyu = 500;
        iyuzhi = (short) fmyu;


        //选择指令
        if (PilePara.chuFaV == 0) {
            String strYuZhi = SPUtils.getData("chuaFaVLow", "0078");
            iyuzhi = (short) Integer.parseInt(strYuZhi, 16);
        } else if (PilePara.chuFaV == 1) {
            String strYuZhi = SPUtils.getData("chuaFaVMiddle", "0168");
            iyuzhi = (short) Integer.parseInt(strYuZhi, 16);
        } else if (PilePara.chuFaV == 2) {
            String strYuZhi = SPUtils.getData("chuaFaVHigh", "0384");
            iyuzhi = (short) Integer.parseInt(strYuZhi, 16);
        }

        // The threshold is stored big-endian: high byte in byte 7, low byte in byte 8.
        WifiCmdBytes[7] = (byte) ((iyuzhi >> 8) & 0xff);
        WifiCmdBytes[8] = (byte) (iyuzhi & 0xff);

    }

    public byte[] FormatWifiCmd(int iCMD) {
        // Only byte 1 changes, so the fields last written by UpdateWifiCmd go out with every
        // command.
        WifiCmdBytes[1] = (byte) (iCMD & 0xff);
        return WifiCmdBytes;
    }

    public interface OnUsbStateLisenter {
        public void onUsbSate(boolean bstateChange);
    }
}
