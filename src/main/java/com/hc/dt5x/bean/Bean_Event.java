/*
 * Carries one message as an int code, a string and two int arguments, through plain getters and
 * setters.
 */
package com.hc.dt5x.bean;

//消息的构造体
public class Bean_Event {
    private int what;
    private String str;
    /**
     * Defaults to -1 while arg2 defaults to 0, so getArg1 returns -1 until setArg1 is called.
     */
    private int arg1 = -1;

    private int arg2;

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }
}
