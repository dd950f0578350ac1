package com.hc.dt5x.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Created from the Application's field initialiser (through DBService.getInstence), before the
 * Application has a base context, so the constructor only hands the context to super(). The
 * database itself is opened on the first getReadableDatabase/getWritableDatabase call.
 */
public class myDBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "HC_DT5X.db";
	private static final int DB_VERSION = 7;

	/**
	 * Set by onUpgrade when an older database was brought to version 7; ui_main then rewrites
	 * every pile and clears it.
	 */
	public boolean bUpgradeDatabaseToVersion7 = false;

	public myDBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 7) {
			createTables(db);
			// Before version 7 PileTable had no upload state column.
			Cursor cursor = db.rawQuery("select * from PileTable limit 0", null);
			boolean bHasUploadState = cursor.getColumnIndex("jUploadState") != -1;
			cursor.close();
			if (!bHasUploadState) {
				db.execSQL("ALTER TABLE PileTable ADD COLUMN jUploadState TEXT");
			}
			bUpgradeDatabaseToVersion7 = true;
		}
	}

	private void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS SysPara (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "strDevType TEXT,strDevNO TEXT,nVer INTEGER,strServIP TEXT,strWifiName TEXT,"
				+ "strUserName TEXT,nSensorLMD INTEGER,bPhoneSound INTEGER,bDevSound INTEGER,"
				+ "bAutoPowerOff INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS PilePara (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "strProjName TEXT,strPileNo TEXT,strPileLenth TEXT,iWaveSpeed INTEGER,"
				+ "iLowFilter INTEGER,iHightFilter INTEGER,iZhiShuFangDa INTEGER,iFangDaQidian INTEGER,"
				+ "iSampHz INTEGER,iDevAmp INTEGER,iPointNum INTEGER,iChuFaV INTEGER,"
				+ "strZhuangXing TEXT,strTongDengJi TEXT,strZhuangJing TEXT,strZhuangJing2 TEXT,"
				+ "strPileBiaoZhu TEXT,strUpdateDate TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS PileTable (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "strProjName TEXT,strPileNo TEXT,strPileLenth TEXT,iChuiNum INTEGER,"
				+ "strPileBiaoZhu TEXT,strUpdateDate TEXT,nSensorLMD INTEGER,jUploadState TEXT,"
				+ "iMinWaveSpeed INTEGER,FilData BLOB)");
		db.execSQL("CREATE TABLE IF NOT EXISTS RegDevTable (strDevSN TEXT,strUserName TEXT,strBeiZhu TEXT)");
	}
}
