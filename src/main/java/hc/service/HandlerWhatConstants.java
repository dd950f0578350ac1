/*
 * Distinct Message.what codes, 0 and 1, for the main-screen Handler.
 */
package hc.service;

/**
 * 
 *上位机用到的Hander消息定义
 */
public class HandlerWhatConstants {
	public static final int 			UPDATE_MAINUI_COLLECT_DATA = 0;
	public static final int 			UPDATE_MAINUI_ELECTRIC_DATA = 1;
	
}
