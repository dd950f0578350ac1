/*
 * A full-screen, untitled dialog that loads the current pile record from the shared app data into
 * editable controls. It builds a pile-type spinner from a resource array and preselects the entry
 * equal to PilePara.strZhuangXing. It does the same for a grade spinner with
 * PilePara.strTongDengJi, and fills two diameter fields. The dialog listens to the pile-type
 * spinner, so the second diameter field and its row are visible only for types at positions 1 and
 * 3.
 */
package com.hc.dt5x.browse20;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.clas_spinner_adapter;

/**
 * Acts as its own selection listener for the pile-type spinner.
 */
public class ui_browse20_edit_pile_info extends Dialog implements AdapterView.OnItemSelectedListener{

    private Context mContext;
    ClasAppDataPara AppDatPara;
    private TextView edit_para_textcolor;
    private LinearLayout edit_para_bkcolor;
    private Spinner paraSpinner1;
    private Spinner paraSpinner4;

    private String[] strList1;
    public int iFocusParaIndex;

    clas_spinner_adapter adapter1;
    clas_spinner_adapter adapter4;

    /**
     * An iFocusNo of 2 puts focus on the first diameter field and forces the soft keyboard open;
     * any other value leaves the default focus.
     */
    public ui_browse20_edit_pile_info(Context context,int iFocusNo) {   
        super(context);   
        mContext =context;      
        this.iFocusParaIndex = iFocusNo;
    }
    
    public ui_browse20_edit_pile_info(Context context) {   
        super(context);   
        mContext =context;
    } 
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {   
        // The window feature must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   

        this.setContentView(R.layout.ui_browse20_edit_pile_info52);
        super.onCreate(savedInstanceState); 
        AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
        
        int nIndex=0 ;

        // The array is loaded only once per dialog instance and then reused if onCreate runs
        // again.
        if (strList1 == null) {
            strList1 = this.getContext().getResources().getStringArray(R.array.zhuangXingList);
        }
        paraSpinner1 = (Spinner) findViewById(R.id.zhuang_xing_spinner);

        adapter1 =new clas_spinner_adapter(
                mContext, android.R.layout.simple_spinner_item,strList1);
        paraSpinner1.setAdapter(adapter1);
        // The listener is attached before the selection is set, so the initial pile type also
        // reaches onItemSelected and sets the second field's visibility.
        paraSpinner1.setOnItemSelectedListener(this);
        // The empty-string prefix turns a null value into the text "null", which normally matches
        // no entry. With no match the spinner stays on its first item. The loop does not stop
        // early, so if there are duplicates the last one wins.
        String strbuf = ""+AppDatPara.PilePara.strZhuangXing;
        for(nIndex =0; nIndex <strList1.length; nIndex++)
        {
            if(strList1[nIndex].equals(strbuf))
                paraSpinner1.setSelection(nIndex);
        }
        
        EditText edit_para3 = (EditText)findViewById(R.id.ui_samp10_edit_zhuang_jing);
        edit_para3.setText(AppDatPara.PilePara.strZhuangJing);

        EditText edit_para4 = (EditText)findViewById(R.id.ui_samp10_edit_zhuang_jing2);
        edit_para4.setText(AppDatPara.PilePara.strZhuangJing2);

        if (strList4 == null) {
            strList4 = this.getContext().getResources().getStringArray(R.array.dengJi);
        }
        paraSpinner4 = (Spinner) findViewById(R.id.tong_dengji_spinner);
        adapter4 =new clas_spinner_adapter(
                mContext, android.R.layout.simple_spinner_item,strList4);
        paraSpinner4.setAdapter(adapter4);

        strbuf = ""+AppDatPara.PilePara.strTongDengJi;
        for(nIndex =0; nIndex <strList4.length; nIndex++)
        {
            if(strList4[nIndex].equals(strbuf))
                paraSpinner4.setSelection(nIndex);
        }

        // Only index 2 is handled here; unlike the project dialog, the keyboard is forced open
        // only in this case.
        if(this.iFocusParaIndex == 2)
        {   
            edit_para3.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);    
        }
    } 

    /**
     * Filled from a resource array in onCreate, in the same way as strList1.
     */
    private String[] strList4;
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Types at positions 1 and 3 show both the second diameter field and its container. Other
        // types use GONE, so the hidden row also gives up its space.
        if(position==1||position==3){
            findViewById(R.id.ui_samp10_edit_zhuang_jing2).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_samp10_zhuangjing2).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.ui_samp10_edit_zhuang_jing2).setVisibility(View.GONE);
            findViewById(R.id.ll_samp10_zhuangjing2).setVisibility(View.GONE);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }  

}
