/*
 * Shows the pile acquisition and display parameters in a full-screen dialog, built entirely in
 * onCreate from the shared ClasAppDataPara. Buttons are labelled from sysPara and PilePara flags.
 * Spinners for filters, gain, sample rate, amplitude, trigger level and point count are
 * preselected by matching the stored value against their string lists. Trigger level labels fill a
 * "%" placeholder with a ratio built from stored preferences. setIsStartCheck must be called
 * before show() so that onCreate can lock the acquisition controls.
 */
package com.hc.dt5x.sample20;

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
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.clas_spinner_adapter;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.UtilComment;

public class ui_samp20_edit_para_set extends Dialog implements AdapterView.OnItemSelectedListener{
    private Context mContext;
    private Spinner paraSpinner1;
    private Spinner paraSpinner2;
    private Spinner paraSpinner3;
    private Spinner paraSpinner4;
    private Spinner paraSpinner7;
    clas_spinner_adapter adapter1;
    clas_spinner_adapter adapter2;
    clas_spinner_adapter adapter3;
    clas_spinner_adapter adapter4;
    clas_spinner_adapter adapter5;
    clas_spinner_adapter adapter6;
    clas_spinner_adapter adapter7;

    private EditText edit_para6;
    ClasAppDataPara AppDatPara ;

    /**
     * The low filter and high filter spinners share this list. Index 0 "-----" is a placeholder
     * that no stored number matches.
     */
    private String strList1[] = {"-----","100","200","500","1000","1500","2000","2500","3000","3500","5000","8000"};
    private String strList2[] = {"1", "2", "3", "5", "8", "10"};
    private String strList3[] = {"24", "36", "48", "72"};
    private String strList4[] = {"1", "2", "4", "8"};
    private String[] strList5;
    private String strList6[] = {"C15","C20","C25","C30","C35","C40","C45","C50","C55","C60","C65","C70","C75","C80"};

    private Spinner dianPSp;
    private EditText et_samp20_fd;
    private Spinner pointSp;
    private Button btnWaveReverse;
    /**
     * Holds the only three point counts the point spinner offers. onCreate maps PilePara.pointNum
     * to one of these positions.
     */
    private String[] caiYangNum = {"1024", "2048", "4096"};
    private clas_spinner_adapter dianPAdapter;
    private clas_spinner_adapter pointNAdapter;
    /**
     * Has three entries, for low, middle and high. PilePara.chuFaV is used directly as the spinner
     * position, so it is expected to be 0 to 2.
     */
    private String[] chuFaV = new String[3];
    public int iFocusParaIndex;
    public ui_samp20_edit_para_set(Context context)
    {
        super(context);
        mContext = context;
    }

    /**
     * iFocusNo is stored for callers. The shown onCreate does not read it.
     */
    public ui_samp20_edit_para_set(Context context,int iFocusNo) {
        super(context);
        mContext = context;
        iFocusParaIndex = iFocusNo;
    }
    private boolean isStartCheck = false;// true 时已开始采样，触发电平、采样点数、采样频率和增益被禁用
    /**
     * isStartCheck is read only inside onCreate, so this must be called before the first show().
     * Later calls do not change controls that are already built.
     */
    public void setIsStartCheck(boolean isStartCheck){
        this.isStartCheck = isStartCheck;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ui_samp20_edit_para52);

        super.onCreate(savedInstanceState);

        AppDatPara = (ClasAppDataPara)mContext.getApplicationContext();
        // 设置值字符串
        chuFaV[0] = mContext.getString(R.string.low);
        // These are raw resource texts for now. Their "%" placeholders are replaced further down,
        // after SPUtils is queried.
        chuFaV[1] = mContext.getString(R.string.middle);
        chuFaV[2] = mContext.getString(R.string.hight);

        edit_para6 = (EditText)findViewById(R.id.et_start_point);
        btnWaveReverse = (Button)findViewById(R.id.btn_wave_reverse);

        // The number in iFangDaQidian is shown as decimal text, for example 120 becomes "120".
        edit_para6.setText(String.valueOf(AppDatPara.PilePara.iFangDaQidian));

        Button btddd;
        btddd = (Button)findViewById(R.id.dev_avg_wave_onoff);
        // Only the value 1 gives the "open" label. Every other value, including 2, shows "close".
        if (AppDatPara.sysPara.bDispAvgWave==1) {
            btddd.setText(mContext.getString(R.string.open));
            btddd.setTextColor(Color.BLACK);
        }else {
            btddd.setText(mContext.getString(R.string.close));
            btddd.setTextColor(Color.BLACK);
        }

        btddd = (Button)findViewById(R.id.dev_wave_tiaozheng_width);
        // 0 means compress. Any nonzero value shows the stretch label.
        if (AppDatPara.sysPara.bWaveWidthLaSheng==0) {
            btddd.setText(mContext.getString(R.string.yaSuo));
            btddd.setTextColor(Color.BLACK);
        }else {
            btddd.setText(mContext.getString(R.string.laShen));
            btddd.setTextColor(Color.BLACK);
        }

        // The wave reverse label follows bFanXiang the same way: only 1 shows "open".
        if (AppDatPara.sysPara.bFanXiang == 1) {
            btnWaveReverse.setText(mContext.getString(R.string.open));
            btddd.setTextColor(Color.BLACK);
        } else {
            btnWaveReverse.setText(mContext.getString(R.string.close));
            btddd.setTextColor(Color.BLACK);
        }

        btddd = (Button)findViewById(R.id.dev_pile_max_chuishu);
        String Strkk = ""+AppDatPara.sysPara.iMaxChuiShu;
        // Counts above 12 show "- -" instead of a number. For example 15 gives "- -" and 8 gives
        // "8".
        if (AppDatPara.sysPara.iMaxChuiShu>12) btddd.setText("- -");
        else btddd.setText(Strkk);
        if (AppDatPara.sysPara.iMaxChuiShu>3) btddd.setTextColor(Color.BLACK);
        else btddd.setTextColor(Color.BLACK);

        btddd = (Button)findViewById(R.id.dev_disp_mode_v);

        // false shows the acceleration label and true shows the speed label.
        if (AppDatPara.PilePara.bDispModeV==false) {
            btddd.setText(mContext.getString(R.string.acceler));
            btddd.setTextColor(Color.BLACK);
        }else {
            btddd.setText(mContext.getString(R.string.speed));
            btddd.setTextColor(Color.BLACK);
        }

        paraSpinner1 = (Spinner)findViewById(R.id.low_filter_spinner);
        adapter1 =   new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item,strList1);
        paraSpinner1.setAdapter(adapter1);
        String strbuf = ""+AppDatPara.PilePara.iLowFilter;
        // The stored number is compared as text with each entry. For example iLowFilter 1500
        // selects index 5. A value not in the list leaves the spinner on its initial item.
        for(int i=0; i<strList1.length; i++)
        {
            if (strList1[i].equals(strbuf))
            {
                paraSpinner1.setSelection(i);
            }
        }
        // This uses the same strList1 values but a separate adapter, so the two spinners keep
        // independent selections.
        paraSpinner7 = (Spinner)findViewById(R.id.hight_filter_spinner);
        adapter7 =   new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item,strList1);
        paraSpinner7.setAdapter(adapter7);
        strbuf = ""+AppDatPara.PilePara.iHightFilter;
        for(int i=0; i<strList1.length; i++)
        {
            if (strList1[i].equals(strbuf))
            {
                paraSpinner7.setSelection(i);
            }
        }
        paraSpinner2 = (Spinner)findViewById(R.id.zhishu_fangda_spinner);
        adapter2 =   new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item,strList2);
        paraSpinner2.setAdapter(adapter2);
        strbuf = ""+AppDatPara.PilePara.iZhiShuFangDa;
        for(int i=0; i<strList2.length; i++)
        {
            if (strList2[i].equals(strbuf))
            {
                paraSpinner2.setSelection(i);
            }
        }
        paraSpinner3 = (Spinner)findViewById(R.id.sample_hz_spinner);
        adapter3 =   new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item,strList3);
        paraSpinner3.setAdapter(adapter3);
        strbuf = ""+AppDatPara.PilePara.iSampHz;
        boolean bValue = false;
        for(int i=0; i<strList3.length; i++) {
            if (strList3[i].equals(strbuf))
            {
                paraSpinner3.setSelection(i);
                bValue = true;
            }
        }
        // A rate not in strList3, for example 60, is overwritten in the shared PilePara with 48.
        // Index 2 is then selected, which is the "48" entry.
        if (bValue==false)
        {
            AppDatPara.PilePara.iSampHz = 48;
            paraSpinner3.setSelection(2);
        }

        paraSpinner4 = (Spinner)findViewById(R.id.dev_amp_spinner);
        adapter4 =   new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item,strList4);
        paraSpinner4.setAdapter(adapter4);
        strbuf = ""+AppDatPara.PilePara.iDevAmp;
        for(int i=0; i<strList4.length; i++) {
            if (strList4[i].equals(strbuf))
            {
                paraSpinner4.setSelection(i);
            }
        }
        // Each "%" in the label is replaced by getChuFaBili applied to the value SPUtils.getData
        // returns for the key. The given string is the default passed in for that key.
        chuFaV[0] = chuFaV[0].replace("%",UtilComment.getChuFaBili(SPUtils.getData("chuaFaVLow","0078")));
        chuFaV[1] = chuFaV[1].replace("%",UtilComment.getChuFaBili(SPUtils.getData("chuaFaVMiddle","0168")));
        chuFaV[2] = chuFaV[2].replace("%",UtilComment.getChuFaBili(SPUtils.getData("chuaFaVHigh","0384")));

        dianPSp = findViewById(R.id.sp_samp10_CFDP);
        dianPAdapter = new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item,chuFaV);
        int flagDianP = AppDatPara.PilePara.chuFaV;
        dianPSp.setAdapter(dianPAdapter);
        dianPSp.setSelection(flagDianP);

        pointSp = findViewById(R.id.sp_sample0_CYDS);
        pointNAdapter = new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item,caiYangNum);
        pointSp.setAdapter(pointNAdapter);
        int flagPoint = AppDatPara.PilePara.pointNum;
        int flagSelect = 0;
        // Any count other than 1024, 2048 or 4096 leaves flagSelect at 0. For example 8192 shows
        // "1024", and pointNum is not changed.
        if (1024== flagPoint) flagSelect = 0;
        else if (2048 ==flagPoint) flagSelect = 1;
        else if (4096 ==flagPoint) flagSelect = 2;

        pointSp.setSelection(flagSelect);

        et_samp20_fd = findViewById(R.id.et_samp20_fd);
        et_samp20_fd.setVisibility(View.VISIBLE);
        // Gain is edited as free text in et_samp20_fd. The spinner is hidden, but it still holds
        // the selection made above.
        paraSpinner2.setVisibility(View.GONE);
        et_samp20_fd.setText(""+AppDatPara.PilePara.iZhiShuFangDa);

        // 已开始采样时禁止修改触发电平、采样点数、采样频率和增益
        if (isStartCheck){
            dianPSp.setEnabled(false);
            // The 0.4 alpha dims each disabled control, so the locked state is visible.
            dianPSp.setAlpha(0.4f);

            pointSp.setEnabled(false);
            pointSp.setAlpha(0.4f);

            paraSpinner3.setEnabled(false);
            paraSpinner3.setAlpha(0.4f);

            paraSpinner4.setEnabled(false);
            paraSpinner4.setAlpha(0.4f);
         }else {
            // Both branches set enabled and alpha explicitly, so each control's state depends only
            // on isStartCheck.
            dianPSp.setEnabled(true);
            dianPSp.setAlpha(1.0f);

            pointSp.setEnabled(true);
            pointSp.setAlpha(1.0f);

            paraSpinner3.setEnabled(true);
            paraSpinner3.setAlpha(1.0f);

            paraSpinner4.setEnabled(true);
            paraSpinner4.setAlpha(1.0f);
        }
    }

    /**
     * Positions are zero-based, so the second and fourth entries show edit_zhuangjing2. This
     * applies to whichever AdapterView reports the selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 选择第1项或第3项时显示，否则隐藏
        if (position == 1 || position == 3) {
            findViewById(R.id.edit_zhuangjing2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edit_zhuangjing2).setVisibility(View.GONE);
        }

    }

    /**
     * Nothing changes here, so edit_zhuangjing2 keeps the visibility set by the last selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
