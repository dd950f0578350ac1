/*
 * Tests the project browser against three recorded piles: P1 holds piles 01 and 02, P2 holds pile
 * 01, and record's last argument is the blow count, as the "2(3)" and "1" columns bear out. Each
 * test builds that state with browseTwoProjects, then works the screen through clicks and taps on
 * labelled buttons and checks the lists, the database, the pile files under
 * initDataSavePath.FILE_PATH, dialogs, toasts and started activities. The drive is a temporary
 * folder wrapped in FolderUsbFile and the cloud is a CloudServer writing into another, so copied
 * and uploaded files are compared byte for byte with the originals.
 */
package com.hc.dt5x.browse;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.hc.dt5x.browse10.clasBrowseProjInfo;
import com.hc.dt5x.browse10.ui_browse10;
import com.hc.dt5x.browse20.ui_browse20;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.main.R;
import com.hc.dt5x.netcloud.ui_net_upload_file;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.CloudServer;
import standin.FolderUsbFile;

import static com.hc.dt5x.browse.Piles.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ui_browse10: project and pile lists, delete, save to the USB drive, cloud upload. */
@RunWith(RobolectricTestRunner.class)
public class BrowseListTest {
    /**
     * Holds the drive and server folders; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ui_browse10 b;
    private ListView projects;

    /**
     * Records the piles from the home screen, then opens the browser on it; b and projects are set
     * only after this runs.
     */
    private void browseTwoProjects() throws Exception {
        b = browse(recordTwoProjects());
        projects = (ListView) b.findViewById(R.id.projectList);
    }

    private com.hc.dt5x.main.ui_main recordTwoProjects() throws Exception {
        com.hc.dt5x.main.ui_main home = home();
        record("P1", "01", 2);
        record("P1", "02", 1);
        record("P2", "01", 3);
        return home;
    }

    /**
     * Rows are found by project name rather than by a fixed order; -1 means the project is not
     * listed, which the delete test relies on.
     */
    private int position(String proj) {
        for (int i = 0; i < projects.getCount(); i++) {
            if (((clasBrowseProjInfo) projects.getItemAtPosition(i)).strProjName.equals(proj)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clicks the checkbox view inside the project's row, the way a user would.
     */
    private void check(String proj) {
        row(projects, position(proj)).findViewById(R.id.CheckBox01).performClick();
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void projectsWithCountsSelectionPilesAndOpeningAPile() throws Exception {
        browseTwoProjects();
        assertEquals(2, projects.getCount());
        View p1 = row(projects, position("P1"));
        assertEquals("P1", text(p1, R.id.check_tv1));
        assertEquals("2(3)", text(p1, R.id.check_tv2));
        // The piles were recorded during the test, so the date column shows today in yy-MM-dd
        // form.
        assertEquals(new SimpleDateFormat("yy-MM-dd").format(new Date()), text(p1, R.id.check_tv3));

        CheckBox all = (CheckBox) b.findViewById(R.id.allprojectCheckBox);
        check("P1");
        assertTrue(((clasBrowseProjInfo) projects.getItemAtPosition(position("P1"))).bSelected);
        // With one of the two projects checked the all-box stays clear; checking the second sets
        // it.
        assertFalse(all.isChecked());
        check("P2");
        assertTrue(all.isChecked());
        all.performClick();
        assertFalse(((clasBrowseProjInfo) projects.getItemAtPosition(0)).bSelected);
        assertFalse(((clasBrowseProjInfo) projects.getItemAtPosition(1)).bSelected);
        all.performClick();
        assertTrue(((clasBrowseProjInfo) projects.getItemAtPosition(0)).bSelected);
        assertTrue(((clasBrowseProjInfo) projects.getItemAtPosition(1)).bSelected);

        // Opening P1 fills pileList with its two piles; row 1 is pile 02, whose 15.0 and 4000
        // match the 15 m pile and 4000 m/s of TestKit.blow.
        projects.performItemClick(p1, position("P1"), position("P1"));
        ListView piles = (ListView) b.findViewById(R.id.pileList);
        assertEquals(2, piles.getCount());
        View pile = row(piles, 1);
        assertEquals("02", text(pile, R.id.Pilecheck_tv1));
        assertEquals("15.0", text(pile, R.id.Pilecheck_tv2));
        assertEquals("1", text(pile, R.id.Pilecheck_tv3));
        assertEquals("4000", text(pile, R.id.Pilecheck_tv4));

        piles.performItemClick(pile, 1, 1);
        // The started intent is not there straight after the click, so the test waits for it.
        await(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(ui_browse20.class.getName(), next(b).getComponent().getClassName());
        // The clicked row index is kept on the application as the pile to highlight.
        assertEquals(1, app().m_iBrowseHighLightPileNo);
    }

    @Test
    public void deleteAsksThenRemovesRowsAndFiles() throws Exception {
        browseTwoProjects();
        File p1 = new File(initDataSavePath.FILE_PATH, "P1");
        assertTrue(new File(p1, "01.dt").isFile());
        check("P1");
        tap(b, R.string.lbl_browse_delete);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(b.getString(R.string.isDelPro), text(ask.getWindow().getDecorView(), R.id.tv_sel_info_title));
        ask.findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, projects.getCount());

        tap(b, R.string.lbl_browse_delete);
        // Confirming removes the row, P1's pile records and its whole folder, while P2's file
        // stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(1, projects.getCount());
        assertEquals(-1, position("P1"));
        assertEquals(0, DBService.getInstence(b).dbBrowseReadPileInfo("P1").size());
        assertFalse(p1.exists());
        assertTrue(new File(initDataSavePath.FILE_PATH, "P2/01.dt").isFile());
    }

    @Test
    public void saveToUsbDriveCopiesSelectedProjects() throws Exception {
        browseTwoProjects();
        File drive = tmp.newFolder("drive");
        app().m_UDiskRoot = new FolderUsbFile(drive);
        Files.copy(new File(initDataSavePath.FILE_PATH, "P1/01.dt").toPath(),   // a file no pile counts
                new File(initDataSavePath.FILE_PATH, "P1/03.dt").toPath());
        b.findViewById(R.id.allprojectCheckBox).performClick();
        for (int pass = 0; pass < 2; pass++) {   // the second pass finds the folders and files there
            tap(b, R.string.lbl_browse_save_udisk);
            Dialog dlg = ShadowDialog.getLatestDialog();
            ProgressBar pb = (ProgressBar) dlg.findViewById(R.id.pb_upanS_press);
            // The dialog's progress bar reaching 100 is taken as the end of the copy.
            await(() -> pb.getProgress() == 100);
            assertEquals(b.getString(R.string.otherSaveSucc), text(dlg.getWindow().getDecorView(), R.id.tv_upanS_mess));
            for (String f : new String[]{"P1/01.dt", "P1/02.dt", "P1/03.dt", "P2/01.dt"}) {
                // Each file in the project folders lands under HC-DT52数据 on the drive, 03.dt
                // included although no pile counts it.
                assertArrayEquals(f, bytes(new File(initDataSavePath.FILE_PATH, f)),
                        bytes(new File(drive, "HC-DT52数据/" + f)));
            }
            dlg.findViewById(R.id.bt_upanS_cancel).performClick();
            // Looper time is advanced by 300 ms after cancel before the dialog is checked as
            // closed.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            assertFalse(dlg.isShowing());
        }
        // After two passes the drive's P1 folder still holds exactly the three files, so the
        // second pass adds nothing beside them.
        assertEquals(3, new File(drive, "HC-DT52数据/P1").list().length);
    }

    @Test
    public void uploadSendsProjectFilesAndMarksItsBlows() throws Exception {
        browseTwoProjects();
        CloudServer server = new CloudServer(0, "1.0.0", tmp.newFolder("server"));
        // The folder handed to the server, read here to compare what it stored.
        File store = new File(tmp.getRoot(), "server");
        app().sysPara.strServIP = server.address();
        check("P1");
        tap(b, R.string.lbl_browse_upload_cloud);
        ui_net_upload_file up = Robolectric.buildActivity(ui_net_upload_file.class, next(b)).setup().get();
        // Before any upload the message for the selected P1 carries 1, 2, 0, 3; after it the same
        // message reads 1, 2, 3, 0.
        assertEquals(String.format(b.getString(R.string.upLoadMess), 1, 2, 0, 3), text(up.getWindow().getDecorView(), R.id.tv_upload_info));
        // The size figure uses integer division: (2 * 5608 + 3 * 4376) / 1000 = 24344 / 1000 = 24.
        assertEquals(String.format(b.getString(R.string.upLoadAllSize), (2 * 5608 + 3 * 4376) / 1000),
                text(up.getWindow().getDecorView(), R.id.tv_upload_size));
        tap(up, R.string.lbl_browse_upload);
        // The upload button is enabled again once the upload ends, on success and on failure
        // alike.
        await(() -> up.findViewById(R.id.btn_upload_go).isEnabled());
        server.close();
        assertEquals(up.getString(R.string.dataUpLoadSucc), text(up.getWindow().getDecorView(), R.id.tv_upload_press));
        assertEquals(100, ((ProgressBar) up.findViewById(R.id.pb_upload_press)).getProgress());
        // Only P1's pile files reach the store; P2 was not selected and gets no folder.
        for (String f : new String[]{"P1/01.dt", "P1/02.dt"}) {
            assertArrayEquals(f, bytes(new File(initDataSavePath.FILE_PATH, f)), bytes(new File(store, f)));
        }
        assertFalse(new File(store, "P2").exists());

        tap(b, R.string.lbl_browse_upload_cloud);
        // The intent this tap starts is taken off the queue here, so the peek at the pile screen
        // below sees the new one.
        next(b);
        // strNeedUploadInfo on the application holds the message the last upload tap built.
        assertEquals(String.format(b.getString(R.string.upLoadMess), 1, 2, 3, 0), app().sysPara.strNeedUploadInfo);
        projects.performItemClick(null, position("P1"), position("P1"));
        ((ListView) b.findViewById(R.id.pileList)).performItemClick(null, 0, 0);
        await(() -> shadowOf(b).peekNextStartedActivity() != null);
        ui_browse20 pile = Robolectric.buildActivity(ui_browse20.class, next(b)).setup().get();
        ListView blows = (ListView) pile.findViewById(R.id.sample_wave_listview);
        // Both blows of P1's pile 01 now show as uploaded.
        assertEquals(b.getString(R.string.aUpLoad), text(row(blows, 0), R.id.upload_state));
        assertEquals(b.getString(R.string.aUpLoad), text(row(blows, 1), R.id.upload_state));

        Parcel parcel = Parcel.obtain();   // the upload state passed on as an extra keeps its entries
        new Intent().putExtra("state", DBService.getInstence(b).dbBrowseReadPileInfo("P1").get(0).jUploadState)
                .writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The upload state of pile 01 survives a Parcel round trip as a Serializable extra,
        // keeping one 1 per blow.
        assertEquals("[1,1]", Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("state").toString());
    }

    @Test
    public void refusedWithoutSelectionDriveOrServer() throws Exception {
        browseTwoProjects();
        tap(b, R.string.lbl_browse_delete);
        // With nothing checked, each of the three actions only shows its toast and no activity is
        // started.
        assertEquals(b.getString(R.string.NoProToDel), ShadowToast.getTextOfLatestToast());
        tap(b, R.string.lbl_browse_save_udisk);
        assertEquals(b.getString(R.string.NoProToUPan), ShadowToast.getTextOfLatestToast());
        tap(b, R.string.lbl_browse_upload_cloud);
        assertEquals(b.getString(R.string.NoProToUpLoad), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(b).getNextStartedActivity());

        check("P1");
        tap(b, R.string.lbl_browse_save_udisk);
        // A selection without a drive root is refused with its own message.
        assertEquals(b.getString(R.string.noUPan), ShadowToast.getTextOfLatestToast());
        app().m_UDiskRoot = new FolderUsbFile(tmp.newFolder("drive"));
        tap(b, R.string.lbl_browse_save_udisk);
        Dialog copy = ShadowDialog.getLatestDialog();
        b.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));   // the drive pulled out
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The detach broadcast closes the copy dialog, clears m_UDiskRoot and shows the uPanOut
        // toast.
        assertFalse(copy.isShowing());
        assertEquals(null, app().m_UDiskRoot);
        assertEquals(b.getString(R.string.uPanOut), ShadowToast.getTextOfLatestToast());

        CloudServer server = new CloudServer(0, "1.0.0", tmp.newFolder("server"));
        app().sysPara.strServIP = server.address();
        // The server is closed before the upload, so sending fails.
        server.close();
        tap(b, R.string.lbl_browse_upload_cloud);
        ui_net_upload_file up = Robolectric.buildActivity(ui_net_upload_file.class, next(b)).setup().get();
        tap(up, R.string.lbl_browse_upload);
        await(() -> up.findViewById(R.id.btn_upload_go).isEnabled());
        // A failed upload shows a message starting with dataUpLoadFail and leaves the pile's
        // upload state empty.
        assertTrue(text(up.getWindow().getDecorView(), R.id.tv_upload_press).startsWith(up.getString(R.string.dataUpLoadFail)));
        assertEquals(0, DBService.getInstence(b).dbBrowseReadPileInfo("P1").get(0).jUploadState.length());
    }
}
