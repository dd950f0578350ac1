/*
 * Shows a full-screen, untitled dialog for the pile type, the two pile diameters and the concrete
 * grade, all loaded from the shared ClasAppDataPara.PilePara. onCreate fills the pile-type spinner
 * from a string-array resource and the grade spinner from a fixed list. For each spinner it
 * selects the entry whose text equals the stored value. Choosing a pile type runs onItemSelected,
 * which shows or hides the second diameter row.
 */
package com.hc.dt5x.sample10;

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

public class ui_samp10_edit_pile_info extends Dialog implements AdapterView.OnItemSelectedListener {
    private Context mContext;
    private String[]strList1;
    /**
     * A stored strTongDengJi is selected only if it matches one of these labels exactly, for
     * example "C30" selects position 3; any other value leaves the spinner at position 0.
     */
    private String[]strList4=new String[]{"C15","C20","C25","C30","C35","C40","C45","C50","C55","C60","C65","C70","C75","C80"};

    private Spinner paraSpinner1;
    private Spinner paraSpinner4;
    ClasAppDataPara AppDatPara;

    private TextView edit_para_textcolor;
    private LinearLayout edit_para_bkcolor;
    /**
     * Focus target passed by the caller; only the value 2 is acted on, focusing the first diameter
     * field and asking for the keyboard.
     */
    public int iFocusParaIndex;
    clas_spinner_adapter adapter1;
    clas_spinner_adapter adapter4;

    public ui_samp10_edit_pile_info(Context context,int iFocusNo){
        super(context);
        mContext= context;
        iFocusParaIndex=iFocusNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature must run before setContentView or Android throws, so the window
        // setup above has to stay first.
        setContentView(R.layout.ui_samp10_edit_pile_info52);
        super.onCreate(savedInstanceState);
        // The cast works only when the application object is a ClasAppDataPara; otherwise it
        // throws ClassCastException.
        AppDatPara=(ClasAppDataPara) mContext.getApplicationContext();
        // The array is read from resources only while still null, so another onCreate on the same
        // instance reuses it.
        if(strList1==null)
            strList1=mContext.getResources().getStringArray(R.array.zhuangXingList);
        paraSpinner1 = (Spinner) findViewById(R.id.zhuang_xing_spinner);
        adapter1= new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item, strList1);
        paraSpinner1.setAdapter(adapter1);
        // The listener is attached before the stored pile type is selected, so the initial
        // selection can also set the visibility of the second diameter row.
        paraSpinner1.setOnItemSelectedListener(this);
        // Prefixing with "" turns a null field into the text "null", so equals never throws; the
        // loop has no break, so if the array held a label twice the later one would win.
        String strbuf = ""+AppDatPara.PilePara.strZhuangXing;
        for(int i=0;i<strList1.length;i++){
            if (strList1[i].equals(strbuf)){
                paraSpinner1.setSelection(i);
            }
        }

        EditText edit_para3=(EditText)findViewById(R.id.ui_samp10_edit_zhuang_jing);
        edit_para3.setText(AppDatPara.PilePara.strZhuangJing);

        EditText edit_para4=(EditText)findViewById(R.id.ui_samp10_edit_zhuang_jing2);
        edit_para4.setText(AppDatPara.PilePara.strZhuangJing2);

        paraSpinner4 = (Spinner) findViewById(R.id.tong_dengji_spinner);
        adapter4= new clas_spinner_adapter(mContext,android.R.layout.simple_spinner_item, strList4);
        paraSpinner4.setAdapter(adapter4);
        strbuf = ""+AppDatPara.PilePara.strTongDengJi;
        for(int i=0;i<strList4.length;i++){
            if (strList4[i].equals(strbuf)){
                paraSpinner4.setSelection(i);
            }
        }

        // Index 2 moves focus to the first diameter field and resizes the window so it stays
        // visible above the on-screen keyboard.
        if(iFocusParaIndex==2){
            edit_para3.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //桩型为第1、3项时显示第2桩径
        if(position==1 || position==3){
            // Positions follow the order of zhuangXingList: positions 1 and 3 show both the field
            // and its row, and any other position uses GONE so the row takes no space.
            findViewById(R.id.ui_samp10_edit_zhuang_jing2).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_samp10_edit_zhuang_jing2).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ui_samp10_edit_zhuang_jing2).setVisibility(View.GONE);
            findViewById(R.id.ll_samp10_edit_zhuang_jing2).setVisibility(View.GONE);
        }
    }

    /**
     * Having no selection leaves the second diameter row as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
