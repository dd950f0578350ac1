/*
 * Checks what changes when ui_main is started by the U9 launcher. Before each test, the launcher's
 * type file is written with the HC-U96S type. ui_main is then started through Robolectric with
 * extras shaped like the launcher's intent. Without strDevNo the screen finishes at once. With
 * strDevNo, the home shows the U96S title and exits without a dialog, beeps go to the launcher's
 * bound service, and a USB export creates a folder named after the type.
 */
package com.hc.dt5x.u9;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.github.mjdev.libaums.fs.UsbFile;
import com.hc.dt5x.base.HostApp;
import com.hc.dt5x.browse10.clasBrowseProjInfo;
import com.hc.dt5x.dlg.DlgUPanSavePress;
import com.hc.dt5x.main.R;
import com.hc.dt5x.main.ui_main;
import com.hc.dt5x.sample10.SampleRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import hc.service.RemoteListener;
import hc.service.RemoteManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class U9ModeTest {

    /** The launcher installs its type in <external storage>/HC-U9/type.txt, GBK, newline kept. */
    @Before
    public void writeU9Type() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "HC-U9");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "type.txt"));
        // The text is plain ASCII, so GBK leaves the bytes as written, but the CRLF ending stays
        // in the file; the title and folder assertions below hold only if whatever reads type.txt
        // copes with that ending.
        out.write("HC-U96S\r\n".getBytes("GBK"));
        out.close();
    }

    /**
     * setup() runs the activity through create, start, resume and makes it visible. The controller
     * is returned so a test can check finishing state and destroy it.
     */
    private static ActivityController<ui_main> launch(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ui_main.class).putExtras(extras);
        return Robolectric.buildActivity(ui_main.class, intent).setup();
    }

    /**
     * Device number plus Voice, as the launcher sends them. Only the activity is kept; its
     * controller is dropped, so the activity is never destroyed here.
     */
    private static ui_main launchFromLauncher(boolean voice) {
        return launch(new Intent().putExtra("strDevNo", "U96S-0001").putExtra("Voice", voice)).get();
    }

    @Test
    public void startWithoutDevNoFinishesAtOnce() {
        ActivityController<ui_main> controller = launch(new Intent().putExtra("Voice", true));
        // Voice alone is not enough: without strDevNo the activity is already finishing when setup
        // returns.
        assertTrue(controller.get().isFinishing());
        // installType stays DT52 although type.txt names HC-U96S, so the type file alone does not
        // switch modes.
        assertEquals("DT52", controller.get().AppDatPara.installType);
        controller.destroy();
    }

    @Test
    public void homeShowsU96SAndExitFinishesAtOnce() {
        ui_main home = launchFromLauncher(false);
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.mainTitleU96S),
                ((TextView) home.findViewById(R.id.dev_xing_hao)).getText().toString());
        // INVISIBLE rather than GONE: the version label keeps its place in the layout.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.soft_version).getVisibility());
        assertEquals(home.getString(R.string.homeBack), ((TextView) home.findViewById(R.id.exit)).getText().toString());
        // Voice from the launcher overrides the stored sound setting (1 on a new install).
        assertEquals(0, home.AppDatPara.sysPara.bPhoneSound);

        // In this mode exit opens no dialog, which would otherwise be the latest one, and the
        // activity finishes on the click itself.
        home.findViewById(R.id.exit).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(home.isFinishing());
    }

    /**
     * In U9 mode with Voice on, ui_sample10 asks the launcher's service, bound on start, for a
     * long beep (20) when the device connects and a beep (8) for each blow received; a registered
     * device (stored directly) is what lets the screen connect and sample.
     */
    @Test
    public void beepsGoToTheLauncherServiceBoundOnStart() throws Exception {
        Intent fromLauncher = new Intent().putExtra("strDevNo", "U96S-0001").putExtra("Voice", true);
        SampleRig rig = SampleRig.connected(fromLauncher);
        try {
            // The object RemoteManager calls through is the launcher's service bound on start, and
            // the listener registered with RemoteListener is the one handed to that service.
            assertSame(HostApp.launcher, RemoteManager.mProxy);
            assertSame(RemoteListener.getInstance().deviListener, HostApp.launcher.listener);
            // Connecting alone gives exactly one long beep, 20, before any sampling.
            assertEquals(Arrays.asList(20), HostApp.launcher.beepTimes);
            rig.startSampling();
            rig.blow();
            // One blow appends one 8 after the 20; the list keeps the calls in order.
            assertEquals(Arrays.asList(20, 8), HostApp.launcher.beepTimes);
        } finally {
            // Closed in finally, so the rig's connection is released even when an assertion above
            // fails.
            rig.close();
        }
    }

    @Test
    public void usbExportGoesToTheU96SFolder() throws Exception {
        ui_main home = launchFromLauncher(false);
        final List<String> folders = new ArrayList<String>();
        final CountDownLatch created = new CountDownLatch(1);
        // A dynamic proxy acts as the USB root. createDirectory records the name, counts the latch
        // down and returns the proxy itself as the new folder; getName answers "usb"; every other
        // call returns null.
        UsbFile root = (UsbFile) Proxy.newProxyInstance(UsbFile.class.getClassLoader(),
                new Class[]{UsbFile.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("createDirectory")) {
                            folders.add((String) args[0]);
                            created.countDown();
                            return proxy;
                        }
                        return method.getName().equals("getName") ? "usb" : null;
                    }
                });
        DlgUPanSavePress dlg = new DlgUPanSavePress(home);
        // An empty project list: the only thing the export can do is make its folder.
        dlg.init(root, new ArrayList<clasBrowseProjInfo>());
        dlg.show();
        // The folder may be made off the main thread, so the test waits up to five seconds on the
        // latch instead of checking at once.
        assertTrue(created.await(5, TimeUnit.SECONDS));
        // Exactly one folder is made, its name built from the HC-U96S type read from type.txt.
        assertEquals(Arrays.asList("HC-U96S低应变数据"), folders);
    }
}
