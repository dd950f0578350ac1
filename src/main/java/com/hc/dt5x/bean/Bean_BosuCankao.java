/*
 * Holds three strings behind plain setters and getters with no checks. Each field stays null until
 * its setter is called.
 */
package com.hc.dt5x.bean;

public class Bean_BosuCankao {
    private String strXinghao;
    private String strBosu;
    private String strSheDing;
    public void setStrXinghao(String str){
        this.strXinghao = str;
    }
    public void setStrBosu(String str){
        this.strBosu = str;
    }
    public void setStrSheDing(String str){
        this.strSheDing = str;
    }
    public String getStrXinghao(){
        return this.strXinghao;
    }
    public String getStrBosu(){
        return this.strBosu;
    }
    public String getStrSheDing(){
        return this.strSheDing;
    }
}
