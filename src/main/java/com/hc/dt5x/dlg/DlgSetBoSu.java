/*
 * Shows a reference table of six rows and lets the user pick one. Each row is a grade, a range and
 * a preset value taken from the same index of three parallel arrays. Tapping a row highlights it
 * in the AdtBoSuSet adapter, shows its preset in the text view and stores its index in pos, and
 * getSheDing then returns that preset. The caller attaches its own handlers to the Yes and Cancel
 * buttons through SetButtonYes and SetButtonCancel.
 */
package com.hc.dt5x.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hc.dt5x.adt.AdtBoSuSet;
import com.hc.dt5x.bean.Bean_BosuCankao;
import com.hc.dt5x.main.R;

import java.util.ArrayList;
import java.util.List;

public class DlgSetBoSu extends Dialog {

    private RecyclerView mRecyclerView;
    private TextView mTvBosu;
    private Context mContext;

    /**
     * The three arrays must keep the same length and order, since initView builds row i from
     * element i of each and pos indexes strSheDing.
     */
    private String[] strXingHao = { "C15", "C20", "C25", "C30", "C35", "40~80" };
    private String[] strBoSu = { "2700~3100", "3000~3400", "3300~3700", "3600~4000", "3800~4200", "3900~4500" };
    private String[] strSheDing = { "2900", "3200", "3500", "3800", "4000", "4200" };

    private Button m_bt_yes = null;
    private Button m_bt_cancel = null;
    /**
     * Starts at 0 to match the first preset, which is shown before any tap.
     */
    private int pos = 0;
    public DlgSetBoSu(Context context) {
        super(context);
        mContext = context;
    }

    public DlgSetBoSu(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 去除遮罩背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 设置背景透明  

        setContentView(R.layout.dlg_setbosu);
        setCanceledOnTouchOutside(false);
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        mTvBosu = findViewById(R.id.tv_bosu);
        mTvBosu.setText(strSheDing[0]);
        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        List<Bean_BosuCankao> items = new ArrayList<>();
        for (int i = 0; i < strXingHao.length; i++) {
            Bean_BosuCankao item = new Bean_BosuCankao();
            item.setStrXinghao(strXingHao[i]);
            item.setStrBosu(strBoSu[i]);
            item.setStrSheDing(strSheDing[i]);
            items.add(item);
        }
        final AdtBoSuSet mBoSuSetAdapter = new AdtBoSuSet(mContext);
        mRecyclerView.setAdapter(mBoSuSetAdapter);
        mBoSuSetAdapter.setData(items);
        mBoSuSetAdapter.setOnItemClickListener(new AdtBoSuSet.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Rebinding the whole list moves the highlight from the old row to the new one.
                mBoSuSetAdapter.setPosition(position);
                mBoSuSetAdapter.notifyDataSetChanged();
                mTvBosu.setText(strSheDing[position]);
                pos = position;
            }
        });
        m_bt_yes = findViewById(R.id.bt_yes);
        m_bt_cancel = findViewById(R.id.bt_cancel);
    }

    /**
     * Returns the preset of the last tapped row, or the first row's preset if no row was tapped.
     */
    public String getSheDing(){

        return strSheDing[pos];
    }


    /**
     * Valid only once the dialog has been created on its first show, because the buttons are
     * looked up in initView and are null before that.
     */
    public void SetButtonYes(View.OnClickListener listener) {
        m_bt_yes.setOnClickListener(listener);
    }
    public void SetButtonCancel(View.OnClickListener listener) {
        m_bt_cancel.setOnClickListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event cancels the dialog. Repeated back events and all other keys
        // return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancel();
            return false;
        }
        return false;
    }
}
