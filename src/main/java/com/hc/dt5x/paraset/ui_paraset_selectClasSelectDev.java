/*
 * A plain row record holding one device's serial, user name and note.
 */
package com.hc.dt5x.paraset;

public  class ui_paraset_selectClasSelectDev  
{
	public int id;
	public String strDevSN;
	public String strUserName;
	public String strBeiZhu;
	public boolean bSelected;
}
