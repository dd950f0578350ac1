/*
 * Tests an upload from ui_sample20, the magnified view that Btn_FangDa opens from ui_sample10 with
 * kind 0 settings and a peer connected. After two blows arrive, the view is opened with the intent
 * ui_sample10 started, and its upload button sends the blow it shows. The test expects blow 2 with
 * the account and 2048 values. The upload_state label must turn from GONE to VISIBLE, the button
 * must stay enabled, and the stored state must read [0,1].
 */
package com.hc.dt5x.upload;

import android.view.View;

import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.ui_sample10;
import com.hc.dt5x.sample20.ui_sample20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UploadPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Sample20UploadTest extends UploadHost {

    @Test
    public void uploadShownBlowFromMagnifiedView() throws Exception {
        settings("indexServer", 0, "serverUrl", "server-1", "serverNameSpace", "ns", "account", "A-1", "pwd", "secret",
                "yiqihao", "Y-7", "liushuihao", "L-9");
        ui_sample10 sample = sampleWithPeer();
        blows(sample, 2);
        sample.Btn_FangDa(null);
        // The recorded intent opens the magnified view through open, which stops the sampling
        // screen first.
        ui_sample20 screen = open(ui_sample20.class, shadowOf(sample).getNextStartedActivity());
        draw(screen);
        // The label stays GONE until the shown blow has been uploaded.
        assertEquals(View.GONE, screen.findViewById(R.id.upload_state).getVisibility());
        click(screen.findViewById(R.id.btn_upload));
        UploadPeer.Message data = awaitMessage(1);
        assertTrue(data.valid);
        assertEquals(2, data.json.getInt("nCurChui"));
        assertEquals("A-1", data.json.getString("strAccount"));
        assertEquals(2048, data.json.getString("strValue").split(",").length);
        // Only after the reply does the label become visible, so this is waited for.
        waitFor(() -> screen.findViewById(R.id.upload_state).getVisibility() == View.VISIBLE);
        assertTrue(screen.findViewById(R.id.btn_upload).isEnabled());
        assertEquals("[0,1]", storedUploadState());
    }
}
