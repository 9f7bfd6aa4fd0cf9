/*
 * Checks the route flow from end to end. It covers picking a stop by city, district or typed
 * search, and a route search that opens the map with the route's stops. It also covers the map's
 * markers, framing and cached layers, and the give-up paths without network or server. Voice
 * navigation is covered with its spoken stops, track uploads and SMS share. routeMap() is the
 * shared path and leaves dlss set for tests that search again on that screen.
 */
package com.torvinex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Markers;
import com.baidu.mapapi.model.LatLng;
import com.torvinex.utils.filesHelp;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class RouteTest extends StubTest {

	/**
	 * Waits for the city list so callers can read it at once.
	 */
	private LxzydhActivity picker() {
		LxzydhActivity picker = Robolectric.buildActivity(LxzydhActivity.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.listView_sfzlb);
		until(() -> list.getAdapter() != null);
		return picker;
	}

	@Test
	public void pickAStopByCityDistrictOrSearch() {
		LxzydhActivity early;
		synchronized (server) { // the stub holds the stops back until the search box was typed in and cleared
			early = Robolectric.buildActivity(LxzydhActivity.class).setup().get();
			((android.widget.EditText) early.findViewById(R.id.filter_edit)).setText("yin");
			((android.widget.EditText) early.findViewById(R.id.filter_edit)).setText("");
		}
		ListView back = (ListView) early.findViewById(R.id.listView_sfzlb);
		until(() -> back.getAdapter() != null);
		// The first click opens the first city and the second hits that level's back row at
		// position 0, so the list returns to its eight cities.
		back.performItemClick(null, 0, 0);
		back.performItemClick(null, 0, 0);
		// Typing and clearing the box before the stops arrived must leave the city level, not a
		// filtered list.
		assertEquals(8, back.getAdapter().getCount());

		LxzydhActivity picker = picker();
		ListView list = (ListView) picker.findViewById(R.id.listView_sfzlb);
		assertEquals(List.of("宁波市", "杭州市", "嘉兴市", "金华市", "绍兴市", "台州市", "温州市", "舟山市"), column(list, "cityName"));
		list.performItemClick(null, 0, 0);
		// Each deeper level starts with a back row, so real entries begin at position 1.
		assertEquals("返回上一级", column(list, "diqu").get(0));
		list.performItemClick(null, 1, 1);
		assertEquals(List.of("返回上一级", "江北收费站"), column(list, "stopName"));
		list.performItemClick(null, 1, 1);
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals("江北收费站", picked.getStringExtra("Name"));
		// The pick returns name, id and coordinates; location_x holds the latitude, 29.93 for this
		// station.
		assertEquals("19", picked.getStringExtra("stopId"));
		assertEquals("29.93", picked.getStringExtra("location_x"));

		LxzydhActivity search = picker();
		ListView found = (ListView) search.findViewById(R.id.listView_sfzlb);
		((android.widget.EditText) search.findViewById(R.id.filter_edit)).setText("yin");
		// The Latin-letter query finds a station whose name contains no Latin letters.
		assertEquals(List.of("鄞州收费站"), column(found, "stopName"));
		((android.widget.EditText) search.findViewById(R.id.filter_edit)).setText("");
		// An empty box brings back the eight cities.
		assertEquals(8, found.getAdapter().getCount());
		((android.widget.EditText) search.findViewById(R.id.filter_edit)).setText("宁波");
		// A Chinese query matches by name, giving both stations that contain it.
		assertEquals(List.of("宁波收费站", "宁波东收费站"), column(found, "stopName"));
		found.performItemClick(null, 1, 1);
		assertEquals("20", shadowOf(search).getResultIntent().getStringExtra("stopId"));
	}

	/**
	 * Set by routeMap so a test can search again, or cut the network, on the same screen.
	 */
	private DlssActivity dlss;

	/** A "dh" search from the menu between 宁波收费站 (G15) and 镇海收费站 (G92), up to the map it opens. */
	private Intent routeMap() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.index_bbxx).performClick();
		dlss = Robolectric.buildActivity(DlssActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
		dlss.findViewById(R.id.dlss_sd).performClick();
		// Searching with no entry picked only toasts.
		assertEquals("请选择入口", ShadowToast.getTextOfLatestToast());
		// The picks go in swapped, 宁波收费站 as exit and 镇海收费站 as entry; dlss_zh swaps them back, so
		// the map's rstopName is 宁波收费站.
		RoadInfoTest.pick(dlss, R.id.dlss_ck, "宁波收费站", "4");
		RoadInfoTest.pick(dlss, R.id.dlss_rk, "镇海收费站", "17");
		dlss.findViewById(R.id.dlss_zh).performClick();
		// Counting before and after the click proves that one search sends exactly one
		// GetChangeRoadInfo request.
		int sent = server.calls("GetChangeRoadInfo").size();
		dlss.findViewById(R.id.dlss_sd).performClick();
		// The map starts only once the route answer is back, so the wait is on a started activity.
		until(() -> shadowOf(dlss).peekNextStartedActivity() != null);
		assertEquals(sent + 1, server.calls("GetChangeRoadInfo").size());
		return shadowOf(dlss).getNextStartedActivity();
	}

	@Test
	public void aRouteSearchOpensTheMapWithTheRoutesStops() {
		Intent map = routeMap();
		assertEquals(DlsytActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("宁波收费站", map.getStringExtra("rstopName"));
		assertEquals("镇海收费站", map.getStringExtra("cstopName"));
		String stops = map.getStringExtra("allStopName");
		// allStopName lists stop names, each ended by ';', then the route's line ids the same way;
		// here the ids are 3 and 5, the lines the road history records for this route.
		assertTrue(stops, stops.contains("慈溪收费站;慈溪服务区;宁波北枢纽;") && stops.contains("萧山收费站;萧山视频;"));
		assertTrue(stops, stops.endsWith("3;5;"));
		assertFalse(stops, stops.contains("江北收费站"));

		// a second search on the same screen carries only its own route's stops
		RoadInfoTest.pick(dlss, R.id.dlss_rk, "江北收费站", "19");
		RoadInfoTest.pick(dlss, R.id.dlss_ck, "宁波东收费站", "20");
		dlss.findViewById(R.id.dlss_sd).performClick();
		until(() -> shadowOf(dlss).peekNextStartedActivity() != null);
		assertEquals("宁波北枢纽;江北收费站;宁波东收费站;1;", shadowOf(dlss).getNextStartedActivity().getStringExtra("allStopName"));
	}

	/** Taps the map where a point is; gives the texts the map then shows. */
	private static List<String> tap(MapView mapView, double latitude, double longitude) {
		// The projection turns the point into view pixels, and a down and an up at the same place
		// and time form a tap.
		Point p = mapView.getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
		return texts(mapView);
	}

	@Test
	public void theMapDrawsTheRouteAndMarksOnlyItsTollStations() {
		Intent route = routeMap();
		DlsytActivity map = Robolectric.buildActivity(DlsytActivity.class, route).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		until(() -> !Markers.on(mapView).isEmpty());
		// Only the two ends get markers, with the start and end icons, at the stations'
		// coordinates.
		assertEquals(List.of("29.86,121.52 icon_st", "29.95,121.71 icon_en"), Markers.on(mapView));
		// framed: the route's ends lie either side of the map's centre
		Point start = mapView.getMap().getProjection().toScreenLocation(new LatLng(29.86, 121.52));
		Point end = mapView.getMap().getProjection().toScreenLocation(new LatLng(29.95, 121.71));
		// The sums equal width and height only when the midpoint of the ends is the view's centre;
		// for a width of 480, a start x of 100 needs an end x of 380.
		assertEquals(new Point(mapView.getWidth(), mapView.getHeight()), new Point(start.x + end.x, start.y + end.y));
		// The toll station layer is pressed only after dlsyt_allStopInfo.txt has been written.
		until(() -> new filesHelp().fileIsExists("dlsyt_allStopInfo.txt", map));
		map.findViewById(R.id.dlsyt_sfz).performClick();
		until(() -> new filesHelp().fileIsExists("dlsyt_sfz.txt", map));
		// A tap on a marker shows that station's name.
		assertEquals(List.of("宁波收费站"), tap(mapView, 29.86, 121.52));
		assertEquals(List.of("北仑收费站"), tap(mapView, 29.90, 121.84));
		assertEquals(List.of("北仑收费站"), tap(mapView, 29.93, 121.50)); // 江北收费站 is off the route: no marker

		// weather, and again an hour later
		filesHelp files = new filesHelp();
		map.findViewById(R.id.dlsyt_tq).performClick();
		until(() -> files.fileIsExists("dlsyt_tq.txt", map));
		// Backdating by an hour puts the file before the start of the current hour and minute, so
		// a freshness check on either unit treats it as expired and the next click must fetch
		// again.
		long saved = map.getFileStreamPath("dlsyt_tq.txt").lastModified() - 3600000;
		map.getFileStreamPath("dlsyt_tq.txt").setLastModified(saved);
		map.findViewById(R.id.dlsyt_tq).performClick();
		// A changed modification time shows the file was rewritten.
		until(() -> map.getFileStreamPath("dlsyt_tq.txt").lastModified() != saved);
		String weather = files.getTxtFileInfo("dlsyt_tq.txt", map);
		// A single "info" key shows the new answer replaced the old text rather than being
		// appended to it.
		assertTrue(weather, weather.startsWith("{\"info\":[{") && weather.indexOf("info") == weather.lastIndexOf("info"));

		// the cameras, once with a cached stop list but no cached video list
		map.findViewById(R.id.dlsyt_sp).performClick();
		until(() -> files.fileIsExists("dlsyt_video.txt", map) && files.fileIsExists("dlsyt_sp.txt", map));
		// Deleting only the video list leaves the stop list cached, so the second map must fetch
		// the video list anew.
		map.deleteFile("dlsyt_video.txt");
		DlsytActivity again = Robolectric.buildActivity(DlsytActivity.class, route).setup().get();
		again.findViewById(R.id.dlsyt_sp).performClick();
		until(() -> files.fileIsExists("dlsyt_video.txt", again));
		assertFalse(files.getTxtFileInfo("dlsyt_video.txt", again).contains("location_x"));
	}

	@Test
	public void aStopThatCantBePlacedFindsNoRoute() {
		// With these extras the start stop cannot be placed, so the map gives a toast and draws no
		// marker.
		Intent intent = new Intent().putExtra("rstopName", "温州收费站").putExtra("cstopName", "宁海收费站")
				.putExtra("allStopName", "1;");
		MapView mapView = (MapView) Robolectric.buildActivity(DlsytActivity.class, intent).setup().get().findViewById(R.id.bmapView);
		until(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of(), Markers.on(mapView));
	}

	@Test
	public void aSearchOrMapWithoutNetworkOrServerGivesUp() {
		Intent route = routeMap();
		ConnectivityManager connectivity = (ConnectivityManager) dlss.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, CheckNetWork.checkNetWork returns false, so the search stops
		// early and its progress dialog is not left showing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		dlss.findViewById(R.id.dlss_sd).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The network is restored, so the next failures come from the calls themselves.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		AtomicInteger tries = offline();
		dlss.findViewById(R.id.dlss_sd).performClick();
		Robolectric.buildActivity(DlsytActivity.class, route).setup();
		assertTrue(settled(tries) > 0);
		// After the failures settle, the progress dialog must be closed and not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private voiceNav navigation() {
		Intent route = routeMap();
		DlsytActivity map;
		synchronized (server) { // 收费站 is tapped before the map's first answer, the route's stops, has come
			map = Robolectric.buildActivity(DlsytActivity.class, route).setup().get();
			map.findViewById(R.id.dlsyt_sfz).performClick();
		}
		// Navigation is started only after the route's stop list has been saved.
		until(() -> new filesHelp().fileIsExists("dlsyt_allStopInfo.txt", map));
		map.findViewById(R.id.dlsyt_ksdh).performClick();
		Intent navigation = shadowOf(map).getNextStartedActivity();
		// The coordinates handed to navigation must leave out the entry named 护栏维修.
		assertFalse(navigation.getStringExtra("allCoordinate"), navigation.getStringExtra("allCoordinate").contains("护栏维修"));
		return Robolectric.buildActivity(voiceNav.class, navigation).setup().get();
	}

	/** A GPS fix, one scan span (5 s) after the last. */
	private static void fix(LocationManager manager, double latitude, double longitude) {
		// Idling first lets the location client's 5 s interval pass, so the fix is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Both timestamps are set to now so the fix reads as current.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(fix);
		// Idling afterwards runs the work the fix posted to the main thread, such as speech.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void voiceNavigationAnnouncesANearStopAndSendsTheTrack() {
		// Granted before the screen starts, since location updates need this permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		voiceNav nav = navigation();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("开始导航", tts.getSpokenTextList().get(0));
		// Idling one scan span lets the location client start before the first fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		LocationManager manager = (LocationManager) nav.getSystemService(Context.LOCATION_SERVICE);
		fix(manager, 29.5, 121.0); // more than 2 km from every stop: nothing to say
		assertEquals(List.of("开始导航"), tts.getSpokenTextList());
		// 0.003° of latitude north of 宁波收费站 at 29.86,121.52 is about 333.6 m, well inside 2 km,
		// and is spoken as 333.
		fix(manager, 29.863, 121.52);
		assertTrue(tts.getSpokenTextList().toString(), tts.getSpokenTextList().contains("前方333米 是宁波收费站 "));
		// One UserTrackRecord per fix, for the far fix and this one; the second carries its
		// latitude as location_x.
		until(() -> server.calls("UserTrackRecord").size() == 2);
		assertEquals("29.863", server.calls("UserTrackRecord").get(1).get("location_x"));
		// A fix after offline() must still lead to at least one attempt that settles.
		AtomicInteger tries = offline();
		fix(manager, 29.87, 121.52);
		assertTrue(settled(tries) > 0);
	}

	private static void press(int button) {
		// Idling lets the dialog opened by this click appear before the next press reads the
		// latest one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aShareSendsTheCodeBySms() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		voiceNav nav = navigation();
		nav.findViewById(R.id.yydh_fx).performClick();
		// Two confirmations lead to the date picker dialog.
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = (DatePicker) picker.findViewById(R.id.fx_datePicker);
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		date.updateDate(year - 1, 0, 1);
		picker.findViewById(R.id.btn_date_ok).performClick();
		// A past date is refused with a toast and the picker stays open for another choice.
		assertEquals("不能选择比现在更早的时间!请重新选择!", ShadowToast.getTextOfLatestToast());
		date.updateDate(year + 1, 0, 1);
		LocationManager manager = (LocationManager) nav.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the location client has started
		synchronized (server) { // the share waits behind a track call while the next fix comes in
			fix(manager, 29.5, 121.0);
			picker.findViewById(R.id.btn_date_ok).performClick();
			fix(manager, 29.6, 121.0);
		}
		until(() -> shadowOf(nav).peekNextStartedActivity() != null);
		// The share request must carry lastTime.
		assertTrue(server.calls("UpdateShare").get(0).containsKey("lastTime"));
		Intent sms = shadowOf(nav).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		String code = server.calls("UpdateShare").get(0).get("code");
		// The SMS body holds the share link ending in the code sent with UpdateShare, so the link
		// matches the server's record.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("http://share.example/" + code));
	}
}
