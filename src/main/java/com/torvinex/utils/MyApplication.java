/*
 * Holds process-wide state on the Application object, so every activity that casts getApplication
 * sees the same values for as long as the process lives; nothing here is saved to storage.
 */
package com.torvinex.utils;

import android.app.Application;

/**
 * The app's shared state: login, the camera platform's login and the "record my track" switch.
 */
public class MyApplication extends Application {
	private boolean loginStatus = false;
	/**
	 * Volatile because IndexActivity's background thread writes these fields while other threads
	 * read them.
	 */
	private volatile String videoLoginName = "";
	private volatile String videoLoginPwd = "";
	/** voiceNav's "record my track" switch. */
	private boolean recordTrack = false;

	public void setLoginStatus(boolean loginStatus) {
		this.loginStatus = loginStatus;
	}

	public void setVideoLoginName(String videoLoginName, String videoLoginPwd) {
		this.videoLoginName = videoLoginName;
		this.videoLoginPwd = videoLoginPwd;
	}

	public String getVideoLoginName() {
		return videoLoginName;
	}

	public String getVideoLoginPwd() {
		return videoLoginPwd;
	}

	public boolean isRecordTrack() {
		return recordTrack;
	}

	public void setRecordTrack(boolean recordTrack) {
		this.recordTrack = recordTrack;
	}
}
