/*
 * Holds one Wi-Fi entry's name, description and selection flag.
 */
package com.hc.dt5x.browse10;

public class clasWifiInfo {

	public boolean bSelected; //是否被选中
	public String strWifiName;//wifi的id（ssid）
	public String strWifiContent;//wifi的描述
}
