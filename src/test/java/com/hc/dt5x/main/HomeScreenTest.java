/*
 * Starts the home screen ui_main under Robolectric and checks its title, its version label and
 * that its four buttons have text. It then checks that the exit prompt finishes the Activity only
 * on ok, whether the exit button or the back key opened it.
 */
package com.hc.dt5x.main;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private ui_main open() {
        // setup() drives create, start and resume, so the layout is in place when the test reads
        // it.
        ActivityController<ui_main> controller = Robolectric.buildActivity(ui_main.class).setup();
        return controller.get();
    }

    private static String text(ui_main home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTitleVersionAndButtons() {
        ui_main home = open();
        assertEquals(home.getString(R.string.mainTitle52), text(home, R.id.dev_xing_hao));
        // The version label is the home_version string followed directly by 1.0.0.
        assertEquals(home.getString(R.string.home_version) + "1.0.0", text(home, R.id.soft_version));
        assertEquals(View.VISIBLE, home.findViewById(R.id.soft_version).getVisibility());
        for (int id : new int[]{R.id.sample, R.id.browse, R.id.syspara, R.id.exit}) {
            assertFalse(text(home, id).isEmpty());
        }
    }

    @Test
    public void exitAsksAndFinishesOnlyOnOk() {
        ui_main home = open();
        home.findViewById(R.id.exit).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.dlgIfExit),
                ((TextView) dlg.findViewById(R.id.tv_siglePic_mess)).getText().toString());
        // Cancel closes the prompt and leaves the Activity running.
        dlg.findViewById(R.id.bt_siglePic_cancel).performClick();
        assertFalse(home.isFinishing());

        // Back opens a new prompt; getLatestDialog returns that one, not the one already
        // cancelled.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_siglePic_ok).performClick();
        assertTrue(home.isFinishing());
    }
}
