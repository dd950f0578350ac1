/*
 * Shows a dialog for editing the sensor correction factor, which the application's system
 * parameters keep as an integer in hundredths, so a stored 100 appears as 1.0. On creation it
 * resets a stored value outside 5..10000 to 100 and shows it divided by 100. OK parses the text,
 * rejects factors outside 0.05..100 with a notice, then saves the scaled value through the
 * database service and reports it. Cancel or Back closes the dialog, and Default puts "1.0" in the
 * field.
 */
package com.hc.dt5x.paraset;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.dlg.DlgSigleBtWithPic;
import com.hc.dt5x.main.R;

//传感器修正值输入对话框
public class ui_paraset_sensor_lmd extends Dialog implements android.view.View.OnClickListener {
	
	private Context mContext;
	ClasAppDataPara AppDatPara;
	private DBService 			db;
	private TextView 	    m_tvParaName;	
	private Button 	    	m_btnOK;
	private Button 	    	m_btnCancel;
	private Button 	    	m_btnDefault;
	private EditText 	    m_etStrInput;
	private int 			m_iParaIndex=0;
	
	public ui_paraset_sensor_lmd(Context context) {
		super(context);
		mContext=context;
	}

	public ui_paraset_sensor_lmd(Context context, int theme) {
		super(context, theme);
		mContext=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);   //设置标题栏不可见
		this.getWindow().setFlags(//设置Activity全屏幕显示
				 WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ui_paraset_sensor_lmd52);
		
		super.onCreate(savedInstanceState);
		m_tvParaName=(TextView)findViewById(R.id.paraname);
		m_btnOK=(Button)findViewById(R.id.btn_ok);
		m_btnCancel=(Button)findViewById(R.id.btn_cancel);
		m_btnDefault=(Button)findViewById(R.id.btn_default);
		m_etStrInput=(EditText)findViewById(R.id.strinput);		
		db=DBService.getInstence(mContext);
		// The application context must be a ClasAppDataPara, because its sysPara holds the value
		// edited here.
		AppDatPara=(ClasAppDataPara)mContext.getApplicationContext();
		
		m_btnOK.setOnClickListener(this);
		m_btnCancel.setOnClickListener(this);
		m_btnDefault.setOnClickListener(this);
		
		m_tvParaName.setText(getContext().getString(R.string.xiuZheng));
		// Values below 5 or above 10000 (factors under 0.05 or over 100) become 100, which
		// displays as 1.0. The new value is only written to sysPara here and reaches the database
		// only on OK.
		if (AppDatPara.sysPara.nSensorLMD < 5) {
			AppDatPara.sysPara.nSensorLMD = 100;
		}
		if (AppDatPara.sysPara.nSensorLMD > 10000) {
			AppDatPara.sysPara.nSensorLMD = 100;
		}
		// For example, a stored 250 fills the field with 2.5.
		float fSensorLMD = AppDatPara.sysPara.nSensorLMD * 0.01F;
		m_etStrInput.setText(String.valueOf(fSensorLMD));
		m_iParaIndex=0;
	}
	
	/* 
	 * 捕捉返回事件按钮  
	 * 1.重写键盘事件
	 */
	@Override  
	public boolean onKeyDown(int keyCode,KeyEvent event){ 
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){	
			this.cancel();
			return false; 
		} 
		return false;  
	} 

	@Override
	public void onClick(View arg0) {
		int id=arg0.getId();
		switch (id) {
		case R.id.btn_cancel:
			this.cancel();
			break;
		case R.id.btn_ok:
			String strInput= m_etStrInput.getText().toString();

			float fSensorLMD = 1;
			try {
				fSensorLMD = Float.parseFloat(strInput);
			} catch (Exception e) {
				// Empty or unparsable text falls back to 1, which passes the range check and is
				// stored as 100.
				fSensorLMD = 1;
			}
			// Once scaled by 100, these bounds match the 5..10000 range that onCreate accepts.
			if (fSensorLMD < 0.05 || fSensorLMD > 100) {
				InfoDialog(getContext().getString(R.string.fanWei));
				return;
			}
			// Rounded to hundredths, so 1.05 is stored as 105 and 1.237 as 124.
			AppDatPara.sysPara.nSensorLMD = Math.round(fSensorLMD * 100);
			db.dbSaveSysPara(AppDatPara.sysPara);
			// The message shows the stored value scaled back, so an input of 1.237 is reported as
			// 1.24.
			InfoDialog(String.format(getContext().getString(R.string.setSuccess), String.valueOf(AppDatPara.sysPara.nSensorLMD * 0.01F)));
			this.cancel();
			//无break，继续执行恢复默认值
		case R.id.btn_default:
			m_etStrInput.setText("1.0");
			break;
		}
	}
	
	/**
	 * Opens a one-button notice that closes itself when its button is pressed. The title and
	 * message are set after the notice is shown.
	 */
	protected void InfoDialog(String strInfo){
		final DlgSigleBtWithPic dlg=new DlgSigleBtWithPic(mContext);
		dlg.show();
		dlg.setTitle(getContext().getString(R.string.dlgTip));
		dlg.setMess(strInfo);
		dlg.setOnSiglePicListener(new DlgSigleBtWithPic.OnSiglePicListener() {
			@Override
			public void onClick(boolean isOk) {
				dlg.dismiss();
			}
		});		
	}	  
}
