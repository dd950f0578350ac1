/*
 * Callback through which dlg_pinpu_info hands its checked input to its owner.
 */
package com.hc.dt5x.pingpu;

public interface onPinPuListener {
    public void OnPinPu(int nStartPinLv,int nStopPinLv,int FindNum, int nValue);
}
