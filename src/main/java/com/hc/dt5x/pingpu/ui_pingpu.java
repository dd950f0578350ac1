/*
 * Full-screen activity that keeps the screen on and shows the wave view together with header text
 * built from shared application data. Its buttons open dlg_pinpu_info or call setPF and clearPF on
 * the view. Holding a move button scrolls the view: each press starts a Timer that fires every 150
 * ms on a background thread. The Handler carries each tick to the main thread, where it calls the
 * view's move method. The timer stops when the touch ends or is cancelled, or when the activity is
 * destroyed.
 */
package com.hc.dt5x.pingpu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hc.dt5x.base.BaseActivity;
import com.hc.dt5x.main.R;

import java.util.Timer;
import java.util.TimerTask;

public class ui_pingpu extends BaseActivity implements View.OnTouchListener {

	private TextView m_tvProName;
	private TextView m_tvZhuangNo;
	private TextView m_tvCuiNo;
	private clas_pingpu_wave m_wave;

	private final int MOVERIGHT = 0;
	private final int MOVELEFT = 1;
	//按下的按钮：0 左移，1 右移
	int nFlag = -1;
	Timer mTimer = new Timer();
	/**
	 * The Handler is created on the main thread as the activity is built, so messages posted from
	 * the timer thread are handled on that thread, where the view can be changed.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MOVELEFT :
					m_wave.onMoveLeft();
					break;
				case MOVERIGHT :
					m_wave.onMoveRight();
					break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //设置标题栏不可见
        getWindow().setFlags(//设置Activity全屏幕显示
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ui_samp30dt52);
		initView();
	}

	@SuppressLint("SetTextI18n")
	private void initView() {
		m_wave = (clas_pingpu_wave) findViewById(R.id.pingpu);
		m_tvProName = (TextView) findViewById(R.id.projectname);
		m_tvZhuangNo = (TextView) findViewById(R.id.zhuangno);
		m_tvCuiNo = (TextView) findViewById(R.id.cuino);

		// The indexes are zero-based, so the header shows index + 1 over the list size; for
		// example, index 2 of 7 items reads 3/7.
		m_tvProName.setText(AppDatPara.PilePara.strProjName
				+ String.format(getStr(R.string.sZhuang),
						AppDatPara.m_iBrowseHighLightPileNo + 1 + "/"
								+ AppDatPara.m_listBrowsePileInfo.size()));
		m_tvZhuangNo.setText(getStr(R.string.zhuangNo) + ":"
				+ AppDatPara.PilePara.strPileNo);
		m_tvCuiNo.setText(String.format(getStr(R.string.diChui),
				AppDatPara.m_iHighLightChuiNo + 1 + "/"
						+ AppDatPara.ListChuiDatPara.size()));

		findViewById(R.id.btn_left_move).setOnTouchListener(this);
		findViewById(R.id.btn_right_move).setOnTouchListener(this);
		m_wave.invalidate();
	}

	public void onCalue(View v) {
		// m_wave is passed as the listener, so clas_pingpu_wave implements onPinPuListener and
		// receives the dialog's numbers directly.
		dlg_pinpu_info pinpu_info = new dlg_pinpu_info(ui_pingpu.this, m_wave);
		pinpu_info.show();
	}

	public void onSetPF(View v) {
		m_wave.setPF();
	}

	public void onClearPF(View v) {
		m_wave.clearPF();
	}

	//返回键
	public void onReturn(View v) {
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on any other view leaves nFlag as the last press set it.
		switch (v.getId()){
			case R.id.btn_left_move:
				nFlag = 0;
				break;
			case R.id.btn_right_move:
				nFlag = 1;
				break;
		}
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(null != mTimer){
					mTimer.cancel();
					mTimer = null;
				}
				// A cancelled Timer cannot be scheduled again, so each press gets a new one;
				// cancelling first stops any timer still running from an earlier press.
				mTimer = new Timer();
				// Moves once right away, then every 150 ms until the finger lifts or the touch is
				// cancelled.
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// nFlag values differ from the message codes: nFlag 0 sends MOVELEFT (1)
						// and nFlag 1 sends MOVERIGHT (0).
						if(nFlag == 0){
							mHandler.sendEmptyMessage(MOVELEFT);
						}else if (nFlag == 1){
							mHandler.sendEmptyMessage(MOVERIGHT);
						}
					}
				},0,150);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// mTimer keeps the cancelled timer, and the next press replaces it.
				if(null != mTimer)mTimer.cancel();
				break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so that it posts no more moves once the activity is gone.
		if(null != mTimer)mTimer.cancel();
	}
}
