/*
 * Lets the user edit three trigger thresholds that are kept in shared preferences as four-digit
 * hex strings under the keys chuaFaVLow, chuaFaVMiddle and chuaFaVHigh. onCreate loads each stored
 * value and shows it in decimal. OK runs okAction, which checks the entries, converts them back to
 * padded hex, saves them and reports true to the listener. Cancel only reports false. The dialog
 * does not dismiss itself, so the registered OnChangeClickLisenter has to close it.
 */
package com.hc.dt5x.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.ToastUtil;
import com.hc.dt5x.utils.UtilComment;

public class DlgCFDPChange extends Dialog implements View.OnClickListener {
    /**
     * Used for looking up toast strings and for hiding the keyboard.
     */
    private Context mContext;

    public DlgCFDPChange(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public DlgCFDPChange(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected DlgCFDPChange(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    private EditText et_cfdpDia_low;
    private EditText et_cfdpDia_middle;
    private EditText et_cfdpDia_hight;
    private Button bt_cfdpDia_ok;
    private Button bt_cfdpDia_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dlg_cfdpchange);
        // A stray tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        et_cfdpDia_low = findViewById(R.id.et_cfdpDia_low);
        et_cfdpDia_middle = findViewById(R.id.et_cfdpDia_middle);
        et_cfdpDia_hight = findViewById(R.id.et_cfdpDia_hight);
        bt_cfdpDia_ok = findViewById(R.id.bt_cfdpDia_ok);
        bt_cfdpDia_cancel = findViewById(R.id.bt_cfdpDia_cancel);
    }

    private void initData() {
        // Stored values are hex, so the defaults "0078", "0168" and "0384" appear in the fields as
        // 120, 360 and 900.
        String lowS = SPUtils.getData("chuaFaVLow", "0078");
        String middleS = SPUtils.getData("chuaFaVMiddle", "0168");
        String highS = SPUtils.getData("chuaFaVHigh", "0384");
        et_cfdpDia_low.setText("" + Integer.parseInt(lowS, 16));
        et_cfdpDia_middle.setText("" + Integer.parseInt(middleS, 16));
        et_cfdpDia_hight.setText("" + Integer.parseInt(highS, 16));
    }

    private void initListener() {
        bt_cfdpDia_ok.setOnClickListener(this);
        bt_cfdpDia_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cfdpDia_cancel:
                // Cancel only notifies the listener; nothing is saved.
                if (onChangeClickLisenter != null) {
                    onChangeClickLisenter.onClick(false);
                }
                break;
            case R.id.bt_cfdpDia_ok:
                okAction();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty fields (low, then
     * middle, then high), non-numbers, low below 100, values out of order, then high above 32000.
     * Equal neighbours pass, so 100/100/100 is accepted. Together the checks keep every value
     * within 100..32000.
     */
    private void okAction() {
        String lowS = et_cfdpDia_low.getText().toString();
        String middleS = et_cfdpDia_middle.getText().toString();
        String highS = et_cfdpDia_hight.getText().toString();
        if (lowS == null || lowS.equals("")) {
            ToastUtil.showToast(mContext.getString(R.string.nullLowChuFa));
            return;
        }
        if (middleS == null || middleS.equals("")) {
            ToastUtil.showToast(mContext.getString(R.string.nullMiddleChuFa));
            return;
        }
        if (highS == null || highS.equals("")) {
            ToastUtil.showToast(mContext.getString(R.string.nullhightChaFa));
            return;
        }
        // Entries are read as decimal; one that is no int (a lone sign, or past the int range) is
        // refused with the range message.
        int lowI, middleI, highI;
        try {
            lowI = Integer.parseInt(lowS);
            middleI = Integer.parseInt(middleS);
            highI = Integer.parseInt(highS);
        } catch (NumberFormatException e) {
            ToastUtil.showToast(mContext.getString(R.string.chuFaFanWei));
            return;
        }
        if (lowI < 100) {
            ToastUtil.showToast(mContext.getString(R.string.chuFaDaYu));
            return;
        }
        if (lowI > middleI || middleI > highI) {
            ToastUtil.showToast(mContext.getString(R.string.chuFaFanWei));
            return;
        }
        if (highI > 32000) {
            ToastUtil.showToast(mContext.getString(R.string.cuFaXiaoYu));
            return;
        }
        // Each value is stored as lowercase hex padded to four digits. The range 100..32000 gives
        // hex lengths of 2 to 4 only, so one or two leading zeros suffice. For example, 300 gives
        // "12c" and is saved as "012c", and 100 gives "64" and is saved as "0064".
        highS = Integer.toHexString(highI);
        if (4 - highS.length() == 1) {
            highS = "0" + highS;
        } else if (4 - highS.length() == 2) {
            highS = "00" + highS;
        }
        middleS = Integer.toHexString(middleI);
        if (4 - middleS.length() == 1) {
            middleS = "0" + middleS;
        } else if (4 - middleS.length() == 2) {
            middleS = "00" + middleS;
        }
        lowS = Integer.toHexString(lowI);
        if (4 - lowS.length() == 1) {
            lowS = "0" + lowS;
        } else if (4 - lowS.length() == 2) {
            lowS = "00" + lowS;
        }
        // The three keys are written only after every check has passed, so a rejected entry never
        // leaves the stored set partly updated.
        SPUtils.saveData("chuaFaVLow", lowS);
        SPUtils.saveData("chuaFaVMiddle", middleS);
        SPUtils.saveData("chuaFaVHigh", highS);
        // True is reported only after all three values are saved.
        if (onChangeClickLisenter != null) {
            onChangeClickLisenter.onClick(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, and the event is always passed on to super
        // so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (UtilComment.isShouldHideKeyboard(v, ev)) {
                UtilComment.hideKeyboard(mContext, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Result callback: true after a successful save, false on Cancel.
     */
    public interface OnChangeClickLisenter {
        void onClick(boolean isOk);
    }

    private OnChangeClickLisenter onChangeClickLisenter;
    public void setOnChangeClickLisenter(OnChangeClickLisenter onChangeClickLisenter) {
        this.onChangeClickLisenter = onChangeClickLisenter;
    }
}
