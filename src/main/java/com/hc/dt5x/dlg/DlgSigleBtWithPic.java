/*
 * Shows a title, an image and a message with an OK button; a Cancel button exists but starts
 * hidden. Callers fill the dialog through setTitle, setIcon, setMess and the two button setters.
 * OnSiglePicListener receives true for OK or false for Cancel. The views are found in onCreate, so
 * every setter does nothing until the dialog has been shown once.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.dt5x.main.R;

public class DlgSigleBtWithPic extends Dialog implements View.OnClickListener {
    public DlgSigleBtWithPic(@NonNull Context context) {
        super(context);
    }

    public DlgSigleBtWithPic(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DlgSigleBtWithPic(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private TextView tv_siglePic_title;
    private ImageView iv_siglePic_pic;
    private TextView tv_siglePic_mess;
    private Button bt_siglePic_ok;
    private Button bt_siglePic_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_siglebtwithpic52);
        initView();
        initListener();
    }

    private void initView() {
        tv_siglePic_title = findViewById(R.id.tv_siglePic_title);
        iv_siglePic_pic = findViewById(R.id.iv_siglePic_pic);
        tv_siglePic_mess = findViewById(R.id.tv_siglePic_mess);
        bt_siglePic_ok = findViewById(R.id.bt_siglePic_ok);
        bt_siglePic_cancel = findViewById(R.id.bt_siglePic_cancel);
        // Hidden by default; setCancelBtTxtVisibility is the way to show it.
        bt_siglePic_cancel.setVisibility(View.GONE);
    }

    private void initListener() {
        bt_siglePic_ok.setOnClickListener(this);
        bt_siglePic_cancel.setOnClickListener(this);
    }

    /**
     * A String argument binds to this overload rather than to Dialog's setTitle(CharSequence), so
     * the text goes to the layout's own title view. A null title leaves the text unchanged.
     */
    public void setTitle(String title) {
        if (tv_siglePic_title == null || title == null) {
            return;
        }
        tv_siglePic_title.setText(title);
    }

    public void setIcon(int id) {
        if (iv_siglePic_pic == null) {
            return;
        }
        // The resource becomes the view's background, not its image content.
        iv_siglePic_pic.setBackgroundResource(id);
    }

    public void setMess(String mess) {
        if (tv_siglePic_mess == null || mess == null) {
            return;
        }
        tv_siglePic_mess.setText(mess);
    }

    /**
     * visibility takes View.VISIBLE, INVISIBLE or GONE. A null okTxt changes only the visibility
     * and keeps the current label.
     */
    public void setOkBtTxtVisibility(String okTxt, int visibility) {
        if (bt_siglePic_ok == null) {
            return;
        }
        bt_siglePic_ok.setVisibility(visibility);
        if (okTxt != null) {
            bt_siglePic_ok.setText(okTxt);
        }
    }

    public void setCancelBtTxtVisibility(String cancelTxt, int visibility) {
        if (bt_siglePic_cancel == null) {
            return;
        }
        bt_siglePic_cancel.setVisibility(visibility);
        if (cancelTxt != null) {
            bt_siglePic_cancel.setText(cancelTxt);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Neither button dismisses the dialog, so the listener has to close it.
            case R.id.bt_siglePic_cancel:
                if (onSiglePicListener != null) {
                    onSiglePicListener.onClick(false);
                }
                break;
            case R.id.bt_siglePic_ok:
                if (onSiglePicListener != null) {
                    onSiglePicListener.onClick(true);
                }
                break;
        }
    }

    public interface OnSiglePicListener {
        void onClick(boolean isOk);
    }

    private OnSiglePicListener onSiglePicListener;
    public void setOnSiglePicListener(OnSiglePicListener onSiglePicListener) {
        this.onSiglePicListener = onSiglePicListener;
    }
}
