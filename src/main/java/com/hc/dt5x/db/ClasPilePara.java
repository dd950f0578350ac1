package com.hc.dt5x.db;

import org.json.JSONArray;

/**
 * Parameters of the current pile. Most fields are stored in table PilePara; jUploadState and
 * nSensorLMD come from PileTable, the counters and display modes live in memory only.
 */
public class ClasPilePara {
	public String strProjName;//工程名称
	public String strPileNo;//桩号
	public String strPileLenth;//桩长(m)
	public int iWaveSpeed;//波速(m/s)
	public int iLowFilter;//低通(Hz),0关闭
	public int iHightFilter;//高通(Hz),0关闭
	public int iZhiShuFangDa;//指数放大
	public int iFangDaQidian;//放大起点(%)
	public int iSampHz;//采样频率(kHz)
	public int iDevAmp;//增益
	public int pointNum;//采样点数
	public int chuFaV;//触发电平 0低 1中 2高
	public String strZhuangXing;//桩型
	public String strTongDengJi;//砼等级
	public String strZhuangJing;//桩径
	public String strZhuangJing2;//桩径2
	public String strPileBiaoZhu;//桩标注
	public String strUpdateDate;//yyyy-MM-dd HH:mm:ss
	public JSONArray jUploadState = new JSONArray();//每锤上传状态 0/1
	public int nSensorLMD;

	public int iBkColorChuiJiAllCnt;
	public int iBkColorLastValidChuiCnt;
	public boolean bDispModeV;//true速度,false加速度
	public boolean bDispModeCeBosu;//true调波速,false调桩长
}
