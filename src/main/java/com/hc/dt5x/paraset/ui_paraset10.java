/*
 * A settings screen that loads the shared values in AppDatPara.sysPara into its views, lets the
 * two sound toggles change them, and opens dialogs or an activity for device registration, sensor
 * zeroing, software update and about info, plus a Chinese/English switch. Either toggle listener
 * sets m_bParaEdited, and both exit paths (ReturnUI and the back key) read that flag. If it is
 * set, they persist sysPara through DBService and call UpdateWifiCmd, in that order. Then, whether
 * or not anything changed, they post EventBus event 122 and close the screen.
 */
package com.hc.dt5x.paraset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.netcloud.ui_net_soft_update;
import com.hc.dt5x.utils.UtilComment;

import org.greenrobot.eventbus.EventBus;

public class ui_paraset10 extends BaseActivity {
	private ToggleButton m_PhoneBeepTBtn = null; 
	private ToggleButton m_DevBeepTBtn = null;
    /**
     * Any toggle change sets this, even one toggled back to its starting state, so leaving after
     * such a change still saves.
     */
    private boolean m_bParaEdited=false;
    private DBService db;
    Button m_btnRegistDev;
    private TextView tv_set_language;
	/**
	 * Handed to the registration dialog so that message 12345 can refresh the register button
	 * label with the same rule used in onCreate.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 12345){
				// A device number longer than 9 characters counts as registered: a 10-character
				// number shows the registered text followed by the number, while 9 or fewer
				// characters, including empty, shows the not-registered text.
				if(AppDatPara.sysPara.strDevNO.length() > 9){
					String strLabel = getStr(R.string.setZhuCe) + AppDatPara.sysPara.strDevNO;
					m_btnRegistDev.setText(strLabel);				
				}else{
					m_btnRegistDev.setText(getStr(R.string.setNoZhuCe));				
				}				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_paraset10dt52);
        db = DBService.getInstence(this);//获得dbservice单例
		m_btnRegistDev = (Button)findViewById(R.id.btn_regist_dev);
		tv_set_language = (TextView) findViewById(R.id.tv_set_language);

		TextView tvDevSn = (TextView) findViewById(R.id.tv_dev_sn);
		tvDevSn.setText(AppDatPara.sysPara.strDevRegistSN);
		// Same label rule as the handler, applied once when the screen opens.
		if(AppDatPara.sysPara.strDevNO.length()>9){
			String strLabel = getStr(R.string.setZhuCe)+AppDatPara.sysPara.strDevNO;
			m_btnRegistDev.setText(strLabel);			
		}else{
			m_btnRegistDev.setText(getStr(R.string.setNoZhuCe));			
		}
        m_PhoneBeepTBtn = (ToggleButton) findViewById(R.id.PhoneBeepTogBtn);
        // Any positive stored value shows as checked, and the listener below writes back only 1 or
        // 0, so a stored 2 becomes 1 once toggled.
        if (AppDatPara.sysPara.bPhoneSound > 0){
            m_PhoneBeepTBtn.setChecked(true);
        }else{
            m_PhoneBeepTBtn.setChecked(false);
        }
        m_PhoneBeepTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){//isChecked就是toggle的boolean属性值
                    AppDatPara.sysPara.bPhoneSound=1;
                }else{
                    AppDatPara.sysPara.bPhoneSound=0;
                }
                m_bParaEdited=true;
            }
        });

        m_DevBeepTBtn = (ToggleButton) findViewById(R.id.DevBeepTogBtn);
        if (AppDatPara.sysPara.bDevSound > 0){
            m_DevBeepTBtn.setChecked(true);
        }else{
            m_DevBeepTBtn.setChecked(false);
        }
        m_DevBeepTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){//isChecked就是toggle的boolean属性值
                    AppDatPara.sysPara.bDevSound=1;
                }else{
                    AppDatPara.sysPara.bDevSound=0;
                }
                m_bParaEdited=true;
            }
        });
		// For install types without "DT52", two parameter sections are hidden and two labels are
		// replaced with other strings.
		if(!AppDatPara.installType.contains("DT52")){
			TextView tvParaBeep = (TextView) findViewById(R.id.tv_para_PhoneBeep);
			tvParaBeep.setText(getStr(R.string.setPhoneVoice));
			View ll_Para_52Use = findViewById(R.id.ll_Para_52Use);//5.2用才可写的参数
			ll_Para_52Use.setVisibility(View.GONE);
			View ll_Para_52UseLan = findViewById(R.id.ll_Para_52UseLan);
			ll_Para_52UseLan.setVisibility(View.GONE);
			TextView tv_para_DevType = (TextView) findViewById(R.id.tv_para_DevType);
			tv_para_DevType.setText(getStr(R.string.setDevType));
		}
		// The label set here doubles as state: onLanguage decides which language to switch to by
		// reading this text back.
		boolean isChinese = UtilComment.isChineseLan();
		if(isChinese)
			tv_set_language.setText("中文");
		else
			tv_set_language.setText("English");
	}

	
	//注册设备
	public void DevRegist(View v) {
        // The dialog gets the handler so it can trigger the label refresh; after showing it, an
        // event with what 114 is posted.
        final ui_paraset_dev_regist psDialog = new ui_paraset_dev_regist(this,handler);
        psDialog.setCanceledOnTouchOutside(false);
        psDialog.show();
        Bean_Event bean_event = new Bean_Event();
        bean_event.setWhat(114);
        bean_event.setStr("intent.action.wifiOff");
        EventBus.getDefault().post(bean_event);
	}

    //传感器校零
    public void SensorLmd(View v){
        final ui_paraset_sensor_lmd psDialog = new ui_paraset_sensor_lmd(this);
        psDialog.setCanceledOnTouchOutside(false);
        psDialog.show();
    }

    //检测更新
    public void CheckUpdate(View v) {
        Intent myIntent = new Intent(ui_paraset10.this,ui_net_soft_update.class);
        startActivity(myIntent);
    }

    //关于我们
    public void AboutUs(View v) {
        final ui_paraset_about_us psDialog = new ui_paraset_about_us(this);
        psDialog.show();
    }

    //语言切换中英
	public void onLanguage(View v) {
		// Compares the displayed text, so the label and the language passed to
		// changeSystemLanguage must stay in step: "中文" switches to false, anything else to true.
		if (tv_set_language.getText().toString().equals("中文")){
			tv_set_language.setText("English");
			UtilComment.changeSystemLanguage(false);
		} else{
			tv_set_language.setText("中文");
			UtilComment.changeSystemLanguage(true);
		}
	}

	public void ReturnUI(View v) {
        // Saving happens before UpdateWifiCmd, and both are skipped when no toggle changed.
        if(this.m_bParaEdited==true){
            db.dbSaveSysPara(AppDatPara.sysPara);
            AppDatPara.UpdateWifiCmd();//更新参数后
        }
        //发送acition intent.action.DevXingHaoChanged
        Bean_Event bean_event = new Bean_Event();
        // Posted on every exit, whether or not parameters were edited.
        bean_event.setWhat(122);
        bean_event.setStr("intent.action.DevXingHaoChanged");
        EventBus.getDefault().post(bean_event);

        finishActNoAct();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first press acts, so a held back key does not save
        // and post again; this runs the same steps as ReturnUI.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(this.m_bParaEdited==true){
                db.dbSaveSysPara(AppDatPara.sysPara);
                AppDatPara.UpdateWifiCmd();//更新参数后
            }
            //发送acition intent.action.DevXingHaoChanged
            Bean_Event bean_event = new Bean_Event();
            bean_event.setWhat(122);
            bean_event.setStr("intent.action.DevXingHaoChanged");
            EventBus.getDefault().post(bean_event);

            finishActNoAct();
            return false;
        }
        // Other keys are left unhandled here and return false.
        return false;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
