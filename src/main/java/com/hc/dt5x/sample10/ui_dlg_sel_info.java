package com.hc.dt5x.sample10;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hc.dt5x.main.R;

/**
 * Full-screen question dialog showing a title and a message. Callers look up btn_ok and
 * btn_cancel after show() and wire them.
 */
public class ui_dlg_sel_info extends Dialog {
    private Context mContext;
    private String mTitle;
    private String mMessage;

    public ui_dlg_sel_info(Context context, String title, String message) {
        super(context);
        mContext = context;
        mTitle = title;
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_dlg_sel_info52);
        super.onCreate(savedInstanceState);
        TextView tvTitle = (TextView) findViewById(R.id.tv_sel_info_title);
        TextView tvMess = (TextView) findViewById(R.id.tv_sel_info_mess);
        // A null text keeps what the layout shows.
        if (mTitle != null) {
            tvTitle.setText(mTitle);
        }
        if (mMessage != null) {
            tvMess.setText(mMessage);
        }
    }
}
