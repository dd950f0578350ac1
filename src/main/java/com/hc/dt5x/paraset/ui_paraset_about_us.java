/*
 * A full-screen dialog without a title that shows the about layout. The OK button or a first
 * back-key press cancels it.
 */
package com.hc.dt5x.paraset;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.hc.dt5x.main.R;

public class ui_paraset_about_us extends Dialog implements android.view.View.OnClickListener{
    private Button m_btnOK;
    public ui_paraset_about_us(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }
    public ui_paraset_about_us(Context context) {
        super(context);
        this.mContext = context;
    }
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window settings come before setContentView, because a window feature cannot be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_paraset_about_us52);
        super.onCreate(savedInstanceState);
        m_btnOK = (Button)findViewById(R.id.btn_ok);
        m_btnOK.setOnClickListener(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancel();
            return false;
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        // Only the OK button is registered with this listener, and only its id is acted on.
        if(v.getId()==R.id.btn_ok){
            cancel();
        }
    }
}
