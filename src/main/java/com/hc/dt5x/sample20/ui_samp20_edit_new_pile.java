/*
 * Shows the current pile's project name, wave speed, pile number and pile length in a full-screen
 * dialog with four edit fields. The values are read from the application-wide
 * ClasAppDataPara.PilePara when onCreate runs. A reference button opens a DlgSetBoSu dialog, and
 * its Yes button copies that dialog's value into the wave speed field. Focus goes to the field
 * chosen by iFocusParaIndex, and the soft keyboard is shown.
 */
package com.hc.dt5x.sample20;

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

public class ui_samp20_edit_new_pile extends Dialog {
    private Context mContext;
    private Button bt_samp10_canKao;
    private EditText edit_para1;
    private EditText edit_para2;
    private EditText edit_para3;
    private EditText edit_para4;
    private LinearLayout edit_para_bkcolor;
    private TextView edit_para_textcolor;
    ClasAppDataPara AppDatPara ;

    public int iFocusParaIndex;

    /**
     * iFocusNo picks which field onCreate focuses: 0 is project name, 1 wave speed, 2 pile number,
     * 3 pile length. Any other value requests no focus.
     */
    public ui_samp20_edit_new_pile(Context context,int iFocusNo) {
        super(context);
        mContext = context;
        iFocusParaIndex = iFocusNo;
    }

    /**
     * iFocusParaIndex keeps its default of 0 here, so the project name field gets focus.
     */
    public ui_samp20_edit_new_pile(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before setContentView adds content;
        // otherwise requestFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ui_samp20_edit_new_pile52);

        super.onCreate(savedInstanceState);

        // The Application object is cast to ClasAppDataPara, so PilePara is the same instance the
        // parameter-set dialog reads.
        AppDatPara = (ClasAppDataPara)mContext.getApplicationContext();

        edit_para1 = (EditText)findViewById(R.id.edit_projname);
        edit_para2 = (EditText)findViewById(R.id.edit_wave_speed);
        edit_para3 = (EditText)findViewById(R.id.edit_pileno);
        edit_para4 = (EditText)findViewById(R.id.edit_pile_lenth);

        edit_para1.setText(AppDatPara.PilePara.strProjName);
        // The int is turned into text by concatenation, for example 3500 becomes "3500".
        edit_para2.setText(""+AppDatPara.PilePara.iWaveSpeed);
        edit_para3.setText(AppDatPara.PilePara.strPileNo);
        edit_para4.setText(AppDatPara.PilePara.strPileLenth);

        bt_samp10_canKao = (Button) findViewById(R.id.bt_samp10_canKao);
        bt_samp10_canKao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlgSetBoSu dialog = new DlgSetBoSu(mContext);
                dialog.show();
                // The listeners are attached after show(). Yes overwrites whatever the user typed
                // in the wave speed field with getSheDing() and closes only the DlgSetBoSu dialog.
                dialog.SetButtonYes(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        edit_para2.setText(dialog.getSheDing());
                        dialog.dismiss();
                    }
                });
                dialog.SetButtonCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        if (iFocusParaIndex == 0) edit_para1.requestFocus();
        if (iFocusParaIndex == 1) edit_para2.requestFocus();
        if (iFocusParaIndex == 2) edit_para3.requestFocus();
        if (iFocusParaIndex == 3) edit_para4.requestFocus();

        // The keyboard opens at once and the window resizes so the focused field stays visible
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

}
