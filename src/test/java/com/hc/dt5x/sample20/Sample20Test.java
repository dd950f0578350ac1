/*
 * Robolectric tests that drive the ui_sample20 activity through its buttons, dialogs and EventBus
 * traffic, then check its labels, the application's pile and blow data, and the text drawn on the
 * wave view. Each test first fills the shared application object through pile() and usually opens
 * the screen through open(), which passes a "WifiStatus" extra and lays the window out at
 * 1080x1920. Controls are reached by id or by their visible text. Tests that need the device point
 * a SocketService at a local MeasuringDevice. Tests that register this object get every posted
 * Bean_Event copied into events. tearDown then exits the screen, destroys the service and closes
 * the device, in that order.
 */
package com.hc.dt5x.sample20;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.hc.dt5x.TestKit;
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.ui_sample10;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.wifi.SocketService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.MeasuringDevice;

import static com.hc.dt5x.TestKit.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Sample20Test {
    /**
     * Set by pile() to the test run's application. Static so the static helpers and every
     * assertion after them read the same object.
     */
    public static ClasAppDataPara app;
    /**
     * Replaced by a new MeasuringDevice on each pile() call and closed and cleared in tearDown, so
     * tests that call open() more than once close it themselves in between.
     */
    public static MeasuringDevice device;
    /**
     * The activity under test. tearDown calls ExitWork on it and clears it, so a screen from one
     * test is never exited by the next.
     */
    static ui_sample20 screen;
    /**
     * Only connect() sets this; tearDown destroys it when present.
     */
    ServiceController<SocketService> service;
    /**
     * Filled by onEvent only after a test has registered this object on the default EventBus;
     * tests index into it in arrival order.
     */
    public final List<Bean_Event> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Bean_Event e) {
        // Drops the first 14 characters, which is the length of the "intent.action." prefix that
        // event() adds back, so the copy keeps the same what and name. A string shorter than 14
        // characters would throw here.
        Bean_Event copy = event(e.getWhat(), e.getStr().substring(14));
        // Copying at delivery fixes what, name and arg1 as they were when posted, whatever happens
        // to the posted object afterwards.
        copy.setArg1(e.getArg1());
        events.add(copy);
    }

    /**
     * A registered device and a pile of blows from the device stand-in, as ui_main and ui_sample10
     * leave them, with the newest blow highlighted.
     */
    public static ClasAppDataPara pile(int blows) throws Exception {
        // The cast fails unless the Robolectric application for this run is a ClasAppDataPara.
        app = (ClasAppDataPara) RuntimeEnvironment.getApplication();
        TestKit.registered(app, TestKit.DEV_NO);
        // Takes the real display density from resources, so sizes the screen derives from it match
        // this configuration.
        app.fDispDensity = app.getResources().getDisplayMetrics().density;
        app.PilePara.bDispModeV = true;
        device = new MeasuringDevice(0, 15f, 4000);
        // Empties the blow list first, so the list holds exactly the number of blows added next.
        app.ClearChuiDataPara();
        TestKit.addBlows(app, blows);
        // The highlight index is zero-based: 3 blows give 2, which the screen shows as "Blow 3/3".
        // With 0 blows it becomes -1.
        app.m_iHighLightChuiNo = blows - 1;
        return app;
    }

    ui_sample20 open(int blows, int wifiStatus) throws Exception {
        pile(blows);
        // setup() runs create, start and resume, so the screen reads the WifiStatus extra and the
        // pile before any assertion.
        screen = Robolectric.buildActivity(ui_sample20.class, new Intent().putExtra("WifiStatus", wifiStatus)).setup().get();
        // Measures and lays out the whole window, so the wave view has a size to draw into and
        // touch coordinates fall inside views.
        layout(screen);
        return screen;
    }

    @After
    public void tearDown() throws Exception {
        // ExitWork comes first, before the service and device it may still talk to are destroyed
        // or closed.
        if (screen != null) screen.ExitWork();
        screen = null;
        if (service != null) service.destroy();
        if (device != null) device.close();
        device = null;
    }

    public static void layout(Activity a) {
        // Lays out the activity's decor view, which holds every view of the screen.
        layout(a.getWindow().getDecorView());
    }

    static void layout(View decor) {
        // EXACTLY specs force the decor view to 1080x1920 whatever its content asks for, so
        // layouts and drawn positions are the same in every test.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** Clicks the view showing text under root, as the user finds it. */
    public static void click(View root, String text) {
        // Searches the whole tree, so the label must be unique among shown views or the first one
        // found wins.
        View v = find(root, text);
        // Fails with the missing text in the message instead of a NullPointerException.
        if (v == null) throw new AssertionError("no " + text);
        v.performClick();
    }

    static View find(View v, String text) {
        // Only TextView subclasses, buttons included, with exactly equal text match. isShown()
        // skips hidden views that carry the same label.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        // Depth-first in child order; the first match in that order is returned, and null means
        // nothing shown carries the text.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    public static void waitFor(BooleanSupplier done) {
        // Passes a bound of 20000 to TestKit.waitFor. Used wherever the result comes from the
        // socket, the device or the screen's own threads rather than from the call just made.
        TestKit.waitFor(20000, done);
    }

    public static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not in the activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String s(int id) {
        // Resolves a string resource, so label assertions follow the test resources rather than
        // hard-coded text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    void clickId(int id) {
        // Clicks by id even when the view is not shown, unlike click().
        screen.findViewById(id).performClick();
    }

    @Test
    public void stepsToThePreviousAndNextBlow() throws Exception {
        open(3, 1000);
        // The newest blow is highlighted by pile(), so the counter starts on the last of three.
        assertEquals("Blow 3/3", text(screen, R.id.tv_chui_cnt));
        View root = screen.getWindow().getDecorView();
        // Stepping back from index 2 gives index 1, shown as "Blow 2/3".
        click(root, s(R.string.lbl_samp_last_chui));
        assertEquals("Blow 2/3", text(screen, R.id.tv_chui_cnt));
        assertEquals(1, app.m_iHighLightChuiNo);
        click(root, s(R.string.lbl_samp_next_chui));
        // Two steps forward from index 1: the first reaches 3/3 and the second wraps to 1/3.
        click(root, s(R.string.lbl_samp_next_chui));
        assertEquals("Blow 1/3", text(screen, R.id.tv_chui_cnt));
        // Stepping back from the first blow wraps to the last.
        click(root, s(R.string.lbl_samp_last_chui));
        assertEquals("Blow 3/3", text(screen, R.id.tv_chui_cnt));
        List<String> drawn = drawn(screen.findViewById(R.id.samp20_wave));
        // Both the 15.00 label and 7.50, half of it, must be among the texts drawn on the wave
        // view.
        assertTrue(drawn.toString(), drawn.contains("15.00") && drawn.contains("7.50"));
    }

    @Test
    public void switchesBetweenVelocityAndAcceleration() throws Exception {
        open(2, 1000);
        // The toggle sets the highlighted blow (index 1 of 2) to acceleration, relabels the button
        // and redraws with acceleration units.
        clickId(R.id.btn_v_a_mode);
        assertEquals(s(R.string.choiceA), text(screen, R.id.btn_v_a_mode));
        assertFalse(app.ListChuiDatPara.get(1).bDispModeV);
        assertTrue(drawn(screen.findViewById(R.id.samp20_wave)).contains("m/s²"));
        // Toggling again restores velocity, and the drawn unit goes back to cm/s.
        clickId(R.id.btn_v_a_mode);
        assertEquals(s(R.string.choiceSpeed), text(screen, R.id.btn_v_a_mode));
        assertTrue(drawn(screen.findViewById(R.id.samp20_wave)).contains("cm/s"));
    }

    @Test
    public void adjustsWaveSpeedOrPileLengthLeftAndRight() throws Exception {
        open(2, 1000);
        // The move buttons start in wave-speed mode.
        assertEquals(s(R.string.choiceBoSu), text(screen, R.id.btn_cebosu_zhuangchang));
        // In this mode one right click adds 5 to the wave speed: 4000 becomes 4005, in both the
        // label and the pile parameters.
        clickId(R.id.btn_right_move);
        assertEquals("Speed:4005m/s", text(screen, R.id.tv_wave_speed));
        assertEquals(4005, app.PilePara.iWaveSpeed);
        assertTrue(drawn(screen.findViewById(R.id.samp20_wave)).contains("7.49"));
        // Move clicks here are spaced 450 ms apart, as the holding test also waits after
        // releasing.
        Thread.sleep(450);
        clickId(R.id.btn_left_move);
        assertEquals("Speed:4000m/s", text(screen, R.id.tv_wave_speed));

        // Switching to pile-length mode makes the same buttons step the length by 0.01.
        clickId(R.id.btn_cebosu_zhuangchang);
        assertEquals(s(R.string.choiceZhuang), text(screen, R.id.btn_cebosu_zhuangchang));
        Thread.sleep(450);
        // In this mode right shortens the pile: 15.00 becomes 14.99, and left restores it.
        clickId(R.id.btn_right_move);
        assertEquals("14.99", app.PilePara.strPileLenth);
        assertTrue(drawn(screen.findViewById(R.id.samp20_wave)).contains("14.99"));
        Thread.sleep(450);
        clickId(R.id.btn_left_move);
        assertEquals("15.00", app.PilePara.strPileLenth);
        // Length steps leave the wave speed at 4000.
        assertEquals(4000, app.PilePara.iWaveSpeed);
    }

    @Test
    public void setsTheExponentialAmplificationByButtonsAndSlider() throws Exception {
        open(2, 1000);
        SeekBar bar = screen.findViewById(R.id.sb_shiShu_bar);
        // The gain slider stays hidden until a gain button is used.
        assertEquals(View.GONE, bar.getVisibility());
        // The add button shows the slider and sets gain 2 on the highlighted blow.
        clickId(R.id.btn_zhiShu_add);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(s(R.string.zhiShuFDD) + "2", text(screen, R.id.tv_lowFilter_ZhishuAmp));
        assertEquals(2, app.ListChuiDatPara.get(1).iZhiShuFangDa);
        // Moving the slider updates the label, the highlighted blow and the pile parameters
        // together.
        bar.setProgress(40);
        assertEquals(s(R.string.zhiShuFDD) + "40", text(screen, R.id.tv_lowFilter_ZhishuAmp));
        assertEquals(40, app.ListChuiDatPara.get(1).iZhiShuFangDa);
        assertEquals(40, app.PilePara.iZhiShuFangDa);
        // Sub steps the pile gain down by one, from 40 to 39.
        clickId(R.id.btn_zhiShu_sub);
        assertEquals(39, app.PilePara.iZhiShuFangDa);
        drawn(screen.findViewById(R.id.samp20_wave));
        // Draws once, then a touch-down inside the display area hides the slider again.
        screen.findViewById(R.id.ll_samp20_show).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void parameterDialogSetsFiltersGainAndDisplay() throws Exception {
        open(2, 1000);
        click(screen.getWindow().getDecorView(), s(R.string.lbl_samp_para));
        Dialog d = ShadowDialog.getLatestDialog();
        // Dialog defaults: gain 1 and starting point 70. With WifiStatus 1000 the sample-rate
        // spinner is disabled.
        assertEquals("1", text(d, R.id.et_samp20_fd));
        assertEquals("70", text(d, R.id.et_start_point));
        assertFalse(d.findViewById(R.id.sample_hz_spinner).isEnabled());
        ((Spinner) d.findViewById(R.id.low_filter_spinner)).setSelection(4);
        ((Spinner) d.findViewById(R.id.hight_filter_spinner)).setSelection(1);
        ((EditText) d.findViewById(R.id.et_samp20_fd)).setText("5");
        ((EditText) d.findViewById(R.id.et_start_point)).setText("60");
        // Each of these four dialog buttons toggles or changes a system setting straight away. The
        // checks after OK show the resulting values.
        d.findViewById(R.id.btn_wave_reverse).performClick();
        d.findViewById(R.id.dev_wave_tiaozheng_width).performClick();
        d.findViewById(R.id.dev_pile_max_chuishu).performClick();
        d.findViewById(R.id.dev_avg_wave_onoff).performClick();
        // Turning the average display on appends an average entry, so two blows become three, with
        // the new last entry flagged as average.
        assertEquals(3, app.ListChuiDatPara.size());
        assertTrue(app.ListChuiDatPara.get(2).bAvgChuiFlag);
        // The display-mode toggle in the dialog relabels the screen's mode button before OK is
        // pressed.
        d.findViewById(R.id.dev_disp_mode_v).performClick();
        assertEquals(s(R.string.choiceA), text(screen, R.id.btn_v_a_mode));
        // OK closes the dialog and stores the filters and gain on entry 2, the average. Low-filter
        // index 4 gives 1000 and high-filter index 1 gives 100.
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(1000, app.ListChuiDatPara.get(2).iLowFilter);
        assertEquals(100, app.ListChuiDatPara.get(2).iHightFilter);
        assertEquals(5, app.ListChuiDatPara.get(2).iZhiShuFangDa);
        assertEquals(60, app.PilePara.iFangDaQidian);
        assertEquals(s(R.string.diTong) + "1000", text(screen, R.id.tv_lowFilter));
        assertEquals(1, app.sysPara.bFanXiang);
        assertEquals(0, app.sysPara.bWaveWidthLaSheng);
        assertEquals(6, app.sysPara.iMaxChuiShu);
        assertEquals(1, app.sysPara.bDispAvgWave);
        // The maximum blow count is also written to the HC_DT5X_SYSDAT preferences, not just held
        // in memory.
        assertEquals(6, (int) app.getSharedPreferences("HC_DT5X_SYSDAT", 0).getInt("iMaxChuiShu", 0));
        assertTrue(drawn(screen.findViewById(R.id.samp20_wave)).contains("m/s²"));
    }

    @Test
    public void newPileDialogStartsAnEmptyPileAndAsksAboutAnExistingOne() throws Exception {
        open(2, 1000);
        // Registered before the click, so the event posted when the new pile starts is recorded.
        EventBus.getDefault().register(this);
        click(screen.getWindow().getDecorView(), s(R.string.newZhuang));
        Dialog d = ShadowDialog.getLatestDialog();
        // The new-pile dialog is prefilled from the current pile: project ABC10, number 01, speed
        // 4000.
        assertEquals("ABC10", text(d, R.id.edit_projname));
        assertEquals("01", text(d, R.id.edit_pileno));
        assertEquals("4000", text(d, R.id.edit_wave_speed));
        // Two adds and one subtract leave the number one step up: 01, 02, 03, then back to 02.
        d.findViewById(R.id.btn_add1).performClick();
        d.findViewById(R.id.btn_add1).performClick();
        d.findViewById(R.id.btn_dec1).performClick();
        assertEquals("02", text(d, R.id.edit_pileno));
        // Opens the wave-speed reference list in its own dialog.
        d.findViewById(R.id.bt_samp10_canKao).performClick();
        Dialog bosu = ShadowDialog.getLatestDialog();
        // The list only gets child rows once its dialog is laid out, so getChildAt(2) needs this.
        layoutDialog(bosu);
        ((ViewGroup) bosu.findViewById(R.id.list)).getChildAt(2).findViewById(R.id.ll_bosu_bg).performClick();
        bosu.findViewById(R.id.bt_yes).performClick();
        // Confirming the third row copies its speed, 3500, into the new-pile dialog.
        assertEquals("3500", text(d, R.id.edit_wave_speed));
        ((EditText) d.findViewById(R.id.edit_pile_lenth)).setText("12.3");
        // OK starts an empty pile: no blows, number 02, length 12.3 stored as "12.30", speed 3500.
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, app.ListChuiDatPara.size());
        assertEquals("02", app.PilePara.strPileNo);
        assertEquals("12.30", app.PilePara.strPileLenth);
        assertEquals(3500, app.PilePara.iWaveSpeed);
        assertEquals(s(R.string.zhuangNo) + ":02", text(screen, R.id.tv_pileno));
        // The last event posted carries arg1 -1.
        assertEquals(-1, events.get(events.size() - 1).getArg1());
        DBService db = DBService.getInstence(app);
        // The previous pile ABC10/01 is found in the database after the switch.
        assertTrue(db.dbFindPileTableIsValid("ABC10", "01") > 0);

        click(screen.getWindow().getDecorView(), s(R.string.newZhuang));
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_pileno)).setText("01");
        d.findViewById(R.id.btn_ok).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(s(R.string.proZhuangExit), text(ask, R.id.tv_sel_info_title));
        // Confirming removes that pile's table, which the database then reports as -1. The
        // new-pile dialog stays open and the current pile stays 02.
        ask.findViewById(R.id.btn_ok).performClick();
        assertEquals(-1, db.dbFindPileTableIsValid("ABC10", "01"));
        assertTrue(d.isShowing());
        assertEquals("02", app.PilePara.strPileNo);
    }

    static void layoutDialog(Dialog d) {
        // Same fixed 1080x1920 layout as the activity, applied to a dialog's window.
        layout(d.getWindow().getDecorView());
    }

    @Test
    public void marksThePile() throws Exception {
        open(2, 1000);
        clickId(R.id.btn_biaozhu);
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.xianchang_biaozhu)).setSelection(3);
        d.findViewById(R.id.btn_ok).performClick();
        String mark = app.getResources().getStringArray(R.array.biaoZhu)[3];
        assertEquals(mark, text(screen, R.id.btn_biaozhu));
        assertEquals(mark, app.PilePara.strPileBiaoZhu);
    }

    @Test
    public void deletesTheCurrentBlowOrAll() throws Exception {
        open(3, 1000);
        EventBus.getDefault().register(this);
        View root = screen.getWindow().getDecorView();
        // Steps back to the middle blow, index 1, before deleting.
        click(root, s(R.string.lbl_samp_last_chui));
        click(root, s(R.string.lbl_samp_delete));
        Dialog d = ShadowDialog.getLatestDialog();
        // The delete dialog starts on deleting only the current blow.
        assertTrue(((RadioButton) d.findViewById(R.id.rb_cur)).isChecked());
        d.findViewById(R.id.btn_ok).performClick();
        // One of three blows is removed. The first recorded event has what 129 and arg1 1, the
        // index that was highlighted.
        assertEquals(2, app.ListChuiDatPara.size());
        assertEquals("Blow 2/3", text(screen, R.id.tv_chui_cnt));
        assertEquals(129, events.get(0).getWhat());
        assertEquals(1, events.get(0).getArg1());

        click(root, s(R.string.lbl_samp_delete));
        d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.rb_all)).setChecked(true);
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, app.ListChuiDatPara.size());
        assertEquals("Blow 0/0", text(screen, R.id.tv_chui_cnt));
        assertEquals(-1, events.get(1).getArg1());
    }

    /** SocketService pointed at the device stand-in, on the Wi-Fi state WiFiService would post. */
    void connect() throws Exception {
        // Only a screen opened with WifiStatus 4000 shows "connecting" here. The tests that call
        // this open it that way.
        assertEquals(s(R.string.connecting), text(screen, R.id.tv_wifi_status));
        // The address and port are saved before the service is created, so the service reaches the
        // local MeasuringDevice.
        SPUtils.saveData("deviceIP", "127.0.0.1");
        SPUtils.saveData("devicePort", device.getPort());
        service = Robolectric.buildService(SocketService.class).create();
        // what 113 with name wifiConnectOk is the event the screen waits for. The status then ends
        // with the already-connected text.
        EventBus.getDefault().post(event(113, "wifiConnectOk"));
        waitFor(() -> text(screen, R.id.tv_wifi_status).endsWith(s(R.string.alreadCon)));
    }

    void start() throws Exception {
        // Clicks start and waits for the device to report sampling and for the button to read
        // choiceStart.
        clickId(R.id.btn_start);
        waitFor(() -> device.isSampling() && text(screen, R.id.btn_start).equals(s(R.string.choiceStart)));
    }

    @Test
    public void startsAndStopsSamplingWithTheDevice() throws Exception {
        open(1, 4000);
        connect();
        start();
        // blow(20000) must return true. The new blow then arrives over the socket and becomes the
        // highlighted second entry.
        assertTrue(device.blow(20000));
        waitFor(() -> text(screen, R.id.tv_chui_cnt).equals("Blow 2/3"));
        assertEquals(2, app.ListChuiDatPara.size());
        // Clicking again stops: the label turns to choiceStop at once, while the device stops
        // asynchronously.
        clickId(R.id.btn_start);
        assertEquals(s(R.string.choiceStop), text(screen, R.id.btn_start));
        waitFor(() -> !device.isSampling());
    }

    @Test
    public void restartAfterNewSettingsSendsThemToTheDevice() throws Exception {
        open(0, 4000);
        connect();
        start();
        // Stops first, because the new rate is set while sampling is halted.
        clickId(R.id.btn_start);
        waitFor(() -> !device.isSampling());
        click(screen.getWindow().getDecorView(), s(R.string.lbl_samp_para));
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.sample_hz_spinner)).setSelection(3);
        d.findViewById(R.id.btn_ok).performClick();
        start();
        assertEquals(72000, device.getSampleHz());
        assertTrue(device.blow(20000));
        waitFor(() -> app.ListChuiDatPara.size() == 1);
        assertEquals(72, app.ListChuiDatPara.get(0).iSampHz);
    }

    @Test
    public void reversingTheWaveMirrorsTheTraceAndItsPileMarks() throws Exception {
        open(1, 1000);
        clas_samp20_wave wave = screen.findViewById(R.id.samp20_wave);
        drawn(wave);
        // iKeduValidDotCnt is used as the index of the last scale mark, and index 3 as an inner
        // one.
        int last = wave.iKeduValidDotCnt;
        float tick = wave.fPileKeduLineY[3], bottom = wave.fPileKeduLineY[last];
        click(screen.getWindow().getDecorView(), s(R.string.lbl_samp_para));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_wave_reverse).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        drawn(wave);
        // Reversing reflects every mark y to C - y. So y + y' equals the same C for the inner mark
        // and the last mark, checked here within 0.01, while the inner mark must also move by more
        // than 1.
        float mirror = tick + wave.fPileKeduLineY[3];
        assertTrue(Math.abs(tick - wave.fPileKeduLineY[3]) > 1);
        assertEquals(mirror, bottom + wave.fPileKeduLineY[last], 0.01);
    }

    @Test
    public void returnPostsTheStatusAndSample10Follows() throws Exception {
        // No screen is open yet; ui_sample10 is built first and receives the blow through event
        // 124.
        pile(0);
        ui_sample10 s10 = Robolectric.buildActivity(ui_sample10.class).setup().get();
        app.AddChuiDataPara(device.wave(48000));
        Bean_Event data = new Bean_Event();
        data.setWhat(124);
        data.setStr("intent.action.ActivityDATA");
        EventBus.getDefault().post(data);
        click(s10.getWindow().getDecorView(), s(R.string.lbl_samp_magnify));
        // The magnify button starts ui_sample20. Its intent, WifiStatus extra included, is reused
        // to build the screen.
        Intent in = shadowOf(s10).getNextStartedActivity();
        assertEquals(ui_sample20.class.getName(), in.getComponent().getClassName());
        screen = Robolectric.buildActivity(ui_sample20.class, in).setup().get();
        // Toggling the mode on ui_sample20 leaves ui_sample10's label at speed until the return.
        clickId(R.id.btn_v_a_mode);
        assertEquals(s(R.string.speed), text(s10, R.id.dev_disp_mode_v));
        EventBus.getDefault().register(this);
        // Return finishes the screen and posts event 127 with the WifiStatus it was opened with.
        // ui_sample10 then shows acceleration and a stopped start button.
        click(screen.getWindow().getDecorView(), s(R.string.lbl_samp_return));
        assertTrue(screen.isFinishing());
        assertEquals(127, events.get(0).getWhat());
        assertEquals(in.getIntExtra("WifiStatus", -1), events.get(0).getArg1());
        assertEquals(s(R.string.acceler), text(s10, R.id.dev_disp_mode_v));
        assertEquals(s(R.string.choiceStop), text(s10, R.id.btn_start));
    }

    static Bean_Event event(int what, String name) {
        // Names are prefixed with "intent.action.", which onEvent strips again.
        Bean_Event e = new Bean_Event();
        e.setWhat(what);
        e.setStr("intent.action." + name);
        return e;
    }

    List<Integer> commands() {
        List<Integer> c = new ArrayList<>();
        // Keeps only the arg1 of what-116 events, in the order they were posted.
        for (Bean_Event e : events) if (e.getWhat() == 116) c.add(e.getArg1());
        return c;
    }

    @Test
    public void statusFromSample10AndDeviceEvents() throws Exception {
        // Registered before open(), so events from opening and from ExitWork are all recorded.
        EventBus.getDefault().register(this);
        open(1, 0);
        // WifiStatus 0 shows noZhuC, and start sends no command.
        assertEquals(s(R.string.noZhuC), text(screen, R.id.tv_wifi_status));
        clickId(R.id.btn_start);
        assertTrue(commands().isEmpty());
        screen.ExitWork();
        // ExitWork posts an event whose arg1 is the status it was opened with, 0 here.
        assertEquals(0, events.get(0).getArg1());
        // Closed here because the next open() builds a new device through pile().
        device.close();

        open(1, 3000);
        assertEquals(s(R.string.devNoCon), text(screen, R.id.tv_wifi_status));
        device.close();
        open(1, 1001);
        // Discards what opening posted, so indexes below count from here.
        events.clear();
        assertEquals(s(R.string.choiceStart), text(screen, R.id.btn_start));
        assertEquals(s(R.string.waitChui), text(screen, R.id.tv_flash_info));
        app.AddChuiDataPara(device.wave(48000));
        // Event 124 shows the newly added blow as "Blow 2/3", and the screen's second event
        // afterwards has what 128.
        EventBus.getDefault().post(event(124, "ActivityDATA"));
        assertEquals("Blow 2/3", text(screen, R.id.tv_chui_cnt));
        assertEquals(128, events.get(1).getWhat());
        // Event 125 shows the stopCon toast, sends command 96 and switches the button to
        // choiceStop.
        EventBus.getDefault().post(event(125, "ActivityDATA_FULL_INFO"));
        assertEquals(s(R.string.stopCon), ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(96), commands().get(0));
        assertEquals(s(R.string.choiceStop), text(screen, R.id.btn_start));
        // DevStart followed by a connection error puts the status back to connecting without
        // restarting sampling.
        EventBus.getDefault().post(event(126, "DevStart"));
        EventBus.getDefault().post(event(112, "wifiConnectError"));
        assertEquals(s(R.string.connecting), text(screen, R.id.tv_wifi_status));
        assertEquals(s(R.string.choiceStop), text(screen, R.id.btn_start));
        screen.ExitWork();
        // After those events ExitWork reports status 4000.
        assertEquals(4000, events.get(events.size() - 1).getArg1());
    }

    @Test
    public void parameterDialogPausesSamplingAndRefusesABadGain() throws Exception {
        open(0, 1001);
        EventBus.getDefault().register(this);
        View root = screen.getWindow().getDecorView();
        click(root, s(R.string.lbl_samp_para));
        Dialog d = ShadowDialog.getLatestDialog();
        // Opening the parameter dialog while sampling sends 96.
        assertEquals(List.of(96), commands());
        d.findViewById(R.id.btn_cancel).performClick();
        // Cancel sends 80 at once, and one more 80 follows later from another thread, hence the
        // wait.
        assertEquals(List.of(96, 80), commands());
        waitFor(() -> commands().size() == 3);
        assertEquals(List.of(96, 80, 80), commands());
        EventBus.getDefault().post(event(126, "DevStart"));

        click(root, s(R.string.lbl_samp_para));
        d = ShadowDialog.getLatestDialog();
        // With WifiStatus 1001 the sample-rate spinner is enabled.
        assertTrue(d.findViewById(R.id.sample_hz_spinner).isEnabled());
        // Each bad gain keeps the dialog open and shows a toast: empty asks for input, while 0,
        // 101 and an 11-digit value, which is beyond int, give the range message. 1 to 100 passes.
        for (String[] gain : new String[][]{{"", "inputZhiShu"}, {"0", "zhiShuFanWei"}, {"101", "zhiShuFanWei"},
                {"12345678901", "zhiShuFanWei"}}) {
            ((EditText) d.findViewById(R.id.et_samp20_fd)).setText(gain[0]);
            d.findViewById(R.id.btn_ok).performClick();
            // Messages are looked up by resource name, so each row names its expected string.
            assertEquals(s(screen.getResources().getIdentifier(gain[1], "string", screen.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
        ((EditText) d.findViewById(R.id.et_samp20_fd)).setText("100");
        ((EditText) d.findViewById(R.id.et_start_point)).setText("101");
        ((Spinner) d.findViewById(R.id.sample_hz_spinner)).setSelection(0);
        ((Spinner) d.findViewById(R.id.dev_amp_spinner)).setSelection(2);
        ((Spinner) d.findViewById(R.id.sp_samp10_CFDP)).setSelection(2);
        ((Spinner) d.findViewById(R.id.sp_sample0_CYDS)).setSelection(2);
        ((Spinner) d.findViewById(R.id.low_filter_spinner)).setSelection(0);
        // Gain 100 is accepted, but starting point 101 leaves 70. The spinner indexes give rate
        // 24, amplification 4, trigger 2, 4096 points and low filter 0.
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(100, app.PilePara.iZhiShuFangDa);
        assertEquals(70, app.PilePara.iFangDaQidian);
        assertEquals(24, app.PilePara.iSampHz);
        assertEquals(4, app.PilePara.iDevAmp);
        assertEquals(2, app.PilePara.chuFaV);
        assertEquals(4096, app.PilePara.pointNum);
        assertEquals(0, app.PilePara.iLowFilter);
        // OK sends 96 again, resuming sampling.
        assertEquals(List.of(96, 80, 80, 96), commands());
        assertEquals(s(R.string.choiceStop), text(screen, R.id.btn_start));
        click(root, s(R.string.lbl_samp_para));
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_start_point)).setText("12345678901");
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(70, app.PilePara.iFangDaQidian);
    }

    @Test
    public void newPileDialogEditsThePileInPlaceAndRefusesBadValues() throws Exception {
        open(2, 1000);
        View root = screen.getWindow().getDecorView();
        click(root, s(R.string.newZhuang));
        Dialog d = ShadowDialog.getLatestDialog();
        // Each row holds number, length, speed and the expected message. Lengths 0.1 and 99.5 and
        // speeds 100, 10001 and an 11-digit value are all refused.
        String[][] refused = {{"", "12", "4000", "nullZhuangNo"}, {"01", "", "4000", "nullZhuangLeg"},
                {"01", "12", "", "nullBoSpeed"}, {"01", "0.1", "4000", "zhuangLitter"},
                {"01", "99.5", "4000", "zhuangBigger"}, {"01", "12", "100", "boSuLitter"}, {"01", "12", "10001", "boSuBigger"},
                {"01", "12", "12345678901", "boSuBigger"}};
        for (String[] r : refused) {
            ((EditText) d.findViewById(R.id.edit_pileno)).setText(r[0]);
            ((EditText) d.findViewById(R.id.edit_pile_lenth)).setText(r[1]);
            ((EditText) d.findViewById(R.id.edit_wave_speed)).setText(r[2]);
            d.findViewById(R.id.btn_ok).performClick();
            Dialog info = ShadowDialog.getLatestDialog();
            assertEquals(s(screen.getResources().getIdentifier(r[3], "string", screen.getPackageName())),
                    text(info, R.id.tv_siglePic_mess));
            // Each refusal opens a message dialog that must be dismissed before the next try.
            info.findViewById(R.id.bt_siglePic_ok).performClick();
        }
        ((EditText) d.findViewById(R.id.edit_projname)).setText("abc10");
        ((EditText) d.findViewById(R.id.edit_pile_lenth)).setText("12");
        ((EditText) d.findViewById(R.id.edit_wave_speed)).setText("3600");
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(2, app.ListChuiDatPara.size());
        assertEquals(12f, app.ListChuiDatPara.get(0).fPileLenth, 0);
        assertEquals(12f, app.ListChuiDatPara.get(1).fPileLenth, 0);
        // The speed is applied only to the highlighted blow, index 1; blow 0 keeps 4000.
        assertEquals(3600f, app.ListChuiDatPara.get(1).fWaveSpeed, 0);
        assertEquals(4000f, app.ListChuiDatPara.get(0).fWaveSpeed, 0);
        assertEquals("Speed:3600m/s", text(screen, R.id.tv_wave_speed));

        click(root, s(R.string.newZhuang));
        d = ShadowDialog.getLatestDialog();
        // Each row holds start, add result and subtract result. Trailing digits step with their
        // width kept (A09 to A10). A number with no digits gets one appended (AB to AB1 or AB0).
        // A00 does not go below zero.
        for (String[] p : new String[][]{{"A09", "A10", "A08"}, {"AB", "AB1", "AB0"}, {"A00", "A01", "A00"}, {"7", "8", "6"}}) {
            EditText no = d.findViewById(R.id.edit_pileno);
            no.setText(p[0]);
            d.findViewById(R.id.btn_add1).performClick();
            assertEquals(p[1], no.getText().toString());
            no.setText(p[0]);
            d.findViewById(R.id.btn_dec1).performClick();
            assertEquals(p[2], no.getText().toString());
        }
        ((EditText) d.findViewById(R.id.edit_projname)).setText("p/1:x");
        d.findViewById(R.id.btn_ok).performClick();
        // Project names are uppercased, and "/" and ":" become "_".
        assertEquals("P_1_X", app.PilePara.strProjName);
    }

    @Test
    public void averageBlowIsShownButNotDeletedAlone() throws Exception {
        pile(0);
        app.sysPara.bDispAvgWave = 1;
        // With average display on, adding two blows also yields an average entry, making three,
        // and index 2 highlights it.
        for (int i = 0; i < 2; i++) app.AddChuiDataPara(device.wave(48000));
        app.m_iHighLightChuiNo = 2;
        screen = Robolectric.buildActivity(ui_sample20.class, new Intent().putExtra("WifiStatus", 1000)).setup().get();
        layout(screen);
        // The average entry shows a blank counter and a label of "2" plus chuiAvgBo.
        assertEquals(" ", text(screen, R.id.tv_chui_cnt));
        assertTrue(drawn(screen.findViewById(R.id.samp20_wave)).contains("2" + s(R.string.chuiAvgBo)));
        View root = screen.getWindow().getDecorView();
        click(root, s(R.string.lbl_samp_delete));
        // Deleting the average alone is refused with the avgNotDel toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(s(R.string.avgNotDel), ShadowToast.getTextOfLatestToast());
        assertEquals(3, app.ListChuiDatPara.size());
        click(root, s(R.string.lbl_samp_last_chui));
        // Deleting a real blow keeps the average, now at index 1.
        click(root, s(R.string.lbl_samp_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(2, app.ListChuiDatPara.size());
        assertTrue(app.ListChuiDatPara.get(1).bAvgChuiFlag);
        click(root, s(R.string.lbl_samp_last_chui));
        // Deleting the last real blow removes the average too, leaving nothing.
        click(root, s(R.string.lbl_samp_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(0, app.ListChuiDatPara.size());
    }

    @Test
    public void drawsTheScaleOfPilesOf100mAndLonger() throws Exception {
        // A 120 m pile draws scale labels such as "115.0" and its length "120.00".
        pile(1).ListChuiDatPara.get(0).fPileLenth = 120;
        screen = Robolectric.buildActivity(ui_sample20.class, new Intent().putExtra("WifiStatus", 1000)).setup().get();
        layout(screen);
        clas_samp20_wave wave = screen.findViewById(R.id.samp20_wave);
        assertTrue(drawn(wave).containsAll(List.of("115.0", "120.00")));
        // The change is picked up on the next draw without reopening the screen.
        app.ListChuiDatPara.get(0).fPileLenth = 300;
        assertTrue(drawn(wave).contains("300.00"));
    }

    /** Threads running code of ui_sample20 (its ticker and its move-button repeat). */
    static List<Thread> screenThreads() {
        List<Thread> threads = new ArrayList<>();
        // A thread counts once, when any frame of its stack belongs to a nested or anonymous class
        // of ui_sample20.
        Thread.getAllStackTraces().forEach((t, frames) -> {
            for (StackTraceElement f : frames)
                if (f.getClassName().startsWith(ui_sample20.class.getName() + "$")) {
                    threads.add(t);
                    break;
                }
        });
        return threads;
    }

    @Test
    public void destroyingTheScreenWithoutExitEndsItsThreads() throws Exception {
        pile(1);
        // Threads already running before setup are excluded, so leftovers from earlier tests don't
        // count.
        List<Thread> before = screenThreads(), mine = new ArrayList<>();
        ActivityController<ui_sample20> c = Robolectric.buildActivity(ui_sample20.class, new Intent().putExtra("WifiStatus", 1000)).setup();
        // Waits until exactly two new threads from the screen are running.
        waitFor(() -> {
            mine.clear();
            mine.addAll(screenThreads());
            mine.removeAll(before);
            return mine.size() == 2;
        });
        // Destroys through the lifecycle without ExitWork. Each of those threads must then end
        // within a 1000 ms join.
        c.pause().stop().destroy();
        for (Thread t : mine) {
            t.join(1000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void holdingAMoveButtonRepeatsInSteps() throws Exception {
        open(1, 1000);
        View right = screen.findViewById(R.id.btn_right_move);
        // Holding right keeps repeating until the speed reaches at least 4050.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitFor(() -> app.PilePara.iWaveSpeed >= 4050);
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Waits and then drains the main looper, so steps still posted after release are applied
        // before the speed is read.
        Thread.sleep(450);
        shadowOf(Looper.getMainLooper()).idle();
        int speed = app.PilePara.iWaveSpeed;
        // Repeats move in steps of 25 from 4000, while a single click still adds 5.
        assertEquals(0, (speed - 4000) % 25);
        right.performClick();
        assertEquals(speed + 5, app.PilePara.iWaveSpeed);
    }
}
