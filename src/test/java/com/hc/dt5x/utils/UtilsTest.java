/*
 * Checks, under Robolectric, that Utl_SuanFa's filters pass a 1500 Hz tone through unchanged in
 * both the double and float overloads of LowFilter56 and in LowFilter. It also checks that
 * UtilComment.readUDiskDevsList reports no drive, and leaves the application's m_UDiskRoot null,
 * when the only attached mass-storage device cannot be opened. The second test runs LowFilter56
 * first, so LowFilter is checked after a different earlier design.
 */
package com.hc.dt5x.utils;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.hc.dt5x.base.ClasAppDataPara;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Tone of amplitude 1000 at 1500 Hz sampled at 48 kHz, so one period is 32 samples; sine(n -
     * 48) is the same wave shifted by the expected delay of 48 samples.
     */
    private static double sine(int n) {
        return 1000 * Math.sin(2 * Math.PI * 1500 * n / 48000.0);
    }

    @Test
    public void bothCutoffsPassTheirBandUprightInBothOverloads() {
        // High-pass 500 Hz and low-pass 3000 Hz at 48 kHz: a 1500 Hz wave comes out as it went in,
        // 48 samples late (order 96).
        double[] d = new double[2048];
        float[] f = new float[2048];
        for (int n = 0; n < d.length; n++) {
            d[n] = sine(n);
            f[n] = (float) sine(n);
        }
        // Each call filters its array in place, with the low-pass cutoff 3000, the high-pass
        // cutoff 500 and the rate 48000 in that order.
        Utl_SuanFa.LowFilter56(d, 3000, 500, 48000);
        Utl_SuanFa.LowFilter56(f, 3000, 500, 48000);
        // Only samples 200 to 1999 are compared, away from both ends of the 2048-sample buffer;
        // the tolerance of 30 is 3% of the amplitude of 1000.
        for (int n = 200; n < 2000; n++) {
            assertEquals(sine(n - 48), d[n], 30);
            assertEquals(sine(n - 48), f[n], 30);
        }
    }

    @Test
    public void lowFilterDesignsItsOwnTapsAfterAShortDesign() {
        // LowFilter56 at 3000 Hz leaves 17 taps; LowFilter's 51-tap low-pass at 3000 Hz then runs
        // forwards and backwards, so the 1500 Hz wave keeps its place.
        Utl_SuanFa.LowFilter56(new float[2048], 3000, 0, 48000);
        float[] f = new float[2048];
        for (int n = 0; n < f.length; n++) {
            f[n] = (float) sine(n);
        }
        // The high-pass cutoff is 0 here, and the output is compared with the unshifted sine(n)
        // over a window that ends at 1800.
        Utl_SuanFa.LowFilter(f, 3000, 0, 48000);
        for (int n = 200; n < 1800; n++) {
            assertEquals(sine(n), f[n], 30);
        }
    }

    @Test
    public void aDriveThatCannotBeReadIsNotReported() {
        // A mass-storage device with permission, that fails to open as every device does here.
        UsbInterface storage = new UsbInterface(0, 0, "storage", 8, 6, 80);
        // One bulk IN endpoint (0x81) and one bulk OUT endpoint (0x02), type 2 meaning bulk, with
        // 512-byte packets.
        storage.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 512, 0),
                new UsbEndpoint(0x02, 2, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new UsbInterface[]{storage});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "maker", "drive",
                "1.0", new UsbConfiguration[]{config}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        Context app = RuntimeEnvironment.getApplication();
        // Passing true grants permission in the shadow UsbManager, so the device is one the app is
        // allowed to use.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);

        // Both the result and m_UDiskRoot are checked, so a drive root set despite a false result
        // still fails the test.
        assertFalse(UtilComment.readUDiskDevsList());
        assertNull(ClasAppDataPara.App.m_UDiskRoot);
    }
}
