/*
 * Shows a full-screen dialog where the user enters a device serial number, a user name and a
 * registration code, and makes that device the current one. On creation it reads the
 * registered-device table from DBService, a flat list with a serial at each even index and its
 * user name at the next odd index. If the table is empty, it adds the current device first. The
 * Register button validates the input and accepts a serial already in the table without a code; a
 * new serial needs a code that checkNumber accepts. It then saves the shared sysPara, posts
 * message 12345 to the caller's Handler and closes.
 */
package com.hc.dt5x.paraset;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.dlg.DlgSigleBtWithPic;
import com.hc.dt5x.main.R;

import java.util.List;

public class ui_paraset_dev_regist extends Dialog implements
		android.view.View.OnClickListener{
	private Button m_btnRegist;
	private Button m_btnCancel;
	private Button m_btnSelectDev;
	private EditText m_etDevSN;
	private EditText m_etDevPassWord;
	private EditText m_etDevUserName;
	private Context mContext;
	/**
	 * Only the Handler constructor sets this field, and onClick sends message 12345 through it.
	 */
	Handler mhandler;
	/**
	 * Serial at index 2k and user name at 2k+1, so size()/2 is the number of registered devices.
	 */
	private   List<String> m_ListRegDev;//数据源
	DBService db; //数据库
	ClasAppDataPara AppDatPara; 	
	
	public ui_paraset_dev_regist(Context context, int theme) {
        super(context, theme);  
        mContext = context;
    } 
 
	public ui_paraset_dev_regist(Context context, Handler handler) {
		super(context);
		mContext=context;
		mhandler=handler;
	}

    /**
     * Android requires the title feature to be requested before setContentView adds content, so
     * this call must stay first.
     */
    protected void onCreate(Bundle savedInstanceState) {this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        //全屏，不显示状态栏

        setContentView(R.layout.ui_paraset_dev_regist52);
        super.onCreate(savedInstanceState);
        
 
        //控件初始化
        m_btnRegist = (Button) findViewById(R.id.btn_regist);
        m_btnCancel = (Button) findViewById(R.id.btn_cancel); 
        m_btnSelectDev=(Button) findViewById(R.id.btn_select_dev);
        m_etDevSN = (EditText) findViewById(R.id.dev_sn);
        m_etDevPassWord = (EditText) findViewById(R.id.dev_password); 
        m_etDevUserName = (EditText) findViewById(R.id.dev_username);
         
        m_btnRegist.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this); 
        m_btnSelectDev.setOnClickListener(this);
        
        //数据库
        db=DBService.getInstence(mContext);
        // The application object holds the shared sysPara, the same object ui_paraset_select_dev
        // edits and saves.
        AppDatPara = (ClasAppDataPara)mContext.getApplicationContext();
        
        m_ListRegDev = db.dbReadRegDevTable();
		int iNum=m_ListRegDev.size();
		// An empty table is seeded with the current device only if its stored serial is longer
		// than five characters; otherwise the count stays 0.
		if(iNum==0){ //保证至少有数据
			if(AppDatPara.sysPara.strDevNO.length()>5) {
				
                db.dbAddRegDevTable(AppDatPara.sysPara.strDevNO, 
                		AppDatPara.sysPara.strUserName);
                
                m_ListRegDev = db.dbReadRegDevTable();
        		iNum=m_ListRegDev.size();
        		 
			} 
		}
		
        //刷新UI
		 
		String strBuf = String.format(getContext().getString(R.string.alreadZhuCe), iNum/2);
		// The label shows iNum/2, the number of pairs, so 6 list entries display as 3 devices.
		m_btnSelectDev.setText(strBuf);
       
		m_etDevSN.setText(AppDatPara.sysPara.strDevNO);
		// The code field always starts empty, because a serial already in the table needs no code.
		m_etDevPassWord.setText("");
		m_etDevUserName.setText(AppDatPara.sysPara.strUserName);
		
		
    }
    
    /**
     * On the first press Back closes the dialog through cancel(); repeated key events do nothing,
     * and false is returned in every case.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			cancel();
			return false;
		}
		return false;
	}
    
	public void onClick(View view) { 
		int id = view.getId();
		if(id == R.id.btn_regist) {

			String strSN=m_etDevSN.getText().toString();
			String strPS=m_etDevPassWord.getText().toString();
			String strName=m_etDevUserName.getText().toString(); 
			
			
			// The checks run in this order, and the first failure shows its message and keeps the
			// dialog open: empty serial, serial not starting with 195, empty user name.
			if("".equals(strSN))
			{
				InfoDialog(getContext().getString(R.string.devCodeNotNull));
				return;
			}	
			if(!strSN.startsWith("195")) {
				InfoDialog(getContext().getString(R.string.notDT52));
				return;
			}
			if("".equals(strName))
			{
				InfoDialog(getContext().getString(R.string.noUserName));
				return;
			}	 

			
			 
		    //检测是否注册
			boolean bCheckOk=false;
			// Reloads the table before the scan so that rows changed by the selection dialog are
			// included; only even indexes are compared with the serial.
			m_ListRegDev = db.dbReadRegDevTable();
			int iNum=m_ListRegDev.size();
			for(int i=0;i<iNum/2;i++)
			{
				String strBuf=m_ListRegDev.get(i*2);
				if(strSN.equals(strBuf))
				{
					bCheckOk=true;
					// A known serial with a name different from the saved one counts as a rename;
					// in both cases no code is asked for.
					if(!strName.equals(AppDatPara.sysPara.strUserName)) { //修改名称
						//保存
						AppDatPara.sysPara.strDevNO = strSN;
						AppDatPara.sysPara.strUserName = strName;
						db.dbSaveSysPara(AppDatPara.sysPara);
						
						//info
						InfoDialog(getContext().getString(R.string.upDateUserName));
					}else { //没有修改
						InfoDialog(getContext().getString(R.string.devZhuCe));
					}
					
					// Both branches end here by making this serial current, saving sysPara and
					// notifying the caller.
					AppDatPara.sysPara.strDevNO = strSN;
					AppDatPara.sysPara.strUserName = strName; 
					db.dbSaveSysPara(AppDatPara.sysPara); 
					mhandler.sendEmptyMessage(12345);
					break;
				}
			}
			// An unknown serial needs a non-empty code that checkNumber accepts; only then is it
			// saved and appended to the table as a new pair.
			if(bCheckOk==false) { //没有注册
				if("".equals(strPS))
				{
					InfoDialog(getContext().getString(R.string.codeNotNull));
					return;
				}
				if(checkNumber(strSN,strPS)!=true)
				{
					InfoDialog(getContext().getString(R.string.codeError));
					return;
				}
				//保存
				AppDatPara.sysPara.strDevNO = strSN;
				AppDatPara.sysPara.strUserName = strName;
				db.dbSaveSysPara(AppDatPara.sysPara); 
				db.dbAddRegDevTable(AppDatPara.sysPara.strDevNO, 
						AppDatPara.sysPara.strUserName);	
				mhandler.sendEmptyMessage(12345);
				
				//info
				InfoDialog(getContext().getString(R.string.zhuCeSuccess));
			}  
			
			//关闭
			cancel();
			
		} else if(id == R.id.btn_select_dev) {
			// Closes this dialog before opening the selection dialog and passes the same Handler
			// on, so the selection result still reaches the caller.
			cancel();
			
 
			ui_paraset_select_dev psDialog = new ui_paraset_select_dev(mContext,mhandler); 
			psDialog.show(); 
             
		} else if(id == R.id.btn_cancel) {
			cancel();
		}
	}
	
	
	//提示对话框
	protected void InfoDialog(String strInfo)
	{
		// This is a separate dialog built on mContext, so the cancel() that onClick calls
		// afterwards does not close the message; its single button dismisses it.
		final DlgSigleBtWithPic dlg = new DlgSigleBtWithPic(mContext);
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
	
	/*
	校验注册码
	*/
	boolean checkNumber(String strDevSN,String strPassWord)
	{ 
		// Returns true only for an 11-character serial with a matching code; any parse failure,
		// such as a non-digit in the serial, is caught and gives false.
		boolean bPchOK=false;
		try {
			if(strDevSN.length()!= 11)
				return false;
			
			// A fixed universal code is accepted for any 11-character serial before the prefix
			// check runs; only this comparison trims the entered code.
			if(strPassWord.trim().equals("62329817")) { //通用注册码
				return true;
			}

			String code = strDevSN.substring(0,2);//开头 必须有
			if(!code.equals("19"))
				return false;
			
			int[] pwdCoeff={22,41,29,13,31,17,37,14,34,26};
			int[] cC={14,4,12,8,15,6}; 
			char[] cMap=new char[6]; 
			
			// Builds six values from the serial: characters 3-4 as a number minus 10, characters
			// 5-6 as a number, then each digit of the last four characters.
			int iLen=strDevSN.length()-4;
			int nm=Integer.parseInt(strDevSN.substring(iLen));

			cMap[0]=(char)(Integer.parseInt(strDevSN.substring(3,5))-10);
			cMap[1]=(char)Integer.parseInt(strDevSN.substring(5,7));
			cMap[2]=(char)(nm/1000);
			cMap[3]=(char)(nm/100%10);
			cMap[4]=(char)(nm/10%10);
			cMap[5]=(char)(nm%10); 
	        
			int nY=0;
			// The last digit of each value selects a pwdCoeff entry, which is multiplied by the
			// matching cC entry, squared and summed. For serial 19522031234 the values
			// 12,3,1,2,3,4 select 29,13,41,29,13,31; the products 406,52,492,232,195,186 square to
			// a sum of 536049.
			for(int i=0;i<cMap.length;i++) {
				nY+=Math.pow(pwdCoeff[cMap[i]%10] * cC[i], 2);
			}
			
			//年份字符
			char cKeyNm=0;
			// The first value becomes one character: below 10 a digit, 10 to 35 a capital letter
			// counted from A, and higher values 'Z'. The example's 12 gives 'C'.
			if(cMap[0]<0)  cKeyNm=(char)0x30;
			else if(cMap[0]<10)  cKeyNm=(char)(cMap[0]+0x30);
			else if(cMap[0]<36)  cKeyNm=(char)(cMap[0]-10+0x41);
			else  cKeyNm='Z';
			
			char cKeyMon=0;
			if(cMap[1]>=0) {
				if(cMap[1]<10)  cKeyMon=(char)(cMap[1]+0x30);
				else if(cMap[1]<=99)  cKeyMon=(char)(cMap[1]-10+0x41);
			}
			
			cKeyMon=cMap[1];
			
			String strValMon = strDevSN.substring(5,7); 
			
			// The expected code is that character, then the second value in hexadecimal, then the
			// sum mod 100000 padded to five digits. The example gives "C336049", which must equal
			// the entered code exactly.
			String ySN=String.format("%c%X%05d", cKeyNm,
                    Integer.parseInt(strValMon),nY%100000);   
			
			if(ySN.trim().equals(strPassWord))
				bPchOK=true;
			else
				bPchOK=false;
		} catch (Exception e) {
			e.printStackTrace();
			bPchOK=false;
		}

		return bPchOK;
		
	}
	
}
