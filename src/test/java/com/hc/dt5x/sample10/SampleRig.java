package com.hc.dt5x.sample10;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hc.dt5x.TestKit;
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.browse10.clasbrowsePileInfo;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.main.R;
import com.hc.dt5x.main.ui_main;
import com.hc.dt5x.utils.SPUtils;
import com.hc.dt5x.wifi.SocketService;
import com.hc.dt5x.wifi.WiFiService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.MeasuringDevice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registered device + measuring-device stand-in on loopback + Home → Sample, with the services the
 * app starts built as the host would (WiFiService, SocketService; HostApp binds BlueService). The
 * network's part: the phone's Wi-Fi is put on the device's SSID and the connect broadcast is sent.
 */
public class SampleRig {
    static final String DEV_NO = TestKit.DEV_NO;
    final ClasAppDataPara app = (ClasAppDataPara) RuntimeEnvironment.getApplication();
    MeasuringDevice device;
    ServiceController<WiFiService> wifi;
    ServiceController<SocketService> socket;
    ActivityController<ui_sample10> controller;
    ui_sample10 screen;
    int blowsShown;
    int connectsShown;

    SampleRig() throws Exception {
        this(new Intent());
    }

    /** The same, with the home screen launched with these extras (the launcher's, in U9 mode). */
    public SampleRig(Intent homeExtras) throws Exception {
        TestKit.registered(app, DEV_NO);
        device = new MeasuringDevice(0, 15f, 4000);
        SPUtils.saveData("deviceIP", "127.0.0.1");
        SPUtils.saveData("devicePort", device.getPort());
        Intent launch = new Intent(app, ui_main.class).putExtras(homeExtras);
        ui_main home = Robolectric.buildActivity(ui_main.class, launch).setup().get();
        wifi = Robolectric.buildService(WiFiService.class, shadowOf(home).getNextStartedService()).create();
        Intent next = TestKit.clickUntilStarted(home, R.id.sample, 2450);
        controller = Robolectric.buildActivity(ui_sample10.class, next).setup();
        screen = controller.get();
        socket = Robolectric.buildService(SocketService.class, shadowOf(screen).getNextStartedService()).create();
        EventBus.getDefault().register(this);
    }

    /** Counts the blows and the socket connections the screen has taken (events 124 and 123). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Bean_Event event) {
        if (event.getWhat() == 124) {
            blowsShown++;
        } else if (event.getWhat() == 123) {
            connectsShown++;
        }
    }

    /** Open, join the device's network and wait for the socket. */
    static SampleRig connected() throws Exception {
        return connected(new Intent());
    }

    public static SampleRig connected(Intent homeExtras) throws Exception {
        SampleRig rig = new SampleRig(homeExtras);
        rig.joinNetwork();
        rig.waitFor(() -> rig.status().endsWith(rig.screen.getString(R.string.alreadCon)));
        return rig;
    }

    void joinNetwork() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(DEV_NO);
        shadowOf(info).setNetworkId(1);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        network(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    void network(NetworkInfo.DetailedState detail, NetworkInfo.State state) {
        NetworkInfo net = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
        idle();
    }

    /** The host's part when the screen restarts both services: the old ones end, new ones start. */
    void restartServices() {
        Intent[] started = new Intent[2];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                started[i.getComponent().getClassName().equals(WiFiService.class.getName()) ? 1 : 0] = i;
            }
            return started[1] != null;
        });
        socket.destroy();
        wifi.destroy();
        socket = Robolectric.buildService(SocketService.class, started[0]).create();
        wifi = Robolectric.buildService(WiFiService.class, started[1]).create();
    }

    public void startSampling() {
        click(R.id.btn_start);
        waitFor(() -> text(R.id.btn_start).equals(screen.getString(R.string.choiceStart)));
    }

    /** The stand-in sends one blow; waits until the screen lists it. */
    public void blow() throws Exception {
        int shown = blowsShown;
        assertTrue(device.blow(5000));
        waitFor(() -> blowsShown > shown);
    }

    int rows() {
        return ((ListView) screen.findViewById(R.id.sample_wave_listview)).getCount();
    }

    /** The pile's PileTable row, null when none. */
    clasbrowsePileInfo pile(String project, String pileNo) {
        for (clasbrowsePileInfo row : DBService.getInstence(app).dbBrowseReadPileInfo(project)) {
            if (row.strPileNo.equals(pileNo)) {
                return row;
            }
        }
        return null;
    }

    static File dtFile(String project, String pileNo) {
        return new File(initDataSavePath.FILE_PATH + "/" + project + "/" + pileNo + ".dt");
    }

    String status() {
        return text(R.id.tv_wifi_status);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a row of the wave list. */
    void select(int row) {
        ListView list = screen.findViewById(R.id.sample_wave_listview);
        list.performItemClick(null, row, row);
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    void choose(Dialog dialog, int spinnerId, int position) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
    }

    void press(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
        idle();
    }

    static String field(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The message of the latest info dialog (ui_sample10.InfoDialog), which is then closed. */
    String info() {
        Dialog dialog = dialog();
        String text = field(dialog, R.id.tv_siglePic_mess);
        press(dialog, R.id.bt_siglePic_ok);
        return text;
    }

    void click(int id) {
        View v = screen.findViewById(id);
        assertTrue(v.performClick());
        idle();
    }

    void idle() {
        TestKit.idle();
    }

    void waitFor(BooleanSupplier condition) {
        TestKit.waitFor(10000, condition);
    }

    /** Leaves the screen if a test has not, then ends the services' threads and the stand-in. */
    public void close() throws Exception {
        if (!screen.isFinishing()) {
            screen.Btn_ReturnUI(null);
        }
        controller.pause().stop().destroy();
        idle(); // the screen's unbind ends BlueService
        socket.destroy();
        wifi.destroy();
        device.close();
    }
}
