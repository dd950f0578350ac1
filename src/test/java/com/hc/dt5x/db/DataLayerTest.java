/*
 * Tests the storage layer directly, with no screens except the home screen for the upgrade. They
 * cover how DBService and the application object ClasAppDataPara read and save settings, and how
 * blows added through AddChuiDataPara become a PileTable row plus a .dt file per pile. They also
 * cover how browse queries and dbReadPileTable read those piles back, and how deletion removes
 * files and folders. State is shared through the application object and the DBService singleton.
 * Setting DBService.instence to null makes the next getInstence build a new service before reading
 * back.
 */
package com.hc.dt5x.db;

import android.database.sqlite.SQLiteDatabase;

import com.hc.dt5x.TestKit;
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.browse10.clasBrowseProjInfo;
import com.hc.dt5x.browse10.clasbrowsePileInfo;
import com.hc.dt5x.main.R;
import com.hc.dt5x.main.ui_main;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * The application object is the ClasAppDataPara itself, and every setting and blow these tests
     * check lives in its fields.
     */
    private final ClasAppDataPara app = (ClasAppDataPara) RuntimeEnvironment.getApplication();

    /** A 3952-byte blow frame as the device sends it: 1976 signed 16-bit samples, high byte first. */
    static byte[] frame(int seed) {
        // Each sample is ((i·37 + seed·101) mod 4001) − 2000, so it lies between −2000 and 2000.
        // For example, i = 0 and seed = 1 give −1899 (0xF895), stored as the bytes 0xF8 then 0x95.
        byte[] b = new byte[3952];
        for (int i = 0; i < 1976; i++) {
            int v = ((i * 37 + seed * 101) % 4001) - 2000;
            b[2 * i] = (byte) (v >> 8);
            b[2 * i + 1] = (byte) v;
        }
        return b;
    }

    /** Starts as a registered device would: settings read and the device number stored. */
    private DBService registered(String proj, String pile) {
        // TestKit.registered stores this device number.
        DBService db = TestKit.registered(app, "DT52-1234567");
        app.PilePara.strProjName = proj;
        app.PilePara.strPileNo = pile;
        return db;
    }

    private static File dt(String proj, String pile) {
        // A pile file lives at FILE_PATH/<project>/<pile>.dt.
        return new File(initDataSavePath.FILE_PATH + "/" + proj + "/" + pile + ".dt");
    }

    @Test
    public void firstRunDefaultsAndSavedSettingsReadBack() {
        // With nothing saved yet, the reads fill in first-run defaults. This includes a
        // 17-character registration serial.
        DBService db = DBService.getInstence(app);
        db.dbReadSysPara();
        db.dbReadPilePara();
        String[] shapes = app.getResources().getStringArray(R.array.zhuangXingList);
        String[] marks = app.getResources().getStringArray(R.array.biaoZhu);
        assertEquals("HC-DT52", app.sysPara.strDevType);
        assertEquals("", app.sysPara.strDevNO);
        assertEquals(100, app.sysPara.nSensorLMD);
        assertEquals(3, app.sysPara.iMaxChuiShu);
        assertEquals(17, app.sysPara.strDevRegistSN.length());
        assertEquals("ABC10", app.PilePara.strProjName);
        assertEquals("15.0", app.PilePara.strPileLenth);
        assertEquals(4000, app.PilePara.iWaveSpeed);
        assertEquals(shapes[2], app.PilePara.strZhuangXing);
        assertEquals(marks[0], app.PilePara.strPileBiaoZhu);
        // The serial is kept so that after the reload it can be shown to be the stored one, not a
        // newly made one.
        String serial = app.sysPara.strDevRegistSN;

        app.sysPara.strDevNO = "DT52-1234567";
        app.sysPara.nSensorLMD = 150;
        app.sysPara.bFanXiang = 1;
        app.sysPara.iMaxChuiShu = 5;
        db.dbSaveSysPara(app.sysPara);
        app.PilePara.strProjName = "Bridge";
        app.PilePara.iWaveSpeed = 3500;
        app.PilePara.strZhuangXing = shapes[3];
        app.PilePara.strPileBiaoZhu = marks[2];
        db.dbSavePilePara(app.PilePara);

        // Dropping the singleton makes the reads below go through a new DBService.
        DBService.instence = null;
        db = DBService.getInstence(app);
        db.dbReadSysPara();
        db.dbReadPilePara();
        assertEquals("DT52-1234567", app.sysPara.strDevNO);
        assertEquals(150, app.sysPara.nSensorLMD);
        assertEquals(1, app.sysPara.bFanXiang);
        assertEquals(5, app.sysPara.iMaxChuiShu);
        assertEquals(serial, app.sysPara.strDevRegistSN);
        assertEquals("Bridge", app.PilePara.strProjName);
        assertEquals(3500, app.PilePara.iWaveSpeed);
        assertEquals(shapes[3], app.PilePara.strZhuangXing);
        assertEquals(marks[2], app.PilePara.strPileBiaoZhu);
    }

    @Test
    public void pileSavedReadListedAndDeleted() throws Exception {
        DBService db = registered("SiteA", "P7");
        String[] marks = app.getResources().getStringArray(R.array.biaoZhu);
        app.PilePara.strPileBiaoZhu = marks[1];
        app.PilePara.jUploadState = new JSONArray("[1,0]");
        app.PilePara.iSampHz = 144;
        List<int[]> sent = new ArrayList<int[]>();
        for (int n = 1; n <= 2; n++) {
            // Each accepted frame returns true. Its samples are cloned so the expected arrays stay
            // independent of the stored blow objects.
            assertTrue(app.AddChuiDataPara(frame(n)));
            sent.add(app.ListChuiDatPara.get(n - 1).iADat.clone());
        }
        // A pile file with n blows is 5608 + n × 4376 bytes, so two blows give 14360.
        assertEquals(5608 + 2 * 4376, dt("SiteA", "P7").length());
        // The pile number changes before clearing, so frame 3 starts a second pile, P8, in the
        // same project.
        app.PilePara.strPileNo = "P8";
        app.PilePara.strPileBiaoZhu = marks[0];
        app.PilePara.jUploadState = new JSONArray();
        app.ClearChuiDataPara();
        assertTrue(app.AddChuiDataPara(frame(3)));

        List<clasBrowseProjInfo> projs = db.dbBrowseReadProjInfo();
        assertEquals(1, projs.size());
        assertEquals("SiteA", projs.get(0).strProjName);
        assertEquals(2, projs.get(0).iPileNum);
        // The project summary counts 2 piles and 3 blows in total.
        assertEquals(3, projs.get(0).iChuiNum);
        List<clasbrowsePileInfo> piles = db.dbBrowseReadPileInfo("SiteA");
        assertEquals("P7", piles.get(0).strPileNo);
        assertEquals(2, piles.get(0).iChuiNum);
        assertEquals(4000, piles.get(0).iMinWaveSpeed);
        assertEquals(marks[1], piles.get(0).strBiaoZhu);
        // Pile P8 was saved with marks[0], and the pile list shows "---" for it.
        assertEquals("---", piles.get(1).strBiaoZhu);
        assertEquals("[1,0]", piles.get(0).jUploadState.toString());
        assertEquals(0, piles.get(1).jUploadState.length());

        app.ClearChuiDataPara();
        // Reading by row id fills PilePara and the blow list again. Each blow gets the pile's
        // speed (4000), sampling rate (144) and length (15 m).
        assertTrue(db.dbReadPileTable(piles.get(0).id));
        assertEquals("P7", app.PilePara.strPileNo);
        assertEquals(marks[1], app.PilePara.strPileBiaoZhu);
        assertEquals("[1,0]", app.PilePara.jUploadState.toString());
        assertEquals(2, app.ListChuiDatPara.size());
        for (int n = 0; n < 2; n++) {
            ClasChuiDataPara c = app.ListChuiDatPara.get(n);
            assertArrayEquals(sent.get(n), c.iADat);
            assertEquals(4000f, c.fWaveSpeed, 0);
            assertEquals(144, c.iSampHz);
            assertEquals(15f, c.fPileLenth, 0);
        }

        // Deleting a pile removes its file and its row. Looking up the same project and pile then
        // returns −1.
        db.dbDeletePileTable(piles.get(0).id);
        assertFalse(dt("SiteA", "P7").exists());
        assertEquals(1, db.dbBrowseReadPileInfo("SiteA").size());
        assertEquals(-1, db.dbFindPileTableIsValid("SiteA", "P7"));
    }

    @Test
    public void averageBlowKeptLastOldestDroppedAndBadBlobRefused() {
        DBService db = registered("SiteB", "9");
        // Averaging is on, and the blow limit is set to 2 for the three frames added.
        app.sysPara.bDispAvgWave = 1;
        app.sysPara.iMaxChuiShu = 2;
        for (int n = 1; n <= 3; n++) {
            app.AddChuiDataPara(frame(n));
        }
        List<ClasChuiDataPara> kept = new ArrayList<ClasChuiDataPara>(app.ListChuiDatPara);
        assertEquals(3, kept.size());
        assertTrue(kept.get(2).bAvgChuiFlag);
        assertEquals((kept.get(0).iADat[5] + kept.get(1).iADat[5]) / 2, kept.get(2).iADat[5]);
        // The file is the same size as for two blows, so the average adds no stored blow. Reading
        // back still yields three blows, with only the last flagged as the average.
        assertEquals(5608 + 2 * 4376, dt("SiteB", "9").length());

        int id = db.dbFindPileTableIsValid("SiteB", "9");
        app.ClearChuiDataPara();
        assertTrue(db.dbReadPileTable(id));
        assertEquals(3, app.ListChuiDatPara.size());
        for (int n = 0; n < 3; n++) {
            assertEquals(n == 2, app.ListChuiDatPara.get(n).bAvgChuiFlag);
            assertArrayEquals(kept.get(n).iADat, app.ListChuiDatPara.get(n).iADat);
        }

        // The row now claims 3 blows while the file holds 2. dbReadPileTable refuses the pile and
        // leaves the blow list empty.
        DBService.dbOpenHelper.getWritableDatabase().execSQL("update PileTable set iChuiNum=3 where id=?", new Object[]{id});
        app.ClearChuiDataPara();
        assertFalse(db.dbReadPileTable(id));
        assertTrue(app.ListChuiDatPara.isEmpty());

        // Deleting the project's only pile also removes the project folder, and the project list
        // becomes empty.
        db.dbDeletePileTable(id);
        assertFalse(new File(initDataSavePath.FILE_PATH + "/SiteB").exists());
        assertTrue(db.dbBrowseReadProjInfo().isEmpty());
    }

    @Test
    public void version6DatabaseIsRewrittenOnceByHomeScreen() throws Exception {
        // The test makes the database look like version 6: the jUploadState column is dropped, the
        // version is set to 6, the helper is closed and the pile file is deleted.
        registered("Old", "1");
        app.AddChuiDataPara(frame(1));
        SQLiteDatabase sql = DBService.dbOpenHelper.getWritableDatabase();
        sql.execSQL("ALTER TABLE PileTable DROP COLUMN jUploadState");
        sql.setVersion(6);
        DBService.dbOpenHelper.close();
        assertTrue(dt("Old", "1").delete());

        DBService.instence = null;
        // Starting the home screen runs the upgrade off the main thread. The loop polls up to 100
        // times at 100 ms until the upgrade flag clears and the file exists again.
        Robolectric.buildActivity(ui_main.class).setup();
        for (int i = 0; i < 100 && (DBService.dbOpenHelper.bUpgradeDatabaseToVersion7 || !dt("Old", "1").exists()); i++) {
            Thread.sleep(100);
        }
        assertFalse(DBService.dbOpenHelper.bUpgradeDatabaseToVersion7);
        // The rewritten file holds the one recorded blow, and row id 1 reads back.
        assertEquals(5608 + 4376, dt("Old", "1").length());
        assertTrue(DBService.getInstence(app).dbReadPileTable(1));

        // A second start with the file deleted again leaves the upgrade flag false straight after
        // setup. No second upgrade starts.
        assertTrue(dt("Old", "1").delete());
        DBService.instence = null;
        Robolectric.buildActivity(ui_main.class).setup();
        assertFalse(DBService.dbOpenHelper.bUpgradeDatabaseToVersion7);
    }
}
