package com.hc.dt5x.upload;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.dt5x.TestKit;
import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.bean.Bean_Event;
import com.hc.dt5x.db.DBService;
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.BlueService;
import com.hc.dt5x.sample10.ui_sample10;
import com.hc.dt5x.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.UploadPeer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the upload tests share: a registered device (strDevNO stored directly), the adapter state
 * broadcasts the system sends, and the peer stand-in on the server socket of the BlueService the
 * screens bind (HostApp binds it for real). Screens opened here are closed after each test, which
 * unbinds and so destroys the service.
 */
public abstract class UploadHost {
    static final String PROJ = "工程一";
    ClasAppDataPara app;
    DBService db;
    UploadPeer peer;
    Object service; // the BlueService the peer was put on
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void registeredDevice() {
        app = (ClasAppDataPara) RuntimeEnvironment.getApplication();
        db = TestKit.registered(app, TestKit.DEV_NO);
        app.PilePara.strProjName = PROJ;
        app.PilePara.strPileNo = "01";
    }

    /**
     * The peer hangs up first and, when it has answered (a link the app has read from), the app
     * sees it before its screens close: a link left open would break later, in another test.
     */
    @After
    public void leave() throws Exception {
        if (peer != null) {
            peer.close();
            BlueService.BtManagerBinder binder = (BlueService.BtManagerBinder) field(null, BlueService.BtManagerBinder.class, "mBinder");
            waitFor(() -> peer.received.isEmpty() || binder.connState() != BlueService.STATE_CONNECTED);
        }
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
        idle();
    }

    /** Opens a screen over the ones open before, which go to the background as on a device. */
    <T extends Activity> T open(Class<T> cls, Intent intent) {
        if (!screens.isEmpty() && !screens.get(screens.size() - 1).get().isDestroyed()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    void close(Activity screen) {
        for (ActivityController<?> c : screens) {
            if (c.get() == screen) {
                c.pause().stop().destroy();
            }
        }
        idle();
    }

    ui_sample10 openSample() {
        return open(ui_sample10.class, new Intent(app, ui_sample10.class));
    }

    /** Upload switch on, the adapter's broadcast, and a peer on the server: the status says so. */
    ui_sample10 sampleWithPeer() throws Exception {
        ui_sample10 screen = openSample();
        click(screen.findViewById(R.id.tog_btn_setting));
        adapterState(BluetoothAdapter.STATE_ON);
        connectPeer();
        waitFor(() -> text(screen, R.id.tv_blue_info).endsWith(screen.getString(R.string.alreadCon)));
        return screen;
    }

    /** Blows arrive as SocketService hands them on: stored by AddChuiDataPara, then event 124. */
    void blows(Activity screen, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            app.AddChuiDataPara(TestKit.blow());
            Bean_Event event = new Bean_Event();
            event.setWhat(124);
            event.setStr("intent.action.ActivityDATA");
            EventBus.getDefault().post(event);
        }
        idle();
        draw(screen);
    }

    static String row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.sample_wave_listview);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.upload_state)).getText().toString();
    }

    UploadPeer.Message awaitMessage(int count) throws InterruptedException {
        waitFor(() -> peer.received.size() >= count);
        return peer.received.get(count - 1);
    }

    /** The system's part of switching the adapter: the state broadcast and the seconds after it. */
    void adapterState(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * A peer connects to the server socket the running BlueService (the one that gets the
     * adapter's broadcasts) listens on; the stand-in gets the peer's end.
     */
    UploadPeer connectPeer() throws ReflectiveOperationException {
        service = null;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getEnclosingClass() == BlueService.class) {
                service = field(w.broadcastReceiver, w.broadcastReceiver.getClass(), "this$0");
            }
        }
        Object thread = field(service, BlueService.class, "mServerThread");
        BluetoothServerSocket server = (BluetoothServerSocket) field(thread, thread.getClass(), "mmServerSocket");
        BluetoothSocket socket = shadowOf(server).deviceConnected(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        peer = new UploadPeer(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        return peer;
    }

    static Object field(Object o, Class<?> cls, String name) throws ReflectiveOperationException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Whether that channel of an upload's Channels carries any sample other than 0. */
    static boolean anySample(JSONObject upload, int channel) throws JSONException {
        byte[] samples = Base64.decode(
                upload.getJSONArray("Channels").getJSONObject(channel).getString("ChannelData"), Base64.DEFAULT);
        for (byte b : samples) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }

    /** The pile's upload state as the database keeps it. */
    String storedUploadState() {
        return db.dbBrowseReadPileInfo(PROJ).get(0).jUploadState.toString();
    }

    static void settings(Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            SPUtils.saveData((String) keyValues[i], keyValues[i + 1]);
        }
    }

    /** Draws the screen once, as the display would: the wave views compute what they show. */
    static void draw(Activity screen) {
        TestKit.drawn(screen.getWindow().getDecorView());
    }

    static void idle() {
        TestKit.idle();
    }

    static void waitFor(BooleanSupplier condition) {
        TestKit.waitFor(20000, condition);
    }

    static void click(View view) {
        assertTrue("enabled", view.isEnabled());
        view.performClick();
        idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
