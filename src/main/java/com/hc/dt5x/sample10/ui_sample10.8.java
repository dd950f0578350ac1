package com.hc.dt5x.sample10;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.ByteUtils;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ui_sample10 extends BaseActivity implements View.OnClickListener, BlueService.ConnectionStateChangedListener, BlueService.ReadDataListener{

	/**
	 * The binder is static, so every instance of this screen writes through the same connection.
	 */
	public static BlueService.BtManagerBinder mBtManagerBinder;

	TextView  m_tvUpdateInfo;
	Button m_BtnStart;
	private Button m_BtnUpload;

	private TextView mDialogTvTitle;
	private Button mDialogokBtn;
	private Button Dec1btn;

	private Bean_Event m_EventCtrlSocket;
	private int m_iStartCmdTimeOut;
	private int m_iFlashInfoTimeOut;
	private boolean m_bStartSampFlag;

	int m_iHighLightChuiIndex = -1;
	private boolean isZhejiangUpBtnState = false;

	// Packet header "HCADT52X" followed by a fill byte; the command payload is appended after it.
	byte[] WR_GET_CMD_DT52 = { 'H', 'C', 'A', 'D', 'T', '5', '2', 'X', 0, };
	/**
	 * Reads the file in 1000-byte blocks. Returns null when the file is missing or a read fails.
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

	private void sendStartBt(){
		// All four settings must be non-empty, otherwise nothing is sent and the upload state is
		// left unchanged.
		if(TextUtils.isEmpty((String) SPUtils.getData("serverUrl",""))
				||TextUtils.isEmpty((String) SPUtils.getData("serverNameSpace",""))
				||TextUtils.isEmpty((String) SPUtils.getData("yiqihao",""))
				||TextUtils.isEmpty((String) SPUtils.getData("liushuihao",""))){
			return;
		}
		// Only start a new upload when project or pile has changed
		if(
                m_strUploadPro.equals(AppDatPara.PilePara.strProjName)
                && m_strUploadZhuangNum.equals(AppDatPara.PilePara.strPileNo)){

			return;
		}
		isUploading = false;
		m_strUploadPro = AppDatPara.PilePara.strProjName;
		m_strUploadZhuangNum = AppDatPara.PilePara.strPileNo;

		byte[] WR_GET_CMD = WR_GET_CMD_DT52;
		byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("US"));
		byte[] WR_INDEX = new byte[1];
		byte[] WR_CONTENT = null;
		byte[] DATA = null;
		WR_INDEX[0] = (byte)0;
		int oldIndex = 0;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("strServerUrl", SPUtils.getData("serverUrl",""));
			jsonObject.put("strNameSpace", SPUtils.getData("serverNameSpace",""));
			jsonObject.put("strAccount", SPUtils.getData("account",""));
			jsonObject.put("strPwd",SPUtils.getData("pwd",""));
			jsonObject.put("strXMNum", SPUtils.getData("xm_num",""));
			jsonObject.put("strETPId",SPUtils.getData("etp_id",""));
			// indexServer 0 and 1 both map to 0, and every other value maps to 1.
			if((int)SPUtils.getData("indexServer",0) == 0 || (int)SPUtils.getData("indexServer",0) == 1)
				jsonObject.put("nIndexServer", 0);
			else
				jsonObject.put("nIndexServer", 1);
			jsonObject.put("strSheBeiShangFlag", "hc");
			jsonObject.put("strYiqiNum", SPUtils.getData("yiqihao",""));
			jsonObject.put("strLiushuiNum", SPUtils.getData("liushuihao",""));
			jsonObject.put("strShiZhuangNum", m_strUploadZhuangNum);
			jsonObject.put("nCurChuiNum", 1);
			jsonObject.put("nAllChuiNum", AppDatPara.sysPara.iMaxChuiShu);
			jsonObject.put("strTestDate", TimeUtils.getNowTime());
			jsonObject.put("strProjName", m_strUploadPro);
			jsonObject.put("strFileName", m_strUploadPro);
			jsonObject.put("nFileType", 0);
			// strPileLenth must hold numeric text. Float.valueOf throws NumberFormatException,
			// which the JSONException handler does not catch.
			jsonObject.put("fYuShePileLenth", Float.valueOf(AppDatPara.PilePara.strPileLenth));
			if(!TextUtils.isEmpty(AppDatPara.PilePara.strZhuangJing))
				jsonObject.put("nZhuangJing", Integer.parseInt(AppDatPara.PilePara.strZhuangJing));
			else jsonObject.put("nZhuangJing", 0);

			jsonObject.put("nYuSheWaveSpeed", AppDatPara.PilePara.iWaveSpeed);
			jsonObject.put("nHighFilter", 0);
			jsonObject.put("nLowFilter", AppDatPara.PilePara.iLowFilter);
			jsonObject.put("nIsJiFen", 0);
			jsonObject.put("nTanTouType", 0);
			jsonObject.put("nEZhiShu",AppDatPara.PilePara.iZhiShuFangDa);
			// This is the sample interval in milliseconds, e.g. 20000 Hz gives 0.05. iSampHz must
			// not be 0, because the result would be Infinity, which org.json rejects with
			// JSONException, and every later field would then be missing.
			jsonObject.put("fCaiYangJianGe", (float)1/(float)(AppDatPara.PilePara.iSampHz)*1000f);
			jsonObject.put("fEZhiShuFangDaPos", Double.valueOf(0.0f));
			jsonObject.put("lZhuangTou", 0);
			jsonObject.put("nEZhuangDi", 0);
			jsonObject.put("nQueXianPos",0);
			jsonObject.put("nCaiYangJianGeIsAutoCalcu", 1);
			jsonObject.put("fTanTouXiShu",AppDatPara.sysPara.nSensorLMD);
			jsonObject.put("nCaiYangShuLiang", AppDatPara.sysPara.iMaxChuiShu);
			jsonObject.put("nCaiYangDianShu", 2048);
			jsonObject.put("fLongitude",SPUtils.getData("longitude",0.0f));
			jsonObject.put("fLatitude", SPUtils.getData("latitude",0.0f));
			jsonObject.put("strNode", SPUtils.getData("node",""));
			jsonObject.put("nDianYuanJu",0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int bytesWritten = 0;
		// Payload is sent in chunks of at most 900 bytes
		int readWrite = 900;
		WR_CONTENT = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(
				jsonObject.toString()));

		while (bytesWritten < WR_CONTENT.length) {
			// The sequence number is the decimal text of oldIndex, so its width follows its digit
			// count: chunk 9 sends "9" and chunk 10 sends "10". regdata is sized from
			// WR_INDEX.length for that reason.
			WR_INDEX = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(
					String.valueOf(oldIndex)));
			// The last chunk shrinks to the remainder: 2000 bytes go out as 900, 900 and 200.
			if((WR_CONTENT.length - bytesWritten) < readWrite)
				readWrite = WR_CONTENT.length - bytesWritten;
			byte[]regdata = new byte[WR_CMD.length + readWrite+ WR_INDEX.length];
			System.arraycopy(WR_CMD, 0, regdata, 0, WR_CMD.length);//添命令位
			System.arraycopy(WR_INDEX, 0, regdata, WR_CMD.length, WR_INDEX.length);//添序号位
			System.arraycopy(WR_CONTENT, bytesWritten, regdata, WR_CMD.length + WR_INDEX.length,
					readWrite);//添数据位
			bytesWritten += readWrite;
			oldIndex = oldIndex+1;
			DATA = ByteUtils.copyByteArray(WR_GET_CMD, regdata);
			// The checksum overwrites byte 13 of the assembled packet. getCRC reads DATA while
			// that byte still holds its earlier value, so that position must stay reserved for the
			// checksum.
			DATA[13] = ByteUtils.getCRC(DATA);

			// Packets are dropped without notice while the binder is null.
			if(mBtManagerBinder!=null){
				mBtManagerBinder.write(DATA);
			}
		}

	}



	private int uploadCurChui = 0;
	private void updateChannelBt() {
		// A hammer must be selected within the list and must hold waveform data, otherwise no
		// packet is sent and the button stays enabled.
		if(m_iHighLightChuiIndex >= AppDatPara.ListChuiDatPara.size()
				|| AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).m_fVbuf == null)
			return;
		isUploading = true;
		m_BtnUpload.setEnabled(false);
		m_BtnUpload.setTextColor(0xFF808080);
		// Any pending message 21 is removed first, so the 60 s timeout restarts from this upload
		// and only one is ever queued.
		if (m_handle.hasMessages(21)) {
			m_handle.removeMessages(21);
		}
		m_handle.sendEmptyMessageDelayed(21, 1000 * 60);

		byte[] WR_GET_CMD = WR_GET_CMD_DT52;
		byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("UD"));
		byte index = 0;
		int oldIndex = 0;
		byte[] WR_CONTENT = null;
		byte[] DATA = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("strServerUrl",SPUtils.getData("serverUrl","") );
			jsonObject.put("strNameSpace", SPUtils.getData("serverNameSpace",""));
			jsonObject.put("strAccount", SPUtils.getData("account","") );
			jsonObject.put("strPwd", SPUtils.getData("pwd",""));
			jsonObject.put("strXMNum", SPUtils.getData("xm_num",""));
			jsonObject.put("strETPId",SPUtils.getData("etp_id",""));
			if((int)SPUtils.getData("indexServer",0) == 0 || (int)SPUtils.getData("indexServer",0) == 1)
				jsonObject.put("nIndexServer", 0);
			else
				jsonObject.put("nIndexServer", 1);
			jsonObject.put("strSheBeiShangFlag", "hc");
			jsonObject.put("strYiqiNum", SPUtils.getData("yiqihao",""));
			jsonObject.put("strLiushuiNum", SPUtils.getData("liushuihao",""));
			jsonObject.put("strFileName", m_strUploadPro);
			jsonObject.put("strShiZhuangNum", AppDatPara.PilePara.strPileNo);
			// This records which hammer is in flight. The JSON and the progress text show it
			// 1-based.
			uploadCurChui = m_iHighLightChuiIndex;
			jsonObject.put("nCurChui", uploadCurChui + 1);
			jsonObject.put("nTotalChui",AppDatPara.sysPara.iMaxChuiShu);
			jsonObject.put("strTestDate", TimeUtils.getNowTime());
			String strVal = "";
			if(AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).m_fVbuf == null)
				return;

			double [] dVAD = AppDatPara.ListChuiDatPara.get(m_iHighLightChuiIndex).m_fVbuf;
			// At most 2049 values are sent, for indices 0 to 2048, and the last has no trailing
			// comma. Each value is negated and divided by 1e7, so 25000000 becomes -2.5.
			for(int i = 0; i < dVAD.length; i++){
				if(i == 2048){
					strVal += (-1.0 * (dVAD[i] / 1.e7));
					break;
				}
				strVal += (-1.0 * (dVAD[i] / 1.e7)) + ",";
			}
			jsonObject.put("strValue", strVal);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		int bytesWritten = 0;
		// Payload is sent in chunks of at most 900 bytes
		int readWrite = 900;
		WR_CONTENT = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(
				jsonObject.toString()));
		while (bytesWritten < WR_CONTENT.length) {
			// Unlike the US and UN packets, the index here is one raw byte. The cast wraps, so
			// chunk 128 goes out as -128 and chunk 256 repeats 0.
			index = (byte)oldIndex;
			if((WR_CONTENT.length - bytesWritten) < readWrite)
				readWrite = WR_CONTENT.length - bytesWritten;
			byte[] tmp = new byte[WR_CMD.length + readWrite+1];
			System.arraycopy(WR_CMD, 0, tmp, 0, WR_CMD.length);//添命令位
			System.arraycopy(WR_CONTENT, bytesWritten, tmp, WR_CMD.length + 1,
					readWrite);//添数据位
			tmp[WR_CMD.length] = index;
			bytesWritten += readWrite;
			oldIndex = oldIndex+1;
			DATA = ByteUtils.copyByteArray(WR_GET_CMD, tmp);
			DATA[13] = ByteUtils.getCRC(DATA);
			if(mBtManagerBinder!=null){
				mBtManagerBinder.write(DATA);
			}
		}
		// Closing "OK" packet marks the end of this upload
		byte [] okByte = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("OK"));
		// The OK packet continues the chunk numbering: after chunks 0, 1 and 2 it carries index 3.
		index = (byte) oldIndex;
		byte[] tmp = new byte[okByte.length + WR_CMD.length+ 1];
		System.arraycopy(WR_CMD, 0, tmp, 0, WR_CMD.length);//添命令位
		System.arraycopy(okByte, 0, tmp, WR_CMD.length + 1,
				okByte.length);//添数据位
		tmp[WR_CMD.length] = index;
		DATA = ByteUtils.copyByteArray(WR_GET_CMD, tmp);
		DATA[13] = ByteUtils.getCRC(DATA);
		// The progress text is updated before the closing packet is written.
		m_tvUpdateInfo.setText(String.format(getStr(R.string.chuiUpLoading), (uploadCurChui + 1) + "/" + AppDatPara.sysPara.iMaxChuiShu));
		if(mBtManagerBinder!=null){
			mBtManagerBinder.write(DATA);
		}

	}

	private boolean isUploading = false;
	private String m_strUploadPro = "";
	private String m_strUploadZhuangNum = "";
	private void sendStopBt(){
		if(TextUtils.isEmpty((String) SPUtils.getData("serverUrl",""))
				||TextUtils.isEmpty((String) SPUtils.getData("serverNameSpace",""))
				||TextUtils.isEmpty((String) SPUtils.getData("yiqihao",""))
				||TextUtils.isEmpty((String) SPUtils.getData("liushuihao",""))){
			return;
		}
		// Stopping checks the same four settings but not the project or pile, and it clears the
		// upload flag.
		isUploading = false;
		byte[] WR_GET_CMD = WR_GET_CMD_DT52;
		byte[] WR_CMD = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr("UN"));
		byte[] WR_INDEX = new byte[1];
		byte[] WR_CONTENT = null;
		byte[] DATA = null;
		WR_INDEX[0] = (byte)0;
		int oldIndex = 0;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("strServerUrl",SPUtils.getData("serverUrl",""));
			jsonObject.put("strNameSpace",SPUtils.getData("serverNameSpace",""));
			jsonObject.put("strAccount",SPUtils.getData("account",""));
			jsonObject.put("strPwd", SPUtils.getData("pwd",""));
			jsonObject.put("strXMNum", SPUtils.getData("xm_num",""));
			jsonObject.put("strETPId", SPUtils.getData("etp_id",""));
			if((int)SPUtils.getData("indexServer",0) == 0 || (int)SPUtils.getData("indexServer",0) == 1)
				jsonObject.put("nIndexServer", 0);
			else
				jsonObject.put("nIndexServer", 1);
			jsonObject.put("strSheBeiShangFlag", "hc");
			jsonObject.put("strYiqiNum", SPUtils.getData("yiqihao",""));
			jsonObject.put("strLiushuiNum", SPUtils.getData("liushuihao",""));
			jsonObject.put("strShiZhuangNum", AppDatPara.PilePara.strPileNo);
			jsonObject.put("strProjName", m_strUploadPro);
			jsonObject.put("strFileName", m_strUploadPro);
			jsonObject.put("nState", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int bytesWritten = 0;
		// Payload is sent in chunks of at most 900 bytes
		int readWrite = 900;
		WR_CONTENT = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(
				jsonObject.toString()));
		while (bytesWritten < WR_CONTENT.length) {
			WR_INDEX = ByteUtils.hexIndexToByte(ByteUtils.str2HexStr(
					String.valueOf(oldIndex)));
			if((WR_CONTENT.length - bytesWritten) < readWrite)
				readWrite = WR_CONTENT.length - bytesWritten;
			byte[]regdata = new byte[WR_CMD.length + readWrite+  WR_INDEX.length];
			System.arraycopy(WR_CMD, 0, regdata, 0, WR_CMD.length);//添命令位
			System.arraycopy(WR_INDEX, 0, regdata, WR_CMD.length, WR_INDEX.length);//添序号位
			System.arraycopy(WR_CONTENT, bytesWritten, regdata, WR_CMD.length + WR_INDEX.length,
					readWrite);//添数据位

			bytesWritten += readWrite;
			oldIndex = oldIndex+1;
			DATA = ByteUtils.copyByteArray(WR_GET_CMD, regdata);
			DATA[13] = ByteUtils.getCRC(DATA);

			if(mBtManagerBinder!=null){
				mBtManagerBinder.write(DATA);
			}
		}

	}
	/**
	 * indexServer 2 and 3 open a confirmation dialog, and any other value uploads the selected
	 * hammer directly. isUploading is reset so the dialog's OK button can start an upload.
	 */
	public void Btn_Update(View view) {
		if((int)SPUtils.getData("indexServer",0) == 2) {
			isUploading = false;
			isZhejiangUpBtnState = true;
			final ui_samp10_update_dialog editDialog = new ui_samp10_update_dialog(ui_sample10.this);
			editDialog.setCanceledOnTouchOutside(false);   //点击空白区域对话框不会消失
			editDialog.show();
			mDialogokBtn = (Button) editDialog.findViewById(R.id.btn_ok);
			Dec1btn = (Button) editDialog.findViewById(R.id.btn_cancel);
			Dec1btn.setVisibility(View.VISIBLE);
			mDialogokBtn.setEnabled(true);
			mDialogokBtn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
			mDialogTvTitle = (TextView) editDialog.findViewById(R.id.tv_title);
			mDialogokBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Once the flag is cleared, OK only closes the dialog.
					if(!isZhejiangUpBtnState) {
						editDialog.cancel();
						return;
					}

					// With no hammer data, OK does nothing and the dialog stays open.
					if(AppDatPara.ListChuiDatPara.size() <= 0)
						return;
					if(!isUploading) {
						m_BtnStart.setText(getStr(R.string.choiceStop));
						m_BtnStart.setTextColor(Color.WHITE);
						// The event with arg1 96 is posted and the sampling state is reset before
						// the upload starts.
						m_EventCtrlSocket.setArg1(96);
						EventBus.getDefault().post(m_EventCtrlSocket);
						m_bStartSampFlag = false;
						m_iFlashInfoTimeOut = 8;
						m_iStartCmdTimeOut = 0;
						updateZheJiangChannelBt();
						mDialogTvTitle.setText(getStr(R.string.upLoading));
						// OK is disabled so that a second tap cannot start another upload from
						// this dialog.
						mDialogokBtn.setEnabled(false);
						mDialogokBtn.setTextColor(0xFF808080);
					}
				}
			});
			Dec1btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDialog.cancel();
				}
			});
		}else if((int)SPUtils.getData("indexServer",0) == 3) {
			isUploading = false;
			isZhejiangUpBtnState = true;
			final ui_samp10_update_dialog editDialog = new ui_samp10_update_dialog(ui_sample10.this);
			editDialog.setCanceledOnTouchOutside(false);   //点击空白区域对话框不会消失
			editDialog.show();
			mDialogokBtn = (Button) editDialog.findViewById(R.id.btn_ok);
			Dec1btn = (Button) editDialog.findViewById(R.id.btn_cancel);
			Dec1btn.setVisibility(View.VISIBLE);
			mDialogokBtn.setEnabled(true);
			mDialogokBtn.setTextColor(ContextCompat.getColor(this, R.color.color_000000));
			mDialogTvTitle = (TextView) editDialog.findViewById(R.id.tv_title);
			mDialogokBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isZhejiangUpBtnState) {
						editDialog.cancel();
						return;
					}

					if(AppDatPara.ListChuiDatPara.size() <= 0)
						return;
					if(!isUploading) {
						m_BtnStart.setText(getStr(R.string.choiceStop));
						m_BtnStart.setTextColor(Color.WHITE);
						m_EventCtrlSocket.setArg1(96);
						EventBus.getDefault().post(m_EventCtrlSocket);
						m_bStartSampFlag = false;
						m_iFlashInfoTimeOut = 8;
						m_iStartCmdTimeOut = 0;
						updateZheJiang2ChannelBt();
						mDialogTvTitle.setText(getStr(R.string.connecting));
						Dec1btn.setVisibility(View.VISIBLE);
						// OK is disabled here as well, so each dialog starts only one upload.
						mDialogokBtn.setEnabled(false);
						mDialogokBtn.setTextColor(0xFF808080);
					}
				}
			});
			Dec1btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDialog.cancel();
				}
			});
		}else
			updateChannelBt();
	}
}
