/*
 * Dialog with a single spinner of on-site marking options read from the biaoZhu string-array
 * resource. onCreate selects the option whose text equals the stored PilePara.strPileBiaoZhu; if
 * nothing matches, the spinner stays at position 0.
 */
package com.hc.dt5x.sample10;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.main.R;

public class ui_samp_pile_biao_zhu extends Dialog {
    private Context mContext;
    private String[]strList1;

    private Spinner paraSpinner1;
    ClasAppDataPara AppDatPara;
    public int iFocusParaIndex;
    clas_spinner_adapter adapter1;

    public ui_samp_pile_biao_zhu(Context context,int iFocusNo){
        super(context);
        mContext= context;
        iFocusParaIndex=iFocusNo;
    }

    public ui_samp_pile_biao_zhu(Context context) {
        super(context);
        mContext  =context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_samp_pile_biao_zhu52);

        super.onCreate(savedInstanceState);
        AppDatPara=(ClasAppDataPara) mContext.getApplicationContext();

        // Loaded only while null, so a second onCreate on the same instance keeps the array it
        // already has.
        if(strList1==null)
            strList1=mContext.getResources().getStringArray(R.array.biaoZhu);
        paraSpinner1 = (Spinner) findViewById(R.id.xianchang_biaozhu);
        adapter1= new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item, strList1);
        paraSpinner1.setAdapter(adapter1);
        // Prefixing with "" makes a null value the text "null", so equals cannot throw; with no
        // break, the last equal entry is selected.
        String strbuf = ""+AppDatPara.PilePara.strPileBiaoZhu;
        for(int i=0;i<strList1.length;i++){
            if (strList1[i].equals(strbuf)){
                paraSpinner1.setSelection(i);
            }
        }

    }
}
