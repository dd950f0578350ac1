/*
 * A full-screen, untitled dialog that fills three edit fields with the pile number, pile length
 * and wave speed from the shared PilePara. The constructor's focus index picks which of these
 * fields gets focus, and the soft keyboard is always forced open with the window resizing to fit
 * it.
 */
package com.hc.dt5x.browse20;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.main.R;

public class ui_browse20_edit_project_info extends Dialog {

    private Context mContext;
    ClasAppDataPara AppDatPara;
    private EditText edit_para1;
    private EditText edit_para2;
    private EditText edit_para3;
    private EditText edit_para4;
    private TextView edit_para_textcolor;
    private LinearLayout edit_para_bkcolor;
    
    public int iFocusParaIndex;

    /**
     * iFocusNo values 2, 3 and 4 focus the pile number, length and wave speed fields; other values
     * focus none of them.
     */
    public ui_browse20_edit_project_info(Context context,int iFocusNo) {   
        super(context);   
        mContext =context;      
        this.iFocusParaIndex = iFocusNo;
    }
    
    public ui_browse20_edit_project_info(Context context) {   
        super(context);   
        mContext =context;
    } 
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {   
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   

        this.setContentView(R.layout.ui_browse20_edit_project_info52);
        super.onCreate(savedInstanceState); 

        AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
        
        edit_para2 = (EditText)findViewById(R.id.edit_pileno);
        edit_para3 = (EditText)findViewById(R.id.edit_pilelenth);  
        edit_para4 = (EditText)findViewById(R.id.edit_wave_speed);         

        edit_para2.setText(AppDatPara.PilePara.strPileNo);
        edit_para3.setText(AppDatPara.PilePara.strPileLenth);
        // The integer wave speed is turned into text by string concatenation, so 4000 shows as
        // "4000".
        edit_para4.setText(""+AppDatPara.PilePara.iWaveSpeed);

        // These checks are independent, but a single index can match at most one of them.
        if(this.iFocusParaIndex == 2)
        {   
            edit_para2.requestFocus();        
        }
        
        if(this.iFocusParaIndex == 3)
        {   
            edit_para3.requestFocus();        
        }
        if(this.iFocusParaIndex == 4)
        {   
            edit_para4.requestFocus();        
        }
        // Applied whatever the focus index is. ADJUST_RESIZE shrinks the window so the focused
        // field stays above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);    
    } 
}
