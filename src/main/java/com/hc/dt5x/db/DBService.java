/*
 * Stores instrument settings and pile test records for the app and converts pile records to and
 * from a fixed binary layout. A lazily created singleton holds an SQLite helper. It loads or seeds
 * single-row SysPara and PilePara tables into the shared application object, with some extra
 * settings kept in SharedPreferences. Each project/pile pair is a PileTable row whose FilData BLOB
 * holds the layout, and the same bytes are also written as a .dt file under
 * initDataSavePath.FILE_PATH/<project>/. The layout is a 1232-byte pile header, then a 4376-byte
 * block for AvgChuiDatPara (so the fixed part is 5608 bytes), then one 4376-byte block per entry
 * of ListChuiDatPara. PackChuiTableFile and its Formate* helpers build it from AppDatPara, and
 * FromFileToPileData parses it back, so AppDatPara must be assigned (dbReadSysPara does this)
 * before those run.
 */
package com.hc.dt5x.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.browse10.JsonArraySerial;
import com.hc.dt5x.browse10.clasBrowseProjInfo;
import com.hc.dt5x.browse10.clasbrowsePileInfo;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.UtilComment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DBService {
	/**
	 * Singleton reference, created on the first getInstence call and returned unchanged
	 * afterwards.
	 */
	public static DBService instence = null;

	/**
	 * Shared SQLite helper, created together with the singleton; every query and write here goes
	 * through it.
	 */
	public static myDBOpenHelper dbOpenHelper;
	/**
	 * Context from the first getInstence call; contexts passed on later calls are ignored.
	 */
	static Context mContext;
	/**
	 * The application object cast from mContext. Several readers and writers reassign it, but
	 * PackChuiTableFile, the Formate* methods, FromFileToPileData and dbReadPileTable only read
	 * it, so one of the assigning methods must have run first.
	 */
	static ClasAppDataPara AppDatPara;

	/**
	 * Working copy of one entry's iVDat samples that JiSuanDispDotNum scans. It is instance state
	 * shared by every caller, and FormateChuiData2File fills it just before each JiSuanDispDotNum
	 * call.
	 */
	float m_fVbuf[]=new float[2048];
	/**
	 * Display window for the entry being packed; JiSuanDispDotNum and FormateChuiData2File both
	 * overwrite these fields.
	 */
	private int iStartIndex;
	private int iStopIndex;

	/**
	 * Double-checked creation under the DBService.class lock, so only the first caller's context
	 * is kept and only one helper is opened.
	 */
	public static DBService getInstence(Context context) {
		if (instence == null) {
			synchronized (DBService.class) {
				if (instence == null) {
					mContext=context;
					instence = new DBService();
					dbOpenHelper = new myDBOpenHelper(context);
				}
			}
		}
		return instence;
	}

	/**
	 * Inserts a new SysPara row from sysPara. dbReadSysPara calls it only when the table has no
	 * row, and dbSaveSysPara later updates only the row whose id is 1.
	 */
	public synchronized void dbInitSysPara(ClasSysPara sysPara) {
		SQLiteDatabase sqlitedb;
		sqlitedb = dbOpenHelper.getWritableDatabase();
		ContentValues contentVs = new ContentValues();
		contentVs.put("strDevType", sysPara.strDevType);
		contentVs.put("strDevNO", sysPara.strDevNO);
		contentVs.put("nVer", sysPara.nVer);
		contentVs.put("strServIP", sysPara.strServIP);
		contentVs.put("strWifiName", sysPara.strWifiName);
		contentVs.put("strUserName", sysPara.strUserName);
		contentVs.put("nSensorLMD", sysPara.nSensorLMD);
		contentVs.put("bPhoneSound", sysPara.bPhoneSound);
		contentVs.put("bDevSound", sysPara.bDevSound);
		contentVs.put("bAutoPowerOff", sysPara.bAutoPowerOff);
		// The insert runs under the DBService.class lock, which the other insert and update calls
		// in this class also take.
		synchronized (DBService.class) {
			sqlitedb.insert("SysPara", null, contentVs);
		}

	}

	/**
	 * Updates SysPara row id 1 from the argument, then writes five more settings to the
	 * HC_DT5X_SYSDAT preferences. Those five come from AppDatPara.sysPara rather than from the
	 * argument, so they reflect whatever AppDatPara currently holds.
	 */
	public synchronized void dbSaveSysPara(ClasSysPara sysPara) {
		SQLiteDatabase sqlitedb;
		sqlitedb = dbOpenHelper.getWritableDatabase();
		ContentValues contentVs = new ContentValues();
		contentVs.put("strDevType", sysPara.strDevType);
		contentVs.put("strDevNO", sysPara.strDevNO);
		contentVs.put("nVer", sysPara.nVer);
		contentVs.put("strServIP", sysPara.strServIP);
		contentVs.put("strWifiName", sysPara.strWifiName);
		contentVs.put("strUserName", sysPara.strUserName);
		contentVs.put("nSensorLMD", sysPara.nSensorLMD);
		contentVs.put("bPhoneSound", sysPara.bPhoneSound);
		contentVs.put("bDevSound", sysPara.bDevSound);
		contentVs.put("bAutoPowerOff", sysPara.bAutoPowerOff);
		synchronized (DBService.class) {
			sqlitedb.update("SysPara", contentVs, "id = 1", null);
		}

		// These settings have no SysPara column; dbReadSysPara reads them back from the same
		// preferences file with its own defaults.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
		"HC_DT5X_SYSDAT", Context.MODE_PRIVATE);

		Log.d("", "dev,AppDatPara.sysPara.bFanXiang:"+AppDatPara.sysPara.bFanXiang);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("iMaxChuiShu", AppDatPara.sysPara.iMaxChuiShu);
		editor.putInt("bDispAvgWave",AppDatPara.sysPara.bDispAvgWave); 
		editor.putInt("bFanXiang",AppDatPara.sysPara.bFanXiang); 
		editor.putInt("bWaveWidthLaSheng",AppDatPara.sysPara.bWaveWidthLaSheng); 
		editor.putInt("iHardWareVer",AppDatPara.sysPara.iHardWareVer); 
		// commit writes synchronously, so the values are on disk before the method returns.
		editor.commit();
	}

	/**
	 * Builds AppDatPara.sysPara from the first SysPara row, or from defaults that it also inserts
	 * when the table is empty. It then overlays the preference-only settings and makes sure a
	 * registration serial exists. This is also where AppDatPara is first bound to the application
	 * object.
	 */
	public void dbReadSysPara() {
		boolean bFlag;
		AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
		ClasSysPara syspar = new ClasSysPara();
		bFlag = false;

		SQLiteDatabase sqlitedb = dbOpenHelper.getReadableDatabase();
		String sql = "select * from SysPara";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		// Only the first row is read; any further rows are ignored.
		if (cursor.moveToNext()) {
			syspar.strDevType = cursor.getString(cursor.getColumnIndex("strDevType"));
			syspar.strDevNO = cursor.getString(cursor.getColumnIndex("strDevNO"));
			syspar.nVer = cursor.getInt(cursor.getColumnIndex("nVer"));
			syspar.strServIP = cursor.getString(cursor.getColumnIndex("strServIP"));
			syspar.strWifiName = cursor.getString(cursor.getColumnIndex("strWifiName"));
			syspar.strUserName = cursor.getString(cursor.getColumnIndex("strUserName"));
			syspar.nSensorLMD = cursor.getInt(cursor.getColumnIndex("nSensorLMD"));
			syspar.bPhoneSound = cursor.getInt(cursor.getColumnIndex("bPhoneSound"));
			syspar.bDevSound = cursor.getInt(cursor.getColumnIndex("bDevSound"));
			syspar.bAutoPowerOff = cursor.getInt(cursor.getColumnIndex("bAutoPowerOff"));

			bFlag = true;
		}
		cursor.close();
		// Empty table: the device type follows installType (containing "DT52" or not), and the
		// defaults are inserted so the next start finds a row.
		if (!bFlag) {
			if (AppDatPara.installType.contains("DT52")) {
				syspar.strDevType = "HC-DT52";
			} else {
				syspar.strDevType = "HC-U96S";
			}
			syspar.strDevNO = "";
			syspar.nVer = 10;
			syspar.strServIP = "192.168.1.225";
			syspar.strWifiName = "191_0002";
			syspar.strUserName = "";
			syspar.nSensorLMD = 100;
			syspar.bPhoneSound = 1;
			syspar.bDevSound = 1;
			syspar.bAutoPowerOff = 1;
			syspar.bDispAvgWave = 0;
			syspar.bFanXiang = 0;
			syspar.iCurPileAllChuiShu = 3;
			dbInitSysPara(syspar);
		}

		AppDatPara.sysPara = syspar;
		// The 1 set here is replaced just below by the stored preference, whose default is also 1,
		// so 1 results only when nothing was stored.
		AppDatPara.sysPara.bWaveWidthLaSheng = 1;

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
		"HC_DT5X_SYSDAT", Context.MODE_PRIVATE);
		// Each preference read falls back to the given default when the key is absent, for example
		// iMaxChuiShu becomes 3 on a fresh install.
		AppDatPara.sysPara.iMaxChuiShu = sharedPreferences.getInt("iMaxChuiShu", 3);
		AppDatPara.sysPara.bDispAvgWave = sharedPreferences.getInt("bDispAvgWave", 0);
		AppDatPara.sysPara.bFanXiang = sharedPreferences.getInt("bFanXiang", 0);
		AppDatPara.sysPara.bWaveWidthLaSheng = sharedPreferences.getInt("bWaveWidthLaSheng", 1);
		AppDatPara.sysPara.iHardWareVer = sharedPreferences.getInt("iHardWareVer", 10);

		// "000123" serves as the "not yet assigned" marker, whether it comes from the default or
		// is stored (compared case-insensitively). In that case a new serial is generated and
		// committed, so later starts reuse the stored value.
		AppDatPara.sysPara.strDevRegistSN =sharedPreferences.getString("strDevRegistSN", "000123");  
		if (AppDatPara.sysPara.strDevRegistSN.equalsIgnoreCase("000123") ){
			initDevRegistSN();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("strDevRegistSN", AppDatPara.sysPara.strDevRegistSN); 
			editor.commit();
		}

		// The cloud Wi-Fi name and password are only read here, with fixed defaults; this class
		// never writes them.
		AppDatPara.sysPara.strNetCloudWifiName =sharedPreferences.getString("strNetCloudWifiName", "HcNetWifiName");  
		AppDatPara.sysPara.strNetCloudWifiPswd =sharedPreferences.getString("strNetCloudWifiPswd", "HcNetWifiPswd");  

	}

	/**
	 * Builds strDevRegistSN from the current time: the 15-digit yyMMddHHmmssSSS text loses its
	 * last digit (14 digits remain) and gets the prefix "195", giving 17 characters. It only sets
	 * the field; dbReadSysPara persists it.
	 */
	public void initDevRegistSN(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyMMddHHmmssSSS");  
		String datestr=sdf.format(new Date());   
		datestr=datestr.substring(0, datestr.length()-1); 
		AppDatPara.sysPara.strDevRegistSN = "195"+datestr;

	}

	/**
	 * Inserts a PilePara row from projPara. strZhuangXing and strPileBiaoZhu are stored as the
	 * text of their index in the matching resource array, not as the display text.
	 */
	public void dbInitPilePara(ClasPilePara projPara) {
		synchronized (this) {

			SQLiteDatabase sqlitedb;
			sqlitedb = dbOpenHelper.getWritableDatabase();

			ContentValues contentVs = new ContentValues();
			contentVs.put("strProjName", projPara.strProjName);
			contentVs.put("strPileNo", projPara.strPileNo);
			contentVs.put("strPileLenth", projPara.strPileLenth);
			contentVs.put("iWaveSpeed", projPara.iWaveSpeed);
			contentVs.put("iLowFilter", projPara.iLowFilter);
			contentVs.put("iHightFilter", projPara.iHightFilter);
			contentVs.put("iZhiShuFangDa", projPara.iZhiShuFangDa);
			contentVs.put("iFangDaQidian", projPara.iFangDaQidian);
			contentVs.put("iSampHz", projPara.iSampHz);
			contentVs.put("iDevAmp", projPara.iDevAmp);
			contentVs.put("iPointNum", projPara.pointNum);
			contentVs.put("iChuFaV", projPara.chuFaV);

			String strbuf;
			int igrade = 0;
			// Index lookup by exact match: a value equal to the third array item is stored as "2",
			// and a value matching nothing is stored as "0".
			String[] listX = mContext.getResources().getStringArray(R.array.zhuangXingList);
			for (int i = 0; i < listX.length; i++) {
				if (listX[i].equals(projPara.strZhuangXing)) {
					igrade = i;
					break;
				}
			}
			strbuf = "" + igrade;
			contentVs.put("strZhuangXing", strbuf);

			contentVs.put("strTongDengJi", projPara.strTongDengJi);
			contentVs.put("strZhuangJing", projPara.strZhuangJing);
			contentVs.put("strZhuangJing2", projPara.strZhuangJing2);

			// Same index encoding for strPileBiaoZhu against the biaoZhu array; unmatched values
			// also become "0".
			String[] list = mContext.getResources().getStringArray(R.array.biaoZhu);
			int igrade1 = 0;
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals(projPara.strPileBiaoZhu)) {
					igrade1 = i;
					break;
				}
			}
			strbuf = "" + igrade1;
			contentVs.put("strPileBiaoZhu", strbuf);

			contentVs.put("strUpdateDate", projPara.strUpdateDate);
			synchronized (DBService.class) {
				sqlitedb.insert("PilePara", null, contentVs);
			}
		}
	}

	/**
	 * Same column mapping and index encoding as dbInitPilePara, but updates the row whose id is 1
	 * instead of inserting.
	 */
	public void dbSavePilePara(ClasPilePara pilepar) {
		synchronized (this) {
			SQLiteDatabase sqlitedb;
			sqlitedb = dbOpenHelper.getWritableDatabase();
			ContentValues contentVs = new ContentValues();

			contentVs.put("strProjName", pilepar.strProjName);
			contentVs.put("strPileNo", pilepar.strPileNo);
			contentVs.put("strPileLenth", pilepar.strPileLenth);
			contentVs.put("iWaveSpeed", pilepar.iWaveSpeed);
			contentVs.put("iLowFilter", pilepar.iLowFilter);
			contentVs.put("iHightFilter", pilepar.iHightFilter);

			contentVs.put("iZhiShuFangDa", pilepar.iZhiShuFangDa);
			contentVs.put("iFangDaQidian", pilepar.iFangDaQidian);
			contentVs.put("iSampHz", pilepar.iSampHz);
			contentVs.put("iDevAmp", pilepar.iDevAmp);
			contentVs.put("iPointNum", pilepar.pointNum);
			contentVs.put("iChuFaV", pilepar.chuFaV);

			String strbuf;
			int igrade = 0;
			String[] listX = mContext.getResources().getStringArray(R.array.zhuangXingList);
			for (int i = 0; i < listX.length; i++) {
				if (listX[i].equals(pilepar.strZhuangXing)) {
					igrade = i;
					break;
				}
			}
			strbuf = "" + igrade;
			contentVs.put("strZhuangXing", strbuf);

			contentVs.put("strTongDengJi", pilepar.strTongDengJi);
			contentVs.put("strZhuangJing", pilepar.strZhuangJing);
			contentVs.put("strZhuangJing2", pilepar.strZhuangJing2);

			String[] list = mContext.getResources().getStringArray(R.array.biaoZhu);
			int igrade1 = 0;
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals(pilepar.strPileBiaoZhu)) {
					igrade1 = i;
					break;
				}
			}
			strbuf = "" + igrade1;
			contentVs.put("strPileBiaoZhu", strbuf);

			contentVs.put("strUpdateDate", pilepar.strUpdateDate);
			synchronized (DBService.class) {
				sqlitedb.update("PilePara", contentVs, "id = 1", null);
			}
		}

	}

	/**
	 * Loads the first PilePara row into a new ClasPilePara and assigns it to AppDatPara.PilePara.
	 * With no row it fills defaults and inserts them, so a row exists from then on.
	 */
	public void dbReadPilePara() {
		boolean bFlag;
		int igrade;
		AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
		ClasPilePara pilepar = new ClasPilePara();
		bFlag = false;
		SQLiteDatabase sqlitedb = dbOpenHelper.getReadableDatabase();
		String sql = "select * from PilePara";
		Cursor cursor = sqlitedb.rawQuery(sql, null);

		if (cursor.moveToNext()) {
			pilepar.strProjName = cursor.getString(cursor.getColumnIndex("strProjName"));
			pilepar.strPileNo = cursor.getString(cursor.getColumnIndex("strPileNo"));
			pilepar.strPileLenth = cursor.getString(cursor.getColumnIndex("strPileLenth"));
			pilepar.iWaveSpeed = cursor.getInt(cursor.getColumnIndex("iWaveSpeed"));
			pilepar.iLowFilter = cursor.getInt(cursor.getColumnIndex("iLowFilter"));
			pilepar.iHightFilter = cursor.getInt(cursor.getColumnIndex("iHightFilter"));
			pilepar.iZhiShuFangDa = cursor.getInt(cursor.getColumnIndex("iZhiShuFangDa"));
			pilepar.iFangDaQidian = cursor.getInt(cursor.getColumnIndex("iFangDaQidian"));
			pilepar.iSampHz = cursor.getInt(cursor.getColumnIndex("iSampHz"));
			pilepar.iDevAmp = cursor.getInt(cursor.getColumnIndex("iDevAmp"));
			pilepar.pointNum = cursor.getInt(cursor.getColumnIndex("iPointNum"));
			pilepar.chuFaV = cursor.getInt(cursor.getColumnIndex("iChuFaV"));

			// A numeric value is treated as an index into zhuangXingList and turned back into
			// display text; a non-numeric value is used as the text itself.
			String strParaBuf = cursor.getString(cursor.getColumnIndex("strZhuangXing"));
			if (UtilComment.isNumeric(strParaBuf)) {
				igrade = Integer.parseInt(strParaBuf);
				pilepar.strZhuangXing = mContext.getResources()
				.getStringArray(R.array.zhuangXingList)[igrade];
			} else {
				pilepar.strZhuangXing = strParaBuf;
			}

			pilepar.strTongDengJi = cursor.getString(cursor.getColumnIndex("strTongDengJi"));
			pilepar.strZhuangJing = cursor.getString(cursor.getColumnIndex("strZhuangJing"));
			pilepar.strZhuangJing2 = cursor.getString(cursor.getColumnIndex("strZhuangJing2"));
			// Same decoding for strPileBiaoZhu through the biaoZhu array.
			strParaBuf = cursor.getString(cursor.getColumnIndex("strPileBiaoZhu"));
			if (UtilComment.isNumeric(strParaBuf)) {
				igrade = Integer.parseInt(strParaBuf);
				pilepar.strPileBiaoZhu = mContext.getResources()
				.getStringArray(R.array.biaoZhu)[igrade];
			} else {
				pilepar.strPileBiaoZhu = strParaBuf;
			}
			pilepar.strUpdateDate = cursor.getString(cursor.getColumnIndex("strUpdateDate"));
			bFlag = true;
		}
		cursor.close();

		// Default record. strZhuangXing takes the entry at index 2 of zhuangXingList, so that
		// array needs at least three items.
		if (bFlag == false) {
			pilepar.strProjName = "ABC10";
			pilepar.strPileNo = "01";
			pilepar.strPileLenth = "15.0";
			pilepar.iWaveSpeed = 4000;
			pilepar.iLowFilter = 3000;
			pilepar.iHightFilter = 0;
			pilepar.iZhiShuFangDa = 1;
			pilepar.iFangDaQidian = 70;
			pilepar.iSampHz = 48;
			pilepar.iDevAmp = 1;
			pilepar.pointNum = 2048;
			pilepar.chuFaV = 1;

			String[] listZhX = mContext.getResources().getStringArray(R.array.zhuangXingList);
			pilepar.strZhuangXing = listZhX[2];

			pilepar.strTongDengJi = "C30";
			pilepar.strZhuangJing = "100";
			pilepar.strZhuangJing2 = "100";

			String[] listBZ = mContext.getResources().getStringArray(R.array.biaoZhu);
			pilepar.strPileBiaoZhu = listBZ[0];

			pilepar.strUpdateDate = "2015-04-10";
			// AppDatPara.PilePara is assigned before the insert and again after it; both
			// assignments are the same object.
			AppDatPara.PilePara = pilepar;
			dbInitPilePara(pilepar);

		}
		AppDatPara.PilePara = pilepar;
	}

	/**
	 * Returns one summary per project in PileTable: pile count, total of iChuiNum, and latest
	 * strUpdateDate. Groups are ordered by strUpdateDate descending, and every entry starts
	 * unselected.
	 */
	public List<clasBrowseProjInfo> dbBrowseReadProjInfo() {
		clasBrowseProjInfo cProjInfo;
		List<clasBrowseProjInfo> listProjInfobuf;
		synchronized (this) {
			SQLiteDatabase sqlitedb = dbOpenHelper.getReadableDatabase();
			// The aggregate expressions have no aliases, so the cursor columns are looked up below
			// by the literal expression text, e.g. "count(strPileNo)".
			String sql = "select strProjName, count(strPileNo), sum(iChuiNum),max(strUpdateDate) from PileTable group by strProjName order by strUpdateDate DESC";
			Cursor cursor = sqlitedb.rawQuery(sql, null);
			listProjInfobuf = new ArrayList<clasBrowseProjInfo>();
			while (cursor.moveToNext()) {
				cProjInfo = new clasBrowseProjInfo();
				cProjInfo.strProjName = cursor.getString(cursor.getColumnIndex("strProjName"));
				cProjInfo.iPileNum = cursor.getInt(cursor.getColumnIndex("count(strPileNo)"));
				cProjInfo.iChuiNum = cursor.getInt(cursor.getColumnIndex("sum(iChuiNum)"));

				String strbuf = cursor.getString(cursor.getColumnIndex("max(strUpdateDate)"));
				// Keeps characters 2 to 9, so a 10-character "yyyy-MM-dd" value becomes the
				// 8-character "yy-MM-dd"; stored dates need at least 10 characters.
				strbuf = strbuf.substring(2, 10);
				cProjInfo.strUpdateDate = strbuf;
				cProjInfo.bSelected = false;
				listProjInfobuf.add(cProjInfo);
			}
			cursor.close();
		}
		return listProjInfobuf;
	}

	/**
	 * Replaces the jUploadState text of one PileTable row; a null or empty array is stored as "".
	 * Database errors are printed and swallowed.
	 */
	public synchronized void dbUpdateUploadState(int iCurPileTableID, JSONArray jUploadState){
		SQLiteDatabase sqlitedb;
		sqlitedb = dbOpenHelper.getWritableDatabase();
		ContentValues contentVs = new ContentValues();

		if (jUploadState!=null&&jUploadState.length()>0){
			contentVs.put("jUploadState", jUploadState.toString());
		} else{
			contentVs.put("jUploadState", "");
		}

		String strbuf = "id = " + iCurPileTableID;
		try{
			synchronized (DBService.class) {
				sqlitedb.update("PileTable", contentVs, strbuf, null);
			}
		} catch (Exception no){
			no.printStackTrace();
		}
	}

	/**
	 * Lists the piles of one project in id order for browsing, with each entry preselected.
	 */
	public synchronized List<clasbrowsePileInfo> dbBrowseReadPileInfo(String strProjName) {
		SQLiteDatabase sqlitedb = dbOpenHelper.getReadableDatabase();
		String sql = "select id,strPileNo, iChuiNum,strPileLenth, iMinWaveSpeed, strPileBiaoZhu,jUploadState " +
		" from PileTable where strProjName=? order by id ASC";
		Cursor cursor = sqlitedb.rawQuery(sql, new String[] { strProjName });
		List<clasbrowsePileInfo> listPileInfobuf = new ArrayList<clasbrowsePileInfo>();
		while (cursor.moveToNext()) {
			clasbrowsePileInfo cPileInfo = new clasbrowsePileInfo();
			cPileInfo.id = cursor.getInt(cursor.getColumnIndex("id"));
			cPileInfo.strPileNo = cursor.getString(cursor.getColumnIndex("strPileNo"));
			cPileInfo.iChuiNum = cursor.getInt(cursor.getColumnIndex("iChuiNum"));
			cPileInfo.strPileLenth = cursor.getString(cursor.getColumnIndex("strPileLenth"));
			cPileInfo.iMinWaveSpeed = cursor.getInt(cursor.getColumnIndex("iMinWaveSpeed"));

			int igrade1 = 0;

			// A numeric strPileBiaoZhu is decoded through the biaoZhu array; other text is kept as
			// is.
			String strParaBuf = cursor.getString(cursor.getColumnIndex("strPileBiaoZhu"));
			if (UtilComment.isNumeric(strParaBuf)) {
				igrade1 = Integer.parseInt(strParaBuf);
				cPileInfo.strBiaoZhu = mContext.getResources()
				.getStringArray(R.array.biaoZhu)[igrade1];
			} else {
				cPileInfo.strBiaoZhu = strParaBuf;
			}

			// A value equal to the first biaoZhu entry, which is also what unmatched values encode
			// to, is shown as "---".
			if (cPileInfo.strBiaoZhu.equals(mContext.getResources().getStringArray(R.array.biaoZhu)[0])) {
				cPileInfo.strBiaoZhu = "---";
			}
			// The column check tolerates a table without jUploadState. A missing, empty or
			// unparsable value yields an empty JsonArraySerial, so callers never get null.
			if(cursor.getColumnIndex("jUploadState")!=-1&&!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("jUploadState")))){
				try {
					cPileInfo.jUploadState = new JsonArraySerial(cursor.getString(cursor.getColumnIndex("jUploadState")));
				} catch (JSONException e) {
					cPileInfo.jUploadState = new JsonArraySerial();
					e.printStackTrace();
				}
			} else{
				cPileInfo.jUploadState = new JsonArraySerial();
			}

			cPileInfo.bSelected = true;

			listPileInfobuf.add(cPileInfo);
		}
		cursor.close();
		return listPileInfobuf;
	}

	/**
	 * Deletes every RegDevTable row with this serial, so duplicates go together.
	 */
	public void dbDeleteRegDevTable(String strDevSN) {
		SQLiteDatabase sqlitedb;
		sqlitedb = dbOpenHelper.getWritableDatabase();
		String sql = "delete from RegDevTable where strDevSN=?";
		sqlitedb.execSQL(sql, new Object[] { strDevSN });
	}

	/**
	 * Adds one RegDevTable row with a fixed strBeiZhu text; an existing row with the same serial
	 * is not checked for.
	 */
	public synchronized void dbAddRegDevTable(String strDevSN, String strUserName) {
		SQLiteDatabase sqlitedb = dbOpenHelper.getWritableDatabase();
		AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
		ContentValues contentVs = new ContentValues();
		contentVs.put("strDevSN", strDevSN);
		contentVs.put("strUserName", strUserName);
		contentVs.put("strBeiZhu", "beizhu");
		synchronized (DBService.class) {
			sqlitedb.insert("RegDevTable", null, contentVs);
		}

	}

	/**
	 * Returns a flat list with two items per row, serial then user name, so index 2k is a serial
	 * and 2k+1 its user; the size is twice the row count.
	 */
	public List<String> dbReadRegDevTable() {
		List<String> strlist;
		synchronized (this) {
			strlist = new ArrayList<String>();
			SQLiteDatabase sqlitedb = dbOpenHelper.getReadableDatabase();
			String sql = "select * from RegDevTable ";
			Cursor cursor = sqlitedb.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				strlist.add(cursor.getString(cursor.getColumnIndex("strDevSN")));
				strlist.add(cursor.getString(cursor.getColumnIndex("strUserName")));
			}
			cursor.close();
		}
		return strlist;
	}

	/**
	 * Removes every PileTable row of the project in one statement.
	 */
	public void dbBrowseDeleteProj(String strProjname) {
		SQLiteDatabase sqlitedb;
		sqlitedb = dbOpenHelper.getWritableDatabase();
		String sql = "delete from PileTable where strProjName=?";
		sqlitedb.execSQL(sql, new Object[] { strProjname });
	}

	/**
	 * Insert-or-update keyed by project name and pile number. An id below zero means no matching
	 * row, so a new row is inserted; otherwise that row is updated, and only if
	 * AppDatPara.m_bDateParaEdited is set.
	 */
	public synchronized void dbSavePileTabletoSQLite( String strProjname,String strPileNo) {
		int id;
		id=dbFindPileTableIsValid(strProjname,strPileNo);
		if (id<0){
			dbSaveNewPileTable();
		} else{
			dbUpdatePileTable(id);
		}
	}

	/**
	 * Inserts a PileTable row for the current AppDatPara.PilePara and ListChuiDatPara and then
	 * writes the matching .dt file. Nothing is stored when the list is empty, has more than 200
	 * entries, or holds only a trailing average entry.
	 */
	public void dbSaveNewPileTable() {
		synchronized (this){
			SQLiteDatabase sqlitedb;
			sqlitedb = dbOpenHelper.getWritableDatabase();
			AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
			if ((AppDatPara.ListChuiDatPara.size()<1)||(AppDatPara.ListChuiDatPara.size()>200)) {
				return;
			}
			ContentValues contentVs = new ContentValues();
			contentVs.put("strProjName", AppDatPara.PilePara.strProjName);
			contentVs.put("strPileNo", AppDatPara.PilePara.strPileNo);
			contentVs.put("strPileLenth", AppDatPara.PilePara.strPileLenth);

			int iAllChuiCnt;
			// iChuiNum excludes a trailing entry flagged bAvgChuiFlag. For example, 4 entries
			// whose last is the average give 3.
			iAllChuiCnt=AppDatPara.ListChuiDatPara.size();
			if (AppDatPara.ListChuiDatPara.get(iAllChuiCnt-1).bAvgChuiFlag){
				iAllChuiCnt=iAllChuiCnt-1;
				if (iAllChuiCnt<1){
					return;
				}
			}
			contentVs.put("iChuiNum", iAllChuiCnt);

			int igrade1 = 0;
			String[] list = mContext.getResources().getStringArray(R.array.biaoZhu);
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals(AppDatPara.PilePara.strPileBiaoZhu)) {
					igrade1 = i;
					break;
				}
			}
			String strbuf = "" + igrade1;
			contentVs.put("strPileBiaoZhu", strbuf);

			contentVs.put("strUpdateDate", AppDatPara.PilePara.strUpdateDate);
			contentVs.put("nSensorLMD", AppDatPara.sysPara.nSensorLMD);

			if (AppDatPara.PilePara.jUploadState!=null&&AppDatPara.PilePara.jUploadState.length()>0){
				contentVs.put("jUploadState", AppDatPara.PilePara.jUploadState.toString());
			} else{
				contentVs.put("jUploadState", "");
			}

			int iLenth,i,ibuf;
			float fMinWaveSpeed;

			iLenth=AppDatPara.ListChuiDatPara.size();
			// Minimum fWaveSpeed over every list entry, including a trailing average entry,
			// truncated to int; it stays 9999 only if no entry is below that.
			fMinWaveSpeed=9999;
			for (i=0;i<iLenth;i++){
				if (AppDatPara.ListChuiDatPara.get(i).fWaveSpeed<fMinWaveSpeed){
					fMinWaveSpeed=AppDatPara.ListChuiDatPara.get(i).fWaveSpeed;
				}
			}
			ibuf=(int)fMinWaveSpeed;
			contentVs.put("iMinWaveSpeed", ibuf);

			// Buffer size matches the layout: 3 entries give 5608 + 3*4376 = 18736 bytes, the size
			// FromFileToPileData later checks.
			iLenth=5608+ iAllChuiCnt*4376;
			byte[] bytsFileBuf = new byte[iLenth];
			PackChuiTableFile(bytsFileBuf,iLenth,false);
			contentVs.put("FilData", bytsFileBuf);
			synchronized (DBService.class){
				sqlitedb.insert("PileTable", null, contentVs);
			}

			// The file is packed again inside SavePileDataToFile, so the BLOB and the file come
			// from the same AppDatPara state.
			SavePileDataToFile(AppDatPara.PilePara.strProjName,AppDatPara.PilePara.strPileNo);
		}

	}

	/**
	 * Rewrites an existing PileTable row and its .dt file, but only when
	 * AppDatPara.m_bDateParaEdited is set. The flag is cleared at the end; the early returns for
	 * list size leave it set.
	 */
	public void  dbUpdatePileTable(int iCurPileTableID){
		synchronized (this) {
			AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();

			if (AppDatPara.m_bDateParaEdited) {
				if ((AppDatPara.ListChuiDatPara.size() < 1)|| (AppDatPara.ListChuiDatPara.size() > 200)) {
					return;
				}

				SQLiteDatabase sqlitedb;
				sqlitedb = dbOpenHelper.getWritableDatabase();
				ContentValues contentVs = new ContentValues();
				contentVs.put("strProjName", AppDatPara.PilePara.strProjName);
				contentVs.put("strPileNo", AppDatPara.PilePara.strPileNo);
				contentVs.put("strPileLenth", AppDatPara.PilePara.strPileLenth);

				if (AppDatPara.PilePara.jUploadState!=null&&AppDatPara.PilePara.jUploadState.length()>0){
					contentVs.put("jUploadState", AppDatPara.PilePara.jUploadState.toString());
				} else{
					contentVs.put("jUploadState", "");
				}

				// Same trailing-average exclusion as dbSaveNewPileTable, so iChuiNum and the BLOB
				// size agree.
				int iAllChuiCnt = AppDatPara.ListChuiDatPara.size();
				if (AppDatPara.ListChuiDatPara.get(iAllChuiCnt - 1).bAvgChuiFlag) {
					iAllChuiCnt = iAllChuiCnt - 1;
					if (iAllChuiCnt < 1) {
						return;
					}
				}
				contentVs.put("iChuiNum", iAllChuiCnt);

				int iLenth,i,ibuf;
				float fMinWaveSpeed;

				iLenth = AppDatPara.ListChuiDatPara.size();
				fMinWaveSpeed = 9999;
				for (i = 0; i < iLenth; i++) {
					if (AppDatPara.ListChuiDatPara.get(i).fWaveSpeed < fMinWaveSpeed) {
						fMinWaveSpeed = AppDatPara.ListChuiDatPara.get(i).fWaveSpeed;
					}
				}
				ibuf = (int) fMinWaveSpeed;
				contentVs.put("iMinWaveSpeed", ibuf);

				int igrade1 = 0;
				String strbuf;
				String[] list = mContext.getResources().getStringArray(R.array.biaoZhu);
				for (i = 0; i < list.length; i++) {
					if (list[i].equals(AppDatPara.PilePara.strPileBiaoZhu)) {
						igrade1 = i;
						break;
					}
				}
				strbuf = "" + igrade1;
				contentVs.put("strPileBiaoZhu", strbuf);

				contentVs.put("strUpdateDate", AppDatPara.PilePara.strUpdateDate);

				iLenth = 5608+ iAllChuiCnt* 4376;
				byte[] bytsFileBuf = new byte[iLenth];
				PackChuiTableFile(bytsFileBuf, iLenth, false);
				contentVs.put("FilData", bytsFileBuf);

				// Update errors are swallowed and the file is still written, so the file can be
				// newer than the row.
				strbuf = "id = " + iCurPileTableID;
				try{
					synchronized(DBService.class){
						sqlitedb.update("PileTable", contentVs, strbuf, null);
					}
				}catch(Exception no){
				}

				SavePileDataToFile(AppDatPara.PilePara.strProjName,AppDatPara.PilePara.strPileNo);

				AppDatPara.m_bDateParaEdited=false;
			}
		}
	}

	/**
	 * Rewrites only the .dt file of the current project and pile, with the same list-size limits
	 * as the database writers. SavePileDataToFile does its own packing.
	 */
	public synchronized void  dbUpdatePileDataToFile(int iCurPileTableID){
		AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
		if ((AppDatPara.ListChuiDatPara.size() < 1)	|| (AppDatPara.ListChuiDatPara.size() > 200)) {
			return;
		}

		int iAllChuiCnt;
		iAllChuiCnt = AppDatPara.ListChuiDatPara.size();
		if (AppDatPara.ListChuiDatPara.get(iAllChuiCnt - 1).bAvgChuiFlag) {
			iAllChuiCnt = iAllChuiCnt - 1;
			if (iAllChuiCnt < 1) {
				return;
			}
		}
		int iLenth = 5608+ iAllChuiCnt* 4376;
		byte[] bytsFileBuf = new byte[iLenth];
		PackChuiTableFile(bytsFileBuf, iLenth, false);

		SavePileDataToFile(AppDatPara.PilePara.strProjName,
		AppDatPara.PilePara.strPileNo);
	}

	/**
	 * Removes the project folder only when it exists and is empty; any error is ignored.
	 */
	public void Check2deleteFolder(String strPorjName){
		try{
			String strPath =initDataSavePath.FILE_PATH+"/"+strPorjName;
			File filDir = new File(strPath);
			if (filDir.isDirectory()){
				File[] files=filDir.listFiles();
				if (files.length==0){
					filDir.delete();
				}
			}
		} catch(Exception no){
		}
	}


	/**
	 * Finds the project and pile number of a PileTable row, deletes the matching .dt file, then
	 * removes the project folder if it became empty.
	 */
	public void DeletPileDataFromFile(int id) {
		AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
		SQLiteDatabase sqlitedb = dbOpenHelper.getReadableDatabase();
		String sql = "select strProjName,strPileNo from PileTable where id=?";
		String strbuf = "" + id;
		Cursor cursor = sqlitedb.rawQuery(sql, new String[] { strbuf });
		String strProjName = "";
		String strPileNo="";
		if (cursor.moveToNext()) {
			strProjName = cursor.getString(cursor.getColumnIndex("strProjName"));
			strPileNo = cursor.getString(cursor.getColumnIndex("strPileNo"));
		}
		cursor.close();


		String strProjPath =initDataSavePath.FILE_PATH+"/"+strProjName;
		String strPilePath = strProjPath+"/"+strPileNo+".dt";

		File pileFile = new File(strPilePath);
		try{
			pileFile.delete();
		} catch(Exception no){
		}

		Check2deleteFolder(strProjName);
	}

	/**
	 * The file goes first because its path is looked up from the row, which would no longer exist
	 * after the delete. Delete errors are ignored.
	 */
	public void dbDeletePileTable(int id) {
		DeletPileDataFromFile(id);
		SQLiteDatabase sqlitedb;
		sqlitedb = dbOpenHelper.getWritableDatabase();
		String sql = "delete from PileTable where id=?";
		try{
			sqlitedb.execSQL(sql, new String[] { (""+id) });
		} catch(Exception no){
		}
	}

	/**
	 * Returns the id of the first row matching both project and pile number, or -1 when there is
	 * none or the query fails.
	 */
	public int dbFindPileTableIsValid(String strProjname,String strPileNo) {
		int id;
		SQLiteDatabase sqlitedb = dbOpenHelper.getReadableDatabase();
		String sql = "select id from PileTable where strProjName=? and strPileNo=?";
		id=-1;
		try{
			Cursor cursor = sqlitedb.rawQuery(sql, new String[] { strProjname, strPileNo });
			if (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();
		} catch(Exception no){
		}
		return id;
	}

	/**
	 * Loads PileTable row iPileTableID into AppDatPara.PilePara and rebuilds the entry list from
	 * the FilData BLOB. It returns true only when the row exists and the BLOB passes
	 * FromFileToPileData's size check.
	 */
	public synchronized boolean  dbReadPileTable(int iPileTableID) {
		boolean bFlag;
		String strbuf;
		int iChuiNum;
		bFlag=false;
		SQLiteDatabase sqlitedb = dbOpenHelper.getReadableDatabase();
		String sql = "select * from PileTable where id=?";
		strbuf = "" + iPileTableID;
		Cursor cursor = sqlitedb.rawQuery(sql, new String[] {strbuf });

		if (cursor.moveToNext()) {
			AppDatPara.PilePara.strProjName = cursor.getString(cursor.getColumnIndex("strProjName"));
			AppDatPara.PilePara.strPileNo = cursor.getString(cursor.getColumnIndex("strPileNo"));
			AppDatPara.PilePara.strPileLenth = cursor.getString(cursor.getColumnIndex("strPileLenth"));
			// iWaveSpeed is filled from the stored minimum wave speed of all entries.
			AppDatPara.PilePara.iWaveSpeed= cursor.getInt(cursor.getColumnIndex("iMinWaveSpeed"));

			int igrade1;
			String strParaBuf = cursor.getString(cursor.getColumnIndex("strPileBiaoZhu"));
			if (UtilComment.isNumeric(strParaBuf)) {
				igrade1 = Integer.parseInt(strParaBuf);
				AppDatPara.PilePara.strPileBiaoZhu = mContext.getResources()
				.getStringArray(R.array.biaoZhu)[igrade1];
			} else {
				AppDatPara.PilePara.strPileBiaoZhu = strParaBuf;
			}

			AppDatPara.PilePara.strUpdateDate = cursor.getString(cursor.getColumnIndex("strUpdateDate"));
			AppDatPara.PilePara.nSensorLMD=cursor.getInt(cursor.getColumnIndex("nSensorLMD"));

			// An empty or unparsable jUploadState becomes an empty JSONArray, so the field is
			// never null after this.
			if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("jUploadState")))){
				try {
					AppDatPara.PilePara.jUploadState = new JSONArray(cursor.getString(cursor.getColumnIndex("jUploadState")));
				} catch (JSONException e) {
					AppDatPara.PilePara.jUploadState = new JSONArray();
					e.printStackTrace();
				}
			} else{
				AppDatPara.PilePara.jUploadState = new JSONArray();
			}

			// iChuiNum counts the entry blocks without the average block; FromFileToPileData uses
			// it to check the BLOB length.
			iChuiNum=cursor.getInt(cursor.getColumnIndex("iChuiNum"));
			byte[] bytsFileBuf = cursor.getBlob(cursor.getColumnIndex("FilData"));
			if (!FromFileToPileData(bytsFileBuf,iChuiNum)){
				bFlag=false;
			} else {
				bFlag=true;
			}
		}
		cursor.close();
		return bFlag;
	}

	/**
	 * Parses a packed pile buffer into AppDatPara. It rejects any buffer whose length is not 5608
	 * + iChuiNum*4376, then reads the header fields and iChuiNum+1 blocks starting at offset 1232.
	 * The first block becomes AvgChuiDatPara and the rest fill ListChuiDatPara in order.
	 */
	public boolean FromFileToPileData(byte[] bytsFileBuf,int iChuiNum) {
		int iSingleChuiFileLenth;
		iSingleChuiFileLenth = 4376;
		int isize = bytsFileBuf.length;

		if (isize != (5608 + iChuiNum
				* iSingleChuiFileLenth)) {
			return false;
		}

		int i;
		int iAllOffsetAddr;
		ClasChuiDataPara ChuiDatPara;
		int iOffsetAddr;
		int ibuf;
		byte bytbuf;

		iChuiNum = iChuiNum + 1; // 包括平均锤在内的锤数增加1
		// The list is cleared only after the size check passes, so a rejected buffer leaves the
		// previous entries in place.
		AppDatPara.ListChuiDatPara.clear();

		iOffsetAddr = 1075;
		bytbuf = bytsFileBuf[iOffsetAddr];
		String[] listZhX = mContext.getResources().getStringArray(R.array.zhuangXingList);
		// The header byte is an index into zhuangXingList; a value not below the array length
		// falls back to the first item.
		if (bytbuf < listZhX.length) {
			AppDatPara.PilePara.strZhuangXing = listZhX[bytbuf];
		} else {
			AppDatPara.PilePara.strZhuangXing = listZhX[0];
		}

		iOffsetAddr = 1076;
		// Codes 0 to 13 map to grades 15 to 80 in steps of 5 (3 gives "C30"), the inverse of
		// PackChuiTableFile. Any other byte value is used directly after "C".
		ibuf = bytsFileBuf[iOffsetAddr];
		if ((ibuf < 14) && (ibuf >= 0)) {
			ibuf = ibuf * 5 + 15;
		}
		AppDatPara.PilePara.strTongDengJi = "C" + ibuf;

		iOffsetAddr = 1216;
		// Two 16-bit little-endian values. The high byte is sign-extended, so stored values above
		// 32767 would come back negative; the writer limits them to 0..32000.
		ibuf = (bytsFileBuf[iOffsetAddr + 1] << 8);
		ibuf += bytsFileBuf[iOffsetAddr] & 0xff;
		AppDatPara.PilePara.strZhuangJing = "" + ibuf;
		ibuf = (bytsFileBuf[iOffsetAddr + 3] << 8);
		ibuf += bytsFileBuf[iOffsetAddr + 2] & 0xff;
		AppDatPara.PilePara.strZhuangJing2 = "" + ibuf;

		iAllOffsetAddr = 1232;
		// PackChuiTableFile writes 0 in the first byte of the average block when
		// sysPara.bDispAvgWave is 1 and 0xff otherwise.
		boolean bAvgChuiFlag = false;
		// 平均锤标志为0时显示平均锤
		if (bytsFileBuf[iAllOffsetAddr] == 0) {
			bAvgChuiFlag = true;
		}
		// Block i starts at 1232 + i*4376. For iChuiNum 3 (4 blocks, 18736 bytes) that gives 1232,
		// 5608, 9984 and 14360, and the last block ends exactly at the buffer length.
		for (i = 0; i < iChuiNum; i++) {
			ChuiDatPara = new ClasChuiDataPara();
			ChuiDatPara.strProjName = AppDatPara.PilePara.strProjName;
			ChuiDatPara.strPileNo = AppDatPara.PilePara.strPileNo;
			// Every entry takes its pile length from the header's strPileLenth string, not from
			// the per-block stored value.
			ChuiDatPara.fPileLenth = Float
			.parseFloat(AppDatPara.PilePara.strPileLenth);

			iOffsetAddr = iAllOffsetAddr + 3;
			// Codes 0 to 5 select fixed rates from 48 to 288. Any other byte, read unsigned, above 5
			// and below 200 is taken as the rate itself. Everything else keeps 48.
			bytbuf = bytsFileBuf[iOffsetAddr];
			ChuiDatPara.iSampHz=48;
			if (bytbuf==0){ChuiDatPara.iSampHz=48;}
			if (bytbuf==1){ChuiDatPara.iSampHz=72;}
			if (bytbuf==2){ChuiDatPara.iSampHz=96;}
			if (bytbuf==3){ChuiDatPara.iSampHz=144;}
			if (bytbuf==4){ChuiDatPara.iSampHz=192;}
			if (bytbuf==5){ChuiDatPara.iSampHz=288;}
			if (((bytbuf&0xff)>5)&&((bytbuf&0xff)<200)){ChuiDatPara.iSampHz=bytbuf&0xff;}


			iOffsetAddr = iAllOffsetAddr + 5;
			bytbuf = bytsFileBuf[iOffsetAddr];
			// chuFaV and iDevAmp (below) are read as signed bytes, so stored values above 127 come
			// back negative.
			ChuiDatPara.chuFaV = bytbuf;

			iOffsetAddr = iAllOffsetAddr + 16;
			ibuf = (bytsFileBuf[iOffsetAddr + 1] << 8);
			ibuf += bytsFileBuf[iOffsetAddr] & 0xff;
			ChuiDatPara.iZhiShuFangDa = ibuf;

			// An amplification of 0, or a negative value from sign extension, is stored as 1.
			if (ChuiDatPara.iZhiShuFangDa < 1) {
				ChuiDatPara.iZhiShuFangDa = 1;
			}

			iOffsetAddr = iAllOffsetAddr + 20;
			ibuf = (bytsFileBuf[iOffsetAddr + 1] << 8);
			ibuf += bytsFileBuf[iOffsetAddr] & 0xff;
			ChuiDatPara.iLowFilter = ibuf;
			// Filter values that come back negative through sign extension are clamped to 0.
			if (ChuiDatPara.iLowFilter < 0) {
				ChuiDatPara.iLowFilter = 0;
			}

			iOffsetAddr = iAllOffsetAddr + 24;
			ibuf = (bytsFileBuf[iOffsetAddr + 1] << 8);
			ibuf += bytsFileBuf[iOffsetAddr] & 0xff;
			ChuiDatPara.iHightFilter = ibuf;
			if (ChuiDatPara.iHightFilter < 0) {
				ChuiDatPara.iHightFilter = 0;
			}

			iOffsetAddr = iAllOffsetAddr + 28;
			// The point-count code mirrors FormateChuiData2File: 0 means 1024, 2 means 4096, and
			// anything else means 2048.
			ibuf = bytsFileBuf[iOffsetAddr] & 0xff;
			if (ibuf==0){ChuiDatPara.pointNum=1024;}
			else if (ibuf==2){ChuiDatPara.pointNum=4096;}
			else {ChuiDatPara.pointNum=2048;}

			iOffsetAddr = iAllOffsetAddr + 10;
			ibuf = (bytsFileBuf[iOffsetAddr + 1] << 8);
			ibuf += bytsFileBuf[iOffsetAddr] & 0xff;
			ChuiDatPara.iFangDaQidian = ibuf;
			if ((ChuiDatPara.iFangDaQidian <= 0)|| (ChuiDatPara.iFangDaQidian > 100)) {
				ChuiDatPara.iFangDaQidian = 70;
			}

			ChuiDatPara.bDispModeV=true;

			iOffsetAddr = iAllOffsetAddr + 4;
			bytbuf = bytsFileBuf[iOffsetAddr];
			ChuiDatPara.iDevAmp = bytbuf;

			iOffsetAddr = iAllOffsetAddr + 246;
			ibuf = (bytsFileBuf[iOffsetAddr + 1] << 8);
			ibuf += bytsFileBuf[iOffsetAddr] & 0xff;
			ChuiDatPara.fWaveSpeed = ibuf;
			// Wave speeds below 50 or above 9999 are replaced by 3900. Likewise,
			// iFangDaQidian outside 1..100 becomes 70.
			if (ChuiDatPara.fWaveSpeed < 50) {
				ChuiDatPara.fWaveSpeed = 3900;
			}
			if (ChuiDatPara.fWaveSpeed > 9999) {
				ChuiDatPara.fWaveSpeed = 3900;
			}

			int idx;
			// 2048 little-endian 16-bit samples follow at +280. Each is negated into iADat, and
			// iVDat is their running sum: stored 5 then 3 give iADat -5, -3 and iVDat -5, -8.
			iOffsetAddr = iAllOffsetAddr + 280;
			ibuf = (bytsFileBuf[iOffsetAddr + 1] << 8);
			ibuf += bytsFileBuf[iOffsetAddr] & 0xff;
			ChuiDatPara.iADat[0] = ibuf*(-1);
			ChuiDatPara.iVDat[0] = ChuiDatPara.iADat[0];

			for (idx = 1; idx < 2048; idx++) {
				iOffsetAddr += 2;
				ibuf = (bytsFileBuf[iOffsetAddr + 1] << 8);
				ibuf += bytsFileBuf[iOffsetAddr] & 0xff;
				ChuiDatPara.iADat[idx] = ibuf*(-1);

				ChuiDatPara.iVDat[idx] = ChuiDatPara.iVDat[idx - 1]+ ChuiDatPara.iADat[idx];

			}

			// 如果是平均锤则计算单独处理
			if (i == 0) {
				// Block 0 becomes AvgChuiDatPara; its object is added to the list only when the
				// flag read above is set.
				AppDatPara.AvgChuiDatPara = ChuiDatPara;
				AppDatPara.AvgChuiDatPara.bAvgChuiFlag = true;
			} else {
				ChuiDatPara.bAvgChuiFlag = false;
				AppDatPara.ListChuiDatPara.add(ChuiDatPara);
			}

			iAllOffsetAddr += iSingleChuiFileLenth;
		}
		if (bAvgChuiFlag) {
			// 将平均锤数据插入ListChuiDatPara
			AppDatPara.ListChuiDatPara.add(AppDatPara.AvgChuiDatPara);
		}
		return true;
	}


	/**
	 * Returns the size of the pile's .dt file as reported by available() on a fresh stream. It
	 * returns -1 when the project folder or the file is missing, and 0 if opening fails.
	 */
	public long  CheckFileSize(String strProNam, String strPileNo) {
		long lsize;
		String strProjPath =initDataSavePath.FILE_PATH+"/"+strProNam;
		File dirFile = new File(strProjPath);
		if (!dirFile.exists()) {
			return -1;// 工程文件夹不存在,返回-1
		}

		String strPilePath = strProjPath+"/"+strPileNo+".dt";
		File pileFile = new File(strPilePath);

		lsize=0;
		try {
			if (pileFile.isFile()) {
				FileInputStream fis = new FileInputStream(pileFile);
				lsize = fis.available();
				fis.close();
			}
			else{
				lsize=-1;//文件不存在,返回-1
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lsize;
	}


	/**
	 * Writes the packed pile buffer to FILE_PATH/<project>/<pile>.dt, creating the folder as
	 * needed and replacing any existing file. Errors are printed and the streams are closed in
	 * finally.
	 */
	public void  SavePileDataToFile(String strProNam, String strPileNo) {
		FileOutputStream outputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		int iLenth;

		AppDatPara = (ClasAppDataPara) mContext.getApplicationContext();
		// This limit allows up to 202 entries, while the database writers stop above 200.
		if ((AppDatPara.ListChuiDatPara.size() < 1)	|| (AppDatPara.ListChuiDatPara.size() > 202)) {
			return;
		}

		String strProjPath =initDataSavePath.FILE_PATH+"/"+strProNam;
		File dirFile = new File(strProjPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		String strPilePath = strProjPath+"/"+strPileNo+".dt";
		File pileFile = new File(strPilePath);

		try {
			if (pileFile.isFile()) {
				pileFile.delete();
			}
			pileFile.createNewFile();

			outputStream = new FileOutputStream(pileFile);
			bufferedOutputStream = new BufferedOutputStream(outputStream);

			// Same trailing-average exclusion as the database writers, so the file and the BLOB
			// have the same length; the early return still runs the finally block.
			iLenth = AppDatPara.ListChuiDatPara.size();

			if (AppDatPara.ListChuiDatPara.get(iLenth - 1).bAvgChuiFlag) {
				iLenth = iLenth - 1;
				if (iLenth<1){
					return;
				}
			}

			iLenth = 5608+ iLenth* 4376;
			byte[] bytsFileBuf = new byte[iLenth];
			PackChuiTableFile(bytsFileBuf, iLenth, true);
			bufferedOutputStream.write(bytsFileBuf);
			bufferedOutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	 /**
	  * Returns the app's versionName from PackageManager, or null if the lookup throws.
	  */
	 public String getVersion() {
	 	try {

	 		PackageManager manager = mContext.getPackageManager();
	 		PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
	 		return info.versionName;
	 	} catch (Exception e) {
	 		e.printStackTrace();
	 		return null;
	 	}
	 }

	 /**
	  * Fills bytsFileBuf with the pile layout from AppDatPara: it zeroes the buffer, writes the
	  * 1232-byte header, each entry block, and finally the average block at 1232. ibytsize must
	  * equal 5608 + n*4376, where n is the list size minus a trailing average entry, and the list
	  * must not be empty.
	  */
	 public void PackChuiTableFile(byte[] bytsFileBuf,int ibytsize,boolean bFile) {

	 	byte[] buff;
	 	int iLenth;
	 	int iOffsetAddr;
	 	int iAllChuiCnt;

	 	iAllChuiCnt=AppDatPara.ListChuiDatPara.size();
	 	if (AppDatPara.ListChuiDatPara.get(iAllChuiCnt-1).bAvgChuiFlag){
	 		iAllChuiCnt=iAllChuiCnt-1;
	 		if (iAllChuiCnt<1){
	 			return;
	 		}
	 	}
	 	if (ibytsize<0){
	 		return;
	 	}
	 	// Zeroing first means every field not written below, such as the average block's +242
	 	// width and +28 code, reads as 0.
	 	for (int i=0;i<ibytsize;i++){
	 		bytsFileBuf[i]=0;
	 	}

	 	// Needs strDevNO to have at least 3 characters; when they are "195", a device type name
	 	// chosen by installType is written instead.
	 	String strbuf=AppDatPara.sysPara.strDevNO.substring(0,3);
	 	if (strbuf.equals("195")){
	 		if (AppDatPara.installType.contains("DT52")) {
	 			strbuf="HC-DT52";
	 		} else {
	 			strbuf="HC-U96S";
	 		}
	 	}
	 	buff = strbuf.getBytes();
	 	iLenth = buff.length;
	 	// Fixed-width text fields: at most 7 bytes at 0, 11 at 8, the version text at 20, and the
	 	// GBK project name truncated to 49 bytes at 30.
	 	if(iLenth>7)iLenth=7;
	 	iOffsetAddr=0;
	 	System.arraycopy(buff, 0, bytsFileBuf,
	 		iOffsetAddr, iLenth);


	 	// Installs whose installType contains "DT52" store strDevNO at offset 8; others store
	 	// UXDevType.
	 	if (AppDatPara.installType.contains("DT52")) {
	 		buff = AppDatPara.sysPara.strDevNO.getBytes();
	 		iLenth = AppDatPara.sysPara.strDevNO.length();
	 	} else {
	 		buff = AppDatPara.UXDevType.getBytes();
	 		iLenth = AppDatPara.UXDevType.length();
	 	}


	 	if(iLenth>11)iLenth=11;
	 	iOffsetAddr=8;
	 	System.arraycopy(buff, 0, bytsFileBuf,
	 		iOffsetAddr, iLenth);

	 	buff = "V1.02".getBytes();
	 	iLenth = buff.length;
	 	iOffsetAddr=20;
	 	System.arraycopy(buff, 0, bytsFileBuf,
	 		iOffsetAddr, iLenth);

	 	String strProjName;
	 	strProjName = AppDatPara.PilePara.strProjName;

	 	try {
	 		buff = strProjName.getBytes("GBK");
	 		iLenth = buff.length;
	 	} catch (UnsupportedEncodingException e) {
	 		// When GBK is unavailable the length is set to 0, so the copy below writes no name
	 		// bytes.
	 		iLenth=0;
	 		e.printStackTrace();
	 	}


	 	if(iLenth>49)iLenth=49;
	 	iOffsetAddr=30;
	 	System.arraycopy(buff, 0, bytsFileBuf,
	 		iOffsetAddr, iLenth);

	 	int igrade1 = 0;

	 	strbuf = AppDatPara.PilePara.strPileBiaoZhu;
	 	String[] listArr = mContext.getResources().getStringArray(R.array.biaoZhu);
	 	for (int i = 0; i < listArr.length; i++) {
	 		if (strbuf.equals(listArr[i])) {
	 			igrade1 = i;
	 			break;
	 		}
	 	}
	 	// Byte 180 holds the biaoZhu index, 0 when unmatched.
	 	iOffsetAddr=180;
	 	bytsFileBuf[iOffsetAddr]=(byte)igrade1;

	 	buff =AppDatPara.PilePara.strPileNo.getBytes();
	 	iLenth = buff.length;
	 	if(iLenth>49){iLenth=49;}
	 	// Pile number bytes, at most 49, at offset 1024.
	 	iOffsetAddr=1024;
	 	System.arraycopy(buff, 0, bytsFileBuf,
	 		iOffsetAddr, iLenth);


	 	iOffsetAddr=1074;
	 	bytsFileBuf[iOffsetAddr]=1;

	 	igrade1 = 0;
	 	strbuf = AppDatPara.PilePara.strZhuangXing;

	 	String[] listArr1 = mContext.getResources().getStringArray(R.array.zhuangXingList);

	 	for (int i = 0; i < listArr1.length; i++) {
	 		if (strbuf.equals(listArr1[i])) {
	 			igrade1 = i;
	 			break;
	 		}
	 	}
	 	// Byte 1075 holds the zhuangXingList index that FromFileToPileData reads back.
	 	iOffsetAddr=1075;
	 	bytsFileBuf[iOffsetAddr]=(byte)igrade1;

	 	igrade1 = 0;
	 	strbuf = AppDatPara.PilePara.strTongDengJi;
	 	// Grade text "C15" to "C80" in steps of 5 maps to 0..13, e.g. "C30" gives 3. Unmatched
	 	// text gives 0, which reads back as "C15".
	 	for (int i = 0; i < 14; i++) {
	 		String strGrade="C"+(15+i*5);
	 		if (strbuf.equals(strGrade)) {
	 			igrade1 = i;
	 			break;
	 		}
	 	}
	 	iOffsetAddr=1076;
	 	bytsFileBuf[iOffsetAddr]=(byte)igrade1;


	 	// Update date text, at most 19 bytes, at offset 1097.
	 	buff = AppDatPara.PilePara.strUpdateDate.getBytes();
	 	iLenth = buff.length;
	 	if(iLenth>19){
	 		iLenth=19;
	 	}
	 	iOffsetAddr=1097;
	 	System.arraycopy(buff, 0, bytsFileBuf,
	 		iOffsetAddr, iLenth);

	 		iOffsetAddr=1206;
	 	bytsFileBuf[iOffsetAddr]=0;
	 	iOffsetAddr=1207;
	 	bytsFileBuf[iOffsetAddr]=1;

	 	iOffsetAddr=1212;

	 	// pointNum as a 16-bit little-endian value at 1212.
	 	iLenth=AppDatPara.PilePara.pointNum;
	 	bytsFileBuf[iOffsetAddr+1]=(byte)(iLenth >> 8);
	 	bytsFileBuf[iOffsetAddr]=(byte)(iLenth & 0x00ff);

	 	// Two 16-bit values at 1216 and 1218. Unparsable text becomes 100 and values outside
	 	// 0..32000 become 32000, so the reader's sign extension never applies.
	 	iOffsetAddr=1216;
	 	iLenth=100;
	 	try {
	 		iLenth=Integer.parseInt(AppDatPara.PilePara.strZhuangJing);
	 	} catch (Exception no){
	 	}
	 	if ((iLenth<0)||(iLenth>32000)){
	 		iLenth=32000;
	 	}
	 	bytsFileBuf[iOffsetAddr+1]=(byte)(iLenth >> 8);
	 	bytsFileBuf[iOffsetAddr]=(byte)(iLenth & 0x00ff);

	 	iLenth=100;
	 	try {
	 		iLenth=Integer.parseInt(AppDatPara.PilePara.strZhuangJing2);
	 	} catch (Exception no){
	 	}
	 	if ((iLenth<0)||(iLenth>32000)){
	 		iLenth=32000;
	 	}
	 	bytsFileBuf[iOffsetAddr+3]=(byte)(iLenth >> 8);
	 	bytsFileBuf[iOffsetAddr+2]=(byte)(iLenth & 0x00ff);

	 	// The entry count excluding the average; anything outside 0..1000 is written as 0.
	 	iOffsetAddr=1220;
	 	iLenth=iAllChuiCnt;
	 	if ((iLenth<0)||(iLenth>1000)){
	 		iLenth=0;
	 	}
	 	bytsFileBuf[iOffsetAddr+1]=(byte)(iLenth >> 8);
	 	bytsFileBuf[iOffsetAddr]=(byte)(iLenth & 0x00ff);

	 	// Minimum truncated wave speed over the whole list, including a trailing average entry,
	 	// starting from 10000.
	 	iOffsetAddr=1222;
	 	iLenth=AppDatPara.ListChuiDatPara.size();
	 	int i;
	 	int iMinVal;
	 	iMinVal = 10000;
	 	for (i = 0; i < iLenth; i++) {
	 		if (((int) AppDatPara.ListChuiDatPara.get(i).fWaveSpeed) < iMinVal) {
	 			iMinVal = (int) AppDatPara.ListChuiDatPara.get(i).fWaveSpeed;
	 		}
	 	}

	 	bytsFileBuf[iOffsetAddr+1]=(byte)(iMinVal >> 8);
	 	bytsFileBuf[iOffsetAddr]=(byte)(iMinVal & 0x00ff);

	 	// Pile length, raised to at least 1.0, written as the 8 bytes of its IEEE-754 double bits,
	 	// low byte first, at 1224.
	 	iOffsetAddr=1224;
	 	double dbuf=Float.valueOf(AppDatPara.PilePara.strPileLenth);
	 	if (dbuf<1){
	 		dbuf=1.0;
	 	}
	 	byte[] bytsPileLenth=new byte[8];
	 	long ldat;
	 	ldat=Double.doubleToLongBits(dbuf);
	 	bytsPileLenth[0]=(byte) (ldat & 0xff);
	 	bytsPileLenth[1]=(byte) ((ldat >> 8)  & 0xff);
	 	bytsPileLenth[2]=(byte) ((ldat >> 16)  & 0xff);
	 	bytsPileLenth[3]=(byte) ((ldat >> 24)  & 0xff);
	 	bytsPileLenth[4]=(byte) ((ldat >> 32)  & 0xff);
	 	bytsPileLenth[5]=(byte) ((ldat >> 40)  & 0xff);
	 	bytsPileLenth[6]=(byte) ((ldat >> 48)  & 0xff);
	 	bytsPileLenth[7]=(byte) ((ldat >> 56)  & 0xff);
	 	System.arraycopy(bytsPileLenth, 0, bytsFileBuf,iOffsetAddr, 8);

	 	iOffsetAddr=1232;
	 	// Placeholder for the average block's first byte; FormateAvgChuiData2File overwrites it
	 	// with 0 or 0xff.
	 	bytsFileBuf[iOffsetAddr]=(byte)0xff;

	 	int idx;
	 	for (idx=0;idx<iAllChuiCnt;idx++){
	 		FormateChuiData2File(bytsFileBuf,idx,bFile);
	 	}
	 	FormateAvgChuiData2File(bytsFileBuf);
	 }

	 /**
	  * Writes list entry iChuiNo into its block at 5608 + iChuiNo*4376; entry 2, for example,
	  * starts at 14360. Fields sit at fixed offsets from the block start, and +1 holds the 1-based
	  * entry number.
	  */
	 public void  FormateChuiData2File(byte[] bytesFileBuf,int iChuiNo,boolean bFile) {
	 	if (iChuiNo<0){
	 		return;
	 	}
	 	int iChuiOffsetAddr;
	 	ClasChuiDataPara ChuiDatPara;
	 	iChuiOffsetAddr=iChuiNo*4376+5608;
	 	ChuiDatPara = AppDatPara.ListChuiDatPara.get(iChuiNo);

	 	int iOffsetAddr,ibuf,iSampHz;
	 	iOffsetAddr=iChuiOffsetAddr+0;
	 	bytesFileBuf[iOffsetAddr]=1;
	 	iOffsetAddr=iChuiOffsetAddr+1;
	 	bytesFileBuf[iOffsetAddr]=(byte) (iChuiNo+1);
                
	 	{
	 		iSampHz=ChuiDatPara.iSampHz;
	 		// Rates below 10 or above 250 are written as 48; FromFileToPileData takes raw values
	 		// from 6 to 199 as the rate itself.
	 		if (iSampHz<10){iSampHz=48;}
	 		if (iSampHz>250){iSampHz=48;}
	 		iOffsetAddr=iChuiOffsetAddr+3;
	 		bytesFileBuf[iOffsetAddr]=(byte) (iSampHz);
	 	}

	 	ibuf = ChuiDatPara.iDevAmp;
	 	iOffsetAddr=iChuiOffsetAddr+4;
	 	bytesFileBuf[iOffsetAddr]=(byte) ibuf;

	 	ibuf = ChuiDatPara.chuFaV;
	 	iOffsetAddr=iChuiOffsetAddr+5;
	 	bytesFileBuf[iOffsetAddr]=(byte) ibuf;

	 	// +6 is 1 when a low filter is set and 0 otherwise; the value itself goes to +20.
	 	if (ChuiDatPara.iLowFilter>0){
	 		ibuf=1;
	 	} else{
	 		ibuf=0;
	 	}
	 	iOffsetAddr=iChuiOffsetAddr+6;
	 	bytesFileBuf[iOffsetAddr]=(byte) ibuf;

	 	ibuf = ChuiDatPara.iZhiShuFangDa;
	 	iOffsetAddr=iChuiOffsetAddr+16;
	 	bytesFileBuf[iOffsetAddr]=(byte) (ibuf & 0x00ff);
	 	bytesFileBuf[iOffsetAddr+1]=(byte) ((ibuf>>8) & 0x00ff);

	 	ibuf = ChuiDatPara.iLowFilter;
	 	iOffsetAddr=iChuiOffsetAddr+20;
	 	bytesFileBuf[iOffsetAddr]=(byte) (ibuf & 0x00ff);
	 	bytesFileBuf[iOffsetAddr+1]=(byte) ((ibuf>>8) & 0x00ff);
	 	bytesFileBuf[iOffsetAddr+2]=(byte) (0 & 0x00ff);
	 	bytesFileBuf[iOffsetAddr+3]=(byte) ((0>>8) & 0x00ff);

	 	int ibuf1;
	 	// When the helper's bUpgradeDatabaseToVersion7 flag is set, the display window is always
	 	// recomputed from iVDat. Otherwise the entry's stored indices are used, recomputing only
	 	// if iStopIndex is 0 or less. The window width is written at +242.
	 	if (dbOpenHelper.bUpgradeDatabaseToVersion7){
	 		for(int i=0;i<2048;i++){
	 			m_fVbuf[i]=ChuiDatPara.iVDat[i];
	 		}
	 		int[] iStart=new int[2];
	 		int[] iStop=new int[2];
	 		// JiSuanDispDotNum also sets iStartIndex and iStopIndex itself, but the next two lines
	 		// replace them with the array results.
	 		JiSuanDispDotNum(ChuiDatPara,iStart,iStop);		
	 		iStopIndex=iStop[0];
	 		iStartIndex=iStart[0];
	 		ibuf1 = (iStopIndex - iStartIndex);
	 	} else{
	 		iStopIndex=ChuiDatPara.iStopIndex;
	 		iStartIndex=ChuiDatPara.iStartIndex;
	 		if (iStopIndex<=0){
	 			for(int i=0;i<2048;i++){
	 				m_fVbuf[i]=ChuiDatPara.iVDat[i];
	 			}
	 			int[] iStart=new int[2];
	 			int[] iStop=new int[2];
	 			JiSuanDispDotNum(ChuiDatPara,iStart,iStop);		
	 			iStopIndex=iStop[0];
	 			iStartIndex=iStart[0];
	 		}

	 		ibuf1 = (iStopIndex - iStartIndex); 
	 	}

	 	iOffsetAddr=iChuiOffsetAddr+246-4;
	 	bytesFileBuf[iOffsetAddr+1]=(byte) ((ibuf1>>8) & 0x00ff);
	 	bytesFileBuf[iOffsetAddr]=(byte) (ibuf1 & 0x00ff);

                ibuf = (int) ChuiDatPara.fWaveSpeed;
                iOffsetAddr = iChuiOffsetAddr + 246;
                bytesFileBuf[iOffsetAddr + 1] = (byte) ((ibuf >> 8) & 0x00ff);
                bytesFileBuf[iOffsetAddr] = (byte) (ibuf & 0x00ff);


                ibuf = ChuiDatPara.iHightFilter;
                iOffsetAddr = iChuiOffsetAddr + 24;
                bytesFileBuf[iOffsetAddr] = (byte) (ibuf & 0x00ff);
                bytesFileBuf[iOffsetAddr + 1] = (byte) ((ibuf >> 8) & 0x00ff);
                bytesFileBuf[iOffsetAddr + 2] = (byte) (0 & 0x00ff);
                bytesFileBuf[iOffsetAddr + 3] = (byte) ((0 >> 8) & 0x00ff);

                ibuf = ChuiDatPara.iFangDaQidian;
                iOffsetAddr = iChuiOffsetAddr + 10;
                bytesFileBuf[iOffsetAddr] = (byte) (ibuf & 0x00ff);
                bytesFileBuf[iOffsetAddr + 1] = (byte) ((ibuf >> 8) & 0x00ff);

                // Point-count code at +28: 1024 is 0, 4096 is 2, and every other value is 1.
                iOffsetAddr = iChuiOffsetAddr + 28;
                if (ChuiDatPara.pointNum == 1024) {
                    bytesFileBuf[iOffsetAddr] = 0;
                } else if (ChuiDatPara.pointNum == 4096) {
                    bytesFileBuf[iOffsetAddr] = 2;
                } else {
                    bytesFileBuf[iOffsetAddr] = 1;
                }

                ibuf = (int) ChuiDatPara.fPileLenth;

                // The entry's pile length, at least 1, as 8 little-endian bytes of its double bits
                // at +272.
                iOffsetAddr = iChuiOffsetAddr + 272;
                double dbuf = ChuiDatPara.fPileLenth;
                if (dbuf < 1) {
                    dbuf = 1;
                }
                byte[] bytsPileLenth = new byte[8];
                long ldat;
                ldat = Double.doubleToLongBits(dbuf);
                bytsPileLenth[0] = (byte) (ldat & 0xff);
                bytsPileLenth[1] = (byte) ((ldat >> 8) & 0xff);
                bytsPileLenth[2] = (byte) ((ldat >> 16) & 0xff);
                bytsPileLenth[3] = (byte) ((ldat >> 24) & 0xff);
                bytsPileLenth[4] = (byte) ((ldat >> 32) & 0xff);
                bytsPileLenth[5] = (byte) ((ldat >> 40) & 0xff);
                bytsPileLenth[6] = (byte) ((ldat >> 48) & 0xff);
                bytsPileLenth[7] = (byte) ((ldat >> 56) & 0xff);
                System.arraycopy(bytsPileLenth, 0, bytesFileBuf, iOffsetAddr, 8);


                // The inverse of FromFileToPileData: iADat is negated back and stored as 16-bit
                // little-endian from +280, keeping only the low 16 bits of each value.
                iOffsetAddr = iChuiOffsetAddr + 280;
                int idx;
                for (idx = 0; idx < 2048; idx++) {
                    ibuf = ChuiDatPara.iADat[idx];
                    ibuf = ibuf * (-1);
                    bytesFileBuf[iOffsetAddr + 1] = (byte) ((ibuf >> 8) & 0x00ff);
                    bytesFileBuf[iOffsetAddr] = (byte) (ibuf & 0x00ff);
                    iOffsetAddr += 2;
                }
	}

	/**
	 * Returns a copy of fVbufs with a baseline removed between nStartPos and nEndPos, or null when
	 * the span is under 10 samples. The mean of the last third is subtracted from there to index
	 * 2047, and a ramp rising from 0 to that mean is subtracted over the first two thirds. Entries
	 * before nStartPos stay 0, and fVbufs needs at least 2048 elements.
	 */
	public float[] SuDuRemoveDC(float[] fVbufs,int nStartPos,int nEndPos) {
		int idx,iXiuZhengPos2_3;
		double dSum,dAvg,dStepLenth;
		float[] fResult;
		fResult=new float[fVbufs.length];

		if (nStartPos<0){
			nStartPos=0;
		}
		if (nEndPos>=2047){
			nEndPos=2047;
		}
		if ((nEndPos-nStartPos)<10){
			return null;
		}

		// Example: start 0, end 300 gives a split at 200. The mean is taken over 200..299, and the
		// ramp step is that mean divided by 200, reaching the full mean at index 200.
		iXiuZhengPos2_3=(nEndPos-nStartPos)*2/3+nStartPos;
		dSum=0;
		for (idx=iXiuZhengPos2_3;idx<nEndPos;idx++){
			dSum+=fVbufs[idx];
		}
		dAvg=dSum/(nEndPos-iXiuZhengPos2_3);
		dStepLenth=(dAvg)/(iXiuZhengPos2_3-nStartPos);

		for (idx=nStartPos;idx<iXiuZhengPos2_3;idx++){
			fResult[idx]=fVbufs[idx]-(float)(dStepLenth*(idx-nStartPos));
		}
		for (idx=iXiuZhengPos2_3;idx<=2047;idx++){
			fResult[idx]=fVbufs[idx]-(float)(dAvg);
		}
		return fResult;
	}

	/**
	 * Writes AvgChuiDatPara into the block at 1232 using the same field offsets as
	 * FormateChuiData2File. The differences: +0 is the display flag, +1 is always 1, +5 is fixed
	 * at 2, and the point-count code and window width are left zero. AvgChuiDatPara must not be
	 * null.
	 */
	public void  FormateAvgChuiData2File(byte[] bytesFileBuf) {
		int iChuiOffsetAddr;
		ClasChuiDataPara ChuiDatPara;
		iChuiOffsetAddr = 1232;
		ChuiDatPara = AppDatPara.AvgChuiDatPara;

		int iOffsetAddr, ibuf,iSampHz;
		iOffsetAddr = iChuiOffsetAddr + 0;
		// 0 here is what FromFileToPileData treats as "append the average entry to the list".
		if (AppDatPara.sysPara.bDispAvgWave==1){
			bytesFileBuf[iOffsetAddr] = 0;
		} else {
			bytesFileBuf[iOffsetAddr] = (byte)0xff;
		}

		iOffsetAddr = iChuiOffsetAddr + 1;
		bytesFileBuf[iOffsetAddr] = 1;
		{
			iSampHz = ChuiDatPara.iSampHz;
			if (iSampHz < 10) {
				iSampHz = 48;
			}
			if (iSampHz > 250) {
				iSampHz = 48;
			}
			iOffsetAddr = iChuiOffsetAddr + 3;
			bytesFileBuf[iOffsetAddr] = (byte) (iSampHz);
		}

		ibuf = ChuiDatPara.iDevAmp;
		iOffsetAddr = iChuiOffsetAddr + 4;
		bytesFileBuf[iOffsetAddr] = (byte) ibuf;

		ibuf = 2;
		iOffsetAddr = iChuiOffsetAddr + 5;
		bytesFileBuf[iOffsetAddr] = (byte) ibuf;

		if (ChuiDatPara.iLowFilter > 0) {
			ibuf = 1;
		} else {
			ibuf = 0;
		}
		iOffsetAddr = iChuiOffsetAddr + 6;
		bytesFileBuf[iOffsetAddr] = (byte) ibuf;

		ibuf = ChuiDatPara.iZhiShuFangDa;
		iOffsetAddr = iChuiOffsetAddr + 16;
		bytesFileBuf[iOffsetAddr] = (byte)(ibuf & 0x00ff);
		bytesFileBuf[iOffsetAddr + 1] = (byte)((ibuf >> 8) & 0x00ff);

		ibuf = ChuiDatPara.iLowFilter;
		iOffsetAddr = iChuiOffsetAddr + 20;
		bytesFileBuf[iOffsetAddr] = (byte)(ibuf & 0x00ff);
		bytesFileBuf[iOffsetAddr + 1] = (byte)((ibuf >> 8) & 0x00ff);
		bytesFileBuf[iOffsetAddr + 2] = (byte)(0 & 0x00ff);
		bytesFileBuf[iOffsetAddr + 3] = (byte)((0 >> 8) & 0x00ff);

		ibuf = ChuiDatPara.iHightFilter;
		iOffsetAddr = iChuiOffsetAddr + 24;
		bytesFileBuf[iOffsetAddr] = (byte)(ibuf & 0x00ff);
		bytesFileBuf[iOffsetAddr + 1] = (byte)((ibuf >> 8) & 0x00ff);
		bytesFileBuf[iOffsetAddr + 2] = (byte)(0 & 0x00ff);
		bytesFileBuf[iOffsetAddr + 3] = (byte)((0 >> 8) & 0x00ff);

		ibuf = ChuiDatPara.iFangDaQidian;
		iOffsetAddr = iChuiOffsetAddr + 10;
		bytesFileBuf[iOffsetAddr] = (byte)(ibuf & 0x00ff);
		bytesFileBuf[iOffsetAddr + 1] = (byte)((ibuf >> 8) & 0x00ff);

		ibuf = (int) ChuiDatPara.fWaveSpeed;
		iOffsetAddr = iChuiOffsetAddr + 246;
		bytesFileBuf[iOffsetAddr + 1] = (byte)((ibuf >> 8) & 0x00ff);
		bytesFileBuf[iOffsetAddr] = (byte)(ibuf & 0x00ff);

		ibuf = (int) ChuiDatPara.fPileLenth;

		iOffsetAddr = iChuiOffsetAddr + 272;
		double dbuf = ChuiDatPara.fPileLenth;
		if (dbuf < 1) {
			dbuf = 1;
		}
		byte[] bytsPileLenth = new byte[8];
		long ldat;
		ldat = Double.doubleToLongBits(dbuf);
		bytsPileLenth[0] = (byte)(ldat & 0xff);
		bytsPileLenth[1] = (byte)((ldat >> 8) & 0xff);
		bytsPileLenth[2] = (byte)((ldat >> 16) & 0xff);
		bytsPileLenth[3] = (byte)((ldat >> 24) & 0xff);
		bytsPileLenth[4] = (byte)((ldat >> 32) & 0xff);
		bytsPileLenth[5] = (byte)((ldat >> 40) & 0xff);
		bytsPileLenth[6] = (byte)((ldat >> 48) & 0xff);
		bytsPileLenth[7] = (byte)((ldat >> 56) & 0xff);
		System.arraycopy(bytsPileLenth, 0, bytesFileBuf, iOffsetAddr, 8);

		iOffsetAddr = iChuiOffsetAddr + 280;

		int idx;
		for (idx = 0; idx < 2048; idx++) {
			ibuf =ChuiDatPara.iADat[idx];
			ibuf=ibuf*(-1);
			bytesFileBuf[iOffsetAddr + 1] = (byte)((ibuf >> 8) & 0x00ff);
			bytesFileBuf[iOffsetAddr] = (byte)(ibuf & 0x00ff);
			iOffsetAddr+=2;
		}
	}

	/**
	 * Turns velocity samples into rounded 16-bit acceleration steps, carrying each rounding error
	 * into the next difference. Steps beyond ±32766 are clamped and do not update the carry.
	 * Example: 0, 1.4, 2.8 gives step 1 with carry 0.4, then 0.4 + 1.4 = 1.8, giving 2 with carry
	 * -0.2.
	 */
	int [] sudu2jiasudu(float[] fVDat){
		int[] iADat=new int[2048];

		float fBuf,nValue;
		fBuf=0;

		iADat[0] =(short) fVDat[0];
		for (int i=1;i<2048;i++){
			nValue=fBuf+fVDat[i]-fVDat[i-1];
			if (nValue>32766){
				iADat[i]=32766;
				continue;
			}
			if (nValue<-32766){
				iADat[i]=-32766;
				continue;
			}
			if (nValue>=0){
				iADat[i]=(short)(nValue+0.5);
			} else{
				iADat[i]=(short)(nValue-0.5);
			}
			fBuf=nValue-iADat[i];
		}
		return iADat;
	}
	/**
	 * Locates the pile-top sample in m_fVbuf and works out how many samples cover the pile length
	 * and how they fit the screen width. It writes the first displayed index to iStartPos[0] and
	 * the end index to iStopPos[0], and returns the sample count for the pile length. m_fVbuf must
	 * hold the entry's iVDat before the call.
	 */
	public  int JiSuanDispDotNum(ClasChuiDataPara ChuiDatPara,int [] iStartPos,int [] iStopPos){
		float fBoSu,fPingLv,fZhuangChang,fZhouqi,fYouXiaoDotCnt;
		float fAllDispDotCnt,fZhuangDispkuandu,fDotJiangeXiShu;
		int i,iUpDotCnt,iDispAllDotCnt,iValidDotCnt,kk,iPileTopPosbuf;
		float fMaxVbuf;
		float nfMinV;
		int iDataPileTopPos=0;


		//*****************寻找桩顶位置******************
		nfMinV=0;
		// The minimum over the first 600 samples is 0 or below, since the search starts at 0.
		for (i=0;i<600;i++){
			if (m_fVbuf[i]<nfMinV){
				nfMinV=m_fVbuf[i];
			}
		}

		float fEth;
		// Scans 2..999 for runs below a quarter of that minimum, tracking the lowest point of the
		// run. The scan stops once a run longer than 3 is followed by 4 rising samples, or when
		// such a run ends.
		fEth=nfMinV/4.0f;
		iUpDotCnt=0;
		iPileTopPosbuf=0;
		fMaxVbuf=0;
		for (kk=2;kk<1000;kk++){
			if (m_fVbuf[kk]<fEth){
				if (m_fVbuf[kk]<fMaxVbuf){
					fMaxVbuf=m_fVbuf[kk];
					iPileTopPosbuf=kk;
				}
				iUpDotCnt++;
				if (iUpDotCnt>3){
					if (    (m_fVbuf[kk]<m_fVbuf[kk+1])
							&&(m_fVbuf[kk+1]<m_fVbuf[kk+2])
							&&(m_fVbuf[kk+2]<m_fVbuf[kk+3])
							&&(m_fVbuf[kk+3]<m_fVbuf[kk+4])
							){
						break;						
					}
				}
			} else{
				if (iUpDotCnt>3){
					break;
				}
				fMaxVbuf=0;
				iUpDotCnt=0;
			}
		}
		// When no such run is found the position falls back to 3. Only positions 6 to 999 are
		// accepted; anything else becomes 5.
		if (kk>=1000){
			iPileTopPosbuf=3;
		}
		if ((iPileTopPosbuf>5)&&(iPileTopPosbuf<1000)){
			iDataPileTopPos=iPileTopPosbuf;
		} else{
			iDataPileTopPos=5;
		}

		//*******************************************************
		fBoSu=ChuiDatPara.fWaveSpeed; // 波速
		fZhuangChang=ChuiDatPara.fPileLenth;//桩长
		fPingLv=ChuiDatPara.iSampHz;//频率

		// The pile is drawn across 13/20 of the screen width when bWaveWidthLaSheng is 1, and 8/20
		// otherwise.
		if (AppDatPara.sysPara.bWaveWidthLaSheng==1){
			fZhuangDispkuandu=AppDatPara.iWidthPixels*13.0f/20.0f;
		} else{
			fZhuangDispkuandu=AppDatPara.iWidthPixels*8.0f/20.0f;
		}
		// iSampHz is used in kHz here: 48 gives a sample interval of 1/48000 s.
		fZhouqi=(1.0f/fPingLv)/1000.0f; //每点时间间隔 单位：秒
		//桩长转化为对应的点数count

		fYouXiaoDotCnt=2.0f*fZhuangChang/fBoSu/fZhouqi; //有效的数据点的个数
		if ( AppDatPara.sysPara.bWaveWidthLaSheng == 1) {
			fAllDispDotCnt = 20.0f * fYouXiaoDotCnt / 13.0f;// 总共显示整个屏幕的点数
		} else {
			fAllDispDotCnt = 20.0f * fYouXiaoDotCnt / 8.0f;
		}

		// Pixels per sample: a 1080-pixel width gives 702/360 = 1.95.
		fDotJiangeXiShu=fZhuangDispkuandu/fYouXiaoDotCnt;
		iDispAllDotCnt=(int)(fAllDispDotCnt);
		// The screen sample count is kept within 20..2047.
		if (iDispAllDotCnt>2048){
			iDispAllDotCnt=2047;
		}
		if (iDispAllDotCnt<20){
			iDispAllDotCnt=20;
		}

		// Shifts the trace so the pile top lands at one eighth of the width. With top 100 the
		// offset is 135 - 195 = -60. The first sample with a positive pixel position is 31, the
		// loop stops at a count of 554, and the stop index is 31 + 554 = 585.
		float fPileTopOffset=AppDatPara.iWidthPixels/8.0f-(iDataPileTopPos*fDotJiangeXiShu);
		iValidDotCnt=0;
		for (i=0;i<2048;i++){
			if ((i*fDotJiangeXiShu+fPileTopOffset)>0){
				if (iValidDotCnt==0){
					iStartPos[0]=i;
				}
				iValidDotCnt++;
				if (iValidDotCnt>iDispAllDotCnt){
					break;
				}
			}
		}
		// At least 5 samples are kept, so the window is never empty.
		if (iValidDotCnt<5){
			iValidDotCnt=5;
		}
		iStopPos[0]=iStartPos[0]+iValidDotCnt;

		// The width/20 and width/8 terms use integer division. With 1080, 1.95 and top 100, the
		// start is (54 - 135)/1.95 + 100 = 58 and the stop is (1080 - 135)/1.95 + 100 = 584.
		iStartIndex=(int)((AppDatPara.iWidthPixels/20-AppDatPara.iWidthPixels/8)/fDotJiangeXiShu+iDataPileTopPos);
		iStopIndex=(int)((AppDatPara.iWidthPixels-AppDatPara.iWidthPixels/8)/fDotJiangeXiShu+iDataPileTopPos);

		return (int)fYouXiaoDotCnt;
	}

}
