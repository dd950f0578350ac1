/*
 * Dialog for editing project name, wave speed, pile number and pile length, each prefilled from
 * the shared PilePara. A reference button opens DlgSetBoSu; its Yes button copies getSheDing()
 * into the wave-speed field and closes that dialog. iFocusParaIndex selects which of the four
 * fields gets focus, and the soft keyboard is always requested.
 */
package com.hc.dt5x.sample10;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.dlg.DlgSetBoSu;
import com.hc.dt5x.main.R;

public class ui_samp10_edit_project_info extends Dialog {
    private Context mContext;
    private EditText edit_para1;
    private EditText edit_para2;
    private EditText edit_para3;
    private EditText edit_para4;
    ClasAppDataPara AppDatPara;
    private Button bt_samp10_canKao;

    private TextView edit_para_textcolor;
    private LinearLayout edit_para_bkcolor;
    public int iFocusParaIndex;

    public ui_samp10_edit_project_info(Context context,int iFocusNo){
        super(context);
        mContext= context;
        iFocusParaIndex=iFocusNo;
}

    /**
     * This constructor leaves iFocusParaIndex at 0, so the project-name field gets focus.
     */
    public ui_samp10_edit_project_info(Context context) {
        super(context);
        mContext  =context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_samp10_edit_project_info52);
        super.onCreate(savedInstanceState);
        AppDatPara=(ClasAppDataPara) mContext.getApplicationContext();

        edit_para1=(EditText)findViewById(R.id.edit_project_name);
        edit_para2=(EditText)findViewById(R.id.edit_wave_speed);
        edit_para3=(EditText)findViewById(R.id.edit_pileno);
        edit_para4=(EditText)findViewById(R.id.edit_pilelenth);

        edit_para1.setText(AppDatPara.PilePara.strProjName);
        // iWaveSpeed is an int, so it is turned into text before it is shown.
        edit_para2.setText(""+AppDatPara.PilePara.iWaveSpeed);
        edit_para3.setText(AppDatPara.PilePara.strPileNo);
        edit_para4.setText(AppDatPara.PilePara.strPileLenth);

        bt_samp10_canKao = findViewById(R.id.bt_samp10_canKao);
        bt_samp10_canKao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is a local that the two listeners below capture; they are registered
                // right after show().
                DlgSetBoSu dialog = new DlgSetBoSu(mContext);
                dialog.show();
                dialog.SetButtonYes(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the on-screen wave-speed field changes here; PilePara is not
                        // written by this listener.
                        edit_para2.setText(dialog.getSheDing());
                        dialog.dismiss();
                    }
                });
                dialog.SetButtonCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Index 0 focuses the name, 1 the wave speed, 2 the pile number and 3 the length; any
        // other value leaves default focus.
        if(iFocusParaIndex==0){
            edit_para1.requestFocus();
        }
        if(iFocusParaIndex==1){
            edit_para2.requestFocus();
        }
        if(iFocusParaIndex==2){
            edit_para3.requestFocus();
        }
        if(iFocusParaIndex==3){
            edit_para4.requestFocus();
        }
        // Requested whatever the focus index is: the keyboard is shown and the window resizes
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
