/*
 * Checks in the background whether the server offers a newer app version, and shows the result in
 * one text view. onCreate starts a worker thread that makes the network call and picks one of
 * three resource strings. It then hands that text to the UI thread, the only thread allowed to
 * change views. Any exception in the try block, from the package lookup to a bad version string,
 * leads to the failure text, which names the server.
 */
package com.hc.dt5x.netcloud;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.main.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

//检测更新：向服务器 sysPara.strServIP（"host[:port]"）请求 GET /version（文本），与本机 versionName 比较
public class ui_net_soft_update extends BaseActivity {
	private TextView m_tvInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_net_soft_update52);
		m_tvInfo = (TextView) findViewById(R.id.tv_update_info);
		final String strServIP = AppDatPara.sysPara.strServIP;
		new Thread() {
			public void run() {
				String strInfo;
				try {
					String strVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					HttpURLConnection conn = (HttpURLConnection) new URL("http://" + strServIP + "/version").openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					// Only the first line of the reply counts; an empty body makes readLine return
					// null, and the trim then throws, which leads to the failure text.
					String strNew = in.readLine().trim();
					in.close();
					conn.disconnect();
					if (compareVersion(strNew, strVer) > 0)
						strInfo = String.format(getStr(R.string.lbl_set_update_new), strNew, strVer);
					else
						strInfo = String.format(getStr(R.string.lbl_set_update_latest), strVer);
				} catch (Exception e) {
					strInfo = String.format(getStr(R.string.lbl_set_update_fail), strServIP);
				}
				final String strShow = strInfo;
				runOnUiThread(new Runnable() {
					public void run() {
						m_tvInfo.setText(strShow);
					}
				});
			}
		}.start();
	}

	//版本号按"."分段逐段比较数字，如 1.10.0 新于 1.9.3
	static int compareVersion(String strA, String strB) {
		String[] a = strA.split("\\."), b = strB.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// A missing segment counts as 0, so 1.2 equals 1.2.0.
			int na = i < a.length ? Integer.parseInt(a[i]) : 0;
			int nb = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (na != nb)
				return na - nb;
		}
		return 0;
	}

	public void ReturnUI(View v) {
		finishActNoAct();
	}
}
