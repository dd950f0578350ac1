/*
 * Binds to a remote service through a static ServiceConnection, keeps its interface in mProxy,
 * registers the RemoteListener callback on connect and watches the binder for death. bind, unbind,
 * onServiceDisconnected and binderDied all lock on mConnection. bind only requests a connection
 * while mProxy is null, so a second bind while connected does nothing. When the remote process
 * dies, binderDied unlinks, clears mProxy and binds again using the stored application context.
 */
package hc.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * 管理类
 */
public class RemoteManager {

    private static Context mContext;
    /**
     * Null whenever no connection is held; it is public and static, so all callers share one
     * proxy.
     */
    public static IU9Interface mProxy;

    private static ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mProxy = IU9Interface.Stub.asInterface(service);
            try {
                // A failed registration is only logged; mProxy stays set, so bind will not retry
                // it.
                mProxy.registRemoteListener(RemoteListener.getInstance().deviListener);//注册
                Log.i("AIDLDATA", "registRemoteListener ********************************" + service);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                // The death notice goes to mDeathRecipient, which reconnects.
                service.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("AIDLDATA", "onServiceDisconnected");
            // Here this is the mConnection object itself, so this block shares the lock with bind,
            // unbind and binderDied.
            synchronized (this) {
                mProxy = null;
            }
        }
    };

    private static IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Under the lock of bind, unbind and onServiceDisconnected, so mProxy cannot change
            // between its check and its use.
            synchronized (mConnection) {
                try {
                    if (mProxy == null) {
                        return;
                    }
                    mProxy.asBinder().unlinkToDeath(mDeathRecipient, 0);
                    mProxy = null;
                    bind(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 绑定服务
     */
    public static void bind(Context context) {
        Log.i("AIDLDATA", "ceshen socketInfo bind");
        Intent intent = new Intent("com.example.dev.aidlproject.MyService");
        intent.setPackage("com.hc.start");
        RemoteManager.mContext = context.getApplicationContext(); // kept past the caller's life: never an Activity
        synchronized (mConnection) {
            if (mProxy == null) {
                // BIND_AUTO_CREATE starts the service if it is not running. The proxy arrives
                // later in onServiceConnected, so mProxy is still null when bind returns.
                RemoteManager.mContext.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }


    public static void unbind() {
        try {
            synchronized (mConnection) {
                if (mProxy == null || mConnection == null) {
                    return;
                }
                try {
                    // The callback is removed before unbinding; a failure here is logged and
                    // unbinding still goes ahead.
                    mProxy.unRegistDeviListener(RemoteListener.getInstance().deviListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Unbound and cleared even when the binder is already dead, so a later bind binds again.
                try {
                    mContext.getApplicationContext().unbindService(mConnection);
                    mProxy = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
