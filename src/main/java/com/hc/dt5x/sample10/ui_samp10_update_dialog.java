package com.hc.dt5x.sample10;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.hc.dt5x.main.R;

/**
 * Full-screen upload dialog. Callers look up tv_title, btn_ok and btn_cancel after show(), set
 * their text and visibility and wire the buttons.
 */
public class ui_samp10_update_dialog extends Dialog {
    private Context mContext;

    public ui_samp10_update_dialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_samp10_update_dialog52);
        super.onCreate(savedInstanceState);
    }
}
