/*
 * Checks the menu's routing and login state. It covers every button's intent and the fall-through
 * from personal info to login before any user exists. It also runs a full registration whose
 * returned fields later reach PersonalInfoActivity. A second test shows that just starting the
 * menu fills shigu.txt.
 */
package com.torvinex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torvinex.utils.filesHelp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class IndexActivityTest extends StubTest {

	/**
	 * Robolectric records a started intent instead of launching it, so the next recorded intent
	 * belongs to this click.
	 */
	private Intent click(IndexActivity index, int id) {
		index.findViewById(id).performClick();
		return shadowOf(index).getNextStartedActivity();
	}

	@Test
	public void eachEntryOpensItsScreen() {
		// The menu is started with the package's launch intent, as a launcher would start it.
		Intent launcher = index().getPackageManager().getLaunchIntentForPackage("com.torvinex.app");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, launcher).setup().get();
		assertEquals(RoadlistActivity.class.getName(), click(index, R.id.index_lkdt).getComponent().getClassName());
		Intent dh = click(index, R.id.index_bbxx);
		assertEquals(DlssActivity.class.getName(), dh.getComponent().getClassName());
		assertEquals("dh", dh.getStringExtra("type"));
		assertEquals(BroadcasttrafficActivity.class.getName(), click(index, R.id.index_sjbb).getComponent().getClassName());
		assertEquals(FwqActivity.class.getName(), click(index, R.id.button_fwq).getComponent().getClassName());
		assertEquals(SfzActivity.class.getName(), click(index, R.id.button_sfz).getComponent().getClassName());
		assertEquals(BsznActivity.class.getName(), click(index, R.id.button_cxxxzn).getComponent().getClassName());
		Intent offices = click(index, R.id.button_jjdd);
		assertEquals(bsznChildActivity.class.getName(), offices.getComponent().getClassName());
		assertEquals("2", offices.getStringExtra("type"));
		Intent accidents = click(index, R.id.index_sjsl);
		assertEquals(ckskActivity.class.getName(), accidents.getComponent().getClassName());
		assertEquals("index", accidents.getStringExtra("type"));
		assertEquals(UserIdeaActivity.class.getName(), click(index, R.id.userset_idea).getComponent().getClassName());

		// before any login, personal info opens the login for result
		index.findViewById(R.id.personalInfo).performClick();
		// No user exists yet, so the personal-info click ends in the login through the
		// fall-through.
		ShadowActivity.IntentForResult login = shadowOf(index).getNextStartedActivityForResult();
		assertEquals(userLoginActivity.class.getName(), login.intent.getComponent().getClassName());

		// the register entry opens the registration for result, whose user the menu takes
		index.findViewById(R.id.btn_userRegistration).performClick();
		ShadowActivity.IntentForResult register = shadowOf(index).getNextStartedActivityForResult();
		assertEquals(userRegisterActivity.class.getName(), register.intent.getComponent().getClassName());
		assertEquals(IndexActivity.REGISTER, register.requestCode);
		// The registration runs on the very intent the menu built.
		userRegisterActivity reg = Robolectric.buildActivity(userRegisterActivity.class, register.intent).setup().get();
		int[] fields = { R.id.editText_r_userId, R.id.editText_r_userPsd, R.id.editText_r_reuserPsd,
				R.id.editText_r_userName, R.id.editText_r_userBirth };
		String[] values = { "13800000000", "pw", "pw", "张三", "1990-01-02" };
		for (int i = 0; i < fields.length; i++) {
			((TextView) reg.findViewById(fields[i])).setText(values[i]);
		}
		reg.findViewById(R.id.btn_userRegistrationIn).performClick();
		// The registration finishes some time after the click, so its result is read only once it
		// is finishing.
		until(reg::isFinishing);
		// Hands the result back under the original request, which drives
		// IndexActivity.onActivityResult.
		shadowOf(index).receiveResult(register.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		index.findViewById(R.id.personalInfo).performClick();
		ShadowActivity.IntentForResult info = shadowOf(index).getNextStartedActivityForResult();
		assertEquals(PersonalInfoActivity.class.getName(), info.intent.getComponent().getClassName());
		assertEquals("13800000000", info.intent.getStringExtra("userId"));
		assertEquals("张三", info.intent.getStringExtra("cnname"));
		// Sex and cid were never typed, so these values are ones the registration screen fills in
		// itself.
		assertEquals("男", info.intent.getStringExtra("sex"));
		assertEquals("1990-01-02", info.intent.getStringExtra("birthday"));
		assertEquals("空", info.intent.getStringExtra("cid"));
	}

	/**
	 * Built but not set up: onCreate never runs, so no fetch starts; it serves only for its
	 * package manager.
	 */
	private static IndexActivity index() {
		return Robolectric.buildActivity(IndexActivity.class).get();
	}

	@Test
	public void startFetchesTheAccidents() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		filesHelp files = new filesHelp();
		// The file exists as soon as openFileOutput creates it, before its text is written, hence
		// the second wait on the content.
		until(() -> files.fileIsExists("shigu.txt", index));
		until(() -> files.getTxtFileInfo("shigu.txt", index).contains("追尾事故"));
	}
}
