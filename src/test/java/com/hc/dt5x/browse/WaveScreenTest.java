/*
 * Robolectric tests for the magnified single-blow screen (ui_browse30), reached through the zoom
 * button on the pile screen. open() records piles, opens pile 01 and builds ui_browse30 from the
 * intent that zoom starts. The tests check the texts the wave view draws, the touch cursor
 * readout, blow and pile navigation, and speed, length and amplification changes. They also check
 * the mark, delete and parameter dialogs, and which changes survive in the shared
 * ClasAppDataPara.App, in the database and on the pile screen after Back.
 */
package com.hc.dt5x.browse;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.hc.dt5x.browse20.browse20WavAdapter;
import com.hc.dt5x.browse20.ui_browse20;
import com.hc.dt5x.browse30.ui_browse30;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.pingpu.ui_pingpu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.hc.dt5x.TestKit.drawn;
import static com.hc.dt5x.browse.Piles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ui_browse30: one blow magnified, its cursor, adjustments and parameters. */
@RunWith(RobolectricTestRunner.class)
public class WaveScreenTest {
    /**
     * The pile screen stays open underneath, so the last test can check what it shows once
     * ui_browse30 finishes.
     */
    private ui_browse20 pile;
    private ui_browse30 s;

    /** Project P1 with piles 01 (3 blows) and 02 (1 blow); pile 01 opened, then magnified. */
    private void open() throws Exception {
        com.hc.dt5x.main.ui_main home = home();
        record("P1", "01", 3);
        // Pile 02 exists so that next and previous pile have somewhere to go.
        record("P1", "02", 1);
        pile = openPile(browse(home), 0);
        tap(pile, R.string.lbl_browse_zoom);
        // next(pile) takes the intent that the zoom tap started, which carries the pile to
        // ui_browse30.
        s = Robolectric.buildActivity(ui_browse30.class, next(pile)).setup().get();
    }

    private String label(int id) {
        return text(s.getWindow().getDecorView(), id);
    }

    private String blowLabel(String n) {
        // The diChui format is filled with "current/total", for example "3/3".
        return String.format(s.getString(R.string.diChui), n);
    }

    private static void touch(View v, int action, float x) {
        // The touch is sent at the view's vertical middle, so only x matters. ACTION_MOVE events
        // are read by the view the same way as ACTION_DOWN.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void waveWithPileTopAndToeAndCursorReadout() throws Exception {
        open();
        // The screen opens on the last blow of the three.
        assertEquals(blowLabel("3/3"), label(R.id.tv_chui_cnt));
        assertEquals(String.format(s.getString(R.string.boSuI), 4000), label(R.id.tv_wave_speed));
        View wave = s.findViewById(R.id.browse30_wave);
        // The test layout gives the wave view 320 px. The pixel math for the cursor below depends
        // on this width.
        assertEquals(320, wave.getWidth());
        List<String> texts = drawn(wave);
        assertTrue(texts.toString(), texts.contains(s.getString(R.string.zhuangDing)));
        assertTrue(texts.contains(s.getString(R.string.zhuangDi)));
        assertTrue(texts.contains("15.00"));   // pile length at the toe
        // 2L/c is 2 × 15 m / 4000 m/s, which is 7.5 ms. It is drawn at the toe next to the length
        // "15.00".
        assertTrue(texts.contains("7.50"));    // 2L/c in ms at the toe
        // Before any touch, the cursor sits at the pile top, so it reads 0 m and 0 ms.
        assertTrue(texts.contains("0.00m"));   // cursor at the pile top
        assertTrue(texts.contains("0.00ms"));

        // pile top at 320/8 = 40 px, toe at 40 + 13/20 * 320 = 248 px (stretched)
        touch(wave, MotionEvent.ACTION_DOWN, 144);
        touch(wave, MotionEvent.ACTION_MOVE, 144);
        texts = drawn(wave);
        // x = 144 lies halfway between 40 px and 248 px. The cursor therefore reads half the
        // length (7.50 m) and half of 2L/c (3.75 ms).
        assertTrue(texts.toString(), texts.contains("7.50m"));
        assertTrue(texts.contains("3.75ms"));
        tap(s, R.string.homeBack);
    }

    @Test
    public void longPilesDrawTheirRulerAndAMarkNeedsNoPileLeft() throws Exception {
        com.hc.dt5x.main.ui_main home = home();
        // Piles of 120 m and 300 m, one blow each, check that long piles still draw their length
        // on the ruler.
        record("P1", "01", 1, "120");
        record("P1", "02", 1, "300");
        pile = openPile(browse(home), 0);
        tap(pile, R.string.lbl_browse_zoom);
        s = Robolectric.buildActivity(ui_browse30.class, next(pile)).setup().get();
        View wave = s.findViewById(R.id.browse30_wave);
        assertTrue(drawn(wave).contains("120.00"));   // the first pile this view draws
        tap(s, R.string.lbl_browse_next_pile);
        // Moving to the next pile redraws the same view with the new length.
        assertTrue(drawn(wave).contains("300.00"));

        // Each pass deletes every blow of the current pile, and with it the pile. After two passes
        // the shared pile list is empty.
        for (int i = 0; i < 2; i++) {   // all blows of each pile: no pile is left
            tap(s, R.string.lbl_browse_delete);
            ShadowDialog.getLatestDialog().findViewById(R.id.rb_all).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        assertEquals(0, app().m_listBrowsePileInfo.size());
        // With no pile left, the mark dialog still works and updates the button label.
        s.findViewById(R.id.btn_biaozhu).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.xianchang_biaozhu)).setSelection(1);
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(s.getResources().getStringArray(R.array.biaoZhu)[1], label(R.id.btn_biaozhu));
    }

    @Test
    public void blowsPilesModesAdjustmentAndAmplification() throws Exception {
        open();
        // Next blow from 3/3 wraps to 1/3, and previous blow from 1/3 wraps back to 3/3.
        tap(s, R.string.lbl_browse_next_chui);
        assertEquals(blowLabel("1/3"), label(R.id.tv_chui_cnt));
        tap(s, R.string.lbl_browse_last_chui);
        assertEquals(blowLabel("3/3"), label(R.id.tv_chui_cnt));

        tap(s, R.string.lbl_browse_right);
        assertEquals(String.format(s.getString(R.string.boSuI), 4005), label(R.id.tv_wave_speed));
        // choiceBoSu switches the arrows from speed to pile length and clears bDispModeCeBosu.
        tap(s, R.string.choiceBoSu);
        assertFalse(app().PilePara.bDispModeCeBosu);
        Thread.sleep(450);
        // In length mode a right shift lowers the length by 0.01 m, from 15.00 to 14.99. The new
        // value is written to PilePara and to blow 2. The 450 ms wait comes before this second
        // shift.
        tap(s, R.string.lbl_browse_right);
        assertEquals("14.99", app().PilePara.strPileLenth);
        assertEquals(14.99f, app().ListChuiDatPara.get(2).fPileLenth, 0.001f);
        // choiceZhuang switches back to speed mode.
        tap(s, R.string.choiceZhuang);
        assertTrue(app().PilePara.bDispModeCeBosu);

        tap(s, R.string.choiceSpeed);
        assertEquals(s.getString(R.string.choiceA), label(R.id.btn_v_a_mode));
        assertFalse(app().ListChuiDatPara.get(2).bDispModeV);

        // Two adds and one subtract leave amplification at 2. The label is zhiShuFDD followed
        // directly by the number.
        s.findViewById(R.id.btn_zhiShu_add).performClick();
        s.findViewById(R.id.btn_zhiShu_add).performClick();
        s.findViewById(R.id.btn_zhiShu_sub).performClick();
        assertEquals(s.getString(R.string.zhiShuFDD) + 2, label(R.id.tv_lowFilter_ZhishuAmp));
        assertEquals(2, app().ListChuiDatPara.get(2).iZhiShuFangDa);

        // On pile 02 the counter reads 2/2, and its single blow reads 1/1.
        tap(s, R.string.lbl_browse_next_pile);
        assertEquals(String.format(s.getString(R.string.diZhuang), "2/2"), label(R.id.tv_pilecnt_info));
        assertEquals(blowLabel("1/1"), label(R.id.tv_chui_cnt));
        tap(s, R.string.lbl_browse_last_pile);
        assertEquals(String.format(s.getString(R.string.diZhuang), "1/2"), label(R.id.tv_pilecnt_info));
        // After returning to pile 01, blow 2 still holds 4005 and amplification 2. This is because
        // leaving the pile stored its changes and coming back read them again.
        assertEquals(4005f, app().ListChuiDatPara.get(2).fWaveSpeed, 0);   // saved on leaving the pile
        assertEquals(2, app().ListChuiDatPara.get(2).iZhiShuFangDa);
        tap(s, R.string.homeBack);
    }

    @Test
    public void markDeleteParametersSpectrumAndBack() throws Exception {
        open();
        s.findViewById(R.id.btn_biaozhu).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.xianchang_biaozhu)).setSelection(3);
        d.findViewById(R.id.btn_ok).performClick();
        String mark = s.getResources().getStringArray(R.array.biaoZhu)[3];
        assertEquals(mark, label(R.id.btn_biaozhu));

        tap(s, R.string.lbl_browse_delete);
        // The default delete removes only the current blow. The counter drops from 3/3 to 2/2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(blowLabel("2/2"), label(R.id.tv_chui_cnt));

        tap(s, R.string.lbl_browse_para_set);
        d = ShadowDialog.getLatestDialog();
        // The parameter dialog opens with the pile's speed, 4000.
        assertEquals("4000", ((EditText) d.findViewById(R.id.edit_wave_speed)).getText().toString());
        ((Spinner) d.findViewById(R.id.low_filter_spinner)).setSelection(4);
        ((EditText) d.findViewById(R.id.et_browse30_fd)).setText("101");
        // Amplification 101 is refused and the dialog stays open.
        d.findViewById(R.id.btn_ok).performClick();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_browse30_fd)).setText("3");
        ((EditText) d.findViewById(R.id.edit_pile_lenth)).setText("0.1");
        d.findViewById(R.id.btn_ok).performClick();
        // Amplification 3 passes, but a length of 0.1 m brings up the zhuangLitter info dialog.
        assertEquals(s.getString(R.string.zhuangLitter), info());
        ((EditText) d.findViewById(R.id.edit_pile_lenth)).setText("12");
        ((EditText) d.findViewById(R.id.edit_wave_speed)).setText("3600");
        // With 12 m and 3600 m/s the dialog closes. The low filter (spinner index 4) shows as
        // diTong followed by 1000.
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(String.format(s.getString(R.string.boSuI), 3600), label(R.id.tv_wave_speed));
        assertEquals(s.getString(R.string.diTong) + 1000, label(R.id.tv_lowFilter));
        // The new length reaches blow 0 as well, not only the shown blow.
        assertEquals(12f, app().ListChuiDatPara.get(0).fPileLenth, 0);

        tap(s, R.string.lbl_browse_spectrum);
        // The spectrum screen receives the current blow and labels it 2/2.
        ui_pingpu spectrum = Robolectric.buildActivity(ui_pingpu.class, next(s)).setup().get();
        assertEquals(blowLabel("2/2"), text(spectrum.getWindow().getDecorView(), R.id.cuino));

        // Back finishes ui_browse30. Idling the looper lets the pile screen refresh from what it
        // returns.
        tap(s, R.string.homeBack);
        assertTrue(s.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView blows = (ListView) pile.findViewById(R.id.sample_wave_listview);
        assertEquals(2, blows.getCount());
        // The pile screen lists the two remaining blows and selects index 1, the blow last shown.
        // It also shows the mark and the length "12.00" set here.
        assertEquals(1, ((browse20WavAdapter) blows.getAdapter()).getSelectItem());
        assertEquals(mark, text(pile.getWindow().getDecorView(), R.id.pile_biaozhu));
        assertEquals("12.00", text(pile.getWindow().getDecorView(), R.id.pile_lenth));
        // The database row also holds the reduced blow count.
        assertEquals(2, DBService.getInstence(s).dbBrowseReadPileInfo("P1").get(0).iChuiNum);
    }
}
