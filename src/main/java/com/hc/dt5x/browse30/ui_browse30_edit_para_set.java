package com.hc.dt5x.browse30;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.clas_spinner_adapter;

/**
 * Parameter dialog of ui_browse30 (all parameters of the shown blow and its pile). It only fills
 * its views in onCreate; ui_browse30.Btn_ParaSet wires every button after show() and reads the
 * values back on OK.
 *
 * The caller copies the shown blow's filters, gain, start point, rate and amplification into
 * PilePara before show(), so those come from PilePara here. Pile number and length come from
 * PilePara too, since the caller compares the edited texts with PilePara to detect a renamed pile
 * or a new length. The wave speed is taken from the shown blow (AppDatPara.m_iHighLightChuiNo),
 * because OK writes the edited speed into that blow; PilePara.iWaveSpeed is the fallback when the
 * pile has no blows.
 */
public class ui_browse30_edit_para_set extends Dialog implements AdapterView.OnItemSelectedListener {
    private Context mContext;
    ClasAppDataPara AppDatPara;

    private Spinner paraSpinner1;
    private Spinner paraSpinner2;
    private Spinner paraSpinner5;
    private Spinner paraSpinner6;
    private Spinner paraSpinner7;
    clas_spinner_adapter adapter1;
    clas_spinner_adapter adapter2;
    clas_spinner_adapter adapter5;
    clas_spinner_adapter adapter6;
    clas_spinner_adapter adapter7;

    /**
     * Used by both filter spinners. Entry 0 is the non-numeric "off" entry; the caller stores it
     * as 0. A stored value that is not in the list leaves the spinner on entry 0.
     */
    private String strList1[] = {"-----","100","200","500","1000","1500","2000","2500","3000","3500","5000","8000"};
    private String strList2[] = {"1", "2", "3", "5", "8", "10"};
    private String[] strList5;
    private String strList6[] = {"C15","C20","C25","C30","C35","C40","C45","C50","C55","C60","C65","C70","C75","C80"};

    /**
     * Passed by the caller (always 0 there); kept like the other edit dialogs, no field is
     * focused from it.
     */
    public int iFocusParaIndex;

    public ui_browse30_edit_para_set(Context context, int iFocusNo) {
        super(context);
        mContext = context;
        iFocusParaIndex = iFocusNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ui_browse30_edit_para_set52);

        super.onCreate(savedInstanceState);

        AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();

        // ---- pile number, wave speed, length
        EditText edPileNo = (EditText) findViewById(R.id.edit_pileno);
        edPileNo.setText(AppDatPara.PilePara.strPileNo);

        int iWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
        int iChuiNo = AppDatPara.m_iHighLightChuiNo;
        if (iChuiNo >= 0 && iChuiNo < AppDatPara.ListChuiDatPara.size()) {
            ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(iChuiNo);
            iWaveSpeed = (int) chuiDataPara.fWaveSpeed;
        }
        EditText edWaveSpeed = (EditText) findViewById(R.id.edit_wave_speed);
        // String.valueOf keeps the int from being taken as a resource id.
        edWaveSpeed.setText(String.valueOf(iWaveSpeed));

        EditText edPileLenth = (EditText) findViewById(R.id.edit_pile_lenth);
        edPileLenth.setText(AppDatPara.PilePara.strPileLenth);

        // ---- diameters
        EditText edZhuangJing = (EditText) findViewById(R.id.edit_zhuangjing);
        edZhuangJing.setText(AppDatPara.PilePara.strZhuangJing);
        EditText edZhuangJing2 = (EditText) findViewById(R.id.edit_zhuangjing2);
        edZhuangJing2.setText(AppDatPara.PilePara.strZhuangJing2);

        // ---- start point and exponential gain
        EditText etStartPoint = (EditText) findViewById(R.id.et_start_point);
        etStartPoint.setText(String.valueOf(AppDatPara.PilePara.iFangDaQidian));

        EditText etFangDa = (EditText) findViewById(R.id.et_browse30_fd);
        etFangDa.setVisibility(View.VISIBLE);
        etFangDa.setText(String.valueOf(AppDatPara.PilePara.iZhiShuFangDa));

        // The gain is edited as free text; the spinner stays hidden but carries the selection.
        paraSpinner2 = (Spinner) findViewById(R.id.zhishu_fangda_spinner);
        adapter2 = new clas_spinner_adapter(mContext, android.R.layout.simple_spinner_item, strList2);
        paraSpinner2.setAdapter(adapter2);
        String strbuf = "" + AppDatPara.PilePara.iZhiShuFangDa;
        for (int i = 0; i < strList2.length; i++) {
            if (strList2[i].equals(strbuf)) {
                paraSpinner2.setSelection(i);
            }
        }
        paraSpinner2.setVisibility(View.GONE);

        // ---- filters
        paraSpinner1 = (Spinner) findViewById(R.id.low_filter_spinner);
        adapter1 = new clas_spinner_adapter(mContext, android.R.layout.simple_spinner_item, strList1);
        paraSpinner1.setAdapter(adapter1);
        strbuf = "" + AppDatPara.PilePara.iLowFilter;
        for (int i = 0; i < strList1.length; i++) {
            if (strList1[i].equals(strbuf)) {
                paraSpinner1.setSelection(i);
            }
        }

        paraSpinner7 = (Spinner) findViewById(R.id.hight_filter_spinner);
        adapter7 = new clas_spinner_adapter(mContext, android.R.layout.simple_spinner_item, strList1);
        paraSpinner7.setAdapter(adapter7);
        strbuf = "" + AppDatPara.PilePara.iHightFilter;
        for (int i = 0; i < strList1.length; i++) {
            if (strList1[i].equals(strbuf)) {
                paraSpinner7.setSelection(i);
            }
        }

        // ---- pile shape: matched by text. The listener is attached before the selection, so the
        // first selection also sets the visibility of the second-diameter row.
        if (strList5 == null) {
            strList5 = mContext.getResources().getStringArray(R.array.zhuangXingList);
        }
        paraSpinner5 = (Spinner) findViewById(R.id.zhuang_xing_spinner);
        adapter5 = new clas_spinner_adapter(mContext, android.R.layout.simple_spinner_item, strList5);
        paraSpinner5.setAdapter(adapter5);
        paraSpinner5.setOnItemSelectedListener(this);
        strbuf = "" + AppDatPara.PilePara.strZhuangXing;
        for (int i = 0; i < strList5.length; i++) {
            if (strList5[i].equals(strbuf)) {
                paraSpinner5.setSelection(i);
            }
        }

        // ---- concrete grade: matched by text; no match leaves "C15".
        paraSpinner6 = (Spinner) findViewById(R.id.tong_dengji_spinner);
        adapter6 = new clas_spinner_adapter(mContext, android.R.layout.simple_spinner_item, strList6);
        paraSpinner6.setAdapter(adapter6);
        strbuf = "" + AppDatPara.PilePara.strTongDengJi;
        for (int i = 0; i < strList6.length; i++) {
            if (strList6[i].equals(strbuf)) {
                paraSpinner6.setSelection(i);
            }
        }

        // ---- toggles: the label text is the state the caller compares with.
        Button btnToggle;
        btnToggle = (Button) findViewById(R.id.dev_avg_wave_onoff);
        if (AppDatPara.sysPara.bDispAvgWave == 1) {
            btnToggle.setText(mContext.getString(R.string.open));
        } else {
            btnToggle.setText(mContext.getString(R.string.close));
        }
        btnToggle.setTextColor(Color.BLACK);

        btnToggle = (Button) findViewById(R.id.btn_wave_reverse);
        if (AppDatPara.sysPara.bFanXiang == 1) {
            btnToggle.setText(mContext.getString(R.string.open));
        } else {
            btnToggle.setText(mContext.getString(R.string.close));
        }
        btnToggle.setTextColor(Color.BLACK);

        btnToggle = (Button) findViewById(R.id.dev_wave_tiaozheng_width);
        if (AppDatPara.sysPara.bWaveWidthLaSheng == 0) {
            btnToggle.setText(mContext.getString(R.string.yaSuo));
        } else {
            btnToggle.setText(mContext.getString(R.string.laShen));
        }
        btnToggle.setTextColor(Color.BLACK);
    }

    /**
     * Shapes 1 and 3 of zhuangXingList have two dimensions; the second-diameter row is shown only
     * for them. Its text stays in the field either way, so OK saves it unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1 || position == 3) {
            findViewById(R.id.ll_browse30_zhuangjing2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_browse30_zhuangjing2).setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
