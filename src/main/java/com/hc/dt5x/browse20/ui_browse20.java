/*
 * Shows the stored ListChuiDatPara entries of one pile from AppDatPara.m_listBrowsePileInfo and
 * lets the user edit pile and sampling parameters, step through piles, delete entries, and send
 * pile data through a BlueService binder for upload. initData loads the selected pile through
 * DBService into the shared ClasAppDataPara and builds the list adapter. It then calls
 * UpdatePileInfo, which copies the highlighted entry's parameters into PilePara and refreshes the
 * buttons. Uploads choose their frames by the saved indexServer setting (2, 3 or anything else).
 * Each payload is cut into chunks of at most 900 bytes, given a nine-byte header and a checksum
 * byte, and onReadData, run on the UI thread, clears the 60-second timeout message 21 and records
 * the upload state. ExitWork saves the pile, broadcasts the exit with the highlighted pile number
 * and unregisters the receiver, and m_bExitFlag keeps that to one run.
 */
package com.hc.dt5x.browse20;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.browse10.JsonArraySerial;
import com.hc.dt5x.browse30.ui_browse30;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.dlg.DlgSigleBtWithPic;
import com.hc.dt5x.main.R;
import com.hc.dt5x.netcloud.ByteUtil;
import com.hc.dt5x.sample10.BlueService;
import com.hc.dt5x.sample10.ui_samp10_delete;
import com.hc.dt5x.sample10.ui_samp10_update_dialog;
import com.hc.dt5x.utils.ByteUtils;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.TimeUtils;
import com.hc.dt5x.utils.ToastUtil;
import com.hc.dt5x.utils.UtilComment;
import com.hc.dt5x.utils.Utl_SuanFa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the buttons wired in initListener, and both BlueService listener
 * interfaces, which are registered on the binder in mConn once the service connects.
 */
public class ui_browse20 extends BaseActivity implements OnClickListener, BlueService.ConnectionStateChangedListener, BlueService.ReadDataListener{

	/**
	 * Application object shared with other screens; PilePara, ListChuiDatPara, sysPara and the
	 * browse pile list all live here, so edits made on this screen are seen by the others.
	 */
	ClasAppDataPara AppDatPara;		
    private DBService db;
	
	/**
	 * Rebuilt by every initData call; m_SampWaveData holds one row label per ListChuiDatPara
	 * entry, and the two lists must keep the same length because rows and entries are addressed by
	 * the same index.
	 */
	browse20WavAdapter m_SampWaveAdapter;
	List<String> m_SampWaveData;
	ScrollView m_scrollSample;
	
	/**
	 * Broadcast sent by ExitWork carrying the extra Browse20HightLightNo.
	 */
	Intent m_IntentBrowse20Exit;
	Intent m_IntentCtrlSocket;
	int m_iWifiStatus = 0;
	boolean m_bExitFlag = false;
	int m_iRecChuiCnt = 0;
	int m_iTestIndex = 1;
	ListView m_SampWaveCheckList;
	/**
	 * Index of the selected row and of the matching ListChuiDatPara entry; -1 means nothing is
	 * selected, and handlers such as Btn_RightMove and Btn_LeftMove return early on -1.
	 */
	int m_iHighLightChuiIndex = -1;
	
    /**
     * Time of the last wave-speed step press; initData resets it to 0, so the first press after a
     * load always sees a long gap and gets the smallest step.
     */
    private long m_lastLongTime;
	/**
	 * Loaded once from R.array.zhuangXingList; entries 1 and 3 are the shapes that take a second
	 * diameter value.
	 */
	private String[] zhuangXArr;

	/**
	 * Snapshot taken when EditProjectInfo opens and compared on OK, so that only changed values
	 * are pushed into the loaded entries.
	 */
	private int m_iLastWaveSpeed;
	private String m_strLastPileLenth;
	private String m_strLastPileNo;

	/**
	 * Runs on the main thread: message 10 scrolls the page to its bottom after a panel is shown or
	 * hidden, and message 21 is the upload timeout.
	 */
	Handler m_handle = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 10) {
				m_scrollSample.fullScroll(ScrollView.FOCUS_DOWN);
			} else if (msg.what == 21) {
				// 60 s passed with no upload reply: the upload may be started again.
				mBtn_Upload.setEnabled(true);
				mBtn_Upload.setTextColor(Color.WHITE);
				isUploading = false;
				ToastUtil.showToast(getStr(R.string.chaoShi));
				if (mDialogTvTitle != null) {
					mDialogTvTitle.setText(getStr(R.string.chaoShiReUpLoad));
				}
			}
			return false;
		}
	});
	
	// 定义广播接收者接收到数据之后的业务逻辑
	BroadcastReceiver browse30_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On return from ui_browse30, reloads the current pile and highlights the row it sends
			// back; -1 or an out-of-range value selects the last row.
			if (intent.getAction().equals("intent.action.Browse30.Exit")) {
				int iHighNo = intent.getIntExtra("Browse30HightLightNo", -1);
				initData(iHighNo);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ui_browse20dt52);

        // 实例化数据库
		db = DBService.getInstence(this);
        
		//获取全局数据对象实例
        AppDatPara = ((ClasAppDataPara) getApplicationContext());
        
		// Created before initData, which fills it and hands it to a new adapter.
		m_SampWaveData = new ArrayList<>();
		
		if (zhuangXArr == null) {
            zhuangXArr = getResources().getStringArray(R.array.zhuangXingList);
        }

		m_SampWaveCheckList = ((ListView) findViewById(R.id.sample_wave_listview));
		m_scrollSample = (ScrollView) findViewById(R.id.browse20_scroll);
		mBtn_Upload = (Button) findViewById(R.id.upload);
		
		// Reset here so that onDestroy still unregisters the receiver when ExitWork never runs.
		m_bExitFlag = false;

		// Needs m_SampWaveCheckList, found above, for its item listener.
		initListener();

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.Browse30.Exit");
		// Registered here and unregistered in ExitWork, or in onDestroy when ExitWork did not run.
		registerReceiver(browse30_receiver, filter);

		m_IntentBrowse20Exit = new Intent("intent.action.Browse20.Exit");

		// Loads the pile at AppDatPara.m_iBrowseHighLightPileNo and selects its last row.
		initData(-1);
		
		// The binder arrives later in mConn.onServiceConnected; until then mBtManagerBinder can be
		// null, which is why every frame write checks it first.
		Intent intent = new Intent(this, BlueService.class); // 定义服务的意图
		bindService(intent, mConn, BIND_AUTO_CREATE); // 绑定服务
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read by onReadData: a single-row upload success is recorded only while this screen is in
		// front.
		isFront = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFront = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing the pending timeout keeps message 21 from touching mBtn_Upload after the
		// activity is gone.
		if (m_handle.hasMessages(21)) {
			m_handle.removeMessages(21);
		}
		// Listeners are removed before unbinding so the binder stops calling back into this
		// activity.
		if (null != mBtManagerBinder) {
			mBtManagerBinder.unRegisterConnectStateChangedListener(this);
			mBtManagerBinder.unRegisterReadDataListener(this);
			mBtManagerBinder = null;
		}
		unbindService(mConn);
		mConn = null;
		if (!m_bExitFlag) {
			unregisterReceiver(browse30_receiver);
		}
	}

	void initListener() {
		findViewById(R.id.pileno).setOnClickListener(this);
		findViewById(R.id.pile_lenth).setOnClickListener(this);
		findViewById(R.id.pile_lenth_unit).setOnClickListener(this);
		findViewById(R.id.wavespeed).setOnClickListener(this);
		findViewById(R.id.wavespeed_unit).setOnClickListener(this);

		findViewById(R.id.sample_para).setOnClickListener(this);
		findViewById(R.id.lowfilter).setOnClickListener(this);
		findViewById(R.id.lowfilter_unit).setOnClickListener(this);
		findViewById(R.id.zhishuFangda).setOnClickListener(this);
		findViewById(R.id.browse20_pre_beizhu_btn).setOnClickListener(this);
		findViewById(R.id.dev_avg_wave_onoff).setOnClickListener(this);

		findViewById(R.id.dev_wave_tiaozheng_width).setOnClickListener(this);
		findViewById(R.id.btn_TongMoren).setOnClickListener(this);

		findViewById(R.id.zhuang_xing).setOnClickListener(this);
		findViewById(R.id.tong_dengji).setOnClickListener(this);
		findViewById(R.id.zhuangjing).setOnClickListener(this);
		findViewById(R.id.zhuangjing_unit).setOnClickListener(this);

		m_SampWaveCheckList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selecting a row makes that entry's parameters the current PilePara values
				// through UpdatePileInfo.
				m_SampWaveAdapter.setSelectItem(position);
				m_iHighLightChuiIndex = position;
				if (m_iHighLightChuiIndex < 0) {
					return;
				}
				UpdatePileInfo();
			}
		});
	}
	
    //=======================================上传，云数据==========================================
    TextView mDialogTvTitle;
    Button mBtn_Upload,mDialogokBtn;

    /**
     * Project and pile number of the last start frame sent; sendStartBt and sendZhejiangStartBt
     * return without sending while both still match the current PilePara, so their start frame
     * goes out once per project and pile pair.
     */
    private String m_strUploadPro="";
	private String m_strUploadZhuangNum="";

    // 标志位防止频繁点击
    private boolean isUploading = false;
    /**
     * True while the upload dialog's OK button should send; a reply of type ZHEJIANG or
     * ZHEJIANG_YANHAI clears it, after which OK only closes the dialog.
     */
    private boolean isZhejiangUpBtnState = false;
	
	//DT5X协议帧头
	byte[] WR_GET_CMD_DT52 = {'H','C','A','D','T','5','2','X',0x00};//0
	/**
	 * Same header as WR_GET_CMD_DT52 except for the last byte: 1 here is used for indexServer 2, 2
	 * in the next array for indexServer 3, and 0 for every other setting.
	 */
	byte[] WR_GET_ZJ_CMD_DT52 = {'H','C','A','D','T','5','2','X',0x01};//1
	byte[] WR_GET_ZY_CMD_DT52 = {'H','C','A','D','T','5','2','X',0x02};//2
	
	/**
	 * Sends the start frame for the configured server; Btn_Update calls it before any data upload.
	 */
	void StartStopCmd(){
		if (SPUtils.getData("indexServer", 0) == 2){
			sendZhejiangStartBt();
		}else if(SPUtils.getData("indexServer", 0) == 3){
			sendZhejiang2StartBt();
		}else {
			sendStartBt();
		}
	}
	
	/**
	 * Always sends a start frame first. For indexServer 2 and 3 the data goes out only when OK is
	 * pressed in the dialog; for any other setting updateChannelBt sends the highlighted entry at
	 * once.
	 */
	public void Btn_Update(View btnView) {
		//开始，结束标志
		StartStopCmd();
		if (SPUtils.getData("indexServer", 0) == 2){ //浙江数据
			// Reset for each new dialog so an earlier unanswered upload does not block OK.
			isUploading = false;
			isZhejiangUpBtnState = true;
			final ui_samp10_update_dialog editDialog = new ui_samp10_update_dialog(this);
			editDialog.setCanceledOnTouchOutside(false);
			editDialog.show();
			mDialogokBtn = (Button) editDialog.findViewById(R.id.btn_ok);
			Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
			Cancelbtn.setVisibility(View.VISIBLE);
			mDialogokBtn.setEnabled(true);
			mDialogokBtn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
			mDialogTvTitle = (TextView) editDialog.findViewById(R.id.tv_title);
			
			mDialogokBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isZhejiangUpBtnState){
						// A pile with no entries has nothing to send; the dialog stays open.
						if (AppDatPara.ListChuiDatPara.size() <= 0){
							return;
						}
						if (!isUploading){
							updateZheJiangChannelBt();
							mDialogTvTitle.setText(getStr(R.string.upLoading));
						}
					}else{
						// Once a reply has arrived isZhejiangUpBtnState is false, so OK just
						// closes the dialog.
						editDialog.cancel();
					}
				}
			});
			Cancelbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editDialog.cancel();
				}
			});
		}else if (SPUtils.getData("indexServer", 0) == 3){ //浙江2数据
			isUploading = false;
			isZhejiangUpBtnState = true;
			final ui_samp10_update_dialog editDialog = new ui_samp10_update_dialog(this);
			editDialog.setCanceledOnTouchOutside(false);
			editDialog.show();
			mDialogokBtn = (Button) editDialog.findViewById(R.id.btn_ok);
			final Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
			Cancelbtn.setVisibility(View.VISIBLE);
			mDialogokBtn.setEnabled(true);
			mDialogokBtn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
			mDialogTvTitle = (TextView) editDialog.findViewById(R.id.tv_title);
			mDialogokBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isZhejiangUpBtnState){
						if (AppDatPara.ListChuiDatPara.size() <= 0){
							return;
						}
						if (!isUploading){
							updateZheJiang2ChannelBt();
							mDialogTvTitle.setText(getStr(R.string.upLoading));
							Cancelbtn.setVisibility(View.VISIBLE);
						}
					}else{
						editDialog.cancel();
					}
				}
			});
			Cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDialog.cancel();
				}
			});
		}else {
			updateChannelBt();
		}
	}
    
	/**
	 * Packs each int as a 16-bit value using ByteUtil.getBytes, two bytes per sample; the short
	 * cast keeps only the low 16 bits, so 70000 becomes 4464. Three samples give six bytes.
	 */
	public byte[] toLH(int[] data) {
		byte[] b = new byte[data.length * 2];
		int nNidx = 0;
		for (int i = 0; i < data.length; i++) {
			byte bValue[] = ByteUtil.getBytes((short) data[i]);
			System.arraycopy(bValue, 0, b, nNidx, 2);
			nNidx += 2;
		}
		return b;
	}
	
	/**
	 * Reads the whole file through a 1000-byte buffer; returns null when opening or reading fails,
	 * which updateZheJiangChannelBt checks before sending.
	 */
	private byte[] getBytes(File file) {
		byte[] buffer = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
    private void sendStartBt() { //发送传感器启动蓝牙命令
		// Sends only when the serverUrl, serverNameSpace, yiqihao and liushuihao settings are all
		// non-empty; otherwise no start frame goes out.
		if(!TextUtils.isEmpty(SPUtils.getData("serverUrl","")) && !TextUtils.isEmpty(SPUtils.getData("serverNameSpace","")) && !TextUtils.isEmpty(SPUtils.getData("yiqihao","")) && !TextUtils.isEmpty(SPUtils.getData("liushuihao",""))){
				//不相同开始新数据
			if ( m_strUploadPro.equals(AppDatPara.PilePara.strProjName) &&
					m_strUploadZhuangNum.equals(AppDatPara.PilePara.strPileNo)) {
				return;
			}
			// A new project or pile starts here, so no upload is counted as in progress.
			isUploading = false;
			m_strUploadPro = AppDatPara.PilePara.strProjName;
			m_strUploadZhuangNum = AppDatPara.PilePara.strPileNo;
			
			byte[] WR_GET_CMD = WR_GET_CMD_DT52;
			byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("US"));
			byte bCheckSum = 0;
			JSONObject jsonObject =new JSONObject();
			try {
				jsonObject.put("strServerUrl",SPUtils.getData("serverUrl",""));
				jsonObject.put("strNameSpace",SPUtils.getData("serverNameSpace",""));
				jsonObject.put("strAccount",SPUtils.getData("account",""));
				jsonObject.put("strPwd",SPUtils.getData("pwd",""));

				jsonObject.put("strXMNum",SPUtils.getData("xm_num",""));
				jsonObject.put("strETPId",SPUtils.getData("etp_id",""));
				// nIndexServer is 0 for settings 0 and 1 and 1 for any other value; settings 2 and
				// 3 are routed elsewhere by StartStopCmd and never reach this method through it.
				if (SPUtils.getData("indexServer", 0) == 0 || SPUtils.getData("indexServer", 0) == 1){
					jsonObject.put("nIndexServer",0);
				}else {
					jsonObject.put("nIndexServer",1);
				}
				jsonObject.put("strSheBeiShangFlag","hc");
				jsonObject.put("strYiqiNum",SPUtils.getData("yiqihao",""));
				jsonObject.put("strLiushuiNum",SPUtils.getData("liushuihao",""));
				jsonObject.put("strShiZhuangNum",m_strUploadZhuangNum);
				// The start frame always reports 1 for nCurChuiNum; nAllChuiNum and
				// nCaiYangShuLiang both take sysPara.iMaxChuiShu.
				jsonObject.put("nCurChuiNum",1);
				jsonObject.put("nAllChuiNum",AppDatPara.sysPara.iMaxChuiShu);
				jsonObject.put("strTestDate",TimeUtils.getNowTime());
				jsonObject.put("strProjName",m_strUploadPro);
				jsonObject.put("strFileName",m_strUploadPro);
				jsonObject.put("nFileType",0);

				jsonObject.put("fYuShePileLenth",Float.valueOf(AppDatPara.PilePara.strPileLenth));
				if(!TextUtils.isEmpty(AppDatPara.PilePara.strZhuangJing)){
					jsonObject.put("nZhuangJing",Integer.parseInt(AppDatPara.PilePara.strZhuangJing));
				}else {
					jsonObject.put("nZhuangJing",0);
				}
				jsonObject.put("nYuSheWaveSpeed",AppDatPara.PilePara.iWaveSpeed);
				jsonObject.put("nHighFilter",0);
				jsonObject.put("nLowFilter",AppDatPara.PilePara.iLowFilter);
				jsonObject.put("nIsJiFen",0);
				jsonObject.put("nTanTouType",0);
				jsonObject.put("nEZhiShu",AppDatPara.PilePara.iZhiShuFangDa);

				// Float division 1000 / iSampHz; an iSampHz of 50 gives 20.0.
				float t = 1.0f / AppDatPara.PilePara.iSampHz * 1000.0f;
				jsonObject.put("fCaiYangJianGe",t);

				jsonObject.put("fEZhiShuFangDaPos",0.0);
				jsonObject.put("lZhuangTou",0);
				jsonObject.put("nEZhuangDi",0);
				jsonObject.put("nQueXianPos",0);
				jsonObject.put("nCaiYangJianGeIsAutoCalcu",1);
				jsonObject.put("fTanTouXiShu",AppDatPara.sysPara.nSensorLMD);
				jsonObject.put("nCaiYangShuLiang",AppDatPara.sysPara.iMaxChuiShu);
				jsonObject.put("nCaiYangDianShu",2048);
				jsonObject.put("fLongitude",SPUtils.getData("longitude",0f));
				jsonObject.put("fLatitude",SPUtils.getData("latitude",0f));
				jsonObject.put("strNode",SPUtils.getData("node",""));
				jsonObject.put("nDianYuanJu",0);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The JSON text becomes bytes through str2HexStr followed by hexIndexToByte, the same
			// conversion used for the command letters.
			byte[] WR_DATA = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(jsonObject.toString()));
			byte[] WR_INDEX;
			byte[] WR_START_CMD;
			// Splits WR_DATA into frames of at most 900 data bytes, each holding the header, the
			// converted US command, the chunk index and the chunk. For example, 2000 bytes go out
			// as 900, 900 and 200 with indexes 0, 1 and 2. lengthPackage only shrinks for the
			// final remainder.
			int lengthPackage = 900;
			int indexLength = 0;
			int index = 0;
			while(indexLength<WR_DATA.length){
				// In the start frames the chunk index is sent as its decimal text through the text
				// conversion, not as a raw byte.
				WR_INDEX = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(String.valueOf(index)));
				if((WR_DATA.length - indexLength) < lengthPackage){
					lengthPackage = WR_DATA.length - indexLength;
				}
				WR_START_CMD = new byte[WR_CMD.length + lengthPackage + WR_INDEX.length];
				System.arraycopy(WR_CMD, 0, WR_START_CMD, 0, WR_CMD.length);
				System.arraycopy(WR_INDEX, 0, WR_START_CMD, WR_CMD.length,WR_INDEX.length);
				System.arraycopy(WR_DATA, indexLength, WR_START_CMD, WR_CMD.length+WR_INDEX.length,lengthPackage);
				indexLength+=lengthPackage;
				index++;
				byte[] DATA = ByteUtils.copyByteArray(WR_GET_CMD, WR_START_CMD);
				// The checksum is computed over the finished frame and then written into its byte
				// 13, replacing what copyByteArray placed there.
				bCheckSum = ByteUtils.getCRC(DATA);
				DATA[13] = bCheckSum;
				// With no connected binder the frame is dropped and the loop goes on; no retry is
				// made.
				if(mBtManagerBinder!=null){
					mBtManagerBinder.write(DATA);
				}
			}
		}
	}
	
	//浙江数据，只发新数据
	private void sendZhejiangStartBt() {
		// Requires non-empty account, pwd and liushuihao settings; the JSON carries pwd as
		// strToken.
		if(!TextUtils.isEmpty(SPUtils.getData("account","")) && !TextUtils.isEmpty(SPUtils.getData("pwd",""))  && !TextUtils.isEmpty(SPUtils.getData("liushuihao",""))){
			if ( m_strUploadPro.equals(AppDatPara.PilePara.strProjName) &&
					m_strUploadZhuangNum.equals(AppDatPara.PilePara.strPileNo)) {
				return;
			}
			isUploading = false;
			m_strUploadPro = AppDatPara.PilePara.strProjName;
			m_strUploadZhuangNum = AppDatPara.PilePara.strPileNo;
			
			byte[] WR_GET_CMD = WR_GET_ZJ_CMD_DT52;
			byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("US"));
			byte bCheckSum = 0;
			JSONObject jsonObject =new JSONObject();
			try {
				jsonObject.put("strProjName",m_strUploadPro); //项目名称
				jsonObject.put("strShiZhuangNum",m_strUploadZhuangNum); //测桩编号
				jsonObject.put("nDetectionOrgId",SPUtils.getData("account",""));
				jsonObject.put("strToken",SPUtils.getData("pwd",""));
				jsonObject.put("strLiushuiNum",SPUtils.getData("liushuihao",""));
				jsonObject.put("nAllChuiNum",AppDatPara.sysPara.iMaxChuiShu);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			byte[] WR_DATA = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(jsonObject.toString()));
			byte[] WR_INDEX;
			byte[] WR_START_CMD;
			int lengthPackage = 900;
			int indexLength = 0;
			int index = 0;
			while(indexLength<WR_DATA.length){
				WR_INDEX = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(String.valueOf(index)));
				if((WR_DATA.length - indexLength) < lengthPackage){
					lengthPackage = WR_DATA.length - indexLength;
				}
				WR_START_CMD = new byte[WR_CMD.length + lengthPackage + WR_INDEX.length];
				System.arraycopy(WR_CMD, 0, WR_START_CMD, 0, WR_CMD.length);
				System.arraycopy(WR_INDEX, 0, WR_START_CMD, WR_CMD.length,WR_INDEX.length);
				System.arraycopy(WR_DATA, indexLength, WR_START_CMD, WR_CMD.length+WR_INDEX.length,lengthPackage);
				indexLength+=lengthPackage;
				index++;
				byte[] DATA = ByteUtils.copyByteArray(WR_GET_CMD, WR_START_CMD);
				bCheckSum = ByteUtils.getCRC(DATA);
				DATA[13] = bCheckSum;
				if(mBtManagerBinder!=null){
					mBtManagerBinder.write(DATA);
				}
			}
		}
	}
	
	//浙江2数据
	private void sendZhejiang2StartBt() {
		// Unlike the other start senders, this one has no settings check and no duplicate check,
		// so every Btn_Update call under indexServer 3 sends it.
		isUploading = false;
		byte[] WR_GET_CMD = WR_GET_ZY_CMD_DT52;
		byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("US"));
		byte bCheckSum = 0;
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put("AppId",SPUtils.getData("appid",""));
			jsonObject.put("AppSecret",SPUtils.getData("appsecret",""));
			jsonObject.put("AccountId",SPUtils.getData("account",""));
			jsonObject.put("AccountSecret",SPUtils.getData("pwd",""));
			jsonObject.put("Timestamp",0);
			jsonObject.put("Token","");
			jsonObject.put("url",SPUtils.getData("url",""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		byte[] WR_DATA = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(jsonObject.toString()));
		byte[] WR_INDEX;
		byte[] WR_START_CMD;
		int lengthPackage = 900;
		int indexLength = 0;
		int index = 0;
		while(indexLength<WR_DATA.length){
			WR_INDEX = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(String.valueOf(index)));
			if((WR_DATA.length - indexLength) < lengthPackage){
				lengthPackage = WR_DATA.length - indexLength;
			}
			WR_START_CMD = new byte[WR_CMD.length + lengthPackage + WR_INDEX.length];
			System.arraycopy(WR_CMD, 0, WR_START_CMD, 0, WR_CMD.length);
			System.arraycopy(WR_INDEX, 0, WR_START_CMD, WR_CMD.length,WR_INDEX.length);
			System.arraycopy(WR_DATA, indexLength, WR_START_CMD, WR_CMD.length+WR_INDEX.length,lengthPackage);
			indexLength+=lengthPackage;
			index++;
			byte[] DATA = ByteUtils.copyByteArray(WR_GET_CMD, WR_START_CMD);
			bCheckSum = ByteUtils.getCRC(DATA);
			DATA[13] = bCheckSum;
			if(mBtManagerBinder!=null){
				mBtManagerBinder.write(DATA);
			}
		}
	}
	
	//浙江2更新波形数据
	private void updateZheJiang2ChannelBt() {
		// Set before any frame is built; the dialog's OK ignores presses while it is true, until a
		// reply in onReadData or message 21 clears it.
		isUploading = true;
		//60秒超时消息
		if (m_handle.hasMessages(21)){
			m_handle.removeMessages(21);
		}
		m_handle.sendEmptyMessageDelayed(21,60*1000);
		byte[] WR_GET_CMD = WR_GET_ZY_CMD_DT52;
		byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("UD"));
		byte bCheckSum = 0;
		JSONObject jsonObject =new JSONObject();
		try {
			// Each upload and each channel gets a fresh random UUID as BaseInfoId.
			jsonObject.put("BaseInfoId", UUID.randomUUID().toString());
			jsonObject.put("PileNo",AppDatPara.PilePara.strPileNo); //桩号

			jsonObject.put("TestTime",TimeUtils.getNowTime());
			jsonObject.put("PileLength",Float.valueOf(AppDatPara.PilePara.strPileLenth));
			if(!TextUtils.isEmpty(AppDatPara.PilePara.strZhuangJing)){
				jsonObject.put("PileDiameter",Float.valueOf(AppDatPara.PilePara.strZhuangJing));
			}else {
				// A missing diameter is sent as the string 0 rather than a number.
				jsonObject.put("PileDiameter","0");
			}
			jsonObject.put("PileVelocity",AppDatPara.PilePara.iWaveSpeed);
			jsonObject.put("ConcreteStrength","0");
			jsonObject.put("ShangGangZheng",SPUtils.getData("shanggangzheng","")); //上岗证
			jsonObject.put("MachineId",SPUtils.getData("yiqihao",""));
			jsonObject.put("SerialNo",SPUtils.getData("liushuihao",""));
			jsonObject.put("GpsIsValid",1);
			jsonObject.put("GpsLongitude",SPUtils.getData("longitude",0f));
			jsonObject.put("GpsLatitude",SPUtils.getData("latitude",0f));
			JSONArray channels = new JSONArray();
			int size = AppDatPara.ListChuiDatPara.size();
			// 最多上传9锤
			for (int i = 0; i < size; i++) {
				if (i >= 9){
					break;
				}
				JSONObject channel =new JSONObject();
				channel.put("BaseInfoId", UUID.randomUUID().toString());
				channel.put("SignalType",1); //信号类型
				// Sample interval 1000 / iSampHz, for example 20.0 for an iSampHz of 50.
				float t = 1.0f / AppDatPara.ListChuiDatPara.get(i).iSampHz * 1000.0f;
				channel.put("SampleInterval",t); //采样间隔us
				channel.put("SampleGain",AppDatPara.ListChuiDatPara.get(i).iDevAmp);
				channel.put("SampleLength",1024);
				channel.put("SensorSensitive",100); //灵敏度
				channel.put("FilterFrequency",10000); //滤波频率
				channel.put("SampleTime",TimeUtils.getNowTime());
				channel.put("DataVersion",1);
				
				// Works on a float copy of iVDat, so filtering and scaling leave the stored entry
				// unchanged.
				float[] m_fVbuf = new float[AppDatPara.ListChuiDatPara.get(i).iVDat.length]; //速度图
				for (int j = 0; j < m_fVbuf.length; j++) {
					m_fVbuf[j] = AppDatPara.ListChuiDatPara.get(i).iVDat[j];
				}
				int[] iStart = new int[2];
				int[] iStop = new int[2];
				// The display range in iStart[0]..iStop[0] is computed for the list's current
				// pixel width, so the uploaded window depends on the on-screen layout.
				Utl_SuanFa.JiSuanDispDotNum(m_fVbuf, iStart, iStop, m_SampWaveCheckList.getWidth(), AppDatPara.ListChuiDatPara.get(i));
				Utl_SuanFa.SuDuRemoveDC(m_fVbuf, iStart[0], iStop[0]);
				// Each filter runs only for a cutoff above 5, with the sample rate passed as 1000
				// * iSampHz.
				if (AppDatPara.ListChuiDatPara.get(i).iLowFilter > 5) {
					Utl_SuanFa.LowFilter56(m_fVbuf, AppDatPara.ListChuiDatPara.get(i).iLowFilter, 0, 1000.0 * AppDatPara.ListChuiDatPara.get(i).iSampHz);
				}
				if (AppDatPara.ListChuiDatPara.get(i).iHightFilter > 5) {
					Utl_SuanFa.LowFilter56(m_fVbuf, 0, AppDatPara.ListChuiDatPara.get(i).iHightFilter, 1000.0 * AppDatPara.ListChuiDatPara.get(i).iSampHz);
				}
				// pileTop[0] is used as the index of the pile top and pileTop[1] as the peak,
				// whose absolute value decides the scaling below.
				float[] pileTop = Utl_SuanFa.wavePileTopPos(m_fVbuf);
				int iPileTopPosbuf = (int) (pileTop[0]);
				float max = Math.abs(pileTop[1]);
				// 桩顶之前第一个大于5的点及其之前的大幅值点置为1
				for (int h = iPileTopPosbuf; h >= 0; h--) {
					// Only a positive value above 5 starts the reset; from that point down to
					// index 0 every sample whose magnitude exceeds 5 becomes 1, and smaller ones
					// are kept.
					if (m_fVbuf[h] > 5) {
						for (int j = h; j >= 0; j--) {
							if (Math.abs(m_fVbuf[j]) > 5) {
								m_fVbuf[j] = 1;
							}
						}
						break;
					}
				}
				// When the range starts at 0 the window is moved to begin at 130 and its end
				// pushed out by 120, so 0..900 becomes 130..1020, 890 samples.
				if (iStart[0] == 0) {
					iStart[0] = 130;
					iStop[0] = iStop[0] + 120;
				}
				int[] m_nVbuf = new int[iStop[0] - iStart[0]];
				// Samples are scaled only when the peak reaches 28000, so that the peak maps to
				// 28000 and fits a 16-bit value; a peak of 56000 gives a factor of 0.5.
				float suoFangBiLi = (float) (28000.0 / max);
				if (max < 28000) {
					suoFangBiLi = 1.0f;
				}
				// Copying starts at 1, so the first output sample stays 0.
				int m_nMaxPlot_i = 1;
				for (int j = m_nMaxPlot_i; j < m_nVbuf.length; j++) {
					float fScaled = m_fVbuf[j+iStart[0]]*suoFangBiLi;
					m_nVbuf[j] = (int) (fScaled);//缩小/放大
				}
				// Samples are packed two bytes each by toLH and carried as Base64 text inside the
				// JSON.
				channel.put("ChannelData", Base64.encodeToString(toLH(m_nVbuf), Base64.DEFAULT));
				channels.put(channel);
			}
			jsonObject.put("Channels",channels);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int JSONSize = 0;
		int byteOutLenth = 0;
		int index = 0;

		byte[] JSONByte = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(jsonObject.toString()));
		//有数据包的状态
		byte[] WR_CMD_PACK = null;
		int lengthPackage = 900;

		while (JSONSize<JSONByte.length){
			// Here the chunk index is one raw byte holding the low 8 bits of index.
			byte[] WR_INDEX = new byte[1];
			WR_INDEX[0] = (byte) index;
			if((JSONByte.length - JSONSize) < lengthPackage){
				lengthPackage = JSONByte.length - JSONSize;
			}
			WR_CMD_PACK = new byte[WR_CMD.length + lengthPackage + WR_INDEX.length];
			System.arraycopy(WR_CMD, 0, WR_CMD_PACK, 0, WR_CMD.length);
			System.arraycopy(WR_INDEX, 0, WR_CMD_PACK, WR_CMD.length,WR_INDEX.length);
			System.arraycopy(JSONByte, JSONSize, WR_CMD_PACK, WR_CMD.length+WR_INDEX.length,lengthPackage);

			JSONSize+=lengthPackage;
			index++;
			byte[] DATA = ByteUtils.copyByteArray(WR_GET_CMD, WR_CMD_PACK);
			bCheckSum = ByteUtils.getCRC(DATA);
			DATA[13] = bCheckSum;
			byteOutLenth += DATA.length-17;
			if(mBtManagerBinder!=null){
				mBtManagerBinder.write(DATA);
			}
		}
		
		// A closing frame follows the chunks with the next index and the converted OK letters; for
		// 2000 bytes of JSON the chunks use indexes 0 to 2 and OK uses 3.
		byte[] OK = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("OK"));
		byte[] WR_INDEX_OK = new byte[1];
		WR_INDEX_OK[0] = (byte) index;
		byte[] WR_CMD_OK = new byte[OK.length + WR_CMD.length + WR_INDEX_OK.length];
		System.arraycopy(WR_CMD, 0, WR_CMD_OK, 0, WR_CMD.length);
		System.arraycopy(WR_INDEX_OK, 0, WR_CMD_OK, WR_CMD.length,WR_INDEX_OK.length);
		System.arraycopy(OK, 0, WR_CMD_OK, WR_CMD.length+WR_INDEX_OK.length,OK.length);
		byte[] DATA = ByteUtils.copyByteArray(WR_GET_CMD, WR_CMD_OK);
		bCheckSum = ByteUtils.getCRC(DATA);
		DATA[13] = bCheckSum;

		if(mBtManagerBinder!=null){
			mBtManagerBinder.write(DATA);
		}
	}
	
	//浙江更新波形数据
	private void updateZheJiangChannelBt() {
		isUploading = true;
		//60秒超时消息
		if (m_handle.hasMessages(21)){
			m_handle.removeMessages(21);
		}
		m_handle.sendEmptyMessageDelayed(21,60*1000);
		byte[] WR_GET_CMD = WR_GET_ZJ_CMD_DT52;
		byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("UD"));
		byte bCheckSum = 0;
		int JSONSize = 0;
		int index = 0;
		// Path is FILE_PATH/project/pileNo.dt, the same file EditProjectInfo deletes when the pile
		// number changes.
		final File file=new File(initDataSavePath.FILE_PATH+File.separator+AppDatPara.PilePara.strProjName+File.separator+AppDatPara.PilePara.strPileNo+".dt");
		// A missing or unreadable pile file returns here after isUploading and the message 21
		// have already been set, so the upload ends as timed out.
		if(!file.exists()){
			return;
		}
		byte[] fileByte = getBytes(file);
		if (fileByte == null) {
			return;
		}
		//首字节放总锤数，后接桩文件内容
		byte[] getFileByte  = new byte[fileByte.length+1];
		// The count is cast to byte, keeping its low 8 bits.
		getFileByte[0] = (byte) AppDatPara.ListChuiDatPara.size(); //总锤数
		System.arraycopy(fileByte, 0, getFileByte, 1,fileByte.length);
		
		// Here the raw file bytes, not JSON, are chunked and sent.
		byte[] JSONByte = getFileByte;
		//有数据包的状态
		byte[] WR_CMD_PACK = null;
		int lengthPackage = 900;

		while (JSONSize<JSONByte.length){
			byte[] WR_INDEX = new byte[1];
			WR_INDEX[0] = (byte) index;
			if((JSONByte.length - JSONSize) < lengthPackage){
				lengthPackage = JSONByte.length - JSONSize;
			}
			WR_CMD_PACK = new byte[WR_CMD.length + lengthPackage + WR_INDEX.length];
			System.arraycopy(WR_CMD, 0, WR_CMD_PACK, 0, WR_CMD.length);
			System.arraycopy(WR_INDEX, 0, WR_CMD_PACK, WR_CMD.length,WR_INDEX.length);
			System.arraycopy(JSONByte, JSONSize, WR_CMD_PACK, WR_CMD.length+WR_INDEX.length,lengthPackage);

			JSONSize+=lengthPackage;
			index++;
			byte[] DATA = ByteUtils.copyByteArray(WR_GET_CMD, WR_CMD_PACK);
			bCheckSum = ByteUtils.getCRC(DATA);
			DATA[13] = bCheckSum;
			if(mBtManagerBinder!=null){
				mBtManagerBinder.write(DATA);
			}
		}
		
		byte[] OK = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("OK"));
		byte[] WR_INDEX_OK = new byte[1];
		WR_INDEX_OK[0] = (byte) index;
		byte[] WR_CMD_OK = new byte[OK.length + WR_CMD.length + WR_INDEX_OK.length];
		System.arraycopy(WR_CMD, 0, WR_CMD_OK, 0, WR_CMD.length);
		System.arraycopy(WR_INDEX_OK, 0, WR_CMD_OK, WR_CMD.length,WR_INDEX_OK.length);
		System.arraycopy(OK, 0, WR_CMD_OK, WR_CMD.length+WR_INDEX_OK.length,OK.length);
		byte[] DATA = ByteUtils.copyByteArray(WR_GET_CMD, WR_CMD_OK);
		bCheckSum = ByteUtils.getCRC(DATA);
		DATA[13] = bCheckSum;

		if(mBtManagerBinder!=null){
			mBtManagerBinder.write(DATA);
		}
	}

	private void updateChannelBt() {
		// Needs a highlighted entry whose m_fVbuf is filled; otherwise nothing is sent, the button
		// stays enabled and no timeout starts.
		if (m_iHighLightChuiIndex < 0 || m_iHighLightChuiIndex >= AppDatPara.ListChuiDatPara.size() || AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).m_fVbuf == null) {
			return;
		}
		//60秒超时消息
		isUploading = true;
		// The button stays disabled until onReadData receives a reply of type 3, 5 or 6, or until
		// the timeout message 21.
		mBtn_Upload.setEnabled(false);
		mBtn_Upload.setTextColor(Color.GRAY);
		if (m_handle.hasMessages(21)){
			m_handle.removeMessages(21);
		}
		m_handle.sendEmptyMessageDelayed(21,60*1000);
		byte[] WR_GET_CMD = WR_GET_CMD_DT52;
		byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("UD"));
		byte bCheckSum = 0;
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put("strServerUrl",SPUtils.getData("serverUrl",""));
			jsonObject.put("strNameSpace",SPUtils.getData("serverNameSpace",""));
			jsonObject.put("strAccount",SPUtils.getData("account",""));
			jsonObject.put("strPwd",SPUtils.getData("pwd",""));

			jsonObject.put("strXMNum",SPUtils.getData("xm_num",""));
			jsonObject.put("strETPId",SPUtils.getData("etp_id",""));
			if (SPUtils.getData("indexServer", 0) == 0 || SPUtils.getData("indexServer", 0) == 1){
				jsonObject.put("nIndexServer",0);
			}else {
				jsonObject.put("nIndexServer",1);
			}
			jsonObject.put("strSheBeiShangFlag","hc");
			jsonObject.put("strYiqiNum",SPUtils.getData("yiqihao",""));
			jsonObject.put("strLiushuiNum",SPUtils.getData("liushuihao",""));
			// strFileName uses m_strUploadPro, the project of the last start frame, while
			// strShiZhuangNum uses the current pile.
			jsonObject.put("strFileName",m_strUploadPro);
			jsonObject.put("strShiZhuangNum",AppDatPara.PilePara.strPileNo);
			// Kept in a field so onReadData can check that the reply still matches the highlighted
			// row; nCurChui is 1-based.
			uploadCurChui = m_iHighLightChuiIndex;
			jsonObject.put("nCurChui",uploadCurChui + 1);
			jsonObject.put("nTotalChui",AppDatPara.sysPara.iMaxChuiShu);
			jsonObject.put("strTestDate",TimeUtils.getNowTime());
			String listData = "";
			if (AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).m_fVbuf != null) {
				double[] m_fVbuf = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).m_fVbuf; //使用速度图进行采集上传
				// Each value is written as -(v / 10000000), so 25000000 gives -2.5. The loop stops
				// after index 2048, giving at most 2049 values with the last one having no comma.
				// A buffer of 2048 or fewer values ends with a comma.
				for (int i = 0; i < m_fVbuf.length; i++) {
					if (i == 2048) {
						listData += -1.0 * (m_fVbuf[i] / 10000000);
						break;
					}
					listData += -1.0 * (m_fVbuf[i] / 10000000) + ",";
				}
			} else {
				return;
			}
			jsonObject.put("strValue",listData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int JSONSize = 0;
		int index = 0;

		byte[] JSONByte = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(jsonObject.toString()));

		//有数据包的状态
		byte[] WR_CMD_PACK = null;
		int lengthPackage = 900;

		while (JSONSize<JSONByte.length){
			byte[] WR_INDEX = new byte[1];
			WR_INDEX[0] = (byte) index;
			if((JSONByte.length - JSONSize) < lengthPackage){
				lengthPackage = JSONByte.length - JSONSize;
			}
			WR_CMD_PACK = new byte[WR_CMD.length + lengthPackage + WR_INDEX.length];
			System.arraycopy(WR_CMD, 0, WR_CMD_PACK, 0, WR_CMD.length);
			System.arraycopy(WR_INDEX, 0, WR_CMD_PACK, WR_CMD.length,WR_INDEX.length);
			System.arraycopy(JSONByte, JSONSize, WR_CMD_PACK, WR_CMD.length+WR_INDEX.length,lengthPackage);

			JSONSize+=lengthPackage;
			index++;
			byte[] DATA = ByteUtils.copyByteArray(WR_GET_CMD, WR_CMD_PACK);
			bCheckSum = ByteUtils.getCRC(DATA);
			DATA[13] = bCheckSum;
			if(mBtManagerBinder!=null){
				mBtManagerBinder.write(DATA);
			}
		}
		
		byte[] OK = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("OK"));
		byte[] WR_INDEX_OK = new byte[1];
		WR_INDEX_OK[0] = (byte) index;
		byte[] WR_CMD_OK = new byte[OK.length + WR_CMD.length + WR_INDEX_OK.length];
		System.arraycopy(WR_CMD, 0, WR_CMD_OK, 0, WR_CMD.length);
		System.arraycopy(WR_INDEX_OK, 0, WR_CMD_OK, WR_CMD.length,WR_INDEX_OK.length);
		System.arraycopy(OK, 0, WR_CMD_OK, WR_CMD.length+WR_INDEX_OK.length,OK.length);
		byte[] DATA = ByteUtils.copyByteArray(WR_GET_CMD, WR_CMD_OK);
		bCheckSum = ByteUtils.getCRC(DATA);
		DATA[13] = bCheckSum;
		// The toast shows the 1-based entry number against sysPara.iMaxChuiShu, for example 2/5.
		String data = uploadCurChui + 1 + "/" + AppDatPara.sysPara.iMaxChuiShu;
		ToastUtil.showToast(String.format(getStr(R.string.chuiUpLoading), data));

		if(mBtManagerBinder!=null){
			mBtManagerBinder.write(DATA);
		}
	}
	
	/**
	 * Copies the highlighted entry's wave speed, pile number, filter, gain, trigger and display
	 * settings into PilePara, then writes every PilePara and sysPara value shown on screen into
	 * its button. With no row highlighted, it only refreshes the buttons from PilePara.
	 */
	void UpdatePileInfo() {
		String srtbuf;

		if (m_iHighLightChuiIndex >= 0) {
			ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
			// The cast truncates, so 3512.8 becomes 3512.
			AppDatPara.PilePara.iWaveSpeed = (int) (chuiDataPara.fWaveSpeed);
			AppDatPara.PilePara.strPileNo = chuiDataPara.strPileNo;
			AppDatPara.PilePara.iLowFilter = chuiDataPara.iLowFilter;
			AppDatPara.PilePara.iZhiShuFangDa = chuiDataPara.iZhiShuFangDa;
			AppDatPara.PilePara.chuFaV = chuiDataPara.chuFaV;
			AppDatPara.PilePara.pointNum = chuiDataPara.pointNum;
			AppDatPara.PilePara.iSampHz = chuiDataPara.iSampHz;
			AppDatPara.PilePara.iDevAmp = chuiDataPara.iDevAmp;
			AppDatPara.PilePara.bDispModeV = chuiDataPara.bDispModeV;
		}

		srtbuf = "" + AppDatPara.PilePara.iWaveSpeed;
		((Button) findViewById(R.id.wavespeed)).setText(srtbuf);

		// A low filter of 0 is shown as ----.
		if (AppDatPara.PilePara.iLowFilter == 0) {
			srtbuf = "----";
		} else {
			srtbuf = "" + AppDatPara.PilePara.iLowFilter;
		}
		((Button) findViewById(R.id.lowfilter)).setText(srtbuf);
		srtbuf = "" + AppDatPara.PilePara.iZhiShuFangDa;
		((Button) findViewById(R.id.zhishuFangda)).setText(srtbuf);
		srtbuf = "" + AppDatPara.PilePara.iSampHz;
		((Button) findViewById(R.id.sampHz)).setText(srtbuf);
		srtbuf = "" + AppDatPara.PilePara.iDevAmp;
		((Button) findViewById(R.id.dev_amp)).setText(srtbuf);

		// chuFaV values 0, 1 and 2 each select a text whose % is replaced by
		// UtilComment.getChuFaBili of the matching saved setting; the shown defaults are used when
		// that setting is unset.
		if (AppDatPara.PilePara.chuFaV == 0) {
			srtbuf = getStr(R.string.low);
			String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVLow","0078"));
			srtbuf = srtbuf.replace("%", bili);
		} else if (AppDatPara.PilePara.chuFaV == 1) {
			srtbuf = getStr(R.string.middle);
			String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVMiddle","0168"));
			srtbuf = srtbuf.replace("%", bili);
		} else if (AppDatPara.PilePara.chuFaV == 2) {
			srtbuf = getStr(R.string.hight);
			String bili = UtilComment.getChuFaBili(SPUtils.getData("chuaFaVHigh","0384"));
			srtbuf = srtbuf.replace("%", bili);
		}
		((Button) findViewById(R.id.dev_browse20_chuFa)).setText(srtbuf);

		srtbuf = "" + AppDatPara.PilePara.pointNum;
		((Button) findViewById(R.id.dev_browse20_pointNum)).setText(srtbuf);
			
		((Button) findViewById(R.id.projectname)).setText(AppDatPara.PilePara.strProjName);
		((Button) findViewById(R.id.pileno)).setText(AppDatPara.PilePara.strPileNo);
		((Button) findViewById(R.id.pile_lenth)).setText(AppDatPara.PilePara.strPileLenth);
		((Button) findViewById(R.id.wavespeed)).setText(AppDatPara.PilePara.iWaveSpeed + "");

		srtbuf = "" + AppDatPara.PilePara.iZhiShuFangDa;
		((Button) findViewById(R.id.zhishuFangda)).setText(srtbuf);
		srtbuf = "" + AppDatPara.PilePara.iSampHz;
		((Button) findViewById(R.id.sampHz)).setText(srtbuf);
		srtbuf = "" + AppDatPara.PilePara.iDevAmp;
		((Button) findViewById(R.id.dev_amp)).setText(srtbuf);

		if (AppDatPara.sysPara.bDispAvgWave == 1) {
			((Button) findViewById(R.id.dev_avg_wave_onoff)).setText(getStr(R.string.open));
			((Button) findViewById(R.id.dev_avg_wave_onoff)).setTextColor(Color.BLACK);
		} else {
			((Button) findViewById(R.id.dev_avg_wave_onoff)).setText(getStr(R.string.close));
			((Button) findViewById(R.id.dev_avg_wave_onoff)).setTextColor(Color.BLACK);
		}

		if (AppDatPara.sysPara.bWaveWidthLaSheng == 1) {
			((Button) findViewById(R.id.dev_wave_tiaozheng_width)).setText(getStr(R.string.laShen));
			((Button) findViewById(R.id.dev_wave_tiaozheng_width)).setTextColor(Color.BLACK);
		} else {
			((Button) findViewById(R.id.dev_wave_tiaozheng_width)).setText(getStr(R.string.yaSuo));
			((Button) findViewById(R.id.dev_wave_tiaozheng_width)).setTextColor(Color.BLACK);
		}

		((Button) findViewById(R.id.zhuang_xing)).setText(AppDatPara.PilePara.strZhuangXing);
		((Button) findViewById(R.id.tong_dengji)).setText(AppDatPara.PilePara.strTongDengJi);
		// Shapes at entries 1 and 3 show both diameters joined as AxB.
		if (AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[1]) || AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[3])) {
			((Button) findViewById(R.id.zhuangjing)).setText(AppDatPara.PilePara.strZhuangJing + "x" + AppDatPara.PilePara.strZhuangJing2);
		} else {
			((Button) findViewById(R.id.zhuangjing)).setText("" + AppDatPara.PilePara.strZhuangJing);
		}

		Button btn = (Button) findViewById(R.id.btn_v_a_mode);
		if (AppDatPara.PilePara.bDispModeV) {
			btn.setText(getStr(R.string.choiceSpeed));
			btn.setTextColor(Color.WHITE);
		} else {
			btn.setText(getStr(R.string.choiceA));
			btn.setTextColor(Color.rgb(88, 198, 203));
		}
		
		((Button) findViewById(R.id.pile_biaozhu)).setText(AppDatPara.PilePara.strPileBiaoZhu);
	}

	/**
	 * Keeps at most one average entry, at the end of ListChuiDatPara. It removes that entry if
	 * present, averages iADat and iVDat over the first 2048 points of the remaining entries, and
	 * appends AvgChuiDatPara again only when bDispAvgWave is 1. For example, three entries holding
	 * 10, 20 and 33 at one point give 63 / 3 = 21 there.
	 */
	void ReCalAvgChuiDat() {
		int iCnt = AppDatPara.ListChuiDatPara.size();
		// An empty list is left as it is.
		if (iCnt > 0) {
			if (AppDatPara.ListChuiDatPara.get(iCnt - 1).bAvgChuiFlag == true) {
				AppDatPara.ListChuiDatPara.remove(iCnt - 1);
			}

			iCnt = AppDatPara.ListChuiDatPara.size();

			for (int k = 0; k < 2048; k++) {
				AppDatPara.AvgChuiDatPara.iADat[k] = 0;
				AppDatPara.AvgChuiDatPara.iVDat[k] = 0;
				for (int i = 0; i < iCnt; i++) {
					AppDatPara.AvgChuiDatPara.iADat[k] += AppDatPara.ListChuiDatPara.get(i).iADat[k];
					AppDatPara.AvgChuiDatPara.iVDat[k] += AppDatPara.ListChuiDatPara.get(i).iVDat[k];
				}
				AppDatPara.AvgChuiDatPara.iADat[k] = AppDatPara.AvgChuiDatPara.iADat[k] / iCnt;
				AppDatPara.AvgChuiDatPara.iVDat[k] = AppDatPara.AvgChuiDatPara.iVDat[k] / iCnt;
			}

			if (AppDatPara.sysPara.bDispAvgWave == 1) {
				AppDatPara.AvgChuiDatPara.bAvgChuiFlag = true;
				AppDatPara.ListChuiDatPara.add(AppDatPara.AvgChuiDatPara);
			}
		}
	}

	/**
	 * Rebuilds the row labels after ReCalAvgChuiDat and highlights the last real entry: with four
	 * rows whose last is the average, row 2 is selected; with only the average row, row 0.
	 */
	void UpdateDispListWave() {
		ReCalAvgChuiDat();

		int iDatsize = AppDatPara.ListChuiDatPara.size();
		int iDispsize = 0;
		m_SampWaveData.clear();
		m_iHighLightChuiIndex = -1;
		m_SampWaveAdapter.notifyDataSetChanged();

		for (iDispsize = 0; iDispsize < iDatsize; iDispsize++) {
			m_SampWaveData.add("第" + (iDispsize + 1));
		}
		m_SampWaveAdapter.notifyDataSetChanged();

		if (iDispsize > 0) {
			int iHighNo = iDispsize - 1;

			if (AppDatPara.ListChuiDatPara.get(iDispsize - 1).bAvgChuiFlag == true) {
				if (iDispsize - 2 >= 0) {
					iHighNo = iDispsize - 2;
				} else {
					iHighNo = 0;
				}
			}

			m_SampWaveAdapter.setSelectItem(iHighNo);
			m_SampWaveCheckList.smoothScrollToPosition(iDispsize - 1);
			m_SampWaveCheckList.setSelection(iHighNo);
			m_iHighLightChuiIndex = iHighNo;
		} else {
			m_iHighLightChuiIndex = -1;
		}
	}

	/**
	 * Reloads the pile at AppDatPara.m_iBrowseHighLightPileNo from the database and selects row
	 * iHighNo, or the last row when iHighNo is out of range. It sets bDispAvgWave from whether the
	 * last entry is an average and creates a new adapter. With no piles the index becomes -1 and
	 * the list is left empty.
	 */
	void initData(int iHighNo) {
		m_lastLongTime = 0;
		// Entries are cleared first; the size counted right after dbReadPileTable gives the number
		// of rows.
		AppDatPara.ClearChuiDataPara();
		
		m_SampWaveData.clear();
		m_iHighLightChuiIndex = -1;
		
		int isize = AppDatPara.m_listBrowsePileInfo.size();
		if (isize > 0) {
			// 如果没有选中桩（此时该值为-1），或选中的桩大于列表的最后桩，默认设置选中桩为0（列表的第一桩）
			if (AppDatPara.m_iBrowseHighLightPileNo < 0 || AppDatPara.m_iBrowseHighLightPileNo >= isize) {
				AppDatPara.m_iBrowseHighLightPileNo = 0;
			}
			// 获取要选中桩的ID
			int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
			db.dbReadPileTable(iPileID);
			int icnt = AppDatPara.ListChuiDatPara.size();
			if (iHighNo > -1 && iHighNo < icnt) {
				m_iHighLightChuiIndex = iHighNo;
			} else {
				m_iHighLightChuiIndex = icnt - 1;
			}
			for (int i = 0; i < icnt; i++) {
				// The labels are placeholders; one per entry keeps the adapter length equal to
				// ListChuiDatPara.
				m_SampWaveData.add("test");
			}

			if (AppDatPara.ListChuiDatPara.get(icnt - 1).bAvgChuiFlag == true) {
				AppDatPara.sysPara.bDispAvgWave = 1;
				((Button) findViewById(R.id.dev_avg_wave_onoff)).setText(getStr(R.string.open));
				((Button) findViewById(R.id.dev_avg_wave_onoff)).setTextColor(Color.rgb(246, 184, 0));
			} else {
				AppDatPara.sysPara.bDispAvgWave = 0;
				((Button) findViewById(R.id.dev_avg_wave_onoff)).setText(getStr(R.string.close));
				((Button) findViewById(R.id.dev_avg_wave_onoff)).setTextColor(Color.WHITE);
			}

		} else {
			AppDatPara.m_iBrowseHighLightPileNo = -1; // 全局中的当前桩编号
		}

		m_SampWaveAdapter = new browse20WavAdapter(this, m_SampWaveData); // 创建数据适配器

		m_SampWaveCheckList.setAdapter(m_SampWaveAdapter);

		m_SampWaveAdapter.setSelectItem(m_iHighLightChuiIndex);
		m_SampWaveCheckList.smoothScrollToPosition(m_iHighLightChuiIndex);
		m_SampWaveCheckList.setSelection(m_iHighLightChuiIndex);
		m_SampWaveAdapter.notifyDataSetChanged();

		// The count is 1-based, so the third of five piles shows 3/5; with no piles the inserted
		// text is 0/0.
		String strPileCnt = String.format(getStr(R.string.diZhuang), (AppDatPara.m_iBrowseHighLightPileNo + 1) + "/" + isize);
		TextView tvPilecntInfo = (TextView) findViewById(R.id.tv_pilecnt_info);
		tvPilecntInfo.setText(strPileCnt);

		UpdatePileInfo();

		m_SampWaveAdapter.notifyDataSetChanged();
	}

	// 在调用对象中增加回调函数
	@Override
	public void onClick(View v) {
		// Pile fields open EditPileInfo or EditProjectInfo and sampling fields open EditSampPara,
		// each passing an integer to its dialog as iFocusIndex.
		switch (v.getId()) {
		case R.id.zhuang_xing:
			EditPileInfo(0);
			break;
		case R.id.zhuangjing:
		case R.id.zhuangjing_unit:
			EditPileInfo(2);
			break;
		case R.id.tong_dengji:
			EditPileInfo(3);
			break;

		case R.id.pileno:
			EditProjectInfo(2);
			break;
		case R.id.pile_lenth:
		case R.id.pile_lenth_unit:
			EditProjectInfo(3);
			break;
		case R.id.wavespeed:
		case R.id.wavespeed_unit:
			EditProjectInfo(4);
			break;

		case R.id.browse20_pre_beizhu_btn: {
			if (findViewById(R.id.includ_browse20_pile_info).getVisibility() == View.VISIBLE) {
				findViewById(R.id.includ_browse20_pile_info).setVisibility(View.GONE);
				((Button) findViewById(R.id.browse20_pre_beizhu_btn)).setText("▼");
			} else {
				findViewById(R.id.includ_browse20_pile_info).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.browse20_pre_beizhu_btn)).setText("▲");
			}
			// Scrolls to the bottom after the panel change.
			m_handle.sendEmptyMessage(10);
		}
			break;

		case R.id.sample_para: {
			int iret = findViewById(R.id.includ_browse20_yiqi_para).getVisibility();

			if (iret == View.VISIBLE) {
				findViewById(R.id.includ_browse20_yiqi_para).setVisibility(View.GONE);
				((Button) findViewById(R.id.sample_para)).setText("▼");
			} else {
				findViewById(R.id.includ_browse20_yiqi_para).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.sample_para)).setText("▲");
			}
		}
			break;
		case R.id.lowfilter:
		case R.id.lowfilter_unit:
			EditSampPara(0);
			break;
		case R.id.zhishuFangda:
			EditSampPara(1);
			break;
		case R.id.sampHz:
		case R.id.sampHz_unit:
			EditSampPara(2);
			break;
		case R.id.dev_amp:
		case R.id.dev_amp_unit:
			EditSampPara(3);
			break;

		case R.id.dev_avg_wave_onoff: { // 平均波图点击事件
			String srtbuf = ((Button) findViewById(R.id.dev_avg_wave_onoff)).getText().toString();

			// The current state is read back from the button text, so that text and bDispAvgWave
			// must stay in step.
			if (srtbuf.equals(getStr(R.string.open))) {
				((Button) findViewById(R.id.dev_avg_wave_onoff)).setText(getStr(R.string.close));
				((Button) findViewById(R.id.dev_avg_wave_onoff)).setTextColor(Color.BLACK);
				AppDatPara.sysPara.bDispAvgWave = 0;
			} else {
				((Button) findViewById(R.id.dev_avg_wave_onoff)).setText(getStr(R.string.open));
				((Button) findViewById(R.id.dev_avg_wave_onoff)).setTextColor(Color.BLACK);
				AppDatPara.sysPara.bDispAvgWave = 1;
			}
			// Adds or removes the average row and resets the selection.
			UpdateDispListWave();
		}
			break;

		case R.id.dev_wave_tiaozheng_width: { // 波形调整为拉伸 或压缩
			String srtbuf = ((Button) findViewById(R.id.dev_wave_tiaozheng_width)).getText().toString();
			// 如果按钮上的文字为压缩，则点击按钮设置文字为拉伸
			if (srtbuf.equals(getStr(R.string.yaSuo))) {
				((Button) findViewById(R.id.dev_wave_tiaozheng_width)).setText(getStr(R.string.laShen));
				((Button) findViewById(R.id.dev_wave_tiaozheng_width)).setTextColor(Color.BLACK);
				AppDatPara.sysPara.bWaveWidthLaSheng = 1;
			} else {
				((Button) findViewById(R.id.dev_wave_tiaozheng_width)).setText(getStr(R.string.yaSuo));
				((Button) findViewById(R.id.dev_wave_tiaozheng_width)).setTextColor(Color.BLACK);
				AppDatPara.sysPara.bWaveWidthLaSheng = 0;
			}
			UpdateDispListWave();
			// Of the toggles here, only the width setting is saved to the database.
			db.dbSaveSysPara(AppDatPara.sysPara);
		}
			break;

		case R.id.btn_TongMoren: {
			// Defaults are low filter 3000, multiplier 1, stretching on and average off; the
			// filter and multiplier are also applied to the highlighted entry.
			AppDatPara.PilePara.iLowFilter = 3000;
			AppDatPara.PilePara.iZhiShuFangDa = 1;
			String srtbuf = "" + AppDatPara.PilePara.iLowFilter;
			((Button) findViewById(R.id.lowfilter)).setText(srtbuf);
			srtbuf = "" + AppDatPara.PilePara.iZhiShuFangDa;
			((Button) findViewById(R.id.zhishuFangda)).setText(srtbuf);
			((Button) findViewById(R.id.dev_wave_tiaozheng_width)).setText(getStr(R.string.laShen));
			((Button) findViewById(R.id.dev_wave_tiaozheng_width)).setTextColor(Color.BLACK);
			AppDatPara.sysPara.bWaveWidthLaSheng = 1;

			((Button) findViewById(R.id.dev_avg_wave_onoff)).setText(getStr(R.string.close));
			((Button) findViewById(R.id.dev_avg_wave_onoff)).setTextColor(Color.BLACK);
			AppDatPara.sysPara.bDispAvgWave = 0;

			int isize = m_SampWaveCheckList.getCount();
			if (isize > 0) {
				ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
				chuiDataPara.iLowFilter = AppDatPara.PilePara.iLowFilter;
				chuiDataPara.iZhiShuFangDa = AppDatPara.PilePara.iZhiShuFangDa;
				m_SampWaveAdapter.notifyDataSetChanged();
			}

			AppDatPara.m_bDateParaEdited = true;
			// ReCalAvgChuiDat runs again inside UpdateDispListWave; with the average off, both
			// calls leave no average row.
			ReCalAvgChuiDat();
			UpdateDispListWave();
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Deletes the highlighted entry or, when rb_cur is not checked, every entry. A pile left with
	 * no rows is deleted from the database and its browse list, and initData then loads the pile
	 * now at that position, or the first one.
	 */
	public void Btn_DeleteWave(View view) {
		// 如果显示条目数小于1，即当前桩里面一锤数据都没有
		if (m_SampWaveCheckList.getCount() < 1) {
			return;
		}

		final ui_samp10_delete delDialog = new ui_samp10_delete(this);
		delDialog.setCanceledOnTouchOutside(false);
		delDialog.show();

		final RadioButton del_cur = (RadioButton) delDialog.findViewById(R.id.rb_cur);

		Button Okbtn = (Button) delDialog.findViewById(R.id.btn_ok);
		Button Cancelbtn = (Button) delDialog.findViewById(R.id.btn_cancel);
		Cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog.cancel(); //关闭对话框
			}
		});
		Okbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog.cancel(); //关闭对话框
				if (del_cur.isChecked()) {
					int isize = m_SampWaveCheckList.getCount();
					if (isize > 0 && m_iHighLightChuiIndex >= 0) {
						// With the average shown the last row is the average, and it cannot be
						// deleted.
						if (AppDatPara.sysPara.bDispAvgWave == 1) {
							if (m_iHighLightChuiIndex == (isize - 1)) {
								Toast.makeText(ui_browse20.this, getStr(R.string.avgNotDel), Toast.LENGTH_LONG).show();
								return;
							}
							m_SampWaveData.remove(m_iHighLightChuiIndex);
							AppDatPara.ListChuiDatPara.remove(m_iHighLightChuiIndex);
							// If one row remains it is the average alone, so it is removed too:
							// one real entry plus the average, after deleting the real one, leaves
							// an empty list.
							if (AppDatPara.ListChuiDatPara.size() == 1) {
								m_SampWaveData.remove(0);
								AppDatPara.ListChuiDatPara.remove(0);
							}
							m_SampWaveAdapter.notifyDataSetChanged();
						} else {
							if (m_iHighLightChuiIndex < isize) {
								m_SampWaveData.remove(m_iHighLightChuiIndex);
								AppDatPara.ListChuiDatPara.remove(m_iHighLightChuiIndex);
								m_SampWaveAdapter.notifyDataSetChanged();
							}
						}
						// Recomputes the average from the remaining entries and resets the
						// selection.
						UpdateDispListWave();
					}
				} else {
					m_SampWaveData.clear();
					AppDatPara.ListChuiDatPara.clear();
					m_iHighLightChuiIndex = -1;
					m_SampWaveAdapter.notifyDataSetChanged();
				}

				int ipilecnt = AppDatPara.m_listBrowsePileInfo.size();
				if (AppDatPara.m_iBrowseHighLightPileNo >= 0 && AppDatPara.m_iBrowseHighLightPileNo < ipilecnt) {
					int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;

					// Counts rows after the deletion, so an emptied pile is removed and a
					// non-empty one is written back with m_bDateParaEdited set.
					int isize = m_SampWaveCheckList.getCount();
					if (isize == 0) {
						db.dbDeletePileTable(iPileID);
						AppDatPara.m_listBrowsePileInfo.remove(AppDatPara.m_iBrowseHighLightPileNo);
						initData(-1);
					} else {
						AppDatPara.m_bDateParaEdited = true;
						// 更新PileTable中相应桩的波形数据
						db.dbUpdatePileTable(iPileID);
					}
				}

			}
		});

	}
    
	/**
	 * Opens the dialog for pile number, length and wave speed; on OK it validates the input, saves
	 * PilePara and pushes any changed values into the loaded entries.
	 */
	public void EditProjectInfo(int iFocusIndex) { 
		// Values before editing, compared after OK.
		m_strLastPileNo = AppDatPara.PilePara.strPileNo;
		m_strLastPileLenth = AppDatPara.PilePara.strPileLenth;
		m_iLastWaveSpeed = AppDatPara.PilePara.iWaveSpeed;

		final ui_browse20_edit_project_info editDialog = new ui_browse20_edit_project_info(this, iFocusIndex);
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.show();

		final EditText ed_pileno = (EditText) editDialog.findViewById(R.id.edit_pileno); // 桩号
		final EditText ed_pilelenth = (EditText) editDialog.findViewById(R.id.edit_pilelenth); // 桩长
		final EditText ed_wavespeed = (EditText) editDialog.findViewById(R.id.edit_wave_speed); // 波速

		Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
		Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
		
		Cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialog.cancel();
			}
		});
		Okbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strpileno = ed_pileno.getText().toString();
				String strpilelenth = ed_pilelenth.getText().toString();
				String strwavespeed = ed_wavespeed.getText().toString();

				strpileno = strpileno.trim();
				strwavespeed = strwavespeed.trim();
				strpilelenth = strpilelenth.trim();

				if (strpileno.length() < 1) {
					InfoDialog(getStr(R.string.nullZhuangNo));
					return;
				}

				if (strpilelenth.length() < 1) {
					InfoDialog(getStr(R.string.nullZhuangLeg));
					return;
				}

				if (strwavespeed.length() < 1) {
					InfoDialog(getStr(R.string.nullBoSpeed));
					return;
				}
				// Stays -0.5 when the text is not a number, which is then reported as an input
				// error.
				float flenth = -0.5f;

				try {
					flenth = Float.parseFloat(strpilelenth);
				} catch (Exception ee) {
					;
				}

				if (flenth < 0) {
					InfoDialog(getStr(R.string.errZhuangType));
					return;
				}
				// Accepted length range is 0.2 to 99.9; wave speed must be 200 to 10000.
				if (flenth < 0.2) {
					InfoDialog(getStr(R.string.zhuangLitter));
					return;
				}
				if (flenth > 99.9) {
					InfoDialog(getStr(R.string.zhuangBigger));
					return;
				}
				int ispeed = Integer.parseInt(strwavespeed);
				if (ispeed < 200) {
					InfoDialog(getStr(R.string.boSuLitter));
					return;
				}
				if (ispeed > 10000) {
					InfoDialog(getStr(R.string.boSuBigger));
					return;
				}
				//桩长输入合法后赋给PilePara里的字符串
				DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
				// For example 12.5 is stored as 12.50.
				strpilelenth = decimalFormat.format(flenth);// format 返回的是字符串
				AppDatPara.PilePara.strPileLenth = strpilelenth;
				AppDatPara.PilePara.iWaveSpeed = ispeed;
				AppDatPara.PilePara.strPileNo = strpileno;

				Button btn = (Button) findViewById(R.id.pile_lenth); // 桩长
				btn.setText(strpilelenth);

				((Button) findViewById(R.id.wavespeed)).setText(strwavespeed); // 波速
				((Button) findViewById(R.id.pileno)).setText(strpileno); // 桩号
				// 存储桩参数信息
				db.dbSavePilePara(AppDatPara.PilePara);
				editDialog.cancel();

				//更新桩波形数据
				AppDatPara.m_bDateParaEdited = true;
				
				// Length is compared as formatted text, so 12.5 entered over a stored 12.50 counts
				// as unchanged.
				if (!AppDatPara.PilePara.strPileLenth.equals(m_strLastPileLenth)) {
					int isize = m_SampWaveCheckList.getCount();
					// A new length goes to every entry, but the wave speed only to the highlighted
					// one.
					for (int i=0;i<isize;i++) {
						ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(i);
						 chuiDataPara.fPileLenth = Float.parseFloat(AppDatPara.PilePara.strPileLenth);
						if (i == m_iHighLightChuiIndex){ // 当前波形条目，则设置波速值
							chuiDataPara.fWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
						}
					}
					m_SampWaveAdapter.notifyDataSetChanged();
				}

				if (m_iLastWaveSpeed != AppDatPara.PilePara.iWaveSpeed) {
					int isize = m_SampWaveCheckList.getCount();
					if (isize > 0) {
						ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
						chuiDataPara.fWaveSpeed = AppDatPara.PilePara.iWaveSpeed;
						m_SampWaveAdapter.notifyDataSetChanged();
					}
				}

				// Renaming a pile renames its loaded blows, deletes the .dt file stored under the
				// old number and replaces jUploadState with a new JsonArraySerial.
				if (!strpileno.equals(m_strLastPileNo)) {
					for (ClasChuiDataPara chuiDataPara : AppDatPara.ListChuiDatPara) {
						chuiDataPara.strPileNo = strpileno;
					}
					AppDatPara.PilePara.jUploadState = new JsonArraySerial();
					int ipilecnt;
					// 删除桩文件
					try {
						// Built with / separators; this is the same file updateZheJiangChannelBt
						// reads.
						String strPath = initDataSavePath.FILE_PATH +"/"+ AppDatPara.PilePara.strProjName +"/"+ m_strLastPileNo +".dt";
						File delFil = new File(strPath);
						if (delFil.isFile()) {
							delFil.delete();
						}
					} catch (Exception ex) {
					}

					ipilecnt = AppDatPara.m_listBrowsePileInfo.size();
					if (ipilecnt > 0) {
						// The renamed pile is written back under its database id.
						int iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
						db.dbUpdatePileTable(iPileID);
					} else {
						AppDatPara.m_iBrowseHighLightPileNo = -1;
					}
				}
			}
		});
	}

	/**
	 * Edits shape, grade and both diameters. Shape and grade are applied before the diameter
	 * checks, so an OK rejected for a missing diameter keeps them changed and leaves the dialog
	 * open.
	 */
	public void EditPileInfo(int iFocusIndex) {
		final ui_browse20_edit_pile_info editDialog = new ui_browse20_edit_pile_info(this, iFocusIndex);
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.show();

		final Spinner paraSp1 = (Spinner) editDialog.findViewById(R.id.zhuang_xing_spinner); //桩形
		final Spinner paraSp4 = (Spinner) editDialog.findViewById(R.id.tong_dengji_spinner); //桩等级
		final EditText etZhuangJing = (EditText) editDialog.findViewById(R.id.ui_samp10_edit_zhuang_jing); //桩径
		final EditText etZhuangJing2 = (EditText) editDialog.findViewById(R.id.ui_samp10_edit_zhuang_jing2); //桩径2

		Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
		Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
		Cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialog.cancel();
			}
		});
		Okbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strbuf;
				strbuf = paraSp1.getSelectedItem().toString();
				Button btn = (Button) findViewById(R.id.zhuang_xing);
				btn.setText(strbuf);
				AppDatPara.PilePara.strZhuangXing = strbuf;

				strbuf = paraSp4.getSelectedItem().toString();
				((Button) findViewById(R.id.tong_dengji)).setText(strbuf);
				AppDatPara.PilePara.strTongDengJi = strbuf;

				strbuf = etZhuangJing.getText().toString().trim();
				if (strbuf.equals("")) {
					InfoDialog(String.format(getStr(R.string.notZhuangJ), 1));
					return;
				}
				((Button) findViewById(R.id.zhuangjing)).setText(strbuf);
				AppDatPara.PilePara.strZhuangJing = strbuf;

				String strbuf2 = etZhuangJing2.getText().toString(); //桩径2
				strbuf2 = strbuf2.trim();
				// A second diameter is required only for shapes 1 and 3 of zhuangXArr.
				if (strbuf2.equals("") && (AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[1]) || AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[3]))) {
					InfoDialog(String.format(getStr(R.string.notZhuangJ), 2));
					return;
				}
				AppDatPara.PilePara.strZhuangJing2 = strbuf2;
				
				if (AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[1]) || AppDatPara.PilePara.strZhuangXing.equals(zhuangXArr[3])) {
					((Button) findViewById(R.id.zhuangjing)).setText(AppDatPara.PilePara.strZhuangJing + "x" + AppDatPara.PilePara.strZhuangJing2);
				} else {
					((Button) findViewById(R.id.zhuangjing)).setText("" + AppDatPara.PilePara.strZhuangJing);
				}

				AppDatPara.m_bDateParaEdited = true;
				db.dbSavePilePara(AppDatPara.PilePara);
				editDialog.cancel();
			}
		});

	}

	/**
	 * Edits the multiplier, typed and limited to 1 to 100, and the low filter, taken from the
	 * spinner; saves PilePara and applies both to the highlighted entry.
	 */
	public void EditSampPara(int iFocusIndex) {
		// 实例化一个ui_browse20_edit_samp_para对象
		final ui_browse20_edit_samp_para editDialog = new ui_browse20_edit_samp_para(this, iFocusIndex);
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.show();

		final Spinner paraSp1 = (Spinner) editDialog.findViewById(R.id.low_filter_spinner);
		final Spinner paraSp2 = (Spinner) editDialog.findViewById(R.id.zhishu_fangda_spinner);


		Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);

		Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);

		Cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialog.cancel();
			}
		});
		Okbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et_browse20_fd = (EditText) editDialog.findViewById(R.id.et_browse20_fd);
				String strbufText = et_browse20_fd.getText().toString();
				if (strbufText == null || strbufText.equals("")){
					ToastUtil.showToast(getStr(R.string.inputZhiShu));
					return;
				}else {
					int iFangDa = Integer.parseInt(strbufText);
					if (iFangDa <= 0 || iFangDa > 100){
						ToastUtil.showToast(getStr(R.string.zhiShuFanWei));
						return;
					}
				}
				try {
					AppDatPara.PilePara.iZhiShuFangDa = Integer.parseInt(strbufText);
				} catch (Exception e) {
					// Not reached for text that passed the range check above, since that check
					// already parsed it.
					AppDatPara.PilePara.iZhiShuFangDa = 1;
				}


				Button btn = (Button) findViewById(R.id.zhishuFangda);
				btn.setText(strbufText);

				// ----低通滤波
				strbufText = paraSp1.getSelectedItem().toString();
				try {
					AppDatPara.PilePara.iLowFilter = Integer.parseInt(strbufText);
				} catch (Exception e) {
					// A spinner entry that is not a number stores 0, which UpdatePileInfo shows as
					// ----.
					AppDatPara.PilePara.iLowFilter = 0;
				}

				((Button) findViewById(R.id.lowfilter)).setText(strbufText);

				db.dbSavePilePara(AppDatPara.PilePara);

				int isize = m_SampWaveCheckList.getCount();
				if (isize > 0) {
					ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
					chuiDataPara.iLowFilter = AppDatPara.PilePara.iLowFilter;
					chuiDataPara.iZhiShuFangDa = AppDatPara.PilePara.iZhiShuFangDa;
					m_SampWaveAdapter.notifyDataSetChanged();
				}
				editDialog.cancel();

				AppDatPara.m_bDateParaEdited = true;

			}
		});

	}

	/**
	 * Switches between the choiceSpeed and choiceA modes according to the button text and stores
	 * the result in PilePara and in the highlighted entry.
	 */
	public void Btn_V_A_Mode(View view) {
		Button btn = (Button) findViewById(R.id.btn_v_a_mode);
		String strbtn = btn.getText().toString();
		// 显示速度
		if (strbtn.equals(getStr(R.string.choiceSpeed))) {
			btn.setText(getStr(R.string.choiceA));
			btn.setTextColor(Color.rgb(88, 198, 203));
			AppDatPara.PilePara.bDispModeV = false;
		} else {
			btn.setText(getStr(R.string.choiceSpeed));
			btn.setTextColor(Color.WHITE);
			AppDatPara.PilePara.bDispModeV = true;
		}

		int isize = m_SampWaveCheckList.getCount();
		if (isize > 0) {
			ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);
			chuiDataPara.bDispModeV = AppDatPara.PilePara.bDispModeV;
		}
		m_SampWaveAdapter.notifyDataSetChanged();
	}

	/**
	 * Saves the current pile, then moves to the previous one, wrapping from the first to the last:
	 * with five piles, 0 becomes 4. initData(0) then selects the first row.
	 */
	public void Btn_LastPile(View view) {
		int iPileID;

		if (AppDatPara.m_listBrowsePileInfo.size() > 0) {
			iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;

			AppDatPara.m_bDateParaEdited = true;
			db.dbUpdatePileTable(iPileID);
		} else {
			AppDatPara.m_iBrowseHighLightPileNo = -1;
		}

		int isize = AppDatPara.m_listBrowsePileInfo.size();
		if (isize > 0) {
			if (AppDatPara.m_iBrowseHighLightPileNo > 0) {
				AppDatPara.m_iBrowseHighLightPileNo--;
			} else {
				AppDatPara.m_iBrowseHighLightPileNo = isize - 1;
			}

			if (AppDatPara.m_iBrowseHighLightPileNo < 0 || AppDatPara.m_iBrowseHighLightPileNo >= isize) {
				AppDatPara.m_iBrowseHighLightPileNo = 0;
			}
			initData(0);
		}
	}

	/**
	 * Same as Btn_LastPile in the other direction: with five piles, 4 wraps to 0.
	 */
	public void Btn_NextPile(View view) {
		int iPileID;

		if (AppDatPara.m_listBrowsePileInfo.size() > 0) {
			iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;

			AppDatPara.m_bDateParaEdited = true;
			db.dbUpdatePileTable(iPileID);
		} else {
			AppDatPara.m_iBrowseHighLightPileNo = -1;
		}

		int isize = AppDatPara.m_listBrowsePileInfo.size();
		if (isize > 0) {
			if (AppDatPara.m_iBrowseHighLightPileNo >= isize - 1) {
				AppDatPara.m_iBrowseHighLightPileNo = 0;
			} else {
				AppDatPara.m_iBrowseHighLightPileNo++;
			}

			if (AppDatPara.m_iBrowseHighLightPileNo < 0 || AppDatPara.m_iBrowseHighLightPileNo >= isize) {
				AppDatPara.m_iBrowseHighLightPileNo = 0;
			}
			initData(0);
		}
	}

	//按键间隔越短，波速步进越大
	public void Btn_RightMove(View view) {
		if (m_iHighLightChuiIndex < 0){
			return;
		}
		ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);

		// The gap since the previous press picks the step: over 400 ms gives 5, over 300 ms 10,
		// over 180 ms 20, otherwise 50, so presses 250 ms apart add 20 each. m_lastLongTime is
		// shared with Btn_LeftMove.
		float fStep = 50;
		long currentTime = System.currentTimeMillis();
		long longtime = currentTime - m_lastLongTime;
		if (longtime > 400) { //和上次间隔时间
			fStep = 5;
		} else if (longtime > 300) {
			fStep = 10;
		} else if (longtime > 180) {
			fStep = 20;
		} else {
			fStep = 50;
		}
		m_lastLongTime = currentTime;

		chuiDataPara.fWaveSpeed += fStep;

		// Capped at 10000, the top of the range EditProjectInfo accepts.
		if (chuiDataPara.fWaveSpeed > 10000) {
			chuiDataPara.fWaveSpeed = 10000;
		}
		m_SampWaveAdapter.notifyDataSetChanged();

		AppDatPara.PilePara.iWaveSpeed = (int) (chuiDataPara.fWaveSpeed);
		String srtbuf = "" + AppDatPara.PilePara.iWaveSpeed;
		((Button) findViewById(R.id.wavespeed)).setText(srtbuf);

		AppDatPara.m_bDateParaEdited = true;
	}

	public void Btn_LeftMove(View view) {
		if (m_iHighLightChuiIndex < 0) {
			return;
		}
		ClasChuiDataPara chuiDataPara = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex);

		float fStep = 50;
		long currentTime = System.currentTimeMillis();
		long longtime = currentTime - m_lastLongTime;
		if (longtime > 400) {
			fStep = 5;
		} else if (longtime > 300) {
			fStep = 10;
		} else if (longtime > 180) {
			fStep = 20;
		} else {
			fStep = 50;
		}
		m_lastLongTime = currentTime;
		// Subtracts while the speed is above 200, so 210 - 50 gives 160; the next press then sets
		// it to 200.
		if (chuiDataPara.fWaveSpeed > 200) {
			chuiDataPara.fWaveSpeed -= fStep;
		} else {
			chuiDataPara.fWaveSpeed = 200;
		}
		m_SampWaveAdapter.notifyDataSetChanged();

		AppDatPara.PilePara.iWaveSpeed = (int) (chuiDataPara.fWaveSpeed);
		String srtbuf = "" + AppDatPara.PilePara.iWaveSpeed;
		((Button) findViewById(R.id.wavespeed)).setText(srtbuf);

		AppDatPara.m_bDateParaEdited = true;
	}

	/**
	 * Passes the highlighted row to ui_browse30 through AppDatPara; that screen's exit broadcast
	 * comes back to browse30_receiver.
	 */
	public void Btn_FangDa(View view) {
		Intent intent = new Intent(this, ui_browse30.class);
		AppDatPara.m_iHighLightChuiNo = m_iHighLightChuiIndex;
		intent.putExtra("WifiStatus", 0);
		startActNoAct(intent);
	}

	public void Btn_PileBiaoZhu(View view) {
		final ui_browse20_pile_biao_zhu editDialog = new ui_browse20_pile_biao_zhu(this, 0);
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.show();
		final Spinner paraSp1 = (Spinner) editDialog.findViewById(R.id.xianchang_biaozhu);
		Button Okbtn = (Button) editDialog.findViewById(R.id.btn_ok);
		Button Cancelbtn = (Button) editDialog.findViewById(R.id.btn_cancel);
		Cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialog.cancel();
			}
		});
		Okbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppDatPara.m_bDateParaEdited = true;
				AppDatPara.PilePara.strPileBiaoZhu = paraSp1.getSelectedItem().toString();
				db.dbSavePilePara(AppDatPara.PilePara);
				editDialog.cancel();
				Button btn = (Button) findViewById(R.id.pile_biaozhu);
				btn.setText(AppDatPara.PilePara.strPileBiaoZhu);
			}
		});
	}

	// 点击返回按钮
	public void Btn_ReturnUI(View view) {
		// ExitWork must run at most once, because it unregisters the receiver.
		if (m_bExitFlag) {
			return;
		}
		ExitWork();
		finishActNoAct();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key exits; repeats from a held key are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (m_bExitFlag) {
				return false;
			}
			ExitWork();
			finishActNoAct();
			return false;
		}
		return false;
	}
	
	/**
	 * Shows strInfo in a one-button dialog that closes on tap; callers return right after it,
	 * leaving their own edit dialog open.
	 */
	public void InfoDialog(String strInfo) {
        final DlgSigleBtWithPic dlg = new DlgSigleBtWithPic(this);
        dlg.show();
        dlg.setTitle(getStr(R.string.dlgTip));
        dlg.setMess(strInfo);
        dlg.setOnSiglePicListener(new DlgSigleBtWithPic.OnSiglePicListener() {
            @Override
            public void onClick(boolean isOk) {
                dlg.dismiss();
            }
        });
    }
	
	/**
	 * Marks the pile edited, saves PilePara, updates the pile row, broadcasts the exit with the
	 * highlighted pile number and unregisters the receiver. The sleeps block the calling thread
	 * for 220 ms in total between these steps.
	 */
	public void ExitWork() {
		// Set first so that onDestroy, Btn_ReturnUI and onKeyDown skip a second unregister or
		// exit.
		m_bExitFlag = true;
		int ipilecnt;
		int iPileID;

		AppDatPara.m_bDateParaEdited = true; // 桩编辑标志，为真
		db.dbSavePilePara(AppDatPara.PilePara);

		//延时 20毫秒
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		ipilecnt = AppDatPara.m_listBrowsePileInfo.size();
		if (ipilecnt > 0) {
			iPileID = AppDatPara.m_listBrowsePileInfo.get(AppDatPara.m_iBrowseHighLightPileNo).id;
			db.dbUpdatePileTable(iPileID);
		} else {
			AppDatPara.m_iBrowseHighLightPileNo = -1;
		}

		//延时 0.1秒
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		m_IntentBrowse20Exit.putExtra("Browse20HightLightNo", AppDatPara.m_iBrowseHighLightPileNo);
		sendBroadcast(m_IntentBrowse20Exit);

		//延时 0.1秒
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		unregisterReceiver(browse30_receiver);
	}
	
    //=======================================上传end===================================================
    public static BlueService.BtManagerBinder mBtManagerBinder;
    private ServiceConnection mConn = new ServiceConnection() { // 获取服务对象时的操作
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBtManagerBinder.unRegisterConnectStateChangedListener(ui_browse20.this);
            mBtManagerBinder.unRegisterReadDataListener(ui_browse20.this);
            mBtManagerBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder mBinder) {
            // Registers this activity for connection and data callbacks, then applies the saved
            // upload_switch setting.
            mBtManagerBinder = (BlueService.BtManagerBinder) mBinder;
            mBtManagerBinder.registerConnectStateChangedListener(ui_browse20.this);
            mBtManagerBinder.registerReadDataListener(ui_browse20.this);

            setUploadUI(SPUtils.getData("upload_switch",false));
        }
    };
    
    /**
     * Row index of the entry sent by the last updateChannelBt call.
     */
    private int uploadCurChui = 0;
    private boolean isFront = false;
    
    /**
     * true opens Bluetooth through the binder and shows a toast when it is enabled; false closes
     * it.
     */
    private void setUploadUI(boolean b) {
		if (b){ //开启上传，连接蓝牙
			if (mBtManagerBinder != null){
				mBtManagerBinder.openBlue();
			}
			if (mBtManagerBinder != null && mBtManagerBinder.isBtEnabled()){
				ToastUtil.showToast(getStr(R.string.shishiUpLoad));
			}
		}else { //关闭上传
			if (mBtManagerBinder != null){
				mBtManagerBinder.colseBlue();
			}
		}
    }

	/**
	 * Connection changes are not acted on here.
	 */
	@Override
	public void onConnectionStateChanged(int state) {
    }
    
	@Override
	public void onReadData(final String str, final int type) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For the start reply only 2 and 3 show a toast; no state changes.
				if (type == BlueService.DATA_TYPE_UPLOAD_START){
					if (str.equals("2")){
						ToastUtil.showToast(getStr(R.string.serContend));
					}else if (str.equals("3")){
						ToastUtil.showToast(getStr(R.string.reCheck));
					}
				}else if (type == BlueService.DATA_TYPE_UPLOAD_CHANNEL){
					if (m_handle.hasMessages(21)){
						m_handle.removeMessages(21);
					}
					mBtn_Upload.setEnabled(true);
					mBtn_Upload.setTextColor(Color.WHITE);
					isUploading = false;
					if (str.equals("2")){
						// The row is marked only if it still exists, this screen is in front and
						// the same row is still highlighted; otherwise only the general success
						// toast shows.
						if (uploadCurChui < AppDatPara.ListChuiDatPara.size() && isFront && uploadCurChui == m_iHighLightChuiIndex){ //上传时开启的当前桩，还在前台
							AppDatPara.ListChuiDatPara.get(uploadCurChui).bUploadState = 1;
							// jUploadState is rebuilt from every entry's bUploadState, and the
							// pile is then saved through dbSavePileTabletoSQLite.
							JSONArray jUploadState = new JSONArray();
							for (int i=0;i<AppDatPara.ListChuiDatPara.size();i++) {
								jUploadState.put(AppDatPara.ListChuiDatPara.get(i).bUploadState);
							}
							AppDatPara.PilePara.jUploadState = jUploadState;
							m_SampWaveAdapter.notifyDataSetChanged();
							//改变数据库文件，上传成功的桩号
							AppDatPara.m_bDateParaEdited = true;
							db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName,AppDatPara.PilePara.strPileNo);
							String data = (uploadCurChui + 1) + "/" + AppDatPara.sysPara.iMaxChuiShu;
							ToastUtil.showToast(String.format(getStr(R.string.chuiUpLoadSucc), data));
						}else {
							ToastUtil.showToast(getStr(R.string.dataUpLoadSucc));
						}
						
					}else if (str.equals("3")){
						ToastUtil.showToast(getStr(R.string.dataUpLoadFail));
					}
				}else if (type == BlueService.DATA_TYPE_UPLOAD_CHANNEL_ZHEJIANG){
					if (m_handle.hasMessages(21)){
						m_handle.removeMessages(21);
					}
					mBtn_Upload.setEnabled(true);
					mBtn_Upload.setTextColor(Color.WHITE);
					isUploading = false;
					if (mDialogokBtn != null){
						mDialogokBtn.setEnabled(true);
						mDialogokBtn.setTextColor(Color.WHITE);
					}
					isZhejiangUpBtnState = false;

					if (str.equals("2")){
						//将所有的上传状态改为成功
						if ((AppDatPara.ListChuiDatPara.size() > 0)){
							JSONArray jUploadState = new JSONArray();
							for (int i=0;i<AppDatPara.ListChuiDatPara.size();i++) {
								AppDatPara.ListChuiDatPara.get(i).bUploadState = 1;
								jUploadState.put(1);
							}
							AppDatPara.PilePara.jUploadState = jUploadState;
							m_SampWaveAdapter.notifyDataSetChanged();
							//改变数据库文件，上传成功的桩号
							AppDatPara.m_bDateParaEdited = true;
							db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName,AppDatPara.PilePara.strPileNo);
						}
						ToastUtil.showToast(getStr(R.string.dataUpLoadSucc));
						mDialogTvTitle.setText(getStr(R.string.dataUpLoadSucc));
					}else if (str.equals("3")){
						ToastUtil.showToast(getStr(R.string.dataUpLoadFail));
						mDialogTvTitle.setText(getStr(R.string.dataUpLoadFail));
					}
				}else if (type == BlueService.DATA_TYPE_UPLOAD_CHANNEL_ZHEJIANG_YANHAI){
					if (m_handle.hasMessages(21)){
						m_handle.removeMessages(21);
					}
					mBtn_Upload.setEnabled(true);
					mBtn_Upload.setTextColor(Color.WHITE);
					isUploading = false;
					if (mDialogokBtn != null){
						mDialogokBtn.setEnabled(true);
						mDialogokBtn.setTextColor(Color.WHITE);
					}
					isZhejiangUpBtnState = false;
					// Here any reply other than 2 counts as a failure, unlike the other upload
					// types, which react only to 2 and 3.
					if (str.equals("2")){
						//将所有的上传状态改为成功
						if ((AppDatPara.ListChuiDatPara.size() > 0)){
							JSONArray jUploadState = new JSONArray();
							for (int i=0;i<AppDatPara.ListChuiDatPara.size();i++) {
								AppDatPara.ListChuiDatPara.get(i).bUploadState = 1;
								jUploadState.put(1);
							}
							AppDatPara.PilePara.jUploadState = jUploadState;
							m_SampWaveAdapter.notifyDataSetChanged();
							//改变数据库文件，上传成功的桩号
							AppDatPara.m_bDateParaEdited = true;
							db.dbSavePileTabletoSQLite(AppDatPara.PilePara.strProjName,AppDatPara.PilePara.strPileNo);
						}
						ToastUtil.showToast(getStr(R.string.dataUpLoadSucc));
						mDialogTvTitle.setText(getStr(R.string.dataUpLoadSucc));
					}else {
						ToastUtil.showToast(getStr(R.string.dataUpLoadFail));
						mDialogTvTitle.setText(getStr(R.string.dataUpLoadFail));
					}
				}
			}
		});
	}
}
