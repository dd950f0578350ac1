package com.hc.dt5x.browse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.dt5x.TestKit;
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.browse10.ui_browse10;
import com.hc.dt5x.browse20.ui_browse20;
import com.hc.dt5x.main.R;
import com.hc.dt5x.main.ui_main;

import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the browse tests share: piles recorded the app's way, the way in, and UI helpers. */
class Piles {
    static ClasAppDataPara app() {
        return ClasAppDataPara.App;
    }

    /** Starts the app (home screen, which loads the parameters). */
    static ui_main home() {
        return Robolectric.buildActivity(ui_main.class).setup().get();
    }

    /**
     * Records a pile of computed blows (15 m, 4000 m/s) as sampling does, blow by blow. The pile
     * file's header carries the device number; 9 characters keep the device unregistered.
     */
    static void record(String proj, String pileNo, int blows) throws Exception {
        record(proj, pileNo, blows, "15.0");
    }

    /** The same with another pile length (m), as entered for the pile. */
    static void record(String proj, String pileNo, int blows, String length) throws Exception {
        ClasAppDataPara app = app();
        app.sysPara.strDevNO = "DT5200001";
        app.ClearChuiDataPara();
        app.PilePara.strProjName = proj;
        app.PilePara.strPileNo = pileNo;
        app.PilePara.strPileLenth = length;
        app.PilePara.iWaveSpeed = 4000;
        app.PilePara.jUploadState = new JSONArray();
        TestKit.addBlows(app, blows);
        app.ClearChuiDataPara();
    }

    /** Home → Browse. */
    static ui_browse10 browse(ui_main home) {
        home.findViewById(R.id.browse).performClick();
        return Robolectric.buildActivity(ui_browse10.class, next(home)).setup().get();
    }

    /** Taps a pile of the highlighted project in ui_browse10 and opens ui_browse20 for it. */
    static ui_browse20 openPile(ui_browse10 b, int pile) throws Exception {
        ((ListView) b.findViewById(R.id.pileList)).performItemClick(null, pile, pile);
        await(() -> shadowOf(b).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ui_browse20.class, next(b)).setup().get();
    }

    static Intent next(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertTrue("a screen was started", intent != null);
        return intent;
    }

    /** Clicks the button showing that text (the layout's own onClick wiring). */
    static void tap(Activity a, int textId) {
        View b = TestKit.button(a.getWindow().getDecorView(), a.getString(textId));
        assertTrue(a.getString(textId), b != null);
        b.performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the latest info dialog (DlgSigleBtWithPic), which is then closed. */
    static String info() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String mess = text(d.getWindow().getDecorView(), R.id.tv_siglePic_mess);
        d.dismiss();
        return mess;
    }

    static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Runs the main looper until cond holds (worker threads post to it), at most 20 s. */
    static void await(BooleanSupplier cond) {
        TestKit.waitFor(20000, cond);
    }
}
