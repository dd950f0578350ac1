/*
 * Drives ui_paraset10, reached from the home screen's syspara button, through several features:
 * beep settings, device registration, the registered-device list, the sensor factor, the about and
 * language entries, and the update check against a CloudServer. open() builds a fresh home screen
 * and parameter screen each time and keeps the latter in set, which label() and the assertions
 * read. The application object and the database outlive those Activities within a test, so
 * reopening the screen shows what the previous instance saved.
 */
package com.hc.dt5x.paraset;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hc.dt5x.TestKit;
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.main.ui_main;
import com.hc.dt5x.netcloud.ui_net_soft_update;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParaSetTest {
    /**
     * Shared with every Activity the test starts; sysPara and WifiCmdBytes are read from it after
     * the screens finish.
     */
    private final ClasAppDataPara app = (ClasAppDataPara) RuntimeEnvironment.getApplication();
    private ui_paraset10 set;

    public static class Events {
        final List<Integer> what = new ArrayList<Integer>();

        @Subscribe
        public void on(Bean_Event e) {
            what.add(e.getWhat());
        }
    }

    /** Home screen (reads SysPara from the database) → ParaSet → ui_paraset10. */
    private ui_paraset10 open() throws InterruptedException {
        ui_main home = Robolectric.buildActivity(ui_main.class).setup().get();
        // TestKit.clickUntilStarted turns a click on syspara into the Intent that is then used to
        // build ui_paraset10.
        Intent next = TestKit.clickUntilStarted(home, R.id.syspara, 3000);
        // Stored in set so that later helpers such as label() act on this newest instance.
        return set = Robolectric.buildActivity(ui_paraset10.class, next).setup().get();
    }

    /** A registered state stored directly: RegDevTable rows (serial, user, …) and the current serial. */
    private void registered(String current, String... snUser) {
        // Arguments after the current serial are taken in serial, user pairs; an odd count makes
        // snUser[i + 1] run past the end.
        DBService db = TestKit.registered(app, current);
        for (int i = 0; i < snUser.length; i += 2) {
            db.dbAddRegDevTable(snUser[i], snUser[i + 1]);
        }
    }

    private void click(Activity a, int textId) {
        // The button is found by its displayed text, so a string resource id, not a view id,
        // selects it.
        TestKit.button(a.getWindow().getDecorView(), a.getString(textId)).performClick();
    }

    private static String text(Object o, int id) {
        // Any object other than a Dialog or an Activity fails the cast.
        View v = o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((Activity) o).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String tip() {
        // Prompts from the parameter screen are read from tv_siglePic_mess of the newest dialog.
        return text(ShadowDialog.getLatestDialog(), R.id.tv_siglePic_mess);
    }

    private String label() {
        // Idling first lets updates posted to the main looper reach the register button label
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(set, R.id.btn_regist_dev);
    }

    private Dialog regist(Dialog dlg, String sn, String user, String code) {
        ((EditText) dlg.findViewById(R.id.dev_sn)).setText(sn);
        ((EditText) dlg.findViewById(R.id.dev_username)).setText(user);
        ((EditText) dlg.findViewById(R.id.dev_password)).setText(code);
        // Returns the same dialog so callers can check isShowing after the attempt.
        dlg.findViewById(R.id.btn_regist).performClick();
        return dlg;
    }

    @Test
    public void beepsAreKeptByReturnAndBackKey() throws Exception {
        open();
        Events ev = new Events();
        // Registered after opening but before either exit, so the expected [122, 122] is one event
        // from the return button and one from the back key.
        EventBus.getDefault().register(ev);
        assertTrue(((ToggleButton) set.findViewById(R.id.PhoneBeepTogBtn)).isChecked());
        set.findViewById(R.id.PhoneBeepTogBtn).performClick();
        set.findViewById(R.id.DevBeepTogBtn).performClick();
        click(set, R.string.lbl_dlg_return);
        assertTrue(set.isFinishing());
        // With both beeps off, byte 10 is 0.
        assertEquals(0, app.WifiCmdBytes[10]);

        open();
        // The reopened screen shows both toggles as they were left, so the settings were saved on
        // return.
        assertFalse(((ToggleButton) set.findViewById(R.id.PhoneBeepTogBtn)).isChecked());
        assertFalse(((ToggleButton) set.findViewById(R.id.DevBeepTogBtn)).isChecked());
        set.findViewById(R.id.DevBeepTogBtn).performClick();
        set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(set.isFinishing());
        // Device beep on with phone beep off puts 0x33 into byte 10.
        assertEquals(0x33, app.WifiCmdBytes[10]);
        assertEquals(Arrays.asList(122, 122), ev.what);

        open();
        assertFalse(((ToggleButton) set.findViewById(R.id.PhoneBeepTogBtn)).isChecked());
        assertTrue(((ToggleButton) set.findViewById(R.id.DevBeepTogBtn)).isChecked());
    }

    @Test
    public void registrationRefusesWrongInputAndWrongCodes() throws Exception {
        open();
        set.findViewById(R.id.btn_regist_dev).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // The select button's label is alreadZhuCe formatted with the number of registered
        // devices, 0 here.
        assertEquals(set.getString(R.string.alreadZhuCe, 0), text(dlg, R.id.btn_select_dev));
        // Each row holds a serial, a user name, a code and the expected prompt, and the serial
        // labels any failing assertion. The rows cover an empty serial, user or code, a serial
        // starting 29, and code 1 with both an 11-digit and a 10-digit serial.
        String[][] cases = {
                {"", "user", "1", set.getString(R.string.devCodeNotNull)},
                {"29512345678", "user", "1", set.getString(R.string.notDT52)},
                {"19512345678", "", "1", set.getString(R.string.noUserName)},
                {"19512345678", "user", "", set.getString(R.string.codeNotNull)},
                {"19512345678", "user", "1", set.getString(R.string.codeError)},
                {"1951234567", "user", "1", set.getString(R.string.codeError)},
        };
        for (String[] c : cases) {
            regist(dlg, c[0], c[1], c[2]);
            assertEquals(c[0], c[3], tip());
        }
        // After every refusal the dialog stays open, and neither sysPara, the RegDevTable nor the
        // button label has changed.
        assertTrue(dlg.isShowing());
        assertEquals("", app.sysPara.strDevNO);
        assertTrue(DBService.getInstence(app).dbReadRegDevTable().isEmpty());
        assertEquals(set.getString(R.string.setNoZhuCe), label());
    }

    @Test
    public void registeredSerialBecomesCurrentWithoutCode() throws Exception {
        // One registered serial for alice and no current device.
        registered("", "19512345678", "alice");
        open();
        set.findViewById(R.id.btn_regist_dev).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals(set.getString(R.string.alreadZhuCe, 1), text(dlg, R.id.btn_select_dev));
        // A serial already in the table is accepted with an empty code; the dialog closes and the
        // user name becomes bob.
        assertFalse(regist(dlg, "19512345678", "bob", "").isShowing());
        assertEquals(set.getString(R.string.upDateUserName), tip());
        assertEquals(set.getString(R.string.setZhuCe) + "19512345678", label());

        open();
        // The new user name survives into a fresh screen.
        assertEquals("bob", app.sysPara.strUserName);
        set.findViewById(R.id.btn_regist_dev).performClick();
        regist(ShadowDialog.getLatestDialog(), "19512345678", "bob", "");
        // Submitting the serial that is now current gives the devZhuCe prompt instead.
        assertEquals(set.getString(R.string.devZhuCe), tip());
    }

    @Test
    public void deviceListPicksAndDeletesAndLabelFollows() throws Exception {
        // Two registered serials, with the first one current.
        registered("19500000001", "19500000001", "a", "19500000002", "b");
        open();
        assertEquals(set.getString(R.string.setZhuCe) + "19500000001", label());
        set.findViewById(R.id.btn_regist_dev).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_dev).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) list.findViewById(R.id.select_dev_List);
        assertEquals(2, lv.getAdapter().getCount());
        // Selects position 1, the second serial; OK makes it current and loads its user b.
        lv.performItemClick(null, 1, 1);
        list.findViewById(R.id.btn_OK).performClick();
        assertFalse(list.isShowing());
        assertEquals(set.getString(R.string.setZhuCe) + "19500000002", label());
        assertEquals("b", app.sysPara.strUserName);

        for (String left : new String[]{"19500000001", null}) { // delete the current device twice
            // Each pass opens the register dialog and then the list, deletes the current serial
            // after confirming, and closes the list. The other serial then becomes current after
            // the first pass, and no serial is current after the second.
            set.findViewById(R.id.btn_regist_dev).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_dev).performClick();
            list = ShadowDialog.getLatestDialog();
            list.findViewById(R.id.btn_del).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals(set.getString(R.string.delDev), text(ask, R.id.tv_sel_info_title));
            ask.findViewById(R.id.btn_ok).performClick();
            list.findViewById(R.id.btn_cancel).performClick();
            assertEquals(left == null ? set.getString(R.string.setNoZhuCe) : set.getString(R.string.setZhuCe) + left, label());
        }
        // Both rows are gone, and a reopened screen has no current serial.
        assertTrue(DBService.getInstence(app).dbReadRegDevTable().isEmpty());
        open();
        assertEquals("", app.sysPara.strDevNO);
    }

    @Test
    public void sensorFactorInRangeIsSaved() throws Exception {
        open();
        click(set, R.string.xiuZheng);
        Dialog dlg = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dlg.findViewById(R.id.strinput);
        // The factor shows as nSensorLMD / 100: 100 shows 1.0, and 1.05 is stored as 105.
        assertEquals("1.0", input.getText().toString());
        // 200 and 0.04 are both refused with fanWei, and nSensorLMD stays at 100.
        for (String out : new String[]{"200", "0.04"}) {
            input.setText(out);
            dlg.findViewById(R.id.btn_ok).performClick();
            assertEquals(set.getString(R.string.fanWei), tip());
        }
        assertEquals(100, app.sysPara.nSensorLMD);
        // The default button puts 1.0 back into the field.
        dlg.findViewById(R.id.btn_default).performClick();
        assertEquals("1.0", input.getText().toString());
        input.setText("1.05");
        dlg.findViewById(R.id.btn_ok).performClick();
        assertEquals(set.getString(R.string.setSuccess, "1.05"), tip());
        // A valid factor closes the dialog after the setSuccess prompt.
        assertFalse(dlg.isShowing());
        open();
        assertEquals(105, app.sysPara.nSensorLMD);
    }

    @Test
    public void aboutDialogClosesOnOk() throws Exception {
        open();
        click(set, R.string.lbl_dlg_set_about);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof ui_paraset_about_us && dlg.isShowing());
        dlg.findViewById(R.id.btn_ok).performClick();
        assertFalse(dlg.isShowing());
    }

    @Test
    public void languageLabelSwitches() throws Exception {
        open();
        // Each click on the switch flips the label between English and 中文.
        assertEquals("English", text(set, R.id.tv_set_language));
        click(set, R.string.lbl_dlg_set_switch);
        assertEquals("中文", text(set, R.id.tv_set_language));
        click(set, R.string.lbl_dlg_set_switch);
        assertEquals("English", text(set, R.id.tv_set_language));
        // updateConfiguration is refused to an app that does not ask for this permission.
        String[] asked = set.getPackageManager().getPackageInfo(set.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CHANGE_CONFIGURATION));
    }

    /**
     * Opens the update screen from its button, waits until its info text leaves the checking
     * message, leaves with return, and gives back the final text; the starting Intent must carry
     * no extras.
     */
    private String check() throws InterruptedException {
        click(set, R.string.lbl_dlg_set_update);
        Intent intent = shadowOf(set).getNextStartedActivity();
        assertNull(intent.getExtras());
        ui_net_soft_update up = Robolectric.buildActivity(ui_net_soft_update.class, intent).setup().get();
        String checking = up.getString(R.string.lbl_set_update_checking);
        // The result arrives later than the click, so the test waits for the text to change
        // instead of reading it at once.
        TestKit.waitFor(10000, () -> !checking.equals(text(up, R.id.tv_update_info)));
        click(up, R.string.lbl_dlg_return);
        assertTrue(up.isFinishing());
        // Read after finish(); the finished Activity's views still hold the result.
        return text(up, R.id.tv_update_info);
    }

    @Test
    public void updateCheckAgainstServer() throws Exception {
        // Reports 1.2.0 at first; its version field is changed between checks.
        CloudServer server = new CloudServer(0, "1.2.0", new File("target"));
        open();
        // Pointing sysPara at the server after opening still takes effect, because each check
        // starts a new update screen.
        String address = app.sysPara.strServIP = server.address();
        // Server 1.2.0 against app 1.0.0 offers an update; equal or older versions, including
        // 0.9.10, report the app as latest.
        assertEquals(set.getString(R.string.lbl_set_update_new, "1.2.0", "1.0.0"), check());
        server.version = "1.0.0";
        assertEquals(set.getString(R.string.lbl_set_update_latest, "1.0.0"), check());
        server.version = "0.9.10";
        assertEquals(set.getString(R.string.lbl_set_update_latest, "1.0.0"), check());
        server.close();
        // With the server closed, the check fails and names the address it tried.
        assertEquals(set.getString(R.string.lbl_set_update_fail, address), check());
    }
}
