/*
 * Tests uploads from ui_browse20, the screen that shows a pile already stored in the database.
 * browse stores two blows as pile 01 of PROJ, reads the pile list back, highlights its first row,
 * turns the upload switch on and opens the screen. browseWithPeer adds the adapter's on broadcast,
 * a connected peer and a first draw. Each test picks a server kind through indexServer with that
 * kind's fields in SPUtils, clicks upload, and reads what the peer received in arrival order. It
 * then checks row labels, toasts or the dialog title, and the upload state stored for the pile.
 */
package com.hc.dt5x.upload;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.dt5x.TestKit;
import com.hc.dt5x.browse20.ui_browse20;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.main.R;
import com.hc.dt5x.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import standin.UploadPeer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Browse20UploadTest extends UploadHost {

    /** A stored pile of two blows, opened from the pile list with the upload switch on. */
    private ui_browse20 browseWithPeer(int highFilter) throws Exception {
        // Order matters: the screen exists before the adapter broadcast, and the broadcast comes
        // before connectPeer, which looks for the server thread of the BlueService receiving it.
        ui_browse20 screen = browse(highFilter);
        adapterState(BluetoothAdapter.STATE_ON);
        connectPeer();
        // Drawing last lets the wave views compute what they show once a peer is on.
        draw(screen);
        return screen;
    }

    /** The same with no peer on the link: nothing answers an upload. */
    private ui_browse20 browse(int highFilter) throws Exception {
        for (int i = 0; i < 2; i++) {
            // get(i) assumes no blows were held before, so blow i lands at index i and takes the
            // high-pass setting.
            app.AddChuiDataPara(TestKit.blow());
            app.ListChuiDatPara.get(i).iHightFilter = highFilter;
        }
        // Saving the pile also writes its file 01.dt under the project folder; later tests read or
        // replace that file.
        db.dbSavePileTabletoSQLite(PROJ, "01");
        app.m_listBrowsePileInfo = db.dbBrowseReadPileInfo(PROJ);
        // Row 0 of the freshly read list is the pile the screen opens.
        app.m_iBrowseHighLightPileNo = 0;
        SPUtils.saveData("upload_switch", true);
        ui_browse20 screen = open(ui_browse20.class, new Intent(app, ui_browse20.class));
        // Opening with the switch on shows the shishiUpLoad toast at once.
        assertEquals(screen.getString(R.string.shishiUpLoad), ShadowToast.getTextOfLatestToast());
        return screen;
    }

    @Test
    public void uploadWithNoReplyTimesOutAndAnUnreadablePileFileToo() throws Exception {
        settings("indexServer", 0, "account", "A-1", "pwd", "secret", "liushuihao", "L-9");
        ui_browse20 screen = browse(0);
        draw(screen);
        View upload = screen.findViewById(R.id.upload);
        click(upload);
        // With no peer nothing answers: the button is disabled while the upload waits.
        assertFalse(upload.isEnabled());
        // Sixty seconds of main-looper time pass the reply timeout, after which the button comes
        // back with the chaoShi toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(upload.isEnabled());
        assertEquals(screen.getString(R.string.chaoShi), ShadowToast.getTextOfLatestToast());

        SPUtils.saveData("indexServer", 2);
        File pileFile = new File(initDataSavePath.FILE_PATH + "/" + PROJ, "01.dt");
        // The pile file is replaced by a directory of the same name, so the path exists but cannot
        // be read as a file.
        assertTrue(pileFile.delete() && pileFile.mkdir());   // there, but it can't be read
        click(upload);
        // Kind 2 asks in a dialog first; its ok button starts sending and the title turns to
        // upLoading.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        click(dialog.findViewById(R.id.btn_ok));
        assertEquals(screen.getString(R.string.upLoading), title.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After the timeout the same dialog offers a resend through its title, and ok starts it
        // again.
        assertEquals(screen.getString(R.string.chaoShiReUpLoad), title.getText().toString());
        click(dialog.findViewById(R.id.btn_ok));   // sent again
        assertEquals(screen.getString(R.string.upLoading), title.getText().toString());
    }

    @Test
    public void uploadSelectedBlow() throws Exception {
        settings("indexServer", 0, "serverUrl", "server-1", "serverNameSpace", "ns", "yiqihao", "Y-7", "liushuihao", "L-9");
        ui_browse20 screen = browseWithPeer(0);
        click(screen.findViewById(R.id.upload));
        // The first message is a US message naming the project; the blow follows as message 2.
        assertEquals("US", awaitMessage(1).kind);
        assertEquals(PROJ, peer.received.get(0).json.getString("strProjName"));
        UploadPeer.Message data = awaitMessage(2);
        assertTrue(data.valid);
        // nCurChui 2: of the two blows, the one uploaded is the second, the row selected when the
        // screen opens.
        assertEquals(2, data.json.getInt("nCurChui"));
        assertEquals(PROJ, data.json.getString("strFileName"));
        assertEquals(2048, data.json.getString("strValue").split(",").length);
        waitFor(() -> screen.getString(R.string.aUpLoad).equals(row(screen, 1)));
        assertEquals(String.format(screen.getString(R.string.chuiUpLoadSucc), "2/3"), ShadowToast.getTextOfLatestToast());
        assertEquals("", row(screen, 0));
        // One flag per blow in the stored state: only blow 2 is marked, so row 0 stays empty.
        assertEquals("[0,1]", storedUploadState());

        // With the peer refusing, selecting row 0 and uploading sends blow 1, shows the failure
        // toast, and leaves the stored state unchanged.
        peer.refuse = true;
        shadowOf((ListView) screen.findViewById(R.id.sample_wave_listview)).performItemClick(0);
        click(screen.findViewById(R.id.upload));
        assertEquals(1, awaitMessage(3).json.getInt("nCurChui"));
        waitFor(() -> screen.getString(R.string.dataUpLoadFail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[0,1]", storedUploadState());
    }

    @Test
    public void uploadWholePileAndChannels() throws Exception {
        settings("indexServer", 2, "account", "A-1", "pwd", "secret", "liushuihao", "L-9", "url", "upload-1");
        ui_browse20 screen = browseWithPeer(100);
        click(screen.findViewById(R.id.upload));
        // Kind 2 sends the account as nDetectionOrgId first, before its confirm dialog is
        // answered.
        assertEquals("A-1", awaitMessage(1).json.getString("nDetectionOrgId"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_ok));
        UploadPeer.Message file = awaitMessage(2);
        assertEquals(1, file.channel);
        assertEquals(2, file.count);
        // The file message on channel 1 carries the blow count and the exact bytes of the stored
        // pile file.
        assertArrayEquals(Files.readAllBytes(Paths.get(initDataSavePath.FILE_PATH, PROJ, "01.dt")), file.file);
        waitFor(() -> screen.getString(R.string.dataUpLoadSucc).equals(
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString()));
        assertEquals(screen.getString(R.string.aUpLoad), row(screen, 0));
        // A whole-pile upload marks every blow, so the state becomes [1,1] and row 0 shows
        // aUpLoad.
        assertEquals("[1,1]", storedUploadState());
        click(dialog.findViewById(R.id.btn_ok));

        SPUtils.saveData("indexServer", 3);
        click(screen.findViewById(R.id.upload));
        // Kind 3 first sends the url setting, then waits on its own dialog.
        assertEquals("upload-1", awaitMessage(3).json.getString("url"));
        Dialog second = ShadowDialog.getLatestDialog();
        click(second.findViewById(R.id.btn_ok));
        UploadPeer.Message channels = awaitMessage(4);
        assertTrue(channels.valid);
        assertEquals(2, channels.json.getJSONArray("Channels").length());
        // Blows stored with high filter 100 must give channel 0 some non-zero byte after Base64
        // decoding.
        assertTrue("filtered channel data", anySample(channels.json, 0));
        waitFor(() -> screen.getString(R.string.dataUpLoadSucc).equals(
                ((TextView) second.findViewById(R.id.tv_title)).getText().toString()));
    }
}
