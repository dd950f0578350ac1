package com.hc.dt5x.db;

/**
 * One hammer blow (or the average record when bAvgChuiFlag is set).
 */
public class ClasChuiDataPara {
	public int[] iADat;//采样数据
	public int[] iVDat;//iADat的累加和
	public double[] m_fVbuf;//最后一次显示的速度曲线,可能为null

	public String strProjName;
	public String strPileNo;
	public String strDate;
	public float fPileLenth;//桩长(m)
	public float fWaveSpeed;//波速(m/s)
	public int iSampHz;//采样频率(kHz)
	public int pointNum;
	public int chuFaV;
	public int iLowFilter;
	public int iHightFilter;
	public int iZhiShuFangDa;
	public int iFangDaQidian;
	public int iDevAmp;
	public int iChuiStatus;
	public int bUploadState;//1已上传
	public int iStartIndex;//显示开始点
	public int iStopIndex;//显示结束点
	public int iZhuangDingIndex;//桩顶点
	public boolean bAvgChuiFlag;//平均锤
	public boolean bDispModeV;

	public ClasChuiDataPara() {
		iADat = new int[2048];
		iVDat = new int[2048];
	}
}
