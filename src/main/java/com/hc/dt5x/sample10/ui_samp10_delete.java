package com.hc.dt5x.sample10;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.hc.dt5x.main.R;

/**
 * Full-screen delete dialog. rb_cur (checked on open) means the current blow, the other radio
 * button all blows of the pile. Callers read rb_cur and wire btn_ok and btn_cancel after show().
 */
public class ui_samp10_delete extends Dialog {
    private Context mContext;

    public ui_samp10_delete(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_samp10_delete52);
        super.onCreate(savedInstanceState);
        RadioButton rbCur = (RadioButton) findViewById(R.id.rb_cur);
        rbCur.setChecked(true);
    }
}
