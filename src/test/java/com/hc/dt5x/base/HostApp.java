package com.hc.dt5x.base;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.hc.dt5x.db.DBService;
import com.hc.dt5x.db.initDataSavePath;
import com.hc.dt5x.main.R;
import com.hc.dt5x.sample10.BlueService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import hc.service.LauncherServiceStub;
import hc.service.RemoteManager;

/**
 * The app's Application as Robolectric hosts it (robolectric.properties names this class), with
 * the host's part, as Android would supply it: the launcher app's service (LauncherServiceStub)
 * for RemoteManager.bind; the app's own services created from the manifest on bind and destroyed
 * on the last unbind (robolectric.bindRealServices); the two sounds MediaPlayer plays; the pile
 * folder on this test's external storage. Robolectric runs every test in one process, so the
 * process-wide singletons (database service, launcher proxy, event bus, Bluetooth binder and
 * listeners) are dropped after each test, as a new process would start without them. Everything
 * else is ClasAppDataPara as written.
 */
public class HostApp extends ClasAppDataPara implements TestLifecycleApplication {
    public static LauncherServiceStub launcher;

    @Override
    public void onCreate() {
        System.setProperty("robolectric.bindRealServices", "true");
        initDataSavePath.FILE_PATH = Environment.getExternalStorageDirectory() + "/HC-DT52";
        for (int raw : new int[]{R.raw.tick_sound, R.raw.shebeiyilianjie}) {
            String uri = "android.resource://" + getPackageName() + "/" + raw;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        launcher = new LauncherServiceStub();
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(LauncherServiceStub.ACTION).setPackage(LauncherServiceStub.PACKAGE),
                new ComponentName(LauncherServiceStub.PACKAGE, LauncherServiceStub.ACTION),
                launcher);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        DBService.dbOpenHelper.close();
        DBService.instence = null;
        RemoteManager.mProxy = null;
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field binder = BlueService.BtManagerBinder.class.getDeclaredField("mBinder");
            binder.setAccessible(true);
            binder.set(null, null);
            for (String name : new String[]{"mReadDataListener",
                    "mConnectionStateChangedListener"}) {
                Field listeners = BlueService.class.getDeclaredField(name);
                listeners.setAccessible(true);
                ((List<?>) listeners.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
