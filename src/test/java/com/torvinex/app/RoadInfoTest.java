/*
 * Checks the road screens that depend on the accident cache. These are the road list with its two
 * counts per row, route search and its history, and a highway's stops in both directions with the
 * toll station dialog. Per-stop accident dialogs and the accident lists are covered too. Most
 * tests start from menu(), which waits for shigu.txt. theRoadListsWaitForTheAccidents shows the
 * road list only toasts while that file is missing.
 */
package com.torvinex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvinex.utils.filesHelp;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RoadInfoTest extends StubTest {

	/** The menu, once its start has fetched the accidents. */
	private IndexActivity menu() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		until(() -> new filesHelp().fileIsExists("shigu.txt", index));
		return index;
	}

	private static String text(View row, int id) {
		TextView tv = (TextView) row.findViewById(id);
		// Hidden views read as "-", so a row whose two counts are both hidden compares as "- -".
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "-";
	}

	/** Hands a stop back from the picker that a DlssActivity button opened. */
	static void pick(DlssActivity dlss, int button, String name, String stopId) {
		dlss.findViewById(button).performClick();
		Intent picker = shadowOf(dlss).getNextStartedActivityForResult().intent;
		// Clearing keeps this picker intent from being returned later by getNextStartedActivity on
		// the same screen.
		shadowOf(dlss).clearNextStartedActivities();
		// -1 is Activity.RESULT_OK; the result carries only the name and stop id, which is all
		// DlssActivity needs to accept a pick.
		shadowOf(dlss).receiveResult(picker, -1, new Intent().putExtra("Name", name).putExtra("stopId", stopId));
	}

	@Test
	public void roadListCountsAccidentsAndNarrowsToARouteSearch() {
		RoadlistActivity roads = open(menu(), R.id.index_lkdt, RoadlistActivity.class);
		ListView list = (ListView) roads.findViewById(R.id.listView_dllb);
		// The roads arrive asynchronously; waiting on a count of three avoids reading a
		// half-filled list.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(List.of("沈海高速", "杭州湾环线高速", "宁波绕城高速"), column(list, "lineName"));
		ListAdapter adapter = list.getAdapter();
		View g15 = adapter.getView(0, null, list), g92 = adapter.getView(1, null, list), g1502 = adapter.getView(2, null, list);
		// The first road shows counts 2 and 1, the second 1 and 1, and the third shows neither.
		assertEquals("2 1", text(g15, R.id.dllb_shigu_Num) + " " + text(g15, R.id.dllb_shigong_Num));
		assertEquals("1 1", text(g92, R.id.dllb_shigu_Num) + " " + text(g92, R.id.dllb_shigong_Num));
		assertEquals("- -", text(g1502, R.id.dllb_shigu_Num) + " " + text(g1502, R.id.dllb_shigong_Num));

		// route search from 宁波收费站 (G15) to 镇海收费站 (G92)
		roads.findViewById(R.id.btn_dlss).performClick();
		Intent search = shadowOf(roads).getNextStartedActivityForResult().intent;
		// The road list opens the search as "dlss", unlike the menu's "dh" search.
		assertEquals("dlss", search.getStringExtra("type"));
		DlssActivity dlss = Robolectric.buildActivity(DlssActivity.class, search).setup().get();
		pick(dlss, R.id.dlss_rk, "宁波收费站", "4");
		pick(dlss, R.id.dlss_ck, "镇海收费站", "17");
		dlss.findViewById(R.id.dlss_sd).performClick();
		// The search's answer is handed to the road list with receiveResult, since the two
		// activities run separately here.
		shadowOf(roads).receiveResult(search, Activity.RESULT_OK, shadowOf(dlss).getResultIntent());
		// Only the two roads of the route remain.
		until(() -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("沈海高速", "杭州湾环线高速"), column(list, "lineName"));
		// The search is also saved to historyRoadSearch.txt as JSON that holds both line ids.
		String history = new filesHelp().getTxtFileInfo("historyRoadSearch.txt", roads);
		assertTrue(history, history.contains("\"lineId\":\"3\"") && history.contains("\"lineId\":\"5\""));

		// A cancelled search with no data must not break the screen: the full-list button still
		// restores all three roads.
		shadowOf(roads).receiveResult(search, Activity.RESULT_CANCELED, null);
		roads.findViewById(R.id.btn_dllb).performClick();
		assertEquals(3, list.getAdapter().getCount());
		// The history button lists the saved search's roads in the opposite order to the route
		// list.
		roads.findViewById(R.id.btn_lsssdllb).performClick();
		assertEquals(List.of("杭州湾环线高速", "沈海高速"), column(list, "lineName"));
	}

	/**
	 * Opens the first road, checks that it is G15, and starts its highway screen from the same
	 * intent.
	 */
	private highWayActivity g15(RoadlistActivity roads) {
		ListView list = (ListView) roads.findViewById(R.id.listView_dllb);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(roads).getNextStartedActivity();
		assertEquals("G15", intent.getStringExtra("firstCode"));
		return Robolectric.buildActivity(highWayActivity.class, intent).setup().get();
	}

	@Test
	public void aHighwayShowsItsStopsReversesAndATollStationsDetails() {
		highWayActivity highway = g15(open(menu(), R.id.index_lkdt, RoadlistActivity.class));
		ListView list = (ListView) highway.findViewById(R.id.highWayListView);
		until(() -> list.getAdapter() != null);
		assertEquals(List.of("慈溪收费站", "宁波北枢纽", "宁波收费站", "鄞州收费站", "奉化收费站", "宁海收费站"), column(list, "stopName"));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("30\nKM", text(first, R.id.highWay_distance));
		assertEquals("慈溪收费站 G15-01", text(first, R.id.highWay_StopName));

		first.findViewById(R.id.highWay_StopName).performClick();
		// The dialog is filled after the click, so the wait is for the stop info view to be
		// present.
		until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.highWay_stopInfo) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("慈溪收费站", text(dialog.findViewById(R.id.highWay_stopInfo), R.id.highWay_stopInfo));
		assertEquals("6", text(dialog.findViewById(R.id.highWay_sfz), R.id.highWay_sfz_ckcds));
		assertEquals("329国道", text(dialog.findViewById(R.id.highWay_sfz), R.id.highWay_sfz_wbljdl));
		// A toll station shows its own section while the service-area section stays hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.highWay_fwq).getVisibility());

		highway.findViewById(R.id.highway_Reverse).performClick();
		// Reversing reloads the list, so the wait is on the new first stop.
		until(() -> "宁海收费站".equals(column(list, "stopName").get(0)));
		assertEquals("宁海收费站", ((TextView) highway.findViewById(R.id.highway_startStop)).getText().toString());
		assertEquals("30\nKM", text(list.getAdapter().getView(0, null, list), R.id.highWay_distance));
		highway.findViewById(R.id.highway_map).performClick();
		String stops = shadowOf(highway).getNextStartedActivity().getStringExtra("allStopName");
		// The map's stop string must hold the new start stop exactly once, so reversing did not
		// add it twice.
		assertEquals(stops, stops.indexOf("宁海收费站"), stops.lastIndexOf("宁海收费站"));
	}

	@Test
	public void theRoadListsWaitForTheAccidents() {
		RoadlistActivity roads = Robolectric.buildActivity(RoadlistActivity.class).setup().get();
		// Built without the menu, so shigu.txt does not exist yet; the history button only toasts,
		// and the file is still absent afterwards.
		roads.findViewById(R.id.btn_lsssdllb).performClick();
		assertEquals("抱歉,网络不给力,请等待当前页面加载完毕!", ShadowToast.getTextOfLatestToast());
		assertFalse(new filesHelp().fileIsExists("shigu.txt", roads));
	}

	@Test
	public void anUnreachableServerIsAskedAFewTimesOnly() {
		// menu() fills shigu.txt before offline() is called, so the screens built afterwards are
		// not stopped by a missing cache.
		menu();
		AtomicInteger tries = offline();
		Robolectric.buildActivity(RoadlistActivity.class).setup();
		Robolectric.buildActivity(highWayActivity.class, new Intent().putExtra("id", "1").putExtra("firstCode", "G15")
				.putExtra("startStop", "慈溪收费站").putExtra("endStop", "宁海收费站")).setup();
		Robolectric.buildActivity(LxzydhActivity.class).setup();
		assertTrue(settled(tries) > 0);
	}

	private static String accidentDialog(View row) {
		// The accident marker must be visible before it is clicked, otherwise the dialog read
		// below could be an older one.
		assertEquals(View.VISIBLE, row.findViewById(R.id.highWay_sg).getVisibility());
		row.findViewById(R.id.highWay_sg).performClick();
		// Reading through the decor view lets the same text helper serve both list rows and
		// dialogs.
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		return text(dialog, R.id.highWay_sg_count) + " " + text(dialog, R.id.highWay_shigums);
	}

	@Test
	public void aStopShowsTheAccidentsOfTheShownDirection() {
		highWayActivity highway = g15(open(menu(), R.id.index_lkdt, RoadlistActivity.class));
		ListView list = (ListView) highway.findViewById(R.id.highWayListView);
		until(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.highWay_dlyh).getVisibility());
		assertEquals("共1起事故 事故简述:追尾事故\n描述:两车追尾，占用一车道\n", accidentDialog(list.getAdapter().getView(3, null, list)));
		assertEquals("共1起事故 事故简述:车辆故障\n描述:货车抛锚，应急车道\n", accidentDialog(list.getAdapter().getView(4, null, list)));

		highway.findViewById(R.id.highway_Reverse).performClick();
		until(() -> "宁海收费站".equals(column(list, "stopName").get(0)));
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.highWay_sg).getVisibility());
		// the accident of both directions stands at its end stop when reversed; the one of direction 1 is gone
		assertEquals("共1起事故 事故简述:车辆故障\n描述:货车抛锚，应急车道\n", accidentDialog(list.getAdapter().getView(2, null, list)));
	}

	@Test
	public void accidentListsCountAllOrOneRoads() {
		// The all-roads list counts five accidents and the G15 list three. The G15 list is opened
		// from the highway screen's own button and starts with the accident seen in the highway
		// dialog.
		IndexActivity index = menu();
		ckskActivity all = open(index, R.id.index_sjsl, ckskActivity.class);
		assertEquals("查询结果：5起事故", ((TextView) all.findViewById(R.id.cksk_sgjg)).getText().toString());
		ckskActivity g15 = open(g15(open(index, R.id.index_lkdt, RoadlistActivity.class)), R.id.highway_cksk, ckskActivity.class);
		assertEquals("查询结果：3起事故", ((TextView) g15.findViewById(R.id.cksk_sgjg)).getText().toString());
		ListView list = (ListView) g15.findViewById(R.id.cksk_listView);
		assertEquals("两车追尾，占用一车道", text(list.getAdapter().getView(0, null, list), R.id.item_cksk_content));
	}
}
