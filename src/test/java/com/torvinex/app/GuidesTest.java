/*
 * Checks the guide screens reached from the menu: service areas, toll stations by district, the
 * guide articles and the office lists. Each test opens a screen by a menu click and waits for its
 * adapter. It then compares group names and first children read straight from the adapter's maps.
 * For that reason the keys groupname, childrenname, phonenumber and time must stay as the screens
 * write them.
 */
package com.torvinex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuidesTest extends StubTest {

	private static IndexActivity menu() {
		return Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	/** The groups of an expandable list once it is filled. */
	private static List<Object> groups(ExpandableListActivity activity) {
		// The list is filled after an asynchronous fetch, so reading before an adapter exists
		// would fail.
		until(() -> activity.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = activity.getExpandableListAdapter();
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			out.add(((Map<?, ?>) adapter.getGroup(i)).get("groupname"));
		}
		return out;
	}

	/**
	 * Only the first child of a group is ever read.
	 */
	private static Map<?, ?> child(ExpandableListActivity activity, int group) {
		return (Map<?, ?>) activity.getExpandableListAdapter().getChild(group, 0);
	}

	@Test
	public void serviceAreasListOnlyServiceAreasWithTheirDetails() {
		FwqActivity fwq = open(menu(), R.id.button_fwq, FwqActivity.class);
		assertEquals(List.of("慈溪服务区", "余姚服务区"), groups(fwq));
		String details = child(fwq, 1).get("childrenname").toString();
		// Passing details as the message shows the whole text when either end differs.
		assertTrue(details, details.startsWith("停车位：200\n油品：92#、95#\n") && details.endsWith("特色服务：汽车维修"));
	}

	@Test
	public void aDistrictListsItsTollStations() {
		SfzActivity sfz = open(menu(), R.id.button_sfz, SfzActivity.class);
		ListView districts = (ListView) sfz.findViewById(R.id.sfz_listView);
		until(() -> districts.getAdapter() != null);
		districts.performItemClick(null, 2, 2);
		assertEquals(List.of("鄞州收费站", "宁波东收费站"), groups(sfz));
		assertTrue(child(sfz, 0).get("childrenname").toString().contains("出口车道数：5\n"));
		// The back button must bring the district list into view again before the next district
		// can be clicked.
		sfz.findViewById(R.id.sfz_btn_backToLevel1).performClick();
		assertEquals(View.VISIBLE, districts.getVisibility());
		// Position 9 is a district without stations, which the screen shows as one no-data group
		// instead of an empty list.
		districts.performItemClick(null, 9, 9);
		assertEquals(List.of("无数据！"), groups(sfz));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eachGuideButtonShowsItsArticleOrOffices() {
		BsznActivity guides = open(menu(), R.id.button_cxxxzn, BsznActivity.class);
		ArticleActivity first = open(guides, R.id.bszn1, ArticleActivity.class);
		until(() -> !text(first, R.id.textView_content).isEmpty());
		assertEquals("节假日交通事故快速处理说明", text(first, R.id.textView_title));
		ArticleActivity third = open(guides, R.id.bszn3, ArticleActivity.class);
		// For the third guide the wait is on the title itself; after that, both title and content
		// are expected.
		until(() -> "办事须知".equals(text(third, R.id.textView_title)));
		assertEquals("办理业务请携带身份证、驾驶证、行驶证。", text(third, R.id.textView_content));
		bsznChildActivity offices = open(guides, R.id.bszn2, bsznChildActivity.class);
		assertEquals(List.of("宁波车辆查扣点", "余姚车辆查扣点"), groups(offices));
		assertEquals("电话：0574-62000002", child(offices, 1).get("phonenumber"));
		assertEquals("地址：余姚市阳明西路88号", child(offices, 1).get("childrenname"));
	}

	@Test
	public void theMenusOfficesShowTheTrafficPolice() {
		bsznChildActivity offices = open(menu(), R.id.button_jjdd, bsznChildActivity.class);
		assertEquals(List.of("高速交警一大队", "高速交警二大队", "高速交警三大队", "高速交警四大队"), groups(offices));
		assertEquals("违法处理时间：全天", child(offices, 0).get("time"));
		assertEquals("违法处理时间：", child(offices, 3).get("time"));
	}

	@Test
	public void aGuideWithoutArticleOrAServerOutOfReachIsLeftEmpty() {
		ArticleActivity none = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("type", "8")).setup().get();
		// Waits until the type-8 request is recorded before offline() is called; the screens built
		// afterwards are the ones whose attempts settled must count as more than zero.
		until(() -> server.calls("GetAllOtherInfoByType").stream().anyMatch(call -> "8".equals(call.get("type"))));
		AtomicInteger tries = offline();
		Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("type", "9")).setup();
		Robolectric.buildActivity(FwqActivity.class).setup();
		Robolectric.buildActivity(SfzActivity.class).setup();
		Robolectric.buildActivity(bsznChildActivity.class, new Intent().putExtra("type", "2")).setup();
		assertTrue(settled(tries) > 0);
		// The type-8 article, whose request went out before offline(), still shows empty content.
		assertEquals("", text(none, R.id.textView_content));
	}
}
