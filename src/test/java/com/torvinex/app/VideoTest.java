/*
 * Checks the camera list and the two live video screens against the stub server. The list must
 * load three cameras and the video login, and clicking a row must open the live screen with that
 * camera's id and name. Both live screens must log in, play and report the outcome by toast. The
 * shared MyApplication holds the video login name and password: the list or index screen fills
 * them and the video screens read them, so the order in which screens are set up matters.
 */
package com.torvinex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torvinex.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VideoTest extends StubTest {
	/**
	 * The single Application of the test run, the same object the screens get, so the video login
	 * they store is visible here.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Test
	public void theCameraListOpensACamerasLiveVideo() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.index_sjbb).performClick();
		BroadcasttrafficActivity cameras = Robolectric.buildActivity(BroadcasttrafficActivity.class,
				shadowOf(index).getNextStartedActivity()).setup().get();
		ListView list = (ListView) cameras.findViewById(R.id.listView_lkbb);
		// The rows and the video login come from separate requests, so the wait covers both.
		until(() -> list.getAdapter() != null && "videopass".equals(app.getVideoLoginPwd()));
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("stopName"));
		}
		assertEquals(List.of("鄞州视频", "萧山视频", "余姚视频"), names);
		assertEquals("videouser", app.getVideoLoginName());
		// Position 2 is the third row; only the position and the id matter to this click, so the
		// view is null.
		list.performItemClick(null, 2, 2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent video = shadowOf(cameras).getNextStartedActivity();
		assertEquals(videoAlertActivity.class.getName(), video.getComponent().getClassName());
		// selectId carries the id of the clicked row's camera, here "1002" for the third camera.
		assertEquals("1002", video.getStringExtra("selectId"));
		assertEquals("余姚视频", video.getStringExtra("stopName"));

		// With the server out of reach, a new camera list must still try to connect at least once.
		AtomicInteger tries = offline();
		Robolectric.buildActivity(BroadcasttrafficActivity.class).setup();
		assertTrue(settled(tries) > 0);
	}

	@Test
	public void theLiveVideoWaitsForTheLoginAndPlays() {
		Intent intent = new Intent().putExtra("selectId", "1001").putExtra("stopName", "鄞州视频");
		videoAlertActivity video = Robolectric.buildActivity(videoAlertActivity.class, intent).setup().get();
		assertEquals("鄞州视频", ((TextView) video.findViewById(R.id.video_alert_tv)).getText().toString());
		Dialog progress = ShadowDialog.getLatestDialog();
		// The video screen is already waiting when the index screen is set up; the video login the
		// index brings in lets playing go on.
		Robolectric.buildActivity(IndexActivity.class).setup();
		until(() -> "播放成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("videouser", app.getVideoLoginName());
		assertTrue(!progress.isShowing());

		// An empty password makes the next login fail, and the dialog shown meanwhile must be
		// dismissed as well.
		app.setVideoLoginName("videouser", "");
		Robolectric.buildActivity(videoAlertActivity.class, intent).setup();
		Dialog refused = ShadowDialog.getLatestDialog();
		until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!refused.isShowing());
	}

	@Test
	public void theFullScreenVideoPlaysFromItsExtras() {
		Intent intent = new Intent().putExtra("selectId", "1003").putExtra("stopName", "萧山视频").putExtra("isfullScreen", "full");
		ActivityController<fullScreenVideoAlertActivity> controller = Robolectric.buildActivity(fullScreenVideoAlertActivity.class, intent).setup();
		fullScreenVideoAlertActivity video = controller.get();
		assertEquals("萧山视频", ((TextView) video.findViewById(R.id.fullscreen_video_title)).getText().toString());
		until(() -> "播放成功".equals(ShadowToast.getTextOfLatestToast()));
		// The top-left button must finish the screen.
		video.findViewById(R.id.btn_leftTop).performClick();
		assertTrue(video.isFinishing());
		// Pausing, stopping and destroying the screen must end both worker threads, htLogin and
		// htstartPlay; the test waits with until because they stop asynchronously.
		controller.pause().stop().destroy();
		until(() -> !video.htLogin.isAlive() && !video.htstartPlay.isAlive());
	}
}
