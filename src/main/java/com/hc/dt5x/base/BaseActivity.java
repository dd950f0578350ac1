package com.hc.dt5x.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the app's screens: holds the application's data (AppDatPara) from onCreate on, and
 * starts and finishes screens without a transition animation. Sets no content view.
 */
public class BaseActivity extends Activity {
    public ClasAppDataPara AppDatPara;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppDatPara = (ClasAppDataPara) getApplicationContext();
    }

    public String getStr(int resId) {
        return getResources().getString(resId);
    }

    public void startActNoAct(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void finishActNoAct() {
        finish();
        overridePendingTransition(0, 0);
    }
}
