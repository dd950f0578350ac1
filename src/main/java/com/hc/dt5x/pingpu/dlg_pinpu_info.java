/*
 * Dialog for entering a start and a stop number and for picking FindNum (1–5) and Value (1–9),
 * with each preloaded from values stored through SPUtils. On OK it checks that both fields are
 * filled, that the stop number has at most five characters and lies in 5000..20000, and that the
 * start number has at most five characters and is below the stop number. A failed check shows a
 * toast and leaves the dialog open. Valid input is stored back, passed to the listener given at
 * construction, and the dialog is then cancelled.
 */
package com.hc.dt5x.pingpu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.clas_spinner_adapter;
import com.hc.dt5x.utils.SPUtils;

public class dlg_pinpu_info extends Dialog implements View.OnClickListener{

    private Button mBtnOk;
    private Button mBtnReturn;

    private EditText mEtStartPinLv;
    private EditText mEtStopPinLv;
    private Spinner mSpFindNum;
    private Spinner mSpValue;

    private Context mContext;
    onPinPuListener mlistener;

    /**
     * Spinner items: a selected position p stands for the number p + 1, and that number is what
     * the listener receives.
     */
    private String [] mArrFindNum = {"1","2","3","4","5"};
    private String [] mArrValue = {"1","2","3","4","5","6","7","8","9"};

    private clas_spinner_adapter mAdapter_Find;
    private clas_spinner_adapter mAdapter_Value;

    public dlg_pinpu_info(Context context, onPinPuListener listener) {
        super(context);
        mContext = context;
        mlistener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //设置标题栏不可见
        getWindow().setFlags(//设置Activity全屏幕显示
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_samp30_set_pinpu_info52);
        super.onCreate(savedInstanceState);
        // Resizes the window around the soft keyboard and asks for the keyboard to be shown when
        // the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initView();
    }

    private void initView() {
        mEtStartPinLv = (EditText) findViewById(R.id.start_find_pinlv);
        mEtStopPinLv = (EditText) findViewById(R.id.start_find_stop_pinlv);
        mSpFindNum = (Spinner) findViewById(R.id.find_num);
        mSpValue = (Spinner) findViewById(R.id.menxian);
        mAdapter_Find = new clas_spinner_adapter(mContext, android.R.layout.simple_spinner_item, mArrFindNum);
        mAdapter_Value = new clas_spinner_adapter(mContext, android.R.layout.simple_spinner_item, mArrValue);
        mSpFindNum.setAdapter(mAdapter_Find);
        mSpValue.setAdapter(mAdapter_Value);
        // When nothing is stored yet, the fields show start 0 and stop 5000, and each spinner
        // selects its first item.
        mEtStartPinLv.setText(SPUtils.getData("StartPinLv", "0"));
        mEtStopPinLv.setText(SPUtils.getData("StopPinLv", "5000"));
        mSpFindNum.setSelection(SPUtils.getData("FindNum", 0));
        mSpValue.setSelection(SPUtils.getData("Value", 0));
        // The adapters are also given the stored positions and redrawn.
        mAdapter_Find.setSelection(SPUtils.getData("FindNum", 0));
        mAdapter_Find.notifyDataSetChanged();
        mAdapter_Value.setSelection(SPUtils.getData("Value", 0));
        mAdapter_Value.notifyDataSetChanged();
        mBtnOk = findViewById(R.id.btn_ok);
        mBtnReturn = findViewById(R.id.btn_cancel);
        mBtnOk.setOnClickListener(this);
        mBtnReturn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                cancel();
                break;
            case R.id.btn_ok:
                if(mEtStartPinLv.getText().toString().trim().length() == 0 || mEtStopPinLv.getText().toString().trim().length() == 0){
                    Toast.makeText(mContext,mContext.getString(R.string.inputStartStop),Toast.LENGTH_SHORT).show();
                    return;
                }
                // With at most five characters the text stays small enough for Integer.parseInt
                // before the range comparison. For example, "4999" and "20001" are rejected and
                // "5000" passes.
                if(TextUtils.isEmpty(mEtStopPinLv.getText().toString().trim()) || mEtStopPinLv.getText().toString().trim().length() > 5 ||
                    Integer.parseInt(mEtStopPinLv.getText().toString().trim()) < 5000 || Integer.parseInt(mEtStopPinLv.getText().toString().trim()) > 20000 ){
                    Toast.makeText(mContext,mContext.getString(R.string.jieZhiHz), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The start number only gets a length check here; whether it is below the stop
                // number is checked after parsing.
                if(mEtStartPinLv.getText().toString().trim().length() > 5){
                    Toast.makeText(mContext,mContext.getString(R.string.qiShiXiaoJIe),Toast.LENGTH_SHORT).show();
                    return;
                }
                int nStart = Integer.valueOf(mEtStartPinLv.getText().toString().trim()),nStop;
                nStop = Integer.valueOf(mEtStopPinLv.getText().toString().trim());
                // Spinner positions are zero-based, so position 2 gives nFind 3.
                int  nFind = mSpFindNum.getSelectedItemPosition() + 1;
                int nValue = mSpValue.getSelectedItemPosition() + 1;
                // Equal numbers are rejected too, for example start 5000 with stop 5000.
                if(nStop <= nStart){
                    Toast.makeText(mContext,mContext.getString(R.string.qiShiXiaoJIe),Toast.LENGTH_SHORT).show();
                    return;
                }
                SPUtils.saveData("StartPinLv", "" + nStart);
                SPUtils.saveData("StopPinLv", "" + nStop);
                // Positions are stored instead of the numbers, which matches how initView restores
                // the spinner selections.
                SPUtils.saveData("FindNum", (nFind - 1));
                SPUtils.saveData("Value", (nValue - 1));
                // Reached only after every check has passed and the values are stored.
                mlistener.OnPinPu(nStart,nStop,nFind,nValue);
                cancel();
                break;
        }
    }

}
