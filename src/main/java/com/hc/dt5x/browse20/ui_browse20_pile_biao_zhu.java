/*
 * A full-screen, untitled dialog with a single spinner of marking choices taken from a resource
 * array. It preselects the entry whose text equals PilePara.strPileBiaoZhu from the shared app
 * data.
 */
package com.hc.dt5x.browse20;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.clas_spinner_adapter;

public class ui_browse20_pile_biao_zhu extends Dialog {

    private Context mContext;
    ClasAppDataPara AppDatPara;
    private Spinner paraSpinner1;

    private String[] strList1;
    public int iFocusParaIndex;

    clas_spinner_adapter adapter1;

    public ui_browse20_pile_biao_zhu(Context context,int iFocusNo) {   
        super(context);   
        mContext =context;      
        this.iFocusParaIndex = iFocusNo;
    }   

    
    public ui_browse20_pile_biao_zhu(Context context) {   
        super(context);   
        mContext =context;
    } 
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {   
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   

        this.setContentView(R.layout.ui_samp_pile_biao_zhu52);
        super.onCreate(savedInstanceState); 

        AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();  
        int nIndex=0 ;
                
        // The resource array is loaded only when it is not already set, so it is reused if
        // onCreate runs again on this instance.
        if (strList1 == null) {
            strList1 = this.getContext().getResources().getStringArray(R.array.biaoZhu);}
        paraSpinner1 = (Spinner) findViewById(R.id.xianchang_biaozhu);

        adapter1 =new clas_spinner_adapter(
                mContext, android.R.layout.simple_spinner_item,strList1);
        paraSpinner1.setAdapter(adapter1);          
        // A null stored value becomes the text "null" and normally matches nothing, leaving the
        // first item selected.
        String strbuf = ""+AppDatPara.PilePara.strPileBiaoZhu;
        // The loop keeps scanning after a match, so if entries repeat, the last equal entry is the
        // one selected.
        for(nIndex =0; nIndex <strList1.length; nIndex++)
        {
            if(strList1[nIndex].equals(strbuf))
                paraSpinner1.setSelection(nIndex);
        }
        

    } 
}
