/*
 * Asks for a password in a text field and hands the result to an OnInputClickLisenter. OK passes
 * true with the field text, and Cancel passes false with null. The dialog does not check the text
 * or dismiss itself, so the listener must do both. With no listener set, the buttons do nothing.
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
import android.widget.EditText;

import com.hc.dt5x.main.R;

public class DlgInPutPassWord extends Dialog implements View.OnClickListener {
    public DlgInPutPassWord(@NonNull Context context) {
        super(context);
    }

    public DlgInPutPassWord(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DlgInPutPassWord(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private EditText et_input_pass;
    private Button bt_input_ok;
    private Button bt_input_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dlg_inputpassword);
        initView();
        initListener();
    }

    private void initView() {
        et_input_pass = findViewById(R.id.et_input_pass);
        bt_input_ok = findViewById(R.id.bt_input_ok);
        bt_input_cancel = findViewById(R.id.bt_input_cancel);
    }

    private void initListener() {
        bt_input_ok.setOnClickListener(this);
        bt_input_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_input_ok:
                if (onInputClickLisenter != null) {
                    // The text is passed exactly as typed and may be empty.
                    onInputClickLisenter.onRes(true, et_input_pass.getText().toString());
                }
                break;
            case R.id.bt_input_cancel:
                if (onInputClickLisenter != null) {
                    // The pass argument is null on cancel, so listeners must test ok before using
                    // it.
                    onInputClickLisenter.onRes(false, null);
                }
                break;
        }
    }

    /**
     * Callback for the two buttons; pass is meaningful only when ok is true.
     */
    public interface OnInputClickLisenter {
        void onRes(boolean ok, String pass);
    }
    private OnInputClickLisenter onInputClickLisenter;
    public void setOnInputClickLisenter(OnInputClickLisenter onInputClickLisenter) {
        this.onInputClickLisenter = onInputClickLisenter;
    }
}
