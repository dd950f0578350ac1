/*
 * Shows a full-screen dialog listing every registered device, so the user can make one of them
 * current or delete it. SearchDbUpdateListVal rebuilds the rows from the DBService table of
 * serial/user-name pairs and highlights the row whose serial matches the current one in sysPara,
 * or none. Tapping a row moves the highlight. OK copies the highlighted pair into sysPara, saves
 * it and closes, while Cancel closes without changes; both post message 12345 to the caller's
 * Handler.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.ui_dlg_sel_info;

import java.util.ArrayList;
import java.util.List;

public class ui_paraset_select_dev extends Dialog implements
android.view.View.OnClickListener{
	//xml控件定义			
	ListView m_SelectDev_list; 

	ui_paraset_selectDevAdapter m_SelectDevAdapter;

	/**
	 * The adapter displays this same list object, which is cleared and refilled in place so that
	 * the adapter sees the change.
	 */
	List<ui_paraset_selectClasSelectDev> m_listDevData;//SN、用户名称选中标志，	
	ui_paraset_selectClasSelectDev m_clasDevData;

	/**
	 * Serial at 2k and user name at 2k+1; row k of m_listDevData matches pair k, and OK and delete
	 * use that to read the values.
	 */
	private   List<String> m_ListStrRegDev;//数据源
	private Button m_btnOK;
	private Button m_btnCancel;
	private Button m_btnDelete; 
	private Context mContext;
	private Handler mHandler;
	DBService db; //数据库
	ClasAppDataPara AppDatPara;

	/**
	 * The row index that OK and delete act on; -1 when no row matches the current serial and none
	 * has been tapped.
	 */
	private int m_iHighLightIndex;//高亮索引值

	public ui_paraset_select_dev(Context context, int theme) {
		super(context, theme);  
        mContext = context;
	} 
 
	public ui_paraset_select_dev(Context context, Handler mhandler) { 
		super(context);
		mContext=context;
		mHandler=mhandler;
	}

    protected void onCreate(Bundle savedInstanceState) { 
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.ui_paraset_select_dev52);
        super.onCreate(savedInstanceState);

        //控件初始化
        m_btnDelete = (Button) findViewById(R.id.btn_del);
        m_btnCancel = (Button) findViewById(R.id.btn_cancel);
        m_btnOK = (Button) findViewById(R.id.btn_OK); 
        
        m_btnDelete.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);
        m_btnOK.setOnClickListener(this);
          
      
    	db=DBService.getInstence(mContext);
    	AppDatPara = (ClasAppDataPara)mContext.getApplicationContext();
    	
    	//列表
        m_SelectDev_list = (ListView) findViewById(R.id.select_dev_List);
        m_listDevData = new ArrayList<ui_paraset_selectClasSelectDev>(); 
         
        // The listener uses the adapter only when a row is tapped, by which time initData has
        // created the adapter.
        initListener(); 
        initData();
    } 
        
    //初始化 列表选择
 	void initListener() {
 		m_SelectDev_list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
 			@Override
 			public void onItemClick(AdapterView<?> arg0, View arg1,
 					int arg2, long arg3) {  
 				m_SelectDevAdapter.setSelectItem(arg2); 
 				m_iHighLightIndex = arg2; 
 			} 
 		}); 
 	} 
 	
    //从数据库读入数据
 	void initData() { 
 		SearchDbUpdateListVal();  
       
		//显示并更新  
        m_SelectDevAdapter = new ui_paraset_selectDevAdapter(mContext,m_listDevData);  
 		m_SelectDev_list.setAdapter(m_SelectDevAdapter);
 		// Highlights the row of the current device found during loading, if there is one.
 		m_SelectDevAdapter.setSelectItem(m_iHighLightIndex); 
 		m_SelectDevAdapter.notifyDataSetChanged(); 
 	}
	 
 	void SearchDbUpdateListVal() {
 		m_listDevData.clear();
        m_ListStrRegDev = db.dbReadRegDevTable();
 		int iNum=m_ListStrRegDev.size();
 		// Reset before the scan, so a current serial missing from the table leaves no row
 		// highlighted.
 		m_iHighLightIndex = -1;
 		for(int i=0;i<iNum/2;i++)
 		{
 			String strSN=m_ListStrRegDev.get(i*2);
 			String strUserName=m_ListStrRegDev.get(i*2+1); 
 			
 			m_clasDevData = new ui_paraset_selectClasSelectDev();
 			m_clasDevData.strDevSN = strSN;
			m_clasDevData.strUserName = strUserName;
			m_clasDevData.strBeiZhu  = "--";  
			m_listDevData.add(m_clasDevData);
			
			// If a serial appears more than once, the last matching row wins.
			if(strSN.equals(AppDatPara.sysPara.strDevNO)) {
				m_iHighLightIndex = i; 
			}
 		} 

 	}


	 	
	/**
	 * Back closes the dialog only on the first press and, unlike the Cancel button, sends no
	 * message to the Handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			cancel();
			return false;
		}
		return false;
	}


	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if(id == R.id.btn_OK) {
			 
			// With no highlighted row, OK does nothing and the dialog stays open.
			if(m_iHighLightIndex>=0) { 
				AppDatPara.sysPara.strDevNO = m_ListStrRegDev.get(m_iHighLightIndex*2);
				AppDatPara.sysPara.strUserName = m_ListStrRegDev.get(m_iHighLightIndex*2+1);
				db.dbSaveSysPara(AppDatPara.sysPara); 
				
				//关闭
				cancel();
				 mHandler.sendEmptyMessage(12345); 
			}  
			
		} else if(id == R.id.btn_cancel) {
			//关闭
			cancel();
			// Cancel notifies the caller as well, even though sysPara is unchanged.
			mHandler.sendEmptyMessage(12345); 
		} else if(id == R.id.btn_del) {
			//info 
			String strTitle = getContext().getString(R.string.delDev);
			String strMessage = getContext().getString(R.string.delAfter);
			
			final ui_dlg_sel_info editDialog = new ui_dlg_sel_info(mContext,strTitle,strMessage);
			editDialog.setCanceledOnTouchOutside(false);//对话框外不能够触及操作
			editDialog.show();
			
			Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
			Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
			
			Cancelbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editDialog.cancel();
				}
			});
			
			Okbtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// If no row is highlighted, nothing is deleted, but the steps below still run.
					if(m_iHighLightIndex>=0) { 
						//将选中的设备从数据库中删除
						String  strbuf = m_ListStrRegDev.get(m_iHighLightIndex*2);
						db.dbDeleteRegDevTable(strbuf); 
					}
					// Reloading moves the highlight back to the current serial's row; if that
					// serial was just deleted, the highlight becomes -1.
					SearchDbUpdateListVal();
					// A size above 1 means at least one pair remains; the highlighted row, or row
					// 0 if none, becomes current. Deleting the current device from three leaves
					// two, and row 0 becomes current.
					if(m_ListStrRegDev.size()>1) {
						if(m_iHighLightIndex<0) m_iHighLightIndex = 0;
						
						AppDatPara.sysPara.strDevNO = m_ListStrRegDev.get(m_iHighLightIndex*2);
						AppDatPara.sysPara.strUserName = m_ListStrRegDev.get(m_iHighLightIndex*2+1);
						 
					} else {
						// Once the table is empty, the current serial and user name are cleared.
						AppDatPara.sysPara.strDevNO = "";
						AppDatPara.sysPara.strUserName = "";
					}
					db.dbSaveSysPara(AppDatPara.sysPara); 
					
					m_SelectDevAdapter.setSelectItem(m_iHighLightIndex); 
			 		m_SelectDevAdapter.notifyDataSetChanged();
				      
					//关闭
					editDialog.cancel(); 
				}
			}); 
			
		}
	}
	 
	
	 
}
