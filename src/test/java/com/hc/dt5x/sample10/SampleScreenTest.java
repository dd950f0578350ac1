package com.hc.dt5x.sample10;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.browse10.clasbrowsePileInfo;
import com.hc.dt5x.db.ClasChuiDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.wifi.SocketService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleScreenTest {
    /**
     * A new instance is made per test, so this stays null when the rig's constructor throws, which
     * is why tearDown checks it.
     */
    private SampleRig rig;

    @After
    public void tearDown() throws Exception {
        if (rig != null) {
            rig.close();
        }
    }

    @Test
    public void connectsToTheDevice() throws Exception {
        // Built without joining the network, so the status starts as not connected.
        rig = new SampleRig();
        String device = rig.screen.getString(R.string.dev) + "0001";
        assertEquals(device + rig.screen.getString(R.string.noCon), rig.status());
        rig.click(R.id.btn_start); // nothing to start yet
        // The button keeps its idle label, the same one it returns to once sampling stops in the
        // other tests.
        assertEquals(rig.screen.getString(R.string.choiceStop), rig.text(R.id.btn_start));
        rig.joinNetwork();
        // Polled rather than asserted at once because the socket connects on another thread after
        // the broadcast.
        rig.waitFor(() -> rig.status().equals(device + rig.screen.getString(R.string.alreadCon)));
        WifiManager wifi = (WifiManager) rig.app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0); // WiFiService asked for the device's network
        // WifiConfiguration holds the SSID and key in literal double quotes, so the expected
        // values carry them too.
        assertEquals("\"" + SampleRig.DEV_NO + "\"", joined.SSID);
        assertEquals("\"1122334455\"", joined.preSharedKey);
        // The network WiFiService enabled must be the very one it configured, matched by network
        // id.
        assertEquals(joined.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        rig.startSampling(); // the network drops: connecting again, sampling stopped
        rig.network(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        assertEquals(device + rig.screen.getString(R.string.connecting), rig.status());
        assertEquals(rig.screen.getString(R.string.choiceStop), rig.text(R.id.btn_start));
    }

    @Test
    public void samplesEachBlowIntoTheListAndThePile() throws Exception {
        rig = SampleRig.connected();
        ClasAppDataPara app = rig.app;
        rig.startSampling();
        rig.blow();
        rig.blow();
        // With averaging off, each blow adds one row.
        assertEquals(2, rig.rows());
        String project = app.PilePara.strProjName, pileNo = app.PilePara.strPileNo;
        assertEquals(2, rig.pile(project, pileNo).iChuiNum);
        // The .dt length is a fixed part plus one fixed-size part per stored blow; every two-blow
        // check in this class expects the same total.
        assertEquals(5608 + 2 * 4376, SampleRig.dtFile(project, pileNo).length());
        // the wave arrives as sent: the toe reflection lies where the app's sample rate puts it
        int toe = rig.device.toeIndex(app.PilePara.iSampHz * 1000) + app.PilePara.iSampHz / 2;
        assertTrue(app.ListChuiDatPara.get(0).iVDat[toe] < -5000);

        // Averaging on appends one average row after the two blows: 2 + 1 = 3 rows, the last
        // flagged bAvgChuiFlag.
        rig.click(R.id.dev_avg_wave_onoff);
        assertEquals(3, rig.rows());
        assertTrue(app.ListChuiDatPara.get(2).bAvgChuiFlag);
        rig.blow();
        rig.blow(); // at most three blows are kept, followed by their average
        // Four blows under a cap of three leave three blow rows plus the average, so the average
        // moves to index 3.
        assertEquals(4, rig.rows());
        assertTrue(app.ListChuiDatPara.get(3).bAvgChuiFlag);
        // The stored count follows the cap, not the four blows sent.
        assertEquals(3, rig.pile(project, pileNo).iChuiNum);

        rig.click(R.id.btn_start);
        assertEquals(rig.screen.getString(R.string.choiceStop), rig.text(R.id.btn_start));
        rig.waitFor(() -> !rig.device.isSampling());
    }

    @Test
    public void noLinkIsReportedOnceTheDeviceIsOff() throws Exception {
        rig = SampleRig.connected();
        int connects = rig.connectsShown;
        rig.device.close(); // the link drops and every new attempt fails: no connection is reported
        // The sleep lets the service's reconnect attempts run on their own threads, and idle then
        // delivers any events they posted to the main-thread subscriber.
        Thread.sleep(1000);
        rig.idle();
        assertEquals(connects, rig.connectsShown);
    }

    @Test
    public void editsProjectPileLengthAndWaveSpeed() throws Exception {
        rig = SampleRig.connected();
        ClasAppDataPara app = rig.app;
        rig.startSampling();
        rig.blow();
        rig.click(R.id.pile_lenth);
        Dialog edit = SampleRig.dialog();
        rig.type(edit, R.id.edit_pilelenth, "12.5");
        // This button opens a second dialog, a table of values to pick from, over the edit dialog.
        rig.press(edit, R.id.bt_samp10_canKao);
        Dialog table = SampleRig.dialog();
        RecyclerView rows = table.findViewById(R.id.list);
        // Without measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; these bounds leave room to bind row 3.
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 2000);
        assertTrue(rows.findViewHolderForAdapterPosition(3).itemView.performClick());
        rig.press(table, R.id.bt_yes);
        // Confirming the table writes the picked row's value into the wave speed field of the
        // still-open edit dialog.
        assertEquals("3800", SampleRig.field(edit, R.id.edit_wave_speed));
        rig.press(edit, R.id.btn_ok);
        // Pile length is shown with two decimals: 12.5 becomes "12.50".
        assertEquals("12.50", rig.text(R.id.pile_lenth));
        assertEquals("3800", rig.text(R.id.wavespeed));
        // The edit reaches the held blow, not just the labels.
        assertEquals(12.5f, app.ListChuiDatPara.get(0).fPileLenth, 0);
        assertEquals(3800f, app.ListChuiDatPara.get(0).fWaveSpeed, 0);
        rig.waitFor(() -> rig.text(R.id.btn_start).equals(rig.screen.getString(R.string.choiceStart)));

        rig.click(R.id.projectname); // another project, pile number by the buttons: a new pile
        edit = SampleRig.dialog();
        // The typed name is stored upper-cased with the slash replaced: "site/b" becomes "SITE_B".
        rig.type(edit, R.id.edit_project_name, "site/b");
        // From 01: add gives 02, add gives 03, subtract gives 02.
        rig.press(edit, R.id.btn_add1);
        rig.press(edit, R.id.btn_add1);
        rig.press(edit, R.id.btn_dec1);
        assertEquals("02", SampleRig.field(edit, R.id.edit_pileno));
        rig.press(edit, R.id.btn_ok);
        assertEquals("SITE_B", rig.text(R.id.projectname));
        assertEquals("02", rig.text(R.id.pileno));
        // The new pile starts with no blows, while the old pile keeps its stored one.
        assertEquals(0, rig.rows());
        assertEquals(1, rig.pile("ABC10", "01").iChuiNum);
        // Re-reading from the database checks what was stored rather than what PilePara holds in
        // memory.
        DBService.getInstence(app).dbReadPilePara();
        assertEquals("SITE_B", app.PilePara.strProjName);
        // The pile length set earlier carries over to the new pile.
        assertEquals("12.50", app.PilePara.strPileLenth);
    }

    @Test
    public void choosesAProjectFromTheDatabase() throws Exception {
        rig = SampleRig.connected();
        rig.startSampling();
        rig.blow(); // ABC10/01 holds a blow
        rig.click(R.id.projectname);
        Dialog edit = SampleRig.dialog();
        rig.type(edit, R.id.edit_project_name, "P2");
        // Only the name changes here; nothing is stored under P2 yet.
        rig.press(edit, R.id.btn_ok);
        assertEquals("P2", rig.text(R.id.projectname));

        // This dialog lists the projects found in the database.
        rig.click(R.id.pre_sel_projname);
        ui_samp_sel_project choose = (ui_samp_sel_project) SampleRig.dialog();
        assertEquals(1, choose.m_listProjInfo.size()); // P2 has no pile yet
        ListView projects = choose.findViewById(R.id.select_project_List);
        // Taps the only row, the project holding the earlier blow.
        projects.performItemClick(null, 0, 0);
        rig.press(choose, R.id.btn_OK);
        assertEquals("ABC10", rig.text(R.id.projectname));
        assertEquals("011", rig.text(R.id.pileno)); // 01 is taken in ABC10
        // Switching project starts an empty pile and leaves the stored one untouched.
        assertEquals(0, rig.rows());
        assertEquals(1, rig.pile("ABC10", "01").iChuiNum);
    }

    @Test
    public void editsPileShapeDiametersAndGrade() throws Exception {
        rig = new SampleRig();
        String[] shapes = rig.screen.getResources().getStringArray(R.array.zhuangXingList);
        rig.click(R.id.zhuang_xing);
        Dialog edit = SampleRig.dialog();
        // The positions picked here show up as shapes[1] and "C40" after saving.
        rig.choose(edit, R.id.zhuang_xing_spinner, 1);
        rig.choose(edit, R.id.tong_dengji_spinner, 5);
        // An empty first diameter is refused, with the message formatted with 1.
        rig.type(edit, R.id.ui_samp10_edit_zhuang_jing, "");
        rig.press(edit, R.id.btn_ok);
        // info() reads and closes the message dialog, leaving the edit dialog open for another
        // try.
        assertEquals(String.format(rig.screen.getString(R.string.notZhuangJ), 1), rig.info());
        rig.type(edit, R.id.ui_samp10_edit_zhuang_jing, "800");
        // The second diameter is checked too: a single space counts as missing and the message
        // names 2.
        rig.type(edit, R.id.ui_samp10_edit_zhuang_jing2, " ");
        rig.press(edit, R.id.btn_ok);
        assertEquals(String.format(rig.screen.getString(R.string.notZhuangJ), 2), rig.info());
        rig.type(edit, R.id.ui_samp10_edit_zhuang_jing2, "600");
        rig.press(edit, R.id.btn_ok);
        assertEquals(shapes[1], rig.text(R.id.zhuang_xing));
        assertEquals("C40", rig.text(R.id.tong_dengji));
        // Both diameters are shown joined by "x".
        assertEquals("800x600", rig.text(R.id.zhuangjing));
        // Reading back confirms the shape, grade and second diameter were stored, not just
        // displayed.
        DBService.getInstence(rig.app).dbReadPilePara();
        assertEquals(shapes[1], rig.app.PilePara.strZhuangXing);
        assertEquals("C40", rig.app.PilePara.strTongDengJi);
        assertEquals("600", rig.app.PilePara.strZhuangJing2);
    }

    @Test
    public void sampleParametersReachTheDevice() throws Exception {
        rig = SampleRig.connected();
        ClasAppDataPara app = rig.app;
        rig.click(R.id.sampHz);
        Dialog edit = SampleRig.dialog();
        // An empty field and an out-of-range 101 are refused with different toasts; 5 is accepted
        // below.
        rig.type(edit, R.id.et_samp10_fd, "");
        rig.press(edit, R.id.btn_ok);
        assertEquals(rig.screen.getString(R.string.inputZhiShu), ShadowToast.getTextOfLatestToast());
        rig.type(edit, R.id.et_samp10_fd, "101");
        rig.press(edit, R.id.btn_ok);
        assertEquals(rig.screen.getString(R.string.zhiShuFanWei), ShadowToast.getTextOfLatestToast());
        rig.type(edit, R.id.et_samp10_fd, "5");
        // Each spinner position maps to a displayed value checked below: filter 1000, rate 72,
        // gain 4, trigger level 2.75% and 4096 points.
        rig.choose(edit, R.id.low_filter_spinner, 4);
        rig.choose(edit, R.id.sample_hz_spinner, 3);
        rig.choose(edit, R.id.dev_amp_spinner, 2);
        rig.choose(edit, R.id.sp_samp10_CFDP, 2);
        rig.choose(edit, R.id.sp_sample0_CYDS, 2);
        rig.press(edit, R.id.btn_ok);
        assertEquals("1000", rig.text(R.id.lowfilter));
        assertEquals("5", rig.text(R.id.zhishuFangda));
        assertEquals("72", rig.text(R.id.sampHz));
        assertEquals("4", rig.text(R.id.dev_amp));
        assertEquals("4096", rig.text(R.id.dev_samp10_pointNum));
        // The trigger label's % placeholder is filled by text replacement, not String.format.
        assertEquals(rig.screen.getString(R.string.hight).replace("%", "2.75%"), rig.text(R.id.dev_samp10_chuFa));

        rig.startSampling();
        // Starting sends the new rate to the device in Hz: 72 shown becomes 72000.
        assertEquals(72000, rig.device.getSampleHz());
        assertEquals(0x33, app.WifiCmdBytes[5]); // gain 4
        rig.blow();
        // Each blow records the settings in force when it was taken.
        assertEquals(72, app.ListChuiDatPara.get(0).iSampHz);
        assertEquals(4, app.ListChuiDatPara.get(0).iDevAmp);
        assertFalse(rig.screen.findViewById(R.id.sampHz).isEnabled()); // fixed while blows are held
    }

    @Test
    public void changesTriggerThresholdsBehindThePassword() throws Exception {
        rig = SampleRig.connected();
        // A long click, not a plain one, opens the password dialog.
        assertTrue(rig.screen.findViewById(R.id.dev_samp10_chuFa).performLongClick());
        Dialog password = SampleRig.dialog();
        // Pressing OK with no password gives the inputPassWord toast.
        rig.press(password, R.id.bt_input_ok);
        assertEquals(rig.screen.getString(R.string.inputPassWord), ShadowToast.getTextOfLatestToast());
        rig.type(password, R.id.et_input_pass, "654321");
        rig.press(password, R.id.bt_input_ok);
        assertEquals(rig.screen.getString(R.string.errorPWD), ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the dialog open; only the accepted one closes it.
        assertTrue(password.isShowing());
        rig.type(password, R.id.et_input_pass, "123456");
        rig.press(password, R.id.bt_input_ok);
        assertFalse(password.isShowing());

        Dialog change = SampleRig.dialog();
        // The low level field opens filled with 120.
        assertEquals("120", SampleRig.field(change, R.id.et_cfdpDia_low));
        // 99 is refused with the chuFaDaYu toast; 500 is refused with the range toast; 200 is
        // accepted once the high level is fixed.
        rig.type(change, R.id.et_cfdpDia_low, "99");
        rig.press(change, R.id.bt_cfdpDia_ok);
        assertEquals(rig.screen.getString(R.string.chuFaDaYu), ShadowToast.getTextOfLatestToast());
        rig.type(change, R.id.et_cfdpDia_low, "500");
        rig.press(change, R.id.bt_cfdpDia_ok);
        assertEquals(rig.screen.getString(R.string.chuFaFanWei), ShadowToast.getTextOfLatestToast());
        rig.type(change, R.id.et_cfdpDia_low, "200");
        // A high level of 32001 is refused with cuFaXiaoYu.
        rig.type(change, R.id.et_cfdpDia_hight, "32001");
        rig.press(change, R.id.bt_cfdpDia_ok);
        assertEquals(rig.screen.getString(R.string.cuFaXiaoYu), ShadowToast.getTextOfLatestToast());
        rig.type(change, R.id.et_cfdpDia_middle, "400");
        rig.type(change, R.id.et_cfdpDia_hight, "1000");
        rig.press(change, R.id.bt_cfdpDia_ok);
        // Middle 400 and high 1000 pass, and the dialog closes.
        assertEquals(rig.screen.getString(R.string.changeSucc), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isShowing());
        rig.startSampling(); // the pile's middle level now goes out as 400
        // The middle level goes out as two bytes, high byte first: 0x01 * 256 + 0x90 = 256 + 144 =
        // 400.
        assertEquals(0x01, rig.app.WifiCmdBytes[7]);
        assertEquals((byte) 0x90, rig.app.WifiCmdBytes[8]);
    }

    @Test
    public void resetsToDefaults() throws Exception {
        rig = SampleRig.connected();
        ClasAppDataPara app = rig.app;
        rig.startSampling();
        rig.blow();
        // Each setting is moved off its default first (averaging, blow cap, display mode, width,
        // and wave speed by one step) so the reset has something to undo.
        rig.click(R.id.dev_avg_wave_onoff);
        rig.click(R.id.dev_pile_max_chuishu);
        rig.click(R.id.dev_disp_mode_v);
        rig.click(R.id.dev_wave_tiaozheng_width);
        rig.screen.Btn_RightMove(null);
        rig.click(R.id.btn_TongMoren);
        assertEquals("4000", rig.text(R.id.wavespeed));
        assertEquals("3000", rig.text(R.id.lowfilter));
        assertEquals("1", rig.text(R.id.zhishuFangda));
        assertEquals("48", rig.text(R.id.sampHz));
        assertEquals("1", rig.text(R.id.dev_amp));
        assertEquals("2048", rig.text(R.id.dev_samp10_pointNum));
        assertEquals(rig.screen.getString(R.string.low).replace("%", "0.37%"), rig.text(R.id.dev_samp10_chuFa));
        assertEquals(rig.screen.getString(R.string.speed), rig.text(R.id.dev_disp_mode_v));
        assertEquals("3", rig.text(R.id.dev_pile_max_chuishu));
        assertEquals(rig.screen.getString(R.string.close), rig.text(R.id.dev_avg_wave_onoff));
        assertEquals(rig.screen.getString(R.string.laShen), rig.text(R.id.dev_wave_tiaozheng_width));
        assertEquals(1, rig.rows()); // the average row is gone
        // The reset rewrites the held blow as well as the labels.
        assertEquals(4000f, app.ListChuiDatPara.get(0).fWaveSpeed, 0);
        assertEquals(3000, app.ListChuiDatPara.get(0).iLowFilter);
    }

    @Test
    public void displayToggles() throws Exception {
        rig = SampleRig.connected();
        ClasAppDataPara app = rig.app;
        rig.startSampling();
        rig.blow();
        // Switching to acceleration clears bDispModeV on the held blow.
        rig.click(R.id.dev_disp_mode_v);
        assertEquals(rig.screen.getString(R.string.acceler), rig.text(R.id.dev_disp_mode_v));
        assertFalse(app.ListChuiDatPara.get(0).bDispModeV);
        rig.click(R.id.dev_wave_tiaozheng_width);
        assertEquals(rig.screen.getString(R.string.yaSuo), rig.text(R.id.dev_wave_tiaozheng_width));
        rig.click(R.id.dev_avg_wave_onoff);
        assertEquals(rig.screen.getString(R.string.open), rig.text(R.id.dev_avg_wave_onoff));
        // The average row comes and goes with the toggle: one blow gives two rows, then one.
        assertEquals(2, rig.rows());
        rig.click(R.id.dev_avg_wave_onoff);
        assertEquals(1, rig.rows());

        rig.click(R.id.dev_pile_max_chuishu);
        // One click moves the cap from 3 to 6.
        assertEquals("6", rig.text(R.id.dev_pile_max_chuishu));
        for (int i = 0; i < 4; i++) {
            rig.blow();
        }
        // One earlier blow plus four new ones gives five rows, under the new cap.
        assertEquals(5, rig.rows()); // up to six are kept now
        // Further clicks cycle 6, 9, 12, "- -" and back to 3.
        for (String shown : new String[]{"9", "12", "- -", "3"}) {
            rig.click(R.id.dev_pile_max_chuishu);
            assertEquals(shown, rig.text(R.id.dev_pile_max_chuishu));
        }
        assertEquals(3, rig.rows()); // the newest three remain
        // The cap, width mode and averaging switch are stored as settings, read back here.
        DBService.getInstence(app).dbReadSysPara(); // kept in the settings
        assertEquals(3, app.sysPara.iMaxChuiShu);
        // Width was toggled once and averaging twice, so both are stored as 0.
        assertEquals(0, app.sysPara.bWaveWidthLaSheng);
        assertEquals(0, app.sysPara.bDispAvgWave);
    }

    @Test
    public void fineTunesTheWaveSpeedOfTheSelectedBlow() throws Exception {
        rig = SampleRig.connected();
        rig.startSampling();
        rig.blow();
        rig.screen.Btn_RightMove(null);
        // One right move adds 5 to 4000.
        assertEquals("4005", rig.text(R.id.wavespeed));
        assertEquals(4005f, rig.app.ListChuiDatPara.get(0).fWaveSpeed, 0);
        rig.screen.Btn_LeftMove(null); // back down (quick presses take bigger steps)
        assertTrue(rig.app.ListChuiDatPara.get(0).fWaveSpeed < 4005);
        // The label shows the speed truncated to an int.
        assertEquals("" + (int) rig.app.ListChuiDatPara.get(0).fWaveSpeed, rig.text(R.id.wavespeed));

        rig.click(R.id.wavespeed); // near the floor
        Dialog edit = SampleRig.dialog();
        // Starting from 203, two left moves stop at 200 instead of going below it.
        rig.type(edit, R.id.edit_wave_speed, "203");
        rig.press(edit, R.id.btn_ok);
        rig.screen.Btn_LeftMove(null);
        rig.screen.Btn_LeftMove(null);
        assertEquals("200", rig.text(R.id.wavespeed));
    }

    @Test
    public void turnedScreenReleasesTheSoundsOfTheOldOne() throws Exception {
        rig = new SampleRig();
        ui_sample10 old = rig.screen;
        rig.controller.recreate(); // the device turned: the system ends the screen and opens it anew
        rig.screen = rig.controller.get();
        // The players are read by reflection from the old instance; each must have reached END
        // after the recreate, and the field name is the assertion message.
        for (String name : new String[]{"m_TickMediaPlayer", "m_ConnectMediaPlayer"}) {
            Field player = ui_sample10.class.getDeclaredField(name);
            player.setAccessible(true);
            assertEquals(name, ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) player.get(old)).getState());
        }
    }

    @Test
    public void marksThePile() throws Exception {
        rig = new SampleRig();
        String[] marks = rig.screen.getResources().getStringArray(R.array.biaoZhu);
        // An unmarked pile shows the first mark in the list.
        assertEquals(marks[0], rig.text(R.id.pile_biaozhu));
        rig.screen.Btn_PileBiaoZhu(null);
        Dialog mark = SampleRig.dialog();
        rig.choose(mark, R.id.xianchang_biaozhu, 2);
        rig.press(mark, R.id.btn_ok);
        assertEquals(marks[2], rig.text(R.id.pile_biaozhu));
        // The chosen mark is stored with the pile, read back here.
        DBService.getInstence(rig.app).dbReadPilePara();
        assertEquals(marks[2], rig.app.PilePara.strPileBiaoZhu);
    }

    @Test
    public void deletesTheCurrentOrAllBlows() throws Exception {
        rig = SampleRig.connected();
        ClasAppDataPara app = rig.app;
        rig.startSampling();
        for (int i = 0; i < 3; i++) {
            rig.blow();
        }
        rig.click(R.id.dev_avg_wave_onoff);
        rig.select(3); // the average row cannot be deleted
        rig.screen.Btn_DeleteWave(null);
        // OK in the confirmation dialog carries out the delete.
        rig.press(SampleRig.dialog(), R.id.btn_ok);
        assertEquals(rig.screen.getString(R.string.avgNotDel), ShadowToast.getTextOfLatestToast());
        // The refused delete leaves all three blows and the average.
        assertEquals(4, rig.rows());

        // Deleting row 1 must leave the first blow as the same object, so the list is not rebuilt
        // from storage.
        ClasChuiDataPara kept = app.ListChuiDatPara.get(0);
        rig.select(1);
        rig.screen.Btn_DeleteWave(null);
        rig.press(SampleRig.dialog(), R.id.btn_ok);
        assertEquals(3, rig.rows());
        assertSame(kept, app.ListChuiDatPara.get(0));
        // The stored pile shrinks with it: three blows become two, and the file takes the two-blow
        // length.
        assertEquals(2, rig.pile("ABC10", "01").iChuiNum);
        assertEquals(5608 + 2 * 4376, SampleRig.dtFile("ABC10", "01").length());

        // With the rb_all option checked, the delete removes every blow, the pile's database row
        // and its .dt file.
        rig.screen.Btn_DeleteWave(null);
        Dialog delete = SampleRig.dialog();
        ((RadioButton) delete.findViewById(R.id.rb_all)).setChecked(true);
        rig.press(delete, R.id.btn_ok);
        assertEquals(0, rig.rows());
        assertNull(rig.pile("ABC10", "01"));
        assertFalse(SampleRig.dtFile("ABC10", "01").exists());
    }

    @Test
    public void savesAsAndGoesOnToTheNextPile() throws Exception {
        rig = SampleRig.connected();
        rig.startSampling();
        rig.blow();
        rig.screen.Btn_SaveAs(null); // same names: this pile is done, the next one follows
        // The pile number advances from 01 to 02 and the list empties.
        rig.press(SampleRig.dialog(), R.id.btn_ok);
        assertEquals(0, rig.rows());
        assertEquals("02", rig.text(R.id.pileno));
        assertEquals(1, rig.pile("ABC10", "01").iChuiNum);

        rig.startSampling();
        rig.blow();
        rig.blow();
        rig.screen.Btn_SaveAs(null);
        Dialog save = SampleRig.dialog();
        // "north" becomes "NORTH", and one add moves the pile number from 02 to 03; the saved pile
        // is NORTH/03 and the next one is 04.
        rig.type(save, R.id.edit_projname, "north");
        rig.press(save, R.id.btn_add1);
        rig.press(save, R.id.btn_ok);
        assertEquals("NORTH", rig.text(R.id.projectname));
        assertEquals("04", rig.text(R.id.pileno));
        // Saving under another name moves the blows, so nothing remains under ABC10/02.
        assertNull(rig.pile("ABC10", "02"));
        assertFalse(SampleRig.dtFile("ABC10", "02").exists());
        assertEquals(2, rig.pile("NORTH", "03").iChuiNum);
        assertEquals(5608 + 2 * 4376, SampleRig.dtFile("NORTH", "03").length());

        rig.startSampling(); // a name already stored is offered for deletion first
        rig.blow();
        rig.screen.Btn_SaveAs(null);
        save = SampleRig.dialog();
        // 03 already exists in NORTH.
        rig.type(save, R.id.edit_pileno, "03");
        // The first OK opens the delete offer; confirming it removes the old NORTH/03.
        rig.press(save, R.id.btn_ok);
        rig.press(SampleRig.dialog(), R.id.btn_ok);
        assertNull(rig.pile("NORTH", "03"));
        // The save dialog is still open, and a second OK stores the single new blow under 03.
        rig.press(save, R.id.btn_ok);
        assertEquals(1, rig.pile("NORTH", "03").iChuiNum);
    }

    @Test
    public void reconnectsByHand() throws Exception {
        rig = SampleRig.connected();
        // Tapping the status opens a popup holding the reconnect button.
        rig.click(R.id.tv_wifi_status);
        PopupWindow popup = shadowOf(rig.app).getLatestPopupWindow();
        assertTrue(popup.getContentView().findViewById(R.id.btn_reconnet).performClick());
        Dialog ask = SampleRig.dialog();
        rig.press(ask, R.id.btn_ok);
        // After confirming, the status shows the manual-reconnect text until the services restart.
        assertEquals(rig.screen.getString(R.string.dev) + "0001" + rig.screen.getString(R.string.onHand), rig.status());
        // The screen restarts both services; the rig builds the new ones as the host would.
        rig.restartServices();
        // The new WiFiService needs its own connect broadcast.
        rig.joinNetwork();
        rig.waitFor(() -> rig.status().endsWith(rig.screen.getString(R.string.alreadCon)));
        rig.startSampling();
        // A blow over the new socket shows the reconnection carries data.
        rig.blow();
    }

    @Test
    public void leavingSavesThePile() throws Exception {
        rig = SampleRig.connected();
        rig.startSampling();
        rig.blow();
        // Raises the wave speed to 4005 before leaving, so the save can be checked.
        rig.screen.Btn_RightMove(null);
        rig.screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(rig.screen.isFinishing());
        // Leaving stops the socket service.
        assertEquals(SocketService.class.getName(), shadowOf(rig.app).getNextStoppedService().getComponent().getClassName());
        // The saved pile's minimum wave speed and the stored pile parameters both take 4005.
        assertEquals(4005, rig.pile("ABC10", "01").iMinWaveSpeed);
        DBService.getInstence(rig.app).dbReadPilePara();
        assertEquals(4005, rig.app.PilePara.iWaveSpeed);
    }

    @Test
    public void refusesHarmlessMistakes() throws Exception {
        rig = new SampleRig();
        rig.click(R.id.pileno);
        Dialog edit = SampleRig.dialog();
        // Each case lists pile number, length, speed and the name of the expected message, with
        // one bad field per case: blank number, length below 0.2 or above 99, speed below 200 or
        // above 10000, and a speed too long for an int, which still gets the too-big message.
        String[][] cases = {{" ", "15", "4000", "nullZhuangNo"}, {"05", "0.19", "4000", "zhuangLitter"},
                {"05", "99.01", "4000", "zhuangBigger"}, {"05", "15", "199", "boSuLitter"},
                {"05", "15", "10001", "boSuBigger"}, {"05", "15", "99999999999", "boSuBigger"}};
        for (String[] c : cases) {
            rig.type(edit, R.id.edit_pileno, c[0]);
            rig.type(edit, R.id.edit_pilelenth, c[1]);
            rig.type(edit, R.id.edit_wave_speed, c[2]);
            rig.press(edit, R.id.btn_ok);
            // The message resource is looked up by its name in the case.
            int id = rig.screen.getResources().getIdentifier(c[3], "string", rig.screen.getPackageName());
            assertEquals(rig.screen.getString(id), rig.info());
            // A refused entry keeps the dialog open for correction.
            assertTrue(edit.isShowing());
        }
        // No refused case changed the pile number.
        assertEquals("01", rig.text(R.id.pileno));
        rig.type(edit, R.id.edit_pilelenth, "0.2"); // the limits themselves are allowed
        rig.type(edit, R.id.edit_wave_speed, "200");
        // The pile number is still the valid "05" typed by the last case.
        rig.press(edit, R.id.btn_ok);
        assertEquals("0.20", rig.text(R.id.pile_lenth));
        assertEquals("200", rig.text(R.id.wavespeed));
    }

    /** As a new user would: register, open Sample, connect, take three blows, correct one, drop one, save, leave. */
    @Test
    public void newUserSamplesAPileAndFindsItSaved() throws Exception {
        rig = SampleRig.connected();
        ClasAppDataPara app = rig.app;
        rig.startSampling();
        for (int i = 0; i < 3; i++) {
            rig.blow();
        }
        // The wave speed edit applies to the selected blow, row 1.
        rig.select(1);
        rig.click(R.id.wavespeed);
        Dialog edit = SampleRig.dialog();
        rig.type(edit, R.id.edit_wave_speed, "3500");
        rig.press(edit, R.id.btn_ok);
        // Deleting row 0 leaves two blows, the edited one first.
        rig.select(0);
        rig.screen.Btn_DeleteWave(null);
        rig.press(SampleRig.dialog(), R.id.btn_ok);
        rig.screen.Btn_SaveAs(null);
        Dialog save = SampleRig.dialog();
        // A space is kept: "SITE A" is stored as typed, unlike the slash earlier.
        rig.type(save, R.id.edit_projname, "SITE A");
        rig.type(save, R.id.edit_pileno, "07");
        rig.press(save, R.id.btn_ok);
        rig.screen.Btn_ReturnUI(null);
        assertTrue(rig.screen.isFinishing());

        clasbrowsePileInfo pile = rig.pile("SITE A", "07");
        assertEquals(2, pile.iChuiNum);
        // The minimum of the two remaining speeds, 3500 and 4000, is 3500.
        assertEquals(3500, pile.iMinWaveSpeed);
        assertEquals(5608 + 2 * 4376, SampleRig.dtFile("SITE A", "07").length());
        // Reading the pile table back loads its blows into ListChuiDatPara, so the edited speed
        // must survive the file round trip.
        assertTrue(DBService.getInstence(app).dbReadPileTable(pile.id));
        assertEquals(2, app.ListChuiDatPara.size());
        assertEquals(3500f, app.ListChuiDatPara.get(0).fWaveSpeed, 0);
    }
}
