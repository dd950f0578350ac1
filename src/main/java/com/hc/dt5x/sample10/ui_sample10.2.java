package com.hc.dt5x.sample10;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.dlg.DlgCFDPChange;
import com.hc.dt5x.dlg.DlgInPutPassWord;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.ToastUtil;
import com.hc.dt5x.wifi.SocketService;
import com.hc.dt5x.wifi.WiFiService;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class ui_sample10 extends BaseActivity implements View.OnClickListener,
		BlueService.ConnectionStateChangedListener,
		BlueService.ReadDataListener {
	public static BlueService.BtManagerBinder mBtManagerBinder;
	private String m_strDispDevNameNum;
	private boolean m_bExitFlag = false;
	private clasTimerThread m_TimeThread;
	private boolean m_bRunTimeThreadFlag;
	private int m_iStartCmdTimeOut; // 开启命令超时时间
	private int m_iFlashInfoTimeOut; // 闪灯命令超时时间
	private boolean m_bStartSampFlag;// 开启采样成功标志
	private MediaPlayer m_TickMediaPlayer;
	private MediaPlayer m_ConnectMediaPlayer;
	private boolean m_bFangDaDispMode;// 指数放大切换显示模式
	private Bean_Event m_EventCtrlSocket;
	private DBService db;
	private AudioManager m_AudioManager;
	private int m_iSysAudioValue;
	private int m_iMusicAudioValue;

	Intent m_wifiService;
	Intent m_SocketService;// WiFi传输服务
	/**
	 * Set in onCreate to 0 when the device is not registered, and to 3 when it is registered but
	 * not yet connected.
	 */
	int m_iWifiStatus = 0; // 0：未注册 3：未连接

	/**
	 * -1 means no wave is selected. updateUpload keeps upload disabled until the index is 0 or
	 * more.
	 */
	int m_iHighLightChuiIndex = -1; // 选中的波序号

	ListView m_SampWaveCheckList;
	List<String> m_SampWaveData;
	Samp10WavAdapter m_SampWaveAdapter;
	TextView m_tvWifiStatus;
	ScrollView m_scrollSample;
	TextView m_tvBlueInfo;
	TextView m_tvFlashInfo;

	TextView m_tvUpdateInfo;
	Button m_BtnStart;
	private Button m_BtnUpload;
	ToggleButton togBtnUploadSetting;
	Button mBtnUploadSet;
	private boolean isUploading = false;

	private String[] zhuangXArr;

	/**
	 * Keeps at most one average-wave entry, always the last one in ListChuiDatPara. Any stale
	 * trailing average entry is removed first. When the average display is on, AvgChuiDatPara is
	 * appended again. An empty list stays empty in both modes.
	 */
	private void updateListChuiDatPara() {
		if (AppDatPara.sysPara.bDispAvgWave == 0) // 在不显示平均波的情况下
		{
			int iCnt = AppDatPara.ListChuiDatPara.size();
			if (iCnt > 0) {
				if (AppDatPara.ListChuiDatPara.get(iCnt - 1).bAvgChuiFlag) {
					// 将列表最后一个点移除。
					AppDatPara.ListChuiDatPara.remove(iCnt - 1);
				}
			}
		} else {

			int iCnt = AppDatPara.ListChuiDatPara.size();
			if (iCnt > 0) {
				if (AppDatPara.ListChuiDatPara.get(iCnt - 1).bAvgChuiFlag) {
					// 将列表最后一个点移除。
					AppDatPara.ListChuiDatPara.remove(iCnt - 1);
				}
				AppDatPara.ListChuiDatPara.add(AppDatPara.AvgChuiDatPara);
			}
		}
		this.UpdateDispListWave();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 保持屏幕长亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ui_samp10dt52);
		db = DBService.getInstence(this);
		// Must be assigned before any AppDatPara access below.
		AppDatPara = (ClasAppDataPara) getApplicationContext();
		m_SampWaveData = new ArrayList<String>();
		if(zhuangXArr == null){
			zhuangXArr = getResources().getStringArray(R.array.zhuangXingList);
		}

		m_tvBlueInfo = (TextView) findViewById(R.id.tv_blue_info);
		m_tvUpdateInfo = (TextView) findViewById(R.id.tv_update_info);

		m_SampWaveCheckList = (ListView) findViewById(R.id.sample_wave_listview);

		m_BtnUpload = (Button) findViewById(R.id.btn_upload);
		m_scrollSample = (ScrollView) findViewById(R.id.sample10_scroll);
		m_tvWifiStatus = (TextView) findViewById(R.id.tv_wifi_status);
		m_tvFlashInfo = (TextView) findViewById(R.id.tv_flash_info);

		togBtnUploadSetting = (ToggleButton) findViewById(R.id.tog_btn_setting);
		togBtnUploadSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Disabled while the Bluetooth switch is in progress. It is re-enabled here only
				// when Bluetooth is still off after openBlue.
				togBtnUploadSetting.setEnabled(false);
				SPUtils.saveData("upload_switch", isChecked);
				setUploadUI(isChecked);
			}
		});

		mBtnUploadSet = (Button) findViewById(R.id.btn_upload_set);
		// Each sampling session starts in speed display mode with an empty upload state.
		AppDatPara.PilePara.bDispModeV = true;
		AppDatPara.PilePara.jUploadState = new JSONArray(); // 初始化上传状态

		Button btts = (Button) findViewById(R.id.dev_disp_mode_v);
		btts.setText(getStr(R.string.speed));
		btts.setTextColor(Color.BLACK);
		btts = (Button)findViewById(R.id.dev_avg_wave_onoff);
		if (AppDatPara.sysPara.bDispAvgWave == 1) {
			btts.setText(getStr(R.string.open));

			btts.setTextColor(Color.BLACK);
		} else {

			btts.setText(getStr(R.string.close));

			btts.setTextColor(Color.BLACK);
		}

		btts = (Button) findViewById(R.id.dev_wave_tiaozheng_width);
		if (AppDatPara.sysPara.bWaveWidthLaSheng == 0) {
			btts.setText(getStr(R.string.yaSuo));

			btts.setTextColor(Color.BLACK);
		} else {

			btts.setText(getStr(R.string.laShen));

			btts.setTextColor(Color.BLACK);
		}

		btts = (Button) findViewById(R.id.dev_pile_max_chuishu);
		String strkkk = "" + AppDatPara.sysPara.iMaxChuiShu;
		// Values above 12 are displayed as "- -" instead of a number.
		if (AppDatPara.sysPara.iMaxChuiShu > 12) {

			strkkk = "- -";
		}
		btts.setText(strkkk);
		if (AppDatPara.sysPara.iMaxChuiShu > 3) {

			btts.setTextColor(Color.BLACK);
		} else {

			btts.setTextColor(Color.BLACK);
		}

		m_BtnStart = (Button) findViewById(R.id.btn_start);

		m_BtnStart.setText(getStr(R.string.choiceStop));

		m_BtnStart.setTextColor(Color.WHITE);

		m_bExitFlag = false;
		// Every time the screen opens, the pile mark is reset to the first entry of biaoZhu.
		AppDatPara.PilePara.strPileBiaoZhu = getResources().getStringArray(R.array.biaoZhu)[0];
		Button btn = (Button) findViewById(R.id.pile_biaozhu);
		btn.setText(AppDatPara.PilePara.strPileBiaoZhu);

		m_EventCtrlSocket = new Bean_Event();
		m_EventCtrlSocket.setWhat(116);
		m_EventCtrlSocket.setStr("intent.action.socketCmd");
		m_SocketService = new Intent(this, SocketService.class);
		m_wifiService = new Intent(this, WiFiService.class);

		initData();

		initListener();
		AppDatPara.UpdateWifiCmd();
		m_TickMediaPlayer = MediaPlayer.create(this, R.raw.tick_sound);
		m_TickMediaPlayer.setLooping(false);
		m_ConnectMediaPlayer = MediaPlayer.create(this, R.raw.shebeiyilianjie);
		m_ConnectMediaPlayer.setLooping(false);
		initMediaPlayper();
		EventBus.getDefault().register(this);
		UpdateDispDevNameNum();
		m_bFangDaDispMode = false;
		// A device number longer than 9 characters counts as registered. Only then are the timer
		// thread and SocketService started, with status 3. Otherwise the status is 0 and neither
		// is started.
		if (AppDatPara.sysPara.strDevNO.length() > 9) {
			m_iStartCmdTimeOut = 0;
			m_iFlashInfoTimeOut = 0;
			m_bStartSampFlag = false;
			m_bRunTimeThreadFlag = true;
			m_TimeThread = new clasTimerThread();
			m_TimeThread.start();
			startService(m_SocketService);
			m_tvWifiStatus.setText(m_strDispDevNameNum
					+ getStr(R.string.noCon));
			m_iWifiStatus = 3;
		} else {

			m_tvWifiStatus.setText(getStr(R.string.noZhuC));
			m_iWifiStatus = 0;
		}
		m_tvWifiStatus.setTextColor(Color.BLACK);
		AutoUpdatePileNo();

		// Bound last, so the views and the togBtnUploadSetting listener that use mBtManagerBinder
		// already exist.
		Intent intent = new Intent(this, BlueService.class);
		this.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}

	private void setUploadUI(boolean isOpen){
		if(isOpen){// open
			// 开启蓝牙，根据蓝牙开关状态显示
			if(mBtManagerBinder != null){
				mBtManagerBinder.openBlue();
			}
			if(mBtManagerBinder != null && mBtManagerBinder.isBtEnabled()){
				ToastUtil.showToast(getStr(R.string.shishiUpLoad));
			}else{
				togBtnUploadSetting.setEnabled(true);
				// setChecked(false) fires the change listener again. That call stores false under
				// upload_switch and runs the close branch, which closes Bluetooth.
				togBtnUploadSetting.setChecked(false);
			}
		}else{
			m_tvUpdateInfo.setText("");
			// 关闭蓝牙
			if(mBtManagerBinder != null){
				mBtManagerBinder.colseBlue();
			}
		}
	}

	/**
	 *  自动生成桩号
	 */
	void AutoUpdatePileNo() {
		String strname = AppDatPara.PilePara.strPileNo;
		String strDk2 = "";
		String strDk1 = "";
		if (strname.length() > 1) {

			strname = strname.substring(0,AppDatPara.PilePara.strPileNo.length() - 2);
			strDk2 = AppDatPara.PilePara.strPileNo.substring(
					AppDatPara.PilePara.strPileNo.length() - 2,
					AppDatPara.PilePara.strPileNo.length()-1);

			strDk1 = AppDatPara.PilePara.strPileNo.substring(
					AppDatPara.PilePara.strPileNo.length() - 1,
					AppDatPara.PilePara.strPileNo.length());
		} else {

			strname = "";
			strDk2 = "";
			strDk1 = AppDatPara.PilePara.strPileNo.substring(
					AppDatPara.PilePara.strPileNo.length() - 1,
					AppDatPara.PilePara.strPileNo.length());
		}


		boolean bflag2 = false;
		boolean bflag1 = false;
		int i;
		String strbuf ;
		for (i = 0; i < 10; i++) {
			 strbuf = "" + i;
			if (strDk2.equals(strbuf)) {
				bflag2 = true;
			}
			if (strDk1.equals(strbuf)) {
				bflag1 = true;
			}
		}

		int iD2;
		// A non-digit tens character moves into the prefix and turns padding off. Example: "A5"
		// becomes prefix "A" with start 5, giving "A5", "A6", ... "A10".
		if (!bflag2) {

			strname += strDk2;
			iD2 = -1;
			strDk2 = "";
		}else{
			iD2 = Integer.parseInt(strDk2);
		}

		// A non-digit ones character moves both characters into the prefix, and the number parses
		// from "" and falls back to 1. Example: "AB" yields "AB1".
		if (!bflag1) {

			strname += strDk2;
			strname += strDk1;
			iD2 = -1;
			strDk2 = "";
			strDk1 = "";
		}

		int izhuanghao = 1;
		String strpilenobuf ;
		int id;
		String s = strDk2 + strDk1;
		try {

			izhuanghao = Integer.parseInt(s);
		} catch (Exception e) {

			izhuanghao = 1;
		}

		// Counts up from the parsed number until dbFindPileTableIsValid returns a negative id for
		// this project. The current number is kept if it is not stored yet. Example: "K09" tries
		// "K09" first, then "K10", "K11", and so on. A two-digit tens/ones pair is zero-padded
		// below 10, so "K05" stays "K05".
		while (true) {

			if (iD2 == -1) {

				strpilenobuf = strname + strDk2;
			} else {

				// 个位数时十位补零
				if (izhuanghao < 10) {
					strpilenobuf = strname + "0";
				} else {
					strpilenobuf = strname;
				}
			}
			strpilenobuf = strpilenobuf + izhuanghao;

			id = db.dbFindPileTableIsValid(AppDatPara.PilePara.strProjName,
					strpilenobuf);
			if (id < 0) {

				break;
			}
			izhuanghao++;
		}

		AppDatPara.PilePara.strPileNo = strpilenobuf;
		((Button) findViewById(R.id.pileno))
				.setText(AppDatPara.PilePara.strPileNo);
		((Button) findViewById(R.id.btn_upload_set)).setOnClickListener(this);

	}

	private void initMediaPlayper() {
		m_AudioManager = (AudioManager) getApplication().getSystemService(
				Service.AUDIO_SERVICE);

		// Captures the system and music volumes as they are when the screen is created.
		m_iSysAudioValue = m_AudioManager
				.getStreamVolume(AudioManager.STREAM_SYSTEM); // 获得当前系统音量
		m_iMusicAudioValue = m_AudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); // 获得当前音乐音量
	}

	/**
	 * Shows only the last four characters of the device number. Example: "DT5X201234" gives
	 * "1234". A number of four or fewer characters shows "xxxx".
	 */
	void UpdateDispDevNameNum() {
		String strbuf;
		int ilenth;
		strbuf = AppDatPara.sysPara.strDevNO;
		ilenth = strbuf.length();
		if (ilenth > 4) {

			strbuf = strbuf.substring(ilenth - 4, ilenth);
			m_strDispDevNameNum = getStr(R.string.dev) + strbuf;
		} else {

			m_strDispDevNameNum = getStr(R.string.dev) + "xxxx";
		}
	}

	void initListener() {
		findViewById(R.id.pre_sel_projname).setOnClickListener(this);

		findViewById(R.id.tv_wifi_status).setOnClickListener(this);

		findViewById(R.id.projectname).setOnClickListener(this);

		findViewById(R.id.pileno).setOnClickListener(this);

		findViewById(R.id.pile_lenth).setOnClickListener(this);

		findViewById(R.id.pile_lenth_unit).setOnClickListener(this);

		findViewById(R.id.wavespeed).setOnClickListener(this);

		findViewById(R.id.wavespeed_unit).setOnClickListener(this);

		findViewById(R.id.pre_ble_btn).setOnClickListener(this);

		findViewById(R.id.pre_beizhu_btn).setOnClickListener(this);

		findViewById(R.id.sample_para).setOnClickListener(this);

		findViewById(R.id.lowfilter).setOnClickListener(this);

		findViewById(R.id.lowfilter_unit).setOnClickListener(this);

		findViewById(R.id.zhishuFangda).setOnClickListener(this);

		findViewById(R.id.sampHz).setOnClickListener(this);

		findViewById(R.id.sampHz_unit).setOnClickListener(this);

		findViewById(R.id.dev_amp).setOnClickListener(this);

		findViewById(R.id.dev_amp_unit).setOnClickListener(this);

		findViewById(R.id.dev_wave_tiaozheng_width).setOnClickListener(this);

		findViewById(R.id.dev_avg_wave_onoff).setOnClickListener(this);

		findViewById(R.id.dev_pile_max_chuishu).setOnClickListener(this);

		findViewById(R.id.dev_disp_mode_v).setOnClickListener(this);

		findViewById(R.id.btn_TongMoren).setOnClickListener(this);

		findViewById(R.id.zhuang_xing).setOnClickListener(this);

		findViewById(R.id.tong_dengji).setOnClickListener(this);


		findViewById(R.id.zhuangjing).setOnClickListener(this);

		findViewById(R.id.zhuangjing_unit).setOnClickListener(this);
		m_SampWaveCheckList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Selection is frozen during an upload so the uploaded wave cannot change
				// underneath it.
				if(isUploading){
					// 正在上传中，不能选择波形
					return;
				}
				m_SampWaveAdapter.setSelectItem(arg2);
				// Stored before UpdatePileInfo and updateUpload run, because both read
				// m_iHighLightChuiIndex.
				m_iHighLightChuiIndex = arg2;
				if (m_iHighLightChuiIndex < 0) {

					return;
				}
				ui_sample10.this.UpdatePileInfo();
				updateUpload();
			}
		});
		final Button dev_samp10_chuFa = (Button)findViewById(R.id.dev_samp10_chuFa);
		Button dev_samp10_pointNum = (Button)findViewById(R.id.dev_samp10_pointNum);
		dev_samp10_chuFa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edited system parameters are written to the database right away, not on
				// exit.
				EditSampPara(4);
				db.dbSaveSysPara(AppDatPara.sysPara);
			}
		});
		dev_samp10_chuFa.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				final DlgInPutPassWord inPutPassWord = new DlgInPutPassWord(ui_sample10.this);
				inPutPassWord.show();
				inPutPassWord.setOnInputClickLisenter(new DlgInPutPassWord.OnInputClickLisenter() {
					@Override
					public void onRes(boolean isOk, String res) {
						if (isOk){
							// Empty or wrong input shows a toast and leaves the dialog open for
							// another try. Only a matching entry closes it and opens the CFDP
							// dialog.
							if(res == null || res.equals("")){
								Toast.makeText(ui_sample10.this, getStr(R.string.inputPassWord), Toast.LENGTH_SHORT).show();
								return;
							}
							if(!res.equals("123456")){
								Toast.makeText(ui_sample10.this, getStr(R.string.errorPWD), Toast.LENGTH_SHORT).show();
								return;
							}
							inPutPassWord.dismiss();
							showCFDPChangeDialog();
						} else {
							inPutPassWord.dismiss();
						}
					}
				});
				// Returning true consumes the long press, so the plain click handler does not also
				// run EditSampPara(4).
				return true;
			}
		});
		dev_samp10_pointNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditSampPara(5);
				db.dbSaveSysPara(AppDatPara.sysPara);
			}
		});
	}

	/**
	 * 显示CFDP切换对话框
	 */
	private void showCFDPChangeDialog() {
		final DlgCFDPChange dlgCFDPChange = new DlgCFDPChange(ui_sample10.this);
		dlgCFDPChange.show();
		dlgCFDPChange.setOnChangeClickLisenter(new DlgCFDPChange.OnChangeClickLisenter() {
			@Override
			public void onClick(boolean isOk) {
				if(isOk){
					ToastUtil.showToast(getStr(R.string.changeSucc));
				}
				dlgCFDPChange.dismiss();
			}
		});
	}

	/**
	 * Enables upload only when there is a non-empty wave list, a selected wave, a Bluetooth binder
	 * reporting connState() 0xCB, and the settings the chosen server needs. indexServer 2 needs
	 * only liushuihao and also accepts the average wave. indexServer 3 needs url, yiqihao and
	 * liushuihao. Any other value, including the default 0, needs serverUrl, serverNameSpace,
	 * yiqihao and liushuihao.
	 */
	private void updateUpload() {
		if (SPUtils.getData("indexServer", 0) == 2){
			if (AppDatPara.ListChuiDatPara != null && AppDatPara.ListChuiDatPara.size() > 0
					&& m_iHighLightChuiIndex >= 0
					&& !TextUtils.isEmpty(SPUtils.getData("liushuihao", ""))
					&& mBtManagerBinder != null && mBtManagerBinder.connState() == 0xCB ) {
				m_BtnUpload.setEnabled(true);
				m_BtnUpload.setTextColor(Color.WHITE);
			} else {
				m_BtnUpload.setEnabled(false);
				m_BtnUpload.setTextColor(Color.GRAY);
			}
		}else if (SPUtils.getData("indexServer", 0) == 3){
			if (AppDatPara.ListChuiDatPara != null && AppDatPara.ListChuiDatPara.size() > 0
					&& m_iHighLightChuiIndex >= 0 //选中波形
					&& !AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).bAvgChuiFlag//不是平均波
					&& !TextUtils.isEmpty(SPUtils.getData("url", ""))
					&& !TextUtils.isEmpty(SPUtils.getData("yiqihao", ""))
					&& !TextUtils.isEmpty(SPUtils.getData("liushuihao", ""))
					&& mBtManagerBinder != null && mBtManagerBinder.connState() == 0xCB) {
				m_BtnUpload.setEnabled(true);
				m_BtnUpload.setTextColor(Color.WHITE);
			} else {
				m_BtnUpload.setEnabled(false);
				m_BtnUpload.setTextColor(Color.GRAY);
			}
		}else{
			if (AppDatPara.ListChuiDatPara != null && AppDatPara.ListChuiDatPara.size() > 0
					&& m_iHighLightChuiIndex >= 0 //选中波形
					&& !AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).bAvgChuiFlag//不是平均波
					&& !TextUtils.isEmpty(SPUtils.getData("serverUrl", ""))
					&& !TextUtils.isEmpty(SPUtils.getData("serverNameSpace", ""))
					&& !TextUtils.isEmpty(SPUtils.getData("yiqihao", ""))
					&& !TextUtils.isEmpty(SPUtils.getData("liushuihao", ""))
					&& mBtManagerBinder != null && mBtManagerBinder.connState() == 0xCB) {
				m_BtnUpload.setEnabled(true);
				m_BtnUpload.setTextColor(Color.WHITE);
			} else {
				m_BtnUpload.setEnabled(false);
				m_BtnUpload.setTextColor(Color.GRAY);
			}
		}

	}
}
