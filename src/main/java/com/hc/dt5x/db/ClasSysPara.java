package com.hc.dt5x.db;

import java.util.ArrayList;
import java.util.List;

/**
 * System parameters. The first group is stored in table SysPara, the second in the preferences
 * file HC_DT5X_SYSDAT (see DBService); the rest lives in memory only.
 */
public class ClasSysPara {
	public String strDevType;
	public String strDevNO = "";//注册设备号(WIFI名称)
	public int nVer;
	public String strServIP;
	public String strWifiName;
	public String strUserName;
	public int nSensorLMD;//传感器灵敏度,100=1.0
	public int bPhoneSound;
	public int bDevSound;
	public int bAutoPowerOff;

	public int iMaxChuiShu;//每桩保存锤数
	public int bDispAvgWave;//显示平均锤
	public int bFanXiang;//反向显示
	public int bWaveWidthLaSheng;//1拉伸,0压缩
	public int iHardWareVer;//0x8C新板,0x0A其他
	public String strDevRegistSN;
	public String strNetCloudWifiName;
	public String strNetCloudWifiPswd;

	public int iCurPileAllChuiShu;
	public int iEnableWifiSampleDev;//1:连接采样设备WIFI
	public int iEnableWifiHandleReConnect;//1:手动重连
	public List<String> listStrNeedUploadProjectName = new ArrayList<String>();
	public String strNeedUploadDataSize;
	public String strNeedUploadInfo;
}
