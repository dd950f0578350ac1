/*
 * Exercises the app's small dialogs inside a plain Robolectric Activity. Each dialog is shown and
 * its buttons are clicked, and every value its listener receives is appended to one shared list
 * whose full order is then asserted. A second test loads the pile parameters and opens the
 * project-info dialog, picks a row in the wave-speed reference dialog it opens, and checks that
 * the value flows back. A third feeds the threshold dialog refused triples, checking each toast
 * and that nothing is stored, then a valid triple that is saved as hex and reaches the Wi-Fi
 * command bytes.
 */
package com.hc.dt5x.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.ui_dlg_sel_info;
import com.hc.dt5x.sample10.ui_samp10_delete;
import com.hc.dt5x.sample10.ui_samp10_edit_project_info;
import com.hc.dt5x.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {
    /**
     * Host for every dialog in this class; setup() runs the Activity through create, start and
     * resume so dialogs can attach to its window.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Listener results in arrival order; the tests compare the whole list, so an extra or missing
     * callback fails the run.
     */
    private final List<Object> got = new ArrayList<Object>();

    /**
     * Lookups go through the dialog's own view tree; an id absent from the shown layout yields
     * null and a NullPointerException here.
     */
    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void sharedDialogsReportTheirButtons() {
        DlgSigleBtWithPic pic = new DlgSigleBtWithPic(act);
        // show() comes before setMess and the clicks because a Dialog runs onCreate on its first
        // show, so views set up there exist only afterwards.
        pic.show();
        pic.setMess("m1");
        pic.setCancelBtTxtVisibility(null, View.VISIBLE);
        pic.setOnSiglePicListener(ok -> got.add(ok));
        click(pic, R.id.bt_siglePic_ok);
        click(pic, R.id.bt_siglePic_cancel);
        assertEquals("m1", text(pic, R.id.tv_siglePic_mess));

        DlgTwoBtMess two = new DlgTwoBtMess(act);
        two.show();
        two.setOnTwoBtClickLisenter(ok -> got.add(ok));
        click(two, R.id.bt_twoBtMess_cancel);
        click(two, R.id.bt_twoBtMess_ok);

        DlgInPutPassWord pass = new DlgInPutPassWord(act);
        pass.show();
        pass.setOnInputClickLisenter((ok, pwd) -> got.add(ok + ":" + pwd));
        type(pass, R.id.et_input_pass, "123456");
        click(pass, R.id.bt_input_ok);
        click(pass, R.id.bt_input_cancel);
        // Expected order: picture dialog ok then cancel (true, false), two-button dialog cancel
        // then ok (false, true), password ok with the typed text ("true:123456"), then cancel,
        // which hands the listener a null password ("false:null").
        assertEquals(Arrays.asList(true, false, false, true, "true:123456", "false:null"), got);

        ui_dlg_sel_info ask = new ui_dlg_sel_info(act, "T", "M");
        ask.show();
        assertEquals("T", text(ask, R.id.tv_sel_info_title));
        assertEquals("M", text(ask, R.id.tv_sel_info_mess));
        // The test wires its own cancel action, so this checks that the button exists and can
        // close the dialog, not the dialog's own handling.
        ask.findViewById(R.id.btn_cancel).setOnClickListener(v -> ask.cancel());
        click(ask, R.id.btn_cancel);
        assertFalse(ask.isShowing());

        ui_samp10_delete del = new ui_samp10_delete(act);
        del.show();
        RadioButton cur = (RadioButton) del.findViewById(R.id.rb_cur);
        assertTrue(cur.isChecked());
        // rb_cur is checked at first; checking rb_all clears it, so the two choices are exclusive.
        click(del, R.id.rb_all);
        assertFalse(cur.isChecked());
        assertTrue(del.findViewById(R.id.btn_ok) != null && del.findViewById(R.id.btn_cancel) != null);
    }

    @Test
    public void waveSpeedReferencePicksARowIntoTheProjectDialog() {
        // Loads the pile parameters before the dialog is built; the edit dialog then shows 4000 as
        // its wave speed.
        DBService.getInstence(act).dbReadPilePara();
        ui_samp10_edit_project_info edit = new ui_samp10_edit_project_info(act, 1);
        edit.show();
        assertEquals("4000", text(edit, R.id.edit_wave_speed));
        click(edit, R.id.bt_samp10_canKao);
        Dialog bosu = ShadowDialog.getLatestDialog();
        // RecyclerView lays out its rows on the main looper; without idling, getChildAt would find
        // no children.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) bosu.findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getItemCount());
        // Row 3 of the 6 puts 3800 into the reference dialog's tv_bosu; bt_yes then closes that
        // dialog and copies the value into the project dialog.
        list.getChildAt(3).performClick();
        assertEquals("3800", text(bosu, R.id.tv_bosu));
        click(bosu, R.id.bt_yes);
        assertFalse(bosu.isShowing());
        assertEquals("3800", text(edit, R.id.edit_wave_speed));
    }

    @Test
    public void cfdpRefusesBadThresholdsAndSavesValidOnesAsHex() {
        // Robolectric builds the manifest's Application class, so this cast gives the app object
        // that UpdateWifiCmd later fills.
        ClasAppDataPara app = (ClasAppDataPara) RuntimeEnvironment.getApplication();
        DlgCFDPChange dlg = new DlgCFDPChange(act);
        dlg.show();
        dlg.setOnChangeClickLisenter(ok -> got.add(ok));
        assertEquals("120", text(dlg, R.id.et_cfdpDia_low));
        assertEquals("360", text(dlg, R.id.et_cfdpDia_middle));
        assertEquals("900", text(dlg, R.id.et_cfdpDia_hight));
        // Each row holds the low, middle and high input and the name of the string resource
        // expected as the toast, resolved by getIdentifier below.
        String[][] bad = {{"", "360", "900", "nullLowChuFa"}, {"120", "", "900", "nullMiddleChuFa"},
                {"120", "360", "", "nullhightChaFa"}, {"99", "360", "900", "chuFaDaYu"},
                {"400", "360", "900", "chuFaFanWei"}, {"120", "950", "900", "chuFaFanWei"},
                {"120", "360", "32001", "cuFaXiaoYu"}, {"-", "360", "900", "chuFaFanWei"}};
        for (String[] b : bad) {
            type(dlg, R.id.et_cfdpDia_low, b[0]);
            type(dlg, R.id.et_cfdpDia_middle, b[1]);
            type(dlg, R.id.et_cfdpDia_hight, b[2]);
            click(dlg, R.id.bt_cfdpDia_ok);
            int res = act.getResources().getIdentifier(b[3], "string", act.getPackageName());
            assertEquals(act.getString(res), ShadowToast.getTextOfLatestToast());
            // The middle value still reads back as the given default after every refused triple,
            // so none of them wrote a new value.
            assertEquals("0168", SPUtils.getData("chuaFaVMiddle", "0168"));
        }
        // Refused input never reaches the listener.
        assertTrue(got.isEmpty());
        type(dlg, R.id.et_cfdpDia_low, "100");
        type(dlg, R.id.et_cfdpDia_middle, "300");
        type(dlg, R.id.et_cfdpDia_hight, "4096");
        click(dlg, R.id.bt_cfdpDia_ok);
        click(dlg, R.id.bt_cfdpDia_cancel);
        assertEquals(Arrays.asList(true, false), got);
        // Values are saved as four lowercase hex digits: 100 → 0064, 300 → 012c, 4096 → 1000.
        assertEquals("0064", SPUtils.getData("chuaFaVLow", ""));
        assertEquals("012c", SPUtils.getData("chuaFaVMiddle", ""));
        assertEquals("1000", SPUtils.getData("chuaFaVHigh", ""));

        DBService db = DBService.getInstence(app);
        db.dbReadSysPara();
        db.dbReadPilePara();
        app.UpdateWifiCmd();
        // After the system and pile parameters are reloaded, bytes 7 and 8 of the command hold the
        // saved middle threshold 300 = 0x012c, high byte first.
        assertEquals(0x01, app.WifiCmdBytes[7]);
        assertEquals(0x2c, app.WifiCmdBytes[8]);
    }
}
