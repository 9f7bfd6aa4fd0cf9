/*
 * Plays one camera's live stream through VMSNetSDK and LiveControl. init shows a progress dialog
 * and posts login to the htLogin thread. A successful login stores the session id, starts
 * htstartPlay and posts startBtnOnClick there; that method asks the SDK for the camera's play URL
 * by selectId and starts LiveControl on the SurfaceView. Status codes come back through
 * onMessageCallback and are forwarded to MyHandler on the main thread, which dismisses the dialog
 * and shows a toast. onDestroy stops the stream, quits the threads and sends a PTZ stop for the
 * camera.
 */
package com.torvinex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.LineInfo;
import com.hikvision.vmsnetsdk.RealPlayURL;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.live.LiveCallBack;
import com.live.LiveControl;
import com.util.DebugLog;
import com.util.UtilToast;

import java.util.ArrayList;
import java.util.List;

public class fullScreenVideoAlertActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener,
		SurfaceHolder.Callback,
		LiveCallBack {

	private final static String TAG = "路况视频";

	private VMSNetSDK mVmsNetSDK = null;
	private String mAddress = "http://203.0.113.20:80";
	private String mUserName = "USERNAME_PLACEHOLDER";
	private String mPassword = "PASSWORD_PLACEHOLDER";
	private String mMac = "";
	private int mLineID = 2;
	private List<LineInfo> mLineInfoList = null;
	private ServInfo mServInfo = null;
	private String mSessionId = "";

	private CameraInfo mCameraInfo = new CameraInfo();
	private RealPlayURL mRealPlayURL = null;
	private LiveControl mLiveControl = null;

	private SurfaceView mSurfaceView = null;
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper; all UI updates
	 * from callbacks go through it.
	 */
	private Handler mMessageHandler = new MyHandler();

	private ProgressBar mProgressBar = null;

	private long mStreamRate = 0;

	String selectId = "";
	String stopName = "";
	String isfullScreen ="";
	TextView tv;
	Button btn;
	HandlerThread htLogin;
	Handler handler;
	/**
	 * Created here but started only in login after a successful login, which isLoginSuccess
	 * records for onDestroy.
	 */
	HandlerThread htstartPlay = new HandlerThread("handler2");
	Handler handler2;
	boolean isLoginSuccess = false;
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_video_alert);
		init();
	}

	private void init() {
		mVmsNetSDK = VMSNetSDK.getInstance();
		mServInfo= new ServInfo();
		mLineInfoList = new ArrayList<LineInfo>();

		// 关闭SDK调试信息的打印
		mVmsNetSDK.openLog(false);

		mRealPlayURL = new RealPlayURL();
		mLiveControl = new LiveControl(this);
		mLiveControl.setLiveCallBack(this);

		Intent intent = getIntent();
		selectId = intent.getStringExtra("selectId");
		stopName = intent.getStringExtra("stopName");
		isfullScreen = intent.getStringExtra("isfullScreen");
		tv = (TextView) findViewById(R.id.fullscreen_video_title);
		tv.setText(stopName);

		btn = (Button) findViewById(R.id.btn_leftTop);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mSurfaceView = (SurfaceView)findViewById(R.id.surfaceView_fullvideo);
		mSurfaceView.getHolder().addCallback(this);

		mProgressBar = (ProgressBar)findViewById(R.id.fullliveProgressBar);
		mProgressBar.setVisibility(View.INVISIBLE);

		// The dialog stays up until login fails or MyHandler receives any status message.
		progressDialog = ProgressDialog.show(this, null,
				null);

		// Login is a blocking SDK call, so it runs on its own HandlerThread rather than the UI
		// thread.
		htLogin =new HandlerThread("handler");
		htLogin.start();

		handler = new Handler(htLogin.getLooper());
		handler.post(new Runnable(){
			@Override
			public void run() {
				login();
			}
		});
	}

	private void login()
	{
		if(mVmsNetSDK == null) {
			Log.e(TAG, "loginBtnOnClick():: mVmsNetSDK is null");
		}
		else
		{
			// On success the SDK fills mServInfo, which supplies the session id used for the URL
			// request and the PTZ stop.
			boolean ret = mVmsNetSDK.login(mAddress, mUserName, mPassword, mLineID, mMac, mServInfo);
			if(ret)
			{
				if(isDestroyed()) return; // 登录期间已离开本页，不再播放
				if(mServInfo != null)
				{
					mSessionId = mServInfo.sessionID;
				}
				Log.e(TAG, "loginBtnOnClick() :: mVmsNetSDK.login success");
				isLoginSuccess = true;

				// Playback setup gets a separate thread, started only here, once per activity.
				htstartPlay.start();
				handler2 = new Handler(htstartPlay.getLooper());
				handler2.post(new Runnable(){
					@Override
					public void run() {
						startBtnOnClick();
					}
				});
			}
			else
			{
				Log.e(TAG, "loginBtnOnClick() :: mVmsNetSDK.login fail");
				// login runs on htLogin, so the dialog and toast are moved to the UI thread.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						progressDialog.dismiss();
						UtilToast.showToast(fullScreenVideoAlertActivity.this, "登录失败");
					}
				});
			}
		}
	}

	private void startBtnOnClick()
	{
		// getPlayUrl makes another SDK request, which is one reason this method runs on
		// htstartPlay rather than the UI thread.
		mLiveControl.setLiveParams(getPlayUrl(),"USERNAME_PLACEHOLDER",mPassword);

		// If LiveControl reports state 2, it is stopped before the state is read again; startLive
		// runs only when the state is 0.
		if(2 ==  mLiveControl.getLiveState()){
			mLiveControl.stop();
		}
		
		if(mLiveControl.getLiveState() == 0)
		{
			int mSurfaceViewWidth = mSurfaceView.getWidth();

			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();

			// Height is set to 0.7 times the current width, truncated to int; for example, 1080 px
			// wide gives 756 px.
			linearParams.height = (int) (mSurfaceViewWidth * 0.7);
			mLiveControl.startLive(mSurfaceView);
		}
	}

	/**
	 * Returns a fixed address only for streamType 1; any other value gives an empty string.
	 */
	private String getPlayUrl(int streamType)
	{
		String playUrl = "";

		switch(streamType)
		{
			case 1:
			playUrl = "rtsp://203.0.113.20:554/hc8://203.0.113.30:8000:7:1:USERNAME_PLACEHOLDER:PASSWORD_PLACEHOLDER:MCU";
			break;
			default:
			break;
		}

		return playUrl;
	}

	private String getPlayUrl()
	{
		// Fills the shared mRealPlayURL for selectId using the session id from login, asking for
		// stream type 1; url1 is what is returned.
		mVmsNetSDK.getRealPlayURL(mAddress, mSessionId, selectId, 1, mRealPlayURL);
		String url = "";

		if(mRealPlayURL == null)
		{
			DebugLog.info(TAG, "getPlayUrl():: mRealPlayURL is null");
			url = "";
		}
		else
		{
			url = mRealPlayURL.url1;
			DebugLog.info(TAG, "getPlayUrl():: url is " + url);
		}


		return url;
	}

	@Override
	protected void onDestroy() {

		mLiveControl.stop();
		progressDialog.dismiss();

		htLogin.quit();
		// htstartPlay is quit only when login succeeded, because only then was it started.
		if(isLoginSuccess) {
			htstartPlay.quit();
		}

		// 停止云台控制
		mVmsNetSDK.sendStopPTZCmd(mAddress, 80, mSessionId, selectId);
		super.onDestroy();
	}

	
	//强制为竖屏
	@Override
	protected void onResume(){
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			//强制为竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	
	@Override
	public void onMessageCallback(int messageID) {
		// Forwarded rather than handled here, so the dialog and toasts are touched only on the
		// main thread through mMessageHandler.
		this.sendMessageCase(messageID);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// The status code travels in arg1. Every case, including unknown codes, dismisses the
			// progress dialog.
			switch(msg.arg1){
			case 10001:
				progressDialog.dismiss();
				UtilToast.showToast(fullScreenVideoAlertActivity.this, "开启播放库失败");
				if(mProgressBar != null) mProgressBar.setVisibility(View.GONE);
				break;

			case 10002:
				progressDialog.dismiss();
				UtilToast.showToast(fullScreenVideoAlertActivity.this, "播放成功");
				if(mProgressBar != null) mProgressBar.setVisibility(View.GONE);
				break;

			case 10006:
				progressDialog.dismiss();
				UtilToast.showToast(fullScreenVideoAlertActivity.this, "RTSP链接失败");
				if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
				// Only this case also stops LiveControl, in addition to hiding the progress bar.
				if(mLiveControl != null) mLiveControl.stop();
				break;

			default:
				progressDialog.dismiss();
				break;
			}
		}
	}

	private void sendMessageCase(int i){
		if(mMessageHandler != null){
			// Message.obtain reuses a pooled message rather than allocating one per callback.
			Message msg = Message.obtain();
			msg.arg1 = i;
			mMessageHandler.sendMessage(msg);
		}	
	}

}
