package com.hc.dt5x.utils;

import android.widget.Toast;

import com.hc.dt5x.base.ClasAppDataPara;

/**
 * Short toasts on the application context (ClasAppDataPara.context, set in its onCreate).
 */
public class ToastUtil {
    public static void showToast(String msg) {
        Toast.makeText(ClasAppDataPara.context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(ClasAppDataPara.context, resId, Toast.LENGTH_SHORT).show();
    }
}
