package com.hc.dt5x.utils;

/**
 * Each key pairs with a default, given as a four-digit hex string as getChuFaBili expects.
 */
public class UtilContast {
    public static final String CHUFAVHIGH = "chuaFaVHigh";
    //触发电压高值 0XXX `4 位 16 进制数
    public static final String CHUFAVHIGHDEFAULT = "0384";

    public static final String CHUFAVLOW = "chuaFaVLow";
    //触发电压底值 0XXX `4 位 16 进制数
    public static final String CHUFAVLOWDEFAULT = "0078";

    public static final String CHUFAVMIDDLE = "chuaFaVMiddle";
    //触发电压中间值 0XXX `4 位 16进制数
    public static final String CHUFAVMIDDLEDEFAULT = "0168";
}
