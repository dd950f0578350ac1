/*
 * Tests the upload path of ui_sample10, the live sampling screen. It covers the upload switch and
 * Bluetooth status line, the server settings screen, and what reaches the peer as blows arrive.
 * blows stores each blow and posts the data event as the socket side would. sampleWithPeer opens
 * the screen with the switch and adapter on and a peer connected to BlueService's server socket.
 * awaitMessage(n) waits for the peer's nth message, so each test counts its messages from 1.
 * Upload state is checked both in memory and as the database keeps it.
 */
package com.hc.dt5x.upload;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hc.dt5x.TestKit;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.BlueService;
import com.hc.dt5x.sample10.ui_net_upload_set;
import com.hc.dt5x.sample10.ui_samp_sel_project;
import com.hc.dt5x.sample10.ui_sample10;
import com.hc.dt5x.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.UploadPeer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Sample10UploadTest extends UploadHost {

    @Test
    public void settingsSavedAndShownOnReturn() throws Exception {
        // yiqihao is stored before the settings screen opens, so its field must come up filled.
        settings("yiqihao", "Y-7");
        ui_sample10 screen = openSample();
        click(screen.findViewById(R.id.tog_btn_setting));
        adapterState(BluetoothAdapter.STATE_ON);
        // The settings button is enabled only once the switch and the adapter are both on. It
        // starts ui_net_upload_set for a result with request code 1.
        click(screen.findViewById(R.id.btn_upload_set));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);

        // Robolectric only records the started intent, so the settings screen is opened by hand
        // with it. open() stops the sampling screen first.
        ui_net_upload_set set = open(ui_net_upload_set.class, started.intent);
        assertEquals("Y-7", ((EditText) set.findViewById(R.id.ll_fields).findViewWithTag("yiqihao")).getText().toString());
        RadioGroup kinds = set.findViewById(R.id.rg_server);
        assertEquals(4, kinds.getChildCount());
        // Child 3 is kind 3, whose field set includes the url field found by tag.
        kinds.getChildAt(3).performClick();
        ((EditText) set.findViewById(R.id.ll_fields).findViewWithTag("url")).setText("upload-1");
        click(set.findViewById(R.id.btn_ok));
        assertTrue(set.isFinishing());
        assertEquals(1, shadowOf(set).getResultCode());
        assertTrue(shadowOf(set).getResultIntent().getBooleanExtra("isOk", false));
        // Ok saves the chosen kind index, the url, and the untouched yiqihao, then finishes with
        // result code 1 and isOk true.
        assertEquals(3, (int) SPUtils.getData("indexServer", 0));
        assertEquals("upload-1", SPUtils.getData("url", ""));
        assertEquals("Y-7", SPUtils.getData("yiqihao", ""));

        // The result is handed back by hand with the same intent, and the status line shows
        // serSetSucc.
        shadowOf(screen).receiveResult(started.intent, 1, shadowOf(set).getResultIntent());
        assertEquals(screen.getString(R.string.serSetSucc), text(screen, R.id.tv_update_info));

        // Cancel leaves the settings as they were and gives no result.
        ui_net_upload_set again = open(ui_net_upload_set.class, started.intent);
        // Reopened, the screen shows kind 3 checked from the saved settings. Clearing url and
        // cancelling then keeps the saved url and gives RESULT_CANCELED.
        assertTrue(((RadioButton) ((RadioGroup) again.findViewById(R.id.rg_server)).getChildAt(3)).isChecked());
        ((EditText) again.findViewById(R.id.ll_fields).findViewWithTag("url")).setText("");
        click(again.findViewById(R.id.btn_cancel));
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals("upload-1", SPUtils.getData("url", ""));
    }

    @Test
    public void switchOpensServerForPeerAndCloses() throws Exception {
        ui_sample10 screen = openSample();
        // Before the switch is on, the status reads blueClosed and settings cannot be opened.
        assertEquals(screen.getString(R.string.blueClosed), text(screen, R.id.tv_blue_info));
        assertFalse(screen.findViewById(R.id.btn_upload_set).isEnabled());

        click(screen.findViewById(R.id.tog_btn_setting));
        // The switch stores upload_switch true and shows the shishiUpLoad toast.
        assertTrue(SPUtils.getData("upload_switch", false));
        assertEquals(screen.getString(R.string.shishiUpLoad), ShadowToast.getTextOfLatestToast());
        adapterState(BluetoothAdapter.STATE_ON);
        String name = "DT52-0001";
        // The status line quotes the adapter name, here DT52-0001, between thisBlue and
        // alreadOpen.
        assertEquals(name, BluetoothAdapter.getDefaultAdapter().getName());
        assertEquals(screen.getString(R.string.thisBlue) + name + screen.getString(R.string.alreadOpen),
                text(screen, R.id.tv_blue_info));
        assertTrue(screen.findViewById(R.id.btn_upload_set).isEnabled());

        connectPeer();
        // A peer on the server socket turns alreadOpen into alreadCon; this is waited for, since
        // it comes from the link side.
        waitFor(() -> text(screen, R.id.tv_blue_info).equals(
                screen.getString(R.string.thisBlue) + name + screen.getString(R.string.alreadCon)));

        click(screen.findViewById(R.id.tog_btn_setting));
        assertFalse(SPUtils.getData("upload_switch", true));
        // Switching off disables the adapter from the app, but the status only changes when the
        // off broadcast arrives.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        adapterState(BluetoothAdapter.STATE_OFF);
        assertEquals(screen.getString(R.string.blueClosed), text(screen, R.id.tv_blue_info));
        assertFalse(screen.findViewById(R.id.btn_upload_set).isEnabled());
    }

    @Test
    public void uploadSelectedBlow() throws Exception {
        settings("indexServer", 1, "serverUrl", "server-1", "serverNameSpace", "ns",
                "yiqihao", "Y-7", "liushuihao", "L-9");
        // A blow is stored under P2 so a second project with a pile exists to choose later; the
        // name is then set back to PROJ.
        app.PilePara.strProjName = "P2"; // another project with a pile, to choose later
        TestKit.addBlows(app, 1);
        app.PilePara.strProjName = PROJ;
        ui_sample10 screen = sampleWithPeer();
        peer.rough = true; // every reply after a damaged copy of it, and split across reads
        Bean_Event connected = new Bean_Event();
        connected.setWhat(123);
        connected.setStr("intent.action.socketConnectOk");
        // Event 123 with socketConnectOk is posted as it would come from the link; only after it
        // does btn_start send the start message.
        EventBus.getDefault().post(connected);
        idle();
        click(screen.findViewById(R.id.btn_start));
        JSONObject start = awaitMessage(1).json;
        assertEquals("US", peer.received.get(0).kind);
        assertEquals(PROJ, start.getString("strProjName"));
        assertEquals("01", start.getString("strShiZhuangNum"));
        assertEquals("server-1", start.getString("strServerUrl"));
        // With kind 1 set, the start message carries nIndexServer 0, and the status reads Server
        // connected once the reply comes.
        assertEquals(0, start.getInt("nIndexServer"));
        waitFor(() -> text(screen, R.id.tv_update_info).equals("Server connected"));

        blows(screen, 2);
        // With two blows arrived and none picked, the upload sends blow 2 as a UD message with the
        // instrument number from yiqihao.
        click(screen.findViewById(R.id.btn_upload));
        UploadPeer.Message data = awaitMessage(2);
        assertTrue(data.valid);
        assertEquals("UD", data.kind);
        assertEquals(2, data.json.getInt("nCurChui"));
        assertEquals(PROJ, data.json.getString("strFileName"));
        assertEquals("Y-7", data.json.getString("strYiqiNum"));
        String[] values = data.json.getString("strValue").split(",");
        assertEquals(2048, values.length);
        // peak ends at the first index holding the largest value. For example, if values 130 and
        // 131 share the maximum, peak is 130.
        int peak = 0;
        for (int i = 0; i < values.length; i++) {
            if (Double.parseDouble(values[i]) > Double.parseDouble(values[peak])) {
                peak = i;
            }
        }
        // The pile-top peak must fall strictly between samples 100 and 160 of the 2048 sent.
        assertTrue("pile top at " + peak, peak > 100 && peak < 160);
        waitFor(() -> screen.getString(R.string.aUpLoad).equals(row(screen, 1)));
        assertEquals("", row(screen, 0));
        // Memory and database agree: only blow 2 is marked.
        assertEquals("[0,1]", app.PilePara.jUploadState.toString());
        assertEquals("[0,1]", storedUploadState());

        // A refused upload of blow 1 shows dataUpLoadFail, leaves row 0 unmarked and enables the
        // button again.
        peer.refuse = true;
        shadowOf((ListView) screen.findViewById(R.id.sample_wave_listview)).performItemClick(0);
        click(screen.findViewById(R.id.btn_upload));
        awaitMessage(3);
        waitFor(() -> text(screen, R.id.tv_update_info).equals(screen.getString(R.string.dataUpLoadFail)));
        assertEquals("", row(screen, 0));
        assertTrue(screen.findViewById(R.id.btn_upload).isEnabled());

        // Another project chosen: its list starts empty, no blow is selected, nothing goes out.
        click(screen.findViewById(R.id.pre_sel_projname));
        ui_samp_sel_project choose = (ui_samp_sel_project) ShadowDialog.getLatestDialog();
        ListView projects = choose.findViewById(R.id.select_project_List);
        // Rows are clicked one by one until the dialog reports P2 as selected.
        for (int i = 0; !"P2".equals(choose.GetSelectProjName()); i++) {
            projects.performItemClick(null, i, i);
        }
        click(choose.findViewById(R.id.btn_OK));
        click(screen.findViewById(R.id.btn_upload));
        // The button is still enabled for P2, yet its list starts empty with nothing selected, so
        // the peer still holds exactly three messages.
        assertEquals(3, peer.received.size());

        // The service ends while the peer is on, which then hangs up: nothing is left listening.
        Thread link = (Thread) field(service, BlueService.class, "mConnectedThread");
        close(screen);
        peer.close();
        link.join(5000);
        // Once the peer hangs up and the link thread ends, within five seconds at most, the
        // service has no server thread left.
        assertNull(field(service, BlueService.class, "mServerThread"));
    }

    @Test
    public void uploadWholePileAndChannels() throws Exception {
        // Kind 2 needs liushuihao, url and yiqihao; no account is set here.
        settings("indexServer", 2, "liushuihao", "L-9", "url", "upload-1", "yiqihao", "Y-7");
        ui_sample10 screen = sampleWithPeer();
        blows(screen, 2);
        // Kind 2 uploads the whole pile, and only after its dialog's ok does the file message go
        // out.
        click(screen.findViewById(R.id.btn_upload));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_ok));
        UploadPeer.Message file = awaitMessage(1);
        assertEquals(1, file.channel);
        assertEquals(2, file.count);
        // Channel 1 carries the blow count 2 and the exact bytes of 01.dt as stored for this pile.
        assertArrayEquals(Files.readAllBytes(Paths.get(initDataSavePath.FILE_PATH, PROJ, "01.dt")), file.file);
        waitFor(() -> text(screen, R.id.tv_update_info).equals(screen.getString(R.string.dataUpLoadSucc)));
        assertEquals(screen.getString(R.string.dataUpLoadSucc), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(screen.getString(R.string.aUpLoad), row(screen, 0));
        // Every blow is marked after a whole-pile upload; dialog title and status both read
        // dataUpLoadSucc, and ok closes the dialog.
        assertEquals("[1,1]", storedUploadState());
        click(dialog.findViewById(R.id.btn_ok));
        assertFalse(dialog.isShowing());

        // Channel data, of blows filtered with both cut-offs.
        SPUtils.saveData("indexServer", 3);
        for (int i = 0; i < 2; i++) {
            app.ListChuiDatPara.get(i).iLowFilter = 1000;
            app.ListChuiDatPara.get(i).iHightFilter = 100;
        }
        // Both blows get low 1000 and high 100 before blow 2 is selected, so channel data is built
        // from filtered waves.
        shadowOf((ListView) screen.findViewById(R.id.sample_wave_listview)).performItemClick(1);
        click(screen.findViewById(R.id.btn_upload));
        dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_ok));
        UploadPeer.Message channels = awaitMessage(2);
        assertTrue(channels.valid);
        assertEquals(2, channels.channel);
        // Kind 3 goes out on channel 2; PileNo comes from the pile number, SerialNo from
        // liushuihao.
        assertEquals("01", channels.json.getString("PileNo"));
        assertEquals("L-9", channels.json.getString("SerialNo"));
        assertEquals(2, channels.json.getJSONArray("Channels").length());
        assertTrue("filtered channel data", anySample(channels.json, 1));
        // dialog is reassigned above, so the lambda needs a final copy.
        final Dialog shown = dialog;
        waitFor(() -> ((TextView) shown.findViewById(R.id.tv_title)).getText().toString()
                .equals(screen.getString(R.string.dataUpLoadSucc)));
    }

    @Test
    public void uploadNeedsTheSettingsOfItsKindAndAPeer() throws Exception {
        ui_sample10 screen = openSample();
        click(screen.findViewById(R.id.tog_btn_setting));
        adapterState(BluetoothAdapter.STATE_ON);
        blows(screen, 1);
        settings("serverUrl", "server-1", "serverNameSpace", "ns", "yiqihao", "Y-7", "liushuihao", "L-9");
        ListView list = screen.findViewById(R.id.sample_wave_listview);
        shadowOf(list).performItemClick(0);
        // Selecting a blow with full kind 0 settings is not enough without a connected peer.
        assertFalse("no peer", screen.findViewById(R.id.btn_upload).isEnabled());
        connectPeer();
        waitFor(() -> screen.findViewById(R.id.btn_upload).isEnabled());

        // Each row pairs a server kind with one setting it cannot upload without; url is set first
        // for kind 3.
        Object[][] needs = {{0, "serverNameSpace"}, {2, "liushuihao"}, {3, "url"}};
        settings("url", "upload-1");
        for (Object[] need : needs) {
            settings("indexServer", need[0]);
            // Re-selecting the row makes the screen check the settings again, so the button
            // reflects each change.
            shadowOf(list).performItemClick(0);
            assertTrue(screen.findViewById(R.id.btn_upload).isEnabled());
            String value = SPUtils.getData((String) need[1], "");
            settings(need[1], "");
            shadowOf(list).performItemClick(0);
            assertFalse("kind " + need[0] + " without " + need[1], screen.findViewById(R.id.btn_upload).isEnabled());
            // The cleared setting is restored, so the next kind starts from complete settings.
            settings(need[1], value);
        }

        // Left and opened again, the screen binds a new BlueService: its peer enables the upload.
        settings("indexServer", 0);
        click(screen.findViewById(R.id.tog_btn_setting));
        adapterState(BluetoothAdapter.STATE_OFF);
        // Switch and adapter go off before the screen closes; closing unbinds the service, and
        // connectPeer then finds the new one.
        close(screen);
        ui_sample10 again = sampleWithPeer();
        blows(again, 1);
        assertTrue(again.findViewById(R.id.btn_upload).isEnabled());
        click(again.findViewById(R.id.btn_upload));
        // A single blow gives nCurChui 1, and the button comes back once the reply is read.
        assertEquals(1, awaitMessage(1).json.getInt("nCurChui"));
        waitFor(() -> again.findViewById(R.id.btn_upload).isEnabled());

        // The peer hangs up: the status line and the upload button follow.
        peer.close();
        // A hang-up takes the status back to alreadOpen and disables upload.
        waitFor(() -> text(again, R.id.tv_blue_info).endsWith(again.getString(R.string.alreadOpen)));
        assertFalse(again.findViewById(R.id.btn_upload).isEnabled());
    }
}
