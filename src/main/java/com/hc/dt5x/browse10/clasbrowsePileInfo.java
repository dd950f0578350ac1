package com.hc.dt5x.browse10;

/**
 * Row data shown by PileCheckAdapter; the ints default to 0 and the strings to null.
 */
public class clasbrowsePileInfo {
	
	public boolean bSelected; //是否被选中
	public int id;
	public String strPileNo;//桩号
	public String strPileLenth;//桩长
	public int iChuiNum;//桩锤数 
	public int iMinWaveSpeed;//最小波速
	public String strBiaoZhu;//桩标注
	public JsonArraySerial jUploadState;
	
}
