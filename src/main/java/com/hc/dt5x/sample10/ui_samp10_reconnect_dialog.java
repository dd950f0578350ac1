/*
 * Prepares its window in onCreate and attaches only the cancel handler; btn_ok gets its action
 * from the caller once show() has run onCreate.
 */
package com.hc.dt5x.sample10;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.hc.dt5x.main.R;

/**
 * Full-screen question whether to reconnect to the instrument. The caller wires btn_ok after
 * show(); btn_cancel only closes the dialog.
 */
public class ui_samp10_reconnect_dialog extends Dialog {
    private Context mContext;

    public ui_samp10_reconnect_dialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags come before setContentView, after which a feature can no
        // longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_samp10_reconnect_dialog52);
        super.onCreate(savedInstanceState);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so an OnCancelListener set by the caller also
                // runs before the dialog closes.
                cancel();
            }
        });
    }
}
