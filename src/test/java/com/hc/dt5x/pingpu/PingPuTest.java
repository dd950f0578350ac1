/*
 * Tests the spectrum screen ui_pingpu over piles of blows prepared by Sample20Test.pile. The
 * screen is opened from the magnified view ui_sample20, from browse, or with no blow at all.
 * Results are read from the text the spectrum view draws (peak rows "Fn=…" and the cursor "F:…Hz")
 * and from the line segments it draws. Sample20Test supplies the app object, its device and the
 * click, text and layout helpers; tearDown stops the magnified view's work and closes that device
 * after every test.
 */
package com.hc.dt5x.pingpu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.hc.dt5x.browse30.ui_browse30;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample20.Sample20Test;
import com.hc.dt5x.sample20.ui_sample20;
import com.hc.dt5x.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.hc.dt5x.TestKit.drawn;
import static com.hc.dt5x.sample20.Sample20Test.app;
import static com.hc.dt5x.sample20.Sample20Test.click;
import static com.hc.dt5x.sample20.Sample20Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PingPuTest {
    /**
     * Kept so that tearDown can stop the magnified view's work; stays null in tests that never
     * build one.
     */
    ui_sample20 magnified;

    @After
    public void tearDown() throws Exception {
        // ExitWork runs only when a magnified view was built, while the device is closed after
        // every test.
        if (magnified != null) magnified.ExitWork();
        Sample20Test.device.close();
    }

    /** The spectrum opened from the magnified view of a pile of blows from the device stand-in. */
    ui_pingpu open(int blows) throws Exception {
        Sample20Test.pile(blows);
        magnified = Robolectric.buildActivity(ui_sample20.class, new Intent().putExtra("WifiStatus", 1000)).setup().get();
        return spectrum();
    }

    ui_pingpu spectrum() {
        click(magnified.getWindow().getDecorView(), magnified.getString(R.string.lbl_samp_spectrum));
        // Built from the Intent the magnified view recorded when the spectrum button was clicked,
        // then laid out by Sample20Test.layout before any drawing is read.
        ui_pingpu p = Robolectric.buildActivity(ui_pingpu.class, shadowOf(magnified).getNextStartedActivity()).setup().get();
        Sample20Test.layout(p);
        return p;
    }

    /**
     * count and threshold are 1-based and select spinner positions count - 1 and threshold - 1, so
     * count 5 selects position 4.
     */
    static void analyse(ui_pingpu p, String start, String stop, int count, int threshold) {
        click(p.getWindow().getDecorView(), p.getString(R.string.lbl_samp_analyse));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.start_find_pinlv)).setText(start);
        ((EditText) d.findViewById(R.id.start_find_stop_pinlv)).setText(stop);
        ((Spinner) d.findViewById(R.id.find_num)).setSelection(count - 1);
        ((Spinner) d.findViewById(R.id.menxian)).setSelection(threshold - 1);
        d.findViewById(R.id.btn_ok).performClick();
    }

    /** The "F1=…Hz" rows the spectrum writes for its marked peaks. */
    static List<String> peaks(ui_pingpu p) {
        List<String> rows = new ArrayList<>();
        // Keeps only rows matching F, one digit and "=", in drawing order.
        for (String t : drawn(p.findViewById(R.id.pingpu)))
            if (t.matches("F\\d=.*")) rows.add(t);
        return rows;
    }

    /** The segments of the spectrum trace, as the view hands them to drawLines. */
    static float[] trace(ui_pingpu p) {
        View v = p.findViewById(R.id.pingpu);
        // A one-slot array, so the anonymous Canvas can hand its result out.
        float[][] lines = new float[1][];
        // Draws onto a bitmap of the view's size with a Canvas that keeps the array from the last
        // drawLines call; a zero-sized view makes createBitmap throw, and a view that never calls
        // drawLines gives null.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLines(float[] pts, Paint paint) {
                lines[0] = pts;
            }
        });
        return lines[0];
    }

    @Test
    public void newUserReadsThePileLengthFromThePeaksOfTheGeneratedBlow() throws Exception {
        Sample20Test.pile(3);
        magnified = Robolectric.buildActivity(ui_sample20.class, new Intent().putExtra("WifiStatus", 1000)).setup().get();
        View root = magnified.getWindow().getDecorView();
        // The clicks and the pause follow a user's steps on the magnified view; their effect is
        // checked only through blow 1, which ends with wave speed 4005 and pile length 15.01.
        click(root, magnified.getString(R.string.lbl_samp_last_chui));
        magnified.findViewById(R.id.btn_right_move).performClick();
        magnified.findViewById(R.id.btn_cebosu_zhuangchang).performClick();
        Thread.sleep(450);
        magnified.findViewById(R.id.btn_left_move).performClick();
        magnified.findViewById(R.id.btn_zhiShu_add).performClick();
        assertEquals(4005f, app.ListChuiDatPara.get(1).fWaveSpeed, 0);
        assertEquals(15.01f, app.ListChuiDatPara.get(1).fPileLenth, 0.001);

        ui_pingpu p = spectrum();
        // Blow index 1 is shown as the second of three.
        assertEquals("Blow 2/3", text(p, R.id.cuino));
        // Searches 50 to 5000 for five peaks with the first threshold choice.
        analyse(p, "50", "5000", 5, 1);
        List<String> rows = peaks(p);
        assertEquals(rows.toString(), 5, rows.size());
        float sum = 0;
        // The first row is skipped. The H value of rows 2 to 5 is read from text ending in
        // Hn=<number>m; each must lie between 13 and 17.5, and their mean must be within 1 of 15.
        for (String row : rows.subList(1, 5)) {
            float h = Float.parseFloat(row.replaceAll(".*H\\d=([0-9.]+)m", "$1"));
            assertTrue(row, h > 13 && h < 17.5);
            sum += h;
        }
        assertEquals(15, sum / 4, 1);

        // 50 Hz is 2.13 bins at 48 kHz: every segment runs rightwards, none back to the corner.
        float[] lines = trace(p);
        // Segments come as x1, y1, x2, y2 quadruples; each must start right of x = 0 and must not
        // run leftwards.
        for (int i = 0; i < lines.length; i += 4) {
            assertTrue("segment " + i / 4, lines[i + 2] >= lines[i] && lines[i] > 0);
        }
    }

    @Test
    public void peakSettingsAreCheckedAndKept() throws Exception {
        ui_pingpu p = open(2);
        click(p.getWindow().getDecorView(), p.getString(R.string.lbl_samp_analyse));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("0", text(d, R.id.start_find_pinlv));
        assertEquals("5000", text(d, R.id.start_find_stop_pinlv));
        // Each row holds a start and stop frequency and the name of the string resource expected
        // as the toast: an empty start, stops of 4999 and 20001, and starts of 123456 and 6000
        // against a stop of 6000.
        String[][] refused = {{"", "6000", "inputStartStop"}, {"0", "4999", "jieZhiHz"}, {"0", "20001", "jieZhiHz"},
                {"123456", "6000", "qiShiXiaoJIe"}, {"6000", "6000", "qiShiXiaoJIe"}};
        for (String[] r : refused) {
            ((EditText) d.findViewById(R.id.start_find_pinlv)).setText(r[0]);
            ((EditText) d.findViewById(R.id.start_find_stop_pinlv)).setText(r[1]);
            d.findViewById(R.id.btn_ok).performClick();
            int msg = p.getResources().getIdentifier(r[2], "string", p.getPackageName());
            assertEquals(p.getString(msg), ShadowToast.getTextOfLatestToast());
            // A refused input leaves the dialog open.
            assertTrue(d.isShowing());
        }
        d.cancel();
        analyse(p, "0", "20000", 3, 2);
        assertEquals(3, peaks(p).size());
        assertEquals("20000", SPUtils.getData("StopPinLv", ""));
        // FindNum holds the spinner position, 2 for a count of 3, not the count itself.
        assertEquals(2, (int) SPUtils.getData("FindNum", 0));

        p.finish();
        // A new spectrum screen picks up the saved settings: three peaks, stop 20000 and threshold
        // position 1 for threshold 2.
        p = spectrum();
        assertEquals(3, peaks(p).size());
        click(p.getWindow().getDecorView(), p.getString(R.string.lbl_samp_analyse));
        d = ShadowDialog.getLatestDialog();
        assertEquals("20000", text(d, R.id.start_find_stop_pinlv));
        assertEquals(1, ((Spinner) d.findViewById(R.id.menxian)).getSelectedItemPosition());
    }

    static int cursorHz(ui_pingpu p) {
        for (String t : drawn(p.findViewById(R.id.pingpu)))
            if (t.startsWith("F:")) return Integer.parseInt(t.replaceAll("F:(-?\\d+)Hz", "$1"));
        return -1;
    }

    @Test
    public void addsTheCursorAsAPeakAtMostFiveAndClears() throws Exception {
        ui_pingpu p = open(2);
        View root = p.getWindow().getDecorView();
        // The two-blow pile opens with one marked peak.
        assertEquals(1, peaks(p).size());
        View wave = p.findViewById(R.id.pingpu);
        // A touch at (500, 300) on the spectrum view places the cursor there.
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0));
        int hz = cursorHz(p);
        assertTrue(hz > 0);
        click(root, p.getString(R.string.lbl_samp_set_peak));
        List<String> rows = peaks(p);
        assertEquals(2, rows.size());
        // The cursor frequency becomes the next peak row, F2.
        assertTrue(rows.toString(), rows.get(1).startsWith("F2=" + hz + "Hz"));
        // Four more clicks would make six peaks; the list stops at five, and a further click
        // toasts pinFenMax.
        for (int i = 0; i < 4; i++) click(root, p.getString(R.string.lbl_samp_set_peak));
        assertEquals(5, peaks(p).size());
        assertEquals(p.getString(R.string.pinFenMax), ShadowToast.getTextOfLatestToast());
        click(root, p.getString(R.string.lbl_samp_clear_peak));
        assertEquals(0, peaks(p).size());
    }

    /** The cursor once the repeat has settled; asserts it no longer moves. */
    static int settled(ui_pingpu p) throws InterruptedException {
        // The first wait and idle let any pending repeat step land; the second pair checks that no
        // further step arrives.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        int hz = cursorHz(p);
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hz, cursorHz(p));
        return hz;
    }

    @Test
    public void movesTheCursorWithTheLeftAndRightButtonsAndReturns() throws Exception {
        ui_pingpu p = open(2);
        View right = p.findViewById(R.id.btn_right_move), left = p.findViewById(R.id.btn_left_move);
        // Holding the button repeats the move until it is released; the test waits for the cursor
        // to reach 90 Hz.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Sample20Test.waitFor(() -> cursorHz(p) >= 90);
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        int up = settled(p);
        // A press the parent takes over ends with a cancel instead of a lift.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Sample20Test.waitFor(() -> cursorHz(p) > up);
        // The cancel must stop the repeat just as a release does, which settled() confirms.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        int hz = settled(p);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding left moves the cursor back to more than 30 Hz below where it settled.
        Sample20Test.waitFor(() -> cursorHz(p) < hz - 30);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        click(p.getWindow().getDecorView(), p.getString(R.string.lbl_samp_return));
        assertTrue(p.isFinishing());
    }

    @Test
    public void opensWithoutABlowAndShowsNothing() throws Exception {
        Sample20Test.pile(0);
        // Built without an Intent, since pile(0) leaves no blow.
        ui_pingpu p = Robolectric.buildActivity(ui_pingpu.class).setup().get();
        Sample20Test.layout(p);
        assertEquals("Blow 0/0", text(p, R.id.cuino));
        analyse(p, "0", "5000", 3, 2);
        // Even after a peak search, nothing is drawn.
        assertTrue(drawn(p.findViewById(R.id.pingpu)).isEmpty());
    }

    @Test
    public void opensForTheBrowsedBlowToo() throws Exception {
        Sample20Test.pile(2);
        // Browse state is set directly: the pile list of project ABC10, with the first pile and
        // the first blow highlighted.
        app.m_listBrowsePileInfo = DBService.getInstence(app).dbBrowseReadPileInfo("ABC10");
        app.m_iBrowseHighLightPileNo = 0;
        app.m_iHighLightChuiNo = 0;
        ui_browse30 b = Robolectric.buildActivity(ui_browse30.class).setup().get();
        click(b.getWindow().getDecorView(), b.getString(R.string.lbl_browse_spectrum));
        ui_pingpu p = Robolectric.buildActivity(ui_pingpu.class, shadowOf(b).getNextStartedActivity()).setup().get();
        Sample20Test.layout(p);
        // The project line joins the project name with sZhuang formatted as 1/1, and blow index 0
        // shows as 1 of 2.
        assertEquals("ABC10" + String.format(p.getString(R.string.sZhuang), "1/1"), text(p, R.id.projectname));
        assertEquals("Blow 1/2", text(p, R.id.cuino));
        assertEquals(1, peaks(p).size());
        // The browse screen is stopped here because tearDown stops only the magnified view.
        b.ExitWork();
    }
}
