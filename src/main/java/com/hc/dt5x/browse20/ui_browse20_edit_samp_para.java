/*
 * A full-screen, untitled dialog that shows two sampling values from the shared PilePara. The
 * low-filter value is matched by text against a fixed list of choices in a spinner. The zhishu
 * fangda value is loaded into a hidden spinner and is also written as plain text into an edit
 * field, which is the control left visible.
 */
package com.hc.dt5x.browse20;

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
import com.hc.dt5x.sample10.clas_spinner_adapter;

public class ui_browse20_edit_samp_para extends Dialog {

    private Context mContext;
    ClasAppDataPara AppDatPara;
    private Spinner paraSpinner1;
    private Spinner paraSpinner2;
    private Spinner paraSpinner3;
    private Spinner paraSpinner4;
    private EditText et_browse20_fd;
    private TextView edit_para_textcolor;
    private LinearLayout edit_para_bkcolor;
    

    /**
     * The first entry is a placeholder. The stored iLowFilter is compared as text, so a value not
     * in the list, such as 400, leaves the spinner on this placeholder.
     */
    private String[] strList1 = { "-----", "100","200", "500","1000", "1500","2000", "2500","3000", "3500","5000", "8000" };
    /**
     * Only these six values can be matched by the spinner; any other value still appears in the
     * edit field shown instead.
     */
    private String[] strList2 = { "1", "2","3", "5","8", "10"};
    
    public int iFocusParaIndex;

    clas_spinner_adapter adapter1;
    clas_spinner_adapter adapter2;
    clas_spinner_adapter adapter3;
    clas_spinner_adapter adapter4;

    public ui_browse20_edit_samp_para(Context context) {   
        super(context);   
        mContext =context;      
    }
    
    public ui_browse20_edit_samp_para(Context context,int iFocusNo) {   
        super(context);   
        mContext =context;      
        this.iFocusParaIndex = iFocusNo;
    }   
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {   
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   

        this.setContentView(R.layout.ui_browse20_edit_samp_para52);
        super.onCreate(savedInstanceState); 
        
        int nIndex=0 ;
        AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
                
        paraSpinner1 = (Spinner) findViewById(R.id.low_filter_spinner);

        adapter1 =new clas_spinner_adapter(
                mContext, android.R.layout.simple_spinner_item,strList1);
        paraSpinner1.setAdapter(adapter1);          
        // Turns the integer into text so it can be compared with the string choices; for example
        // 1000 selects index 4.
        String strbuf = ""+AppDatPara.PilePara.iLowFilter;
        for(nIndex =0; nIndex<strList1.length; nIndex++)
        {
            if(strList1[nIndex].equals(strbuf))
                paraSpinner1.setSelection(nIndex);
        }
                        
        
        paraSpinner2 = (Spinner) findViewById(R.id.zhishu_fangda_spinner);
        adapter2 =new clas_spinner_adapter(
                mContext, android.R.layout.simple_spinner_item,strList2);
        paraSpinner2.setAdapter(adapter2);          
        strbuf = ""+AppDatPara.PilePara.iZhiShuFangDa;       
        for(nIndex =0; nIndex <strList2.length; nIndex++)
        {
            if(strList2[nIndex].equals(strbuf))
                paraSpinner2.setSelection(nIndex);
        }
        

        // The edit field replaces the spinner on screen. The spinner still receives a selection
        // above but is GONE, so only the text value is visible.
        et_browse20_fd = (EditText)findViewById(R.id.et_browse20_fd);
        et_browse20_fd.setVisibility(View.VISIBLE);
        paraSpinner2.setVisibility(View.GONE);
        et_browse20_fd.setText(""+AppDatPara.PilePara.iZhiShuFangDa);

    } 
}
