/*
 * Shows one camera's live video on a portrait screen, for the camera id and stop name passed in
 * the starting Intent. init builds the SDK and player objects, shows a progress dialog and starts
 * a main-thread poll (runnable) that waits until the application holds a video login name. Once it
 * does, login runs on the htLogin thread. On success, startBtnOnClick runs on the htstartPlay
 * thread, asks the SDK for a play URL using the session id, and starts LiveControl on the
 * SurfaceView. Player events come back through onMessageCallback into MyHandler on the main
 * thread, and onDestroy stops playback and quits both threads.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.LineInfo;
import com.hikvision.vmsnetsdk.RealPlayURL;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.torvinex.utils.MyApplication;
import com.live.LiveCallBack;
import com.live.LiveControl;
import com.util.DebugLog;
import com.util.UtilToast;

import java.util.ArrayList;
import java.util.List;

public class videoAlertActivity extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, SurfaceHolder.Callback, LiveCallBack{
	private static final String TAG = "路况视频";
	private VMSNetSDK mVmsNetSDK = null; // 用于访问海康VMS SDK的SDK对象
	private String mAddress = "http://203.0.113.10:80";
	private String mUserName = "";
	private String mPassword = "";
	private String mMac = "";
	private int mLineID = 2;
	private List<LineInfo> mLineInfoList = null; // 线路清单
	private ServInfo mServInfo = null; // 服务域信息
	private String mSessionId = "";    // 保存登录成功时返回的sessionID
	private CameraInfo mCameraInfo = new CameraInfo();

	private RealPlayURL mRealPlayURL = null;

	private LiveControl mLiveControl = null; // 直播对象类
	private SurfaceView mSurfaceView = null;
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and MyHandler may touch views.
	 */
	private Handler mMessageHandler = new MyHandler();
	
	private ProgressDialog progressDialog; // 进度显示
	private ProgressBar mProgressBar = null;

	private long mStreamRate = 0L; // 码流速率

	private MyApplication app;
	private TextView tv;
	/**
	 * htLogin and handler exist only once the login name has arrived; htstartPlay is built up
	 * front but started only after a successful login, and a thread can be started just once.
	 */
	HandlerThread htLogin;
	Handler handler;
	Handler handler2;
	HandlerThread htstartPlay = new HandlerThread("handler2");
	
	String selectId = "";
	String stopName = "";
	String isfullScreen = "";
	/**
	 * Set on the login thread and read in onDestroy to decide whether htstartPlay was started and
	 * must be quit.
	 */
	boolean isLoginSuccess = false;
	Handler handler3;
	 /**
	  * Polls on the main thread, first 100 ms after init and then every 500 ms, until the
	  * application returns a non-empty video login name; it then copies the name and password and
	  * hands login to a new background thread, so the SDK login call does not run on the main
	  * thread.
	  */
	 Runnable runnable = new Runnable() {

	        public void run() {
	        	
	    if(!app.getVideoLoginName().equals("")){
	    	mUserName = app.getVideoLoginName();
			mPassword = app.getVideoLoginPwd();
			// 在后台线程中登录
			htLogin = new HandlerThread("handler");
			htLogin.start();
			handler = new Handler(htLogin.getLooper());
			handler.post(new Runnable() {
				public void run() {
					login();
				}
			});
	    // Drops any copy of this poll still queued, so no second login thread is started.
	    handler3.removeCallbacks(this);
	    }else{
	    
	       // Name not there yet: try again in 500 ms; the poll ends only on the branch above or
	       // when onDestroy removes it.
	       handler3.postDelayed(this, 500);
	    }
	    		
	        }

	    };
	    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.video_alert);

		init();

	}

	/**
	 * Must run after setContentView because it looks up views; the extras selectId and stopName
	 * choose the camera and the caption.
	 */
	private void init() {
		app = ((MyApplication)this.getApplication());
		mVmsNetSDK = VMSNetSDK.getInstance();
		mServInfo = new ServInfo();
		mLineInfoList = new ArrayList<LineInfo>();
		mVmsNetSDK.openLog(false); // 关闭SDK Log打印
		this.mRealPlayURL = new RealPlayURL();
		
	    mLiveControl = new LiveControl(this);		
	    mLiveControl.setLiveCallBack(this);

		Intent i = getIntent();
		selectId = i.getStringExtra("selectId");
		stopName = i.getStringExtra("stopName");
		isfullScreen = i.getStringExtra("isfullScreen");
		
		tv = (TextView) findViewById(R.id.video_alert_tv);
		tv.setText(stopName);
		
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView_video);
		mSurfaceView.getHolder().addCallback(this);
		this.mProgressBar = (ProgressBar) findViewById(R.id.liveProgressBar);
		this.mProgressBar.setVisibility(View.INVISIBLE);
		// Stays on screen until MyHandler receives any callback message from the live stream, the
		// login is refused or the screen closes.
		progressDialog = ProgressDialog.show(videoAlertActivity.this, null, null);
		 // Starts the login poll shortly after the screen is built.
		 handler3 = new Handler();  
		  handler3.postDelayed(runnable, 100);
	}
	
	/**
	 * Runs on htLogin. On success it keeps the session id and queues playback on htstartPlay; on
	 * failure it switches to the main thread to close the dialog and show a toast, because views
	 * may only be touched there.
	 */
	private void login() {
			 
			if (null == mVmsNetSDK) {
				Log.e(TAG, "loginBtnOnClick():: mVmsNetSDK is null");
			} else {
				boolean ret = mVmsNetSDK.login(mAddress, mUserName, mPassword, mLineID,
						mMac, mServInfo);
				if (ret) {
					if (isDestroyed()) return; // 登录期间已离开本页，不再播放
					if (null != mServInfo) {
						// The session id is needed later, both for the play URL and for the PTZ
						// stop command in onDestroy.
						mSessionId = mServInfo.sessionID;
					}
					Log.e(TAG, "loginBtnOnClick() :: mVmsNetSDK.login success");
					isLoginSuccess = true;

					htstartPlay.start();
					handler2 = new Handler(htstartPlay.getLooper());
					handler2.post(new Runnable() {
						public void run() {
							startBtnOnClick();
						}
					});

				} else {
					Log.e(TAG, "loginBtnOnClick() :: mVmsNetSDK.login fail");
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							UtilToast.showToast(videoAlertActivity.this, "登录失败");
						}
					});
				}
			}
		}

	/**
	 * Runs on htstartPlay. It sets the player's URL and credentials and stops a player that is
	 * still starting (state 2); it starts playback only if the state is then 0, and any other
	 * state leaves the player as it is.
	 */
	private void startBtnOnClick() {
			// 开启播放库
			mLiveControl.setLiveParams(getPlayUrl(), "admin", mPassword);
			// 状态2：启动中，先停止
			if (2 == mLiveControl.getLiveState()) {
				mLiveControl.stop();
			}
			// 状态0：已停止，开始播放
			if (0 == mLiveControl.getLiveState()) {
				int linearLayoutWidth = mSurfaceView.getWidth();
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
				// The height becomes 70% of the surface's current width: a width of 1080 px gives
				// 756 px. The width is 0 if the view has not been laid out yet.
				linearParams.height = (int) (linearLayoutWidth * 0.7); 
				mLiveControl.startLive(mSurfaceView);
			}
	}
	
	/**
	 * 获取实况播放URL地址函数
	 * 
	 * @param streamIndex
	 *            码流类型
	 * @return String 地址
	 */
	private String getPlayUrl(int streamIndex) {
		 
		String playUrl = "";

		// Only stream index 1 has a URL; every other index returns the empty string.
		switch (streamIndex) {
		case 1:
			playUrl = "rtsp://203.0.113.10:554/hc8://203.0.113.20:8000:7:1:admin:PASSWORD:MCU";
			break;
		default:
			break;
		}
		return playUrl;
	}

	/**
	 * Asks the SDK to fill mRealPlayURL for the selected camera with stream type 1, using the
	 * address and session id from login. It returns the url1 field, or the empty string if the
	 * object is null.
	 */
	private String getPlayUrl() {
		mVmsNetSDK.getRealPlayURL(this.mAddress, this.mSessionId, selectId, 1,
				this.mRealPlayURL);
		String url = "";
		if (null == mRealPlayURL) {
			DebugLog.info(TAG, "getPlayUrl():: mRealPlayURL is null");
		} else {
			url = this.mRealPlayURL.url1;
			DebugLog.info(TAG, "getPlayUrl():: url is " + url);
		}
		return url;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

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

	@Override
	public void onClick(View v) {


	}
	

	/**
	 * Stops the player and the dialog first, then cancels a queued login poll so it cannot start a
	 * thread after the screen is gone. It then quits the threads that were started and finally
	 * sends the PTZ stop command with the session id.
	 */
	@Override
	protected void onDestroy() {
		//停止直播
		mLiveControl.stop();
		progressDialog.dismiss();
		handler3.removeCallbacks(runnable);
		// htLogin exists once the login name has come, htstartPlay runs only after a successful
		// login, hence these guards.
		if (handler != null) {
			htLogin.quit();
		}
		if(isLoginSuccess){
		    htstartPlay.quit();
		}	
		//停止控制摄像机的云台
		mVmsNetSDK.sendStopPTZCmd(mAddress, 80, mSessionId, selectId);
		
		super.onDestroy();

	}
	
	/**
	 * Called by LiveControl with a player event id, possibly off the main thread; forwarding the
	 * id as a Message moves the handling onto the main thread.
	 */
	@Override
	public void onMessageCallback(int messageID) {
		//处理所有回调消息
		sendMessageCase(messageID);

	}

	private void sendMessageCase(int messageID) {
		if (null != mMessageHandler) {
			Message msg = Message.obtain();
			msg.arg1 = messageID;
			mMessageHandler.sendMessage(msg);
		}
	}

	/**
	 * Maps the player event id carried in arg1 to UI feedback. Success, player-library failure and
	 * RTSP failure each close the dialog, show a toast and hide the progress bar, and RTSP failure
	 * also stops the player.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 10002: // 播放成功
				progressDialog.dismiss();
				UtilToast.showToast(videoAlertActivity.this, "播放成功");
				if (null != mProgressBar) {
					mProgressBar.setVisibility(View.GONE);
				}
				break;

			case 10001: // 开启播放库失败
				progressDialog.dismiss();
				UtilToast.showToast(videoAlertActivity.this, "开启播放库失败");
				if (null != mProgressBar) {
					mProgressBar.setVisibility(View.GONE);
				}
				break;

			case 10006: // RTSP链接失败
				progressDialog.dismiss();
				UtilToast.showToast(videoAlertActivity.this, "RTSP链接失败");
				if (null != mProgressBar) {
					mProgressBar.setVisibility(View.GONE);
				}
				if (null != mLiveControl) {
					mLiveControl.stop();
				}
				break;
			default:
				progressDialog.dismiss();
				break;

			}
		}
	}

	/**
	 * Forces portrait on every resume, asking for it only when a different orientation is set.
	 */
	protected void onResume() {
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onResume();
	}


}
