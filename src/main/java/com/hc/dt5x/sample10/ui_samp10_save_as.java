/*
 * Save-as dialog with the project name and pile number prefilled from the shared PilePara.
 * iFocusParaIndex chooses which field gets focus, and the keyboard is requested so the name can be
 * typed at once.
 */
package com.hc.dt5x.sample10;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.main.R;

public class ui_samp10_save_as extends Dialog {

    private Context mContext;
    private EditText edit_para1;
    private EditText edit_para3;
    ClasAppDataPara AppDatPara;
    public int iFocusParaIndex;
    public ui_samp10_save_as(Context context,int iFocusNo) {
        super(context);
        mContext= context;
         iFocusParaIndex=iFocusNo;
    }

    /**
     * Leaves iFocusParaIndex at 0, which focuses the project-name field.
     */
    public ui_samp10_save_as(Context context) {
        super(context);
        mContext  =context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_samp10_save_as52);

        super.onCreate(savedInstanceState);
        AppDatPara=(ClasAppDataPara) mContext.getApplicationContext();

        edit_para1=(EditText)findViewById(R.id.edit_projname);
        edit_para3=(EditText)findViewById(R.id.edit_pileno);

        edit_para1.setText(AppDatPara.PilePara.strProjName);
        edit_para3.setText(AppDatPara.PilePara.strPileNo);

        // Only 0 (project name) and 2 (pile number) move focus; 1 or any other value leaves
        // default focus.
        if(iFocusParaIndex==0){
            edit_para1.requestFocus();
        }

        if(iFocusParaIndex==2){
            edit_para3.requestFocus();
        }
        // Applied in every case: the keyboard is shown and the window resizes to stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
