/*
 * Robolectric tests that drive the pile screen (ui_browse20) with real clicks and dialogs. Each
 * test first calls open(), which records project P1 through the shared helpers, opens the browse
 * list and then pile 01. The tests then check the screen's labels together with the two stores it
 * writes to: the process-wide ClasAppDataPara.App object and the pile database with its .dt files.
 * Because every test reads that shared state after acting on the UI, the order of clicks and of
 * assertions matters.
 */
package com.hc.dt5x.browse;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.hc.dt5x.browse10.PileCheckAdapter;
import com.hc.dt5x.browse10.clasbrowsePileInfo;
import com.hc.dt5x.browse10.ui_browse10;
import com.hc.dt5x.browse20.clas_browse20_wav_list;
import com.hc.dt5x.browse20.ui_browse20;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.hc.dt5x.browse.Piles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ui_browse20: the blows of one pile, its data and sampling parameters. */
@RunWith(RobolectricTestRunner.class)
public class PileScreenTest {
    /**
     * The browse list activity is kept because the last test checks which pile row it highlights
     * after Back.
     */
    private ui_browse10 list;
    /**
     * This is the screen under test, and label() and blows() read from its window. It is null
     * until open() runs.
     */
    private ui_browse20 s;

    /** Project P1 with piles 01 (3 blows), 02 and 03 (1 blow each); pile 01 opened. */
    private void open() throws Exception {
        // The home screen has to start before any piles are recorded, because it loads the
        // parameters that record() then overwrites.
        com.hc.dt5x.main.ui_main home = home();
        // Each record() call writes one pile into the database and a .dt file and clears the
        // in-memory blows afterwards. Only the stored piles remain.
        record("P1", "01", 3);
        record("P1", "02", 1);
        record("P1", "03", 1);
        list = browse(home);
        // Index 0 is the first row of the highlighted project, which is pile 01 here.
        s = openPile(list, 0);
    }

    private String label(int id) {
        // The view must be a TextView, or the cast inside text() throws ClassCastException.
        return text(s.getWindow().getDecorView(), id);
    }

    private ListView blows() {
        // The list has one row per blow of the open pile, so pile 01 shows 3 rows.
        return (ListView) s.findViewById(R.id.sample_wave_listview);
    }

    private static Dialog dialog() {
        // This returns only the most recent dialog. Fetch it right after the click that opens it,
        // before any other dialog appears.
        return ShadowDialog.getLatestDialog();
    }

    private static void edit(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    private List<clasbrowsePileInfo> piles() {
        // Rows come back in list order, so index 0 is pile 01, or pile 05 once it has been
        // renamed.
        return DBService.getInstence(s).dbBrowseReadPileInfo("P1");
    }

    @Test
    public void selectBlowThenEditPileNoLengthAndSpeed() throws Exception {
        open();
        assertEquals(3, blows().getCount());
        // The test sets the speed directly in the shared blow list and then taps row 0. This shows
        // that selecting a blow re-reads its values, and the speed is shown without decimals
        // ("3900").
        app().ListChuiDatPara.get(0).fWaveSpeed = 3900;
        blows().performItemClick(null, 0, 0);
        assertEquals("3900", label(R.id.wavespeed));
        assertEquals("01", label(R.id.pileno));

        // Tapping the pile number opens the edit dialog, pre-filled from the pile. The length
        // "15.0" is the default that record() wrote.
        s.findViewById(R.id.pileno).performClick();
        Dialog d = dialog();
        assertEquals("15.0", ((EditText) d.findViewById(R.id.edit_pilelenth)).getText().toString());
        // Each row holds a pile number, a length, a wave speed and the message expected for them.
        // Each row breaks one rule: an empty field, a length that is not a number ("."), a length
        // of 0.1 or 100, or a speed of 150 or 12000.
        String[][] wrong = {{"", "15", "4000", s.getString(R.string.nullZhuangNo)},
                {"05", "", "4000", s.getString(R.string.nullZhuangLeg)},
                {"05", "15", "", s.getString(R.string.nullBoSpeed)},
                {"05", ".", "4000", s.getString(R.string.errZhuangType)},
                {"05", "0.1", "4000", s.getString(R.string.zhuangLitter)},
                {"05", "100", "4000", s.getString(R.string.zhuangBigger)},
                {"05", "15", "150", s.getString(R.string.boSuLitter)},
                {"05", "15", "12000", s.getString(R.string.boSuBigger)}};
        // A refused entry shows an info dialog and leaves the edit dialog open. info() dismisses
        // that info dialog, so the next row reads a fresh one.
        for (String[] w : wrong) {
            edit(d, R.id.edit_pileno, w[0]);
            edit(d, R.id.edit_pilelenth, w[1]);
            edit(d, R.id.edit_wave_speed, w[2]);
            d.findViewById(R.id.btn_ok).performClick();
            assertEquals(w[3], info());
            assertTrue(d.isShowing());
        }
        // Valid values are 05, 12.5 m and 3800 m/s, and the OK button closes the dialog.
        edit(d, R.id.edit_pileno, "05");
        edit(d, R.id.edit_pilelenth, "12.5");
        edit(d, R.id.edit_wave_speed, "3800");
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals("05", label(R.id.pileno));
        // The length is shown with two decimals, so 12.5 becomes "12.50".
        assertEquals("12.50", label(R.id.pile_lenth));
        // The speed is checked on blow 0 and the length on blow 2. Both edits reach more than one
        // blow, not only the selected one.
        assertEquals(3800f, app().ListChuiDatPara.get(0).fWaveSpeed, 0);
        assertEquals(12.5f, app().ListChuiDatPara.get(2).fPileLenth, 0);
        // The database row is updated in the same step and stores the formatted "12.50".
        assertEquals("05", piles().get(0).strPileNo);
        assertEquals("12.50", piles().get(0).strPileLenth);
        // Renaming moves the pile file from P1/01.dt to P1/05.dt, and no copy stays under the old
        // name.
        assertFalse(new File(initDataSavePath.FILE_PATH, "P1/01.dt").exists());
        assertTrue(new File(initDataSavePath.FILE_PATH, "P1/05.dt").isFile());

        // The rename reaches the loaded blows: a blow tap and Back keep it.
        blows().performItemClick(null, 1, 1);
        assertEquals("05", label(R.id.pileno));
        // Back writes the pile once more. The checks below show that this write keeps the new
        // number and file name rather than restoring 01.
        tap(s, R.string.homeBack);
        assertEquals("05", piles().get(0).strPileNo);
        assertFalse(new File(initDataSavePath.FILE_PATH, "P1/01.dt").exists());
        assertTrue(new File(initDataSavePath.FILE_PATH, "P1/05.dt").isFile());
    }

    /** A blow view laid out at w x h, showing the first blow. */
    private clas_browse20_wav_list blowView(int w, int h) {
        // The view is built with no attributes and sized by layout() alone, with no measure pass.
        // Its width comes only from these bounds.
        clas_browse20_wav_list v = new clas_browse20_wav_list(s, null);
        v.layout(0, 0, w, h);
        // Blow 0 is selected for drawing, and the unit label is drawn with the blow.
        v.SetChuiNo(0);
        return v;
    }

    /** Where the view draws its unit "cm/s": 7 px right of its axis at a twentieth of its width. */
    private static float unitX(View v) {
        // The view draws onto a canvas backed by a real bitmap, and Robolectric's legacy shadow
        // canvas records each text draw with its position.
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        // The first "cm/s" drawn gives the position. If the unit is never drawn, this throws
        // AssertionError.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            if ("cm/s".equals(shadow.getDrawnTextEvent(i).text)) {
                return shadow.getDrawnTextEvent(i).x;
            }
        }
        throw new AssertionError("no unit drawn");
    }

    @Test
    public void blowViewsDrawAtTheirOwnSize() throws Exception {
        open();
        clas_browse20_wav_list wide = blowView(480, 300);
        clas_browse20_wav_list narrow = blowView(240, 150);
        // The wide view expects 480/20 + 7 = 31 px and the narrow one 240/20 + 7 = 19 px.
        assertEquals(480 / 20 + 7, unitX(wide), 0);
        assertEquals(240 / 20 + 7, unitX(narrow), 0);
        wide.layout(0, 0, 240, 150);   // the view shrinks
        // After the same view is laid out again at 240 x 150, it must give 19 px. This shows that
        // the position follows the current width on every draw, not the width the view first had.
        assertEquals(240 / 20 + 7, unitX(wide), 0);
    }

    @Test
    public void pileShapeDiametersAndGrade() throws Exception {
        open();
        // Tapping the shape label opens the dialog for shape, concrete grade and diameters.
        s.findViewById(R.id.zhuang_xing).performClick();
        Dialog d = dialog();
        ((Spinner) d.findViewById(R.id.zhuang_xing_spinner)).setSelection(1);
        ((Spinner) d.findViewById(R.id.tong_dengji_spinner)).setSelection(5);
        // Running the main looper lets the spinners' selection callbacks run. Shape index 1 then
        // shows the second diameter row checked next.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_samp10_zhuangjing2).getVisibility());
        // With the first diameter empty, the message is notZhuangJ formatted with 1. With the
        // second empty it is formatted with 2.
        edit(d, R.id.ui_samp10_edit_zhuang_jing, "");
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(String.format(s.getString(R.string.notZhuangJ), 1), info());
        edit(d, R.id.ui_samp10_edit_zhuang_jing, "800");
        edit(d, R.id.ui_samp10_edit_zhuang_jing2, "");
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(String.format(s.getString(R.string.notZhuangJ), 2), info());
        edit(d, R.id.ui_samp10_edit_zhuang_jing2, "600");
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(s.getResources().getStringArray(R.array.zhuangXingList)[1], label(R.id.zhuang_xing));
        assertEquals("C40", label(R.id.tong_dengji));
        // The two diameters are joined with "x", so 800 and 600 show as "800x600".
        assertEquals("800x600", label(R.id.zhuangjing));
        assertEquals("C40", app().PilePara.strTongDengJi);
    }

    @Test
    public void filterAmplificationAndPileMark() throws Exception {
        open();
        // The low-filter dialog also holds the amplification field. Low-filter spinner index 4
        // stands for 1000, as the assertions confirm.
        s.findViewById(R.id.lowfilter).performClick();
        Dialog d = dialog();
        ((Spinner) d.findViewById(R.id.low_filter_spinner)).setSelection(4);
        // Amplification errors appear as toasts, not info dialogs. An empty entry, 0 and 101 are
        // each refused with the dialog still open, while 5 is accepted.
        for (String[] w : new String[][]{{"", s.getString(R.string.inputZhiShu)},
                {"0", s.getString(R.string.zhiShuFanWei)}, {"101", s.getString(R.string.zhiShuFanWei)}}) {
            edit(d, R.id.et_browse20_fd, w[0]);
            d.findViewById(R.id.btn_ok).performClick();
            assertEquals(w[1], ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
        edit(d, R.id.et_browse20_fd, "5");
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("1000", label(R.id.lowfilter));
        assertEquals("5", label(R.id.zhishuFangda));
        // Both values land on blow index 2, the last of the three.
        assertEquals(1000, app().ListChuiDatPara.get(2).iLowFilter);
        assertEquals(5, app().ListChuiDatPara.get(2).iZhiShuFangDa);

        s.findViewById(R.id.pile_biaozhu).performClick();
        d = dialog();
        ((Spinner) d.findViewById(R.id.xianchang_biaozhu)).setSelection(2);
        d.findViewById(R.id.btn_ok).performClick();
        String mark = s.getResources().getStringArray(R.array.biaoZhu)[2];
        assertEquals(mark, label(R.id.pile_biaozhu));
        tap(s, R.string.homeBack);
        assertEquals(mark, piles().get(0).strBiaoZhu);
    }

    @Test
    public void deleteCurrentThenAllBlowsRemovesThePile() throws Exception {
        open();
        // With the dialog's default choice, delete removes one blow. The list and the row's
        // iChuiNum both drop from 3 to 2.
        tap(s, R.string.lbl_browse_delete);
        dialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(2, blows().getCount());
        assertEquals(2, piles().get(0).iChuiNum);

        tap(s, R.string.lbl_browse_delete);
        // Choosing "all" deletes the whole pile, meaning its row and its 01.dt file. The screen
        // then moves to pile 02, so the counter reads "1/2".
        dialog().findViewById(R.id.rb_all).performClick();
        dialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(2, piles().size());
        assertFalse(new File(initDataSavePath.FILE_PATH, "P1/01.dt").exists());
        assertEquals("02", label(R.id.pileno));
        assertEquals(String.format(s.getString(R.string.diZhuang), "1/2"), label(R.id.tv_pilecnt_info));
        assertEquals(1, blows().getCount());
    }

    @Test
    public void shiftSpeedModesAverageStretchAndDefaults() throws Exception {
        open();
        // One right shift raises the speed by 5 (4000 to 4005) on blow 2.
        tap(s, R.string.lbl_browse_right);
        assertEquals("4005", label(R.id.wavespeed));
        assertEquals(4005f, app().ListChuiDatPara.get(2).fWaveSpeed, 0);
        // The test waits 450 ms before the opposite shift, which brings the speed back to 4000.
        Thread.sleep(450);
        tap(s, R.string.lbl_browse_left);
        assertEquals("4000", label(R.id.wavespeed));

        // The V/A button switches to A and clears bDispModeV on blow 2.
        s.findViewById(R.id.btn_v_a_mode).performClick();
        assertEquals(s.getString(R.string.choiceA), label(R.id.btn_v_a_mode));
        assertFalse(app().ListChuiDatPara.get(2).bDispModeV);

        // Turning averaging on adds a fourth row (index 3) flagged as the average blow.
        s.findViewById(R.id.dev_avg_wave_onoff).performClick();
        assertEquals(4, blows().getCount());
        assertTrue(app().ListChuiDatPara.get(3).bAvgChuiFlag);
        // The width toggle changes from stretch to compress, which stores 0 in
        // sysPara.bWaveWidthLaSheng.
        s.findViewById(R.id.dev_wave_tiaozheng_width).performClick();
        assertEquals(s.getString(R.string.yaSuo), label(R.id.dev_wave_tiaozheng_width));
        assertEquals(0, app().sysPara.bWaveWidthLaSheng);

        // Defaults reset the low filter to 3000, amplification to 1, width to stretch and
        // averaging to off. With averaging off, the average row goes away and 3 rows remain.
        s.findViewById(R.id.btn_TongMoren).performClick();
        assertEquals("3000", label(R.id.lowfilter));
        assertEquals("1", label(R.id.zhishuFangda));
        assertEquals(s.getString(R.string.laShen), label(R.id.dev_wave_tiaozheng_width));
        assertEquals(s.getString(R.string.close), label(R.id.dev_avg_wave_onoff));
        assertEquals(3, blows().getCount());
    }

    @Test
    public void previousNextPileAndBackToTheListHighlighted() throws Exception {
        open();
        // Next pile moves from 01 to 02, and the counter reads "2/3".
        tap(s, R.string.lbl_browse_next_pile);
        assertEquals("02", label(R.id.pileno));
        assertEquals(String.format(s.getString(R.string.diZhuang), "2/3"), label(R.id.tv_pilecnt_info));
        // Pressing previous pile twice goes from 02 to 01 and then wraps around to the last pile,
        // 03.
        tap(s, R.string.lbl_browse_last_pile);
        tap(s, R.string.lbl_browse_last_pile);
        assertEquals("03", label(R.id.pileno));
        assertEquals(String.format(s.getString(R.string.diZhuang), "3/3"), label(R.id.tv_pilecnt_info));

        // Back finishes the pile screen. Idling the looper then lets the list react to the return.
        tap(s, R.string.homeBack);
        assertTrue(s.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView pileList = (ListView) list.findViewById(R.id.pileList);
        // The list highlights row 2, the pile that was open when the screen closed (03), not the
        // pile it opened.
        assertEquals(2, ((PileCheckAdapter) pileList.getAdapter()).getSelectItem());
        tap(list, R.string.homeBack);
        assertTrue(list.isFinishing());
    }
}
