/*
 * Serializable record of one project's list-row data, including whether its checkbox is selected.
 */
package com.hc.dt5x.browse10;

import java.io.Serializable;

public class clasBrowseProjInfo implements Serializable {

	public boolean bSelected; //是否被选中
	public String strProjName;//工程名称
	public int iPileNum;//工程桩数
	public int iChuiNum;//工程锤数
 	public String strUpdateDate;//工程更新日期
}
