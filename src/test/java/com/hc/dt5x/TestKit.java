package com.hc.dt5x;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.db.DBService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.MeasuringDevice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the test helpers share: a registered device, computed blows, waiting, drawn texts. */
public final class TestKit {
    /** A device number of more than 9 characters: the app counts the device registered. */
    public static final String DEV_NO = "1950000001";

    private TestKit() {
    }

    /**
     * A registered state stored directly, as registering leaves it: the settings read and devNo
     * saved as strDevNO (no registration code is made). Returns the database service.
     */
    public static DBService registered(ClasAppDataPara app, String devNo) {
        DBService db = DBService.getInstence(app);
        db.dbReadSysPara();
        db.dbReadPilePara();
        app.sysPara.strDevNO = devNo;
        db.dbSaveSysPara(app.sysPara);
        return db;
    }

    /** A blow as the measuring-device stand-in computes it: 15 m pile, 4000 m/s, 48 kHz. */
    public static byte[] blow() throws IOException {
        MeasuringDevice device = new MeasuringDevice(0, 15f, 4000);
        try {
            return device.wave(48000);
        } finally {
            device.close();
        }
    }

    /** Stores n such blows as sampling does, blow by blow (AddChuiDataPara). */
    public static void addBlows(ClasAppDataPara app, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            app.AddChuiDataPara(blow());
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (worker threads post to it) until the condition holds, at most timeoutMs. */
    public static void waitFor(long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the view until the screen starts another (ui_main waits out its database pass first). */
    public static Intent clickUntilStarted(Activity screen, int viewId, long timeoutMs) {
        Intent[] next = new Intent[1];
        waitFor(timeoutMs, () -> {
            screen.findViewById(viewId).performClick();
            return (next[0] = shadowOf(screen).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** The texts a view draws. */
    public static List<String> drawn(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The button under root that shows the text, null when none. */
    public static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Button b = button(((ViewGroup) root).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
