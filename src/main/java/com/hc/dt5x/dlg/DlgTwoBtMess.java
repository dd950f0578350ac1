/*
 * Shows a title and a message with OK and Cancel buttons, and reports which one was pressed to an
 * OnTwoBtClickLisenter as true or false. The text setters store nothing and write straight into
 * the views. Those views exist only after onCreate, so calls made before the first show are
 * dropped, and null arguments are dropped too. The dialog does not close itself on either button.
 */
package com.hc.dt5x.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hc.dt5x.main.R;

public class DlgTwoBtMess extends Dialog implements View.OnClickListener {

    public DlgTwoBtMess(@NonNull Context context) {
        super(context);
    }

    public DlgTwoBtMess(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DlgTwoBtMess(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private TextView tv_twoBtMess_title;
    private TextView tv_twoBtMess_mess;
    private Button bt_twoBtMess_ok;
    private Button bt_twoBtMess_cancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dlg_twobtmess52);
        initView();
        initListener();
    }

    private void initView() {
        tv_twoBtMess_title = findViewById(R.id.tv_twoBtMess_title);
        tv_twoBtMess_mess = findViewById(R.id.tv_twoBtMess_mess);
        bt_twoBtMess_ok = findViewById(R.id.bt_twoBtMess_ok);
        bt_twoBtMess_cancel = findViewById(R.id.bt_twoBtMess_cancel);
    }

    private void initListener() {
        bt_twoBtMess_ok.setOnClickListener(this);
        bt_twoBtMess_cancel.setOnClickListener(this);
    }

    /**
     * A String argument picks this overload over Dialog's setTitle(CharSequence). The text
     * therefore goes to the layout's title view, not to the window title, which FEATURE_NO_TITLE
     * removes.
     */
    public void setTitle(String title) {
        if (title != null && tv_twoBtMess_title != null) {
            tv_twoBtMess_title.setText(title);
        }
    }

    public void setMess(String mess) {
        if (mess != null && tv_twoBtMess_mess != null) {
            tv_twoBtMess_mess.setText(mess);
        }
    }

    /**
     * Replaces the OK label; null keeps the label from the layout.
     */
    public void setOkText(String ok) {
        if (ok != null && bt_twoBtMess_ok != null) {
            bt_twoBtMess_ok.setText(ok);
        }
    }

    public void setCancelText(String cancel) {
        if (cancel != null && bt_twoBtMess_cancel != null) {
            bt_twoBtMess_cancel.setText(cancel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_twoBtMess_cancel:
                if (onTwoBtClickLisenter != null) {
                    onTwoBtClickLisenter.onClick(false);
                }
                break;
            case R.id.bt_twoBtMess_ok:
                if (onTwoBtClickLisenter != null) {
                    onTwoBtClickLisenter.onClick(true);
                }
                break;
        }
    }


    /**
     * Receives true for OK and false for Cancel. Without a listener, clicks have no effect.
     */
    public interface OnTwoBtClickLisenter {
        void onClick(boolean isOk);
    }
    private OnTwoBtClickLisenter onTwoBtClickLisenter;
    public void setOnTwoBtClickLisenter(OnTwoBtClickLisenter onTwoBtClickLisenter) {
        this.onTwoBtClickLisenter = onTwoBtClickLisenter;
    }
}
