/*
 * A lazily created singleton that keeps the context and Handler passed to Init in static fields.
 * It exposes deviListener, the binder callback that RemoteManager registers with the remote
 * service and later removes.
 */
package hc.service;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.hc.dt5x.base.ClasAppDataPara;

/**
 * 远程服务回调监听
 */
public class RemoteListener{
	public ClasAppDataPara 							app;
	public static int nJSMaiChong=0;
	boolean m_bIsNewPoint;
	private CommandInfo mCommandInfo=new CommandInfo();

	private static Context mContext =null;
	private static Handler mHandler =null;
	private static RemoteListener mRemoteListener;
	
	public static RemoteListener getInstance() {
		if (mRemoteListener == null) {
			mRemoteListener = new RemoteListener();
		}
		return mRemoteListener;
	}
	
	public void Init(Context con,Handler handler){
		RemoteListener.mContext=con;
		RemoteListener.mHandler=handler;
		// app stays null until Init runs.
		app= ClasAppDataPara.App;
	}
	
	int nGCTime=0;
	int nTimes=0;
	
	
	public IDeviListener deviListener = new IDeviListener.Stub()  {

		@Override
		public void onCollectInfo(CollectInfo collectInfo,
				CommandInfo lastCommandInfo) throws RemoteException {

		}
	};
}
