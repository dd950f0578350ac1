package com.hc.dt5x.base;

import android.content.ComponentName;
import android.content.Intent;

import com.hc.dt5x.db.DBService;
import com.hc.dt5x.sample10.BlueService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import hc.service.LauncherServiceStub;
import hc.service.RemoteManager;

/**
 * The app's Application as Robolectric hosts it (robolectric.properties names this class). The
 * host's part: the launcher app's service, played by LauncherServiceStub, which the app's
 * RemoteManager.bind binds to; and, since Robolectric runs every test in one process, the
 * process-wide singletons (database service, launcher proxy, event bus, Bluetooth binder and
 * listeners) are dropped after each test as a new process would start without them. Everything else is ClasAppDataPara as written.
 */
public class HostApp extends ClasAppDataPara implements TestLifecycleApplication {
    public static LauncherServiceStub launcher;

    @Override
    public void onCreate() {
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
            for (String name : new String[]{"mReadDataListener", "mConnectionStateChangedListener"}) {
                Field listeners = BlueService.class.getDeclaredField(name);
                listeners.setAccessible(true);
                ((List<?>) listeners.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
