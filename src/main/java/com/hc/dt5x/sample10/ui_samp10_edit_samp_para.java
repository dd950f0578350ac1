/*
 * Dialog for sampling settings: low-pass filter, exponential gain, sample rate, device
 * amplification, trigger level and sample-point count, each prefilled from the shared PilePara.
 * Most spinners select the entry whose text equals the stored number. The trigger-level labels are
 * built from string resources with "%" replaced by ratios read through SPUtils. Gain is edited in
 * a text field while its spinner stays hidden. Calling setIsStartCheck(true) before the dialog is
 * created greys out four of the spinners.
 */
package com.hc.dt5x.sample10;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.UtilComment;

public class ui_samp10_edit_samp_para extends Dialog {
    private Context mContext;
    /**
     * The "-----" entry sits at position 0, which an iLowFilter value with no match falls back to.
     */
    private String[]strList1=new String[]{"-----","100","200","500","1000","1500","2000","2500","3000","3500","5000","8000"};
    private String[]strList2=new String[]{"1","2","3","5","8","10"};
    private String[]strList3=new String[]{"24","36","48","72"};
    private String[]strList4=new String[]{"1","2","4","8"};
    private String[]caiYangNum=new String[]{"1024","2048","4096"};
    /**
     * Filled in onCreate with the low, middle and high labels; index order matches the stored
     * chuFaV value.
     */
    private String[]chuFaV=new String[3];

    private Spinner paraSpinner1;
    private Spinner paraSpinner2;
    private Spinner paraSpinner3;
    private Spinner paraSpinner4;
    private Spinner dianPSp;//触发电平
    private Spinner pointSp;//采样点数
    ClasAppDataPara AppDatPara;

    private TextView edit_para_textcolor;
    private LinearLayout edit_para_bkcolor;
    public int iFocusParaIndex;
    clas_spinner_adapter adapter1;
    clas_spinner_adapter adapter2;
    clas_spinner_adapter adapter3;
    clas_spinner_adapter adapter4;
    private clas_spinner_adapter pointNAdapter;
    private clas_spinner_adapter dianPAdapter;
    private EditText et_samp10_fd;
    /**
     * Read only in onCreate, so it must be set before the dialog is first shown to have any
     * effect.
     */
    private boolean isStartCheck = false;

    public ui_samp10_edit_samp_para(Context context){
        super(context);
        mContext= context;
    }

     public ui_samp10_edit_samp_para(Context context,int iFocusNo){
        super(context);
        mContext= context;
        iFocusParaIndex=iFocusNo;
    }

    /**
     * Call before show(); a change made after onCreate has run is not applied to the spinners.
     */
    public void setIsStartCheck(boolean startCheck) {
        isStartCheck = startCheck;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_samp10_edit_samp_para52);
        super.onCreate(savedInstanceState);
        AppDatPara=(ClasAppDataPara) mContext.getApplicationContext();
        chuFaV[0] = mContext.getString(R.string.low);
        chuFaV[1] = mContext.getString(R.string.middle);
        chuFaV[2] = mContext.getString(R.string.hight);
        paraSpinner1 = (Spinner) findViewById(R.id.low_filter_spinner);
        adapter1= new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item, strList1);
        paraSpinner1.setAdapter(adapter1);
        // Matching is by text, so an iLowFilter of 500 selects position 3; without a break a
        // duplicate label would select the later entry.
        String strbuf = ""+AppDatPara.PilePara.iLowFilter;
        for(int i=0;i<strList1.length;i++){
            if (strList1[i].equals(strbuf)){
                paraSpinner1.setSelection(i);
            }
        }

        paraSpinner2 = (Spinner) findViewById(R.id.zhishu_fangda_spinner);
        adapter2= new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item, strList2);
        paraSpinner2.setAdapter(adapter2);
        strbuf = "" + AppDatPara.PilePara.iZhiShuFangDa;
        // Position 0 is set first and the loop stops at the first match, so an unmatched gain
        // shows "1".
        paraSpinner2.setSelection(0);
        for (int i = 0; i < strList2.length; i++) {
            if (strList2[i].equals(strbuf)) {
                paraSpinner2.setSelection(i);
                break;
            }
        }

        paraSpinner3 = (Spinner) findViewById(R.id.sample_hz_spinner);
        adapter3= new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item, strList3);
        paraSpinner3.setAdapter(adapter3);
        strbuf = ""+AppDatPara.PilePara.iSampHz;
        // Records whether the stored rate matched any entry, so the fallback below runs only on no
        // match.
        boolean bValue = false;
        for(int i=0;i<strList3.length;i++){
            if (strList3[i].equals(strbuf)){
                paraSpinner3.setSelection(i);
                bValue = true;
            }
        }
        if(!bValue)
        {
            // An unsupported rate such as 60 is overwritten in the shared PilePara with 48, and
            // position 2 is the "48" entry of strList3.
            AppDatPara.PilePara.iSampHz = 48;
            paraSpinner3.setSelection(2);
        }

        paraSpinner4 = (Spinner) findViewById(R.id.dev_amp_spinner);
        adapter4= new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item, strList4);
        paraSpinner4.setAdapter(adapter4);
        strbuf = ""+AppDatPara.PilePara.iDevAmp;
        for(int i=0;i<strList4.length;i++){
            if (strList4[i].equals(strbuf)){
                paraSpinner4.setSelection(i);
            }
        }

        // String.replace swaps every "%" in each label for the ratio getChuFaBili returns for the
        // stored code, using the given default codes when nothing is stored; a label with no "%"
        // stays unchanged.
        chuFaV[0] = chuFaV[0].replace("%",UtilComment.getChuFaBili(SPUtils.getData("chuaFaVLow","0078")));
        chuFaV[1] = chuFaV[1].replace("%",UtilComment.getChuFaBili(SPUtils.getData("chuaFaVMiddle","0168")));
        chuFaV[2] = chuFaV[2].replace("%",UtilComment.getChuFaBili(SPUtils.getData("chuaFaVHigh","0384")));

        dianPSp = findViewById(R.id.sp_samp10_CFDP);
        dianPAdapter = new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item, chuFaV);
        // The stored trigger level is used directly as a spinner position, so it is expected to be
        // 0, 1 or 2.
        int flagDianP = AppDatPara.PilePara.chuFaV;
        dianPSp.setAdapter(dianPAdapter);
        dianPSp.setSelection(flagDianP);

        pointSp = findViewById(R.id.sp_sample0_CYDS);
        pointNAdapter = new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item, caiYangNum);
        pointSp.setAdapter(pointNAdapter);
        int flagPoint = AppDatPara.PilePara.pointNum;
        // Maps 1024, 2048 and 4096 to positions 0, 1 and 2, so a stored 2048 selects position 1;
        // any other count falls back to position 0.
        int flagSelect = 0;
        if(flagPoint == 1024){
            flagSelect = 0;
        }else if(flagPoint == 2048){
            flagSelect = 1;
        }else if(flagPoint == 4096){
            flagSelect = 2;
        }
        pointSp.setSelection(flagSelect);


        //指数放大由输入框输入，隐藏下拉框
        et_samp10_fd = findViewById(R.id.et_samp10_fd);
        // The gain spinner was still filled and selected above but is now hidden; only this text
        // field shows the gain.
        et_samp10_fd.setVisibility(View.VISIBLE);
        paraSpinner2.setVisibility(View.GONE);
        et_samp10_fd.setText(""+AppDatPara.PilePara.iZhiShuFangDa);

        // Trigger level, point count, sample rate and amplification are disabled and faded to 40%
        // opacity; the low filter and gain stay editable.
        if (isStartCheck) {//开始检测后灰化
            dianPSp.setEnabled(false);
            dianPSp.setAlpha(0.4f);
            pointSp.setEnabled(false);
            pointSp.setAlpha(0.4f);
            paraSpinner3.setEnabled(false);
            paraSpinner3.setAlpha(0.4f);
            paraSpinner4.setEnabled(false);
            paraSpinner4.setAlpha(0.4f);
        } else {
            // Restores full opacity and input, so a reused instance with the flag cleared is not
            // left greyed.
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
}
