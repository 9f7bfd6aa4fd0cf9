/*
 * Drives the user screens (registration, login from the index menu, personal info and feedback)
 * against the stub server, and checks both what the server recorded and what the app saved to its
 * files. Each test builds its screens with Robolectric, types into fields and clicks, then waits
 * with until() for the screen to finish or a toast to show, because the requests complete on
 * worker threads. Login and personal info need a registered user, so loggedInPersonalInfo chains
 * registration, login and the result handoff to the index screen in that order.
 */
package com.torvinex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvinex.utils.filesHelp;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserJobsTest extends StubTest {
	/**
	 * Reads the app's private text files, here to check what registration and saving wrote.
	 */
	private final filesHelp files = new filesHelp();

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Only the latest toast is compared, so a later toast that replaces the expected one makes the
	 * wait time out.
	 */
	private static void untilToast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Types the same password into both password fields and clicks register; it returns at once,
	 * before the request completes.
	 */
	private userRegisterActivity register(String phone, String password) {
		userRegisterActivity reg = Robolectric.buildActivity(userRegisterActivity.class).setup().get();
		type(reg, R.id.editText_r_userId, phone);
		type(reg, R.id.editText_r_userPsd, password);
		type(reg, R.id.editText_r_reuserPsd, password);
		type(reg, R.id.editText_r_userName, "李四");
		type(reg, R.id.editText_r_userBirth, "1985-06-07");
		reg.findViewById(R.id.btn_userRegistrationIn).performClick();
		return reg;
	}

	@Test
	public void registerANewUserOnce() {
		userRegisterActivity reg = register("13911110001", "pw1");
		// The register screen finishing is what shows that registration succeeded.
		until(reg::isFinishing);
		assertEquals("李四", server.users.get("13911110001").get("cnname"));
		// Registration stores the phone and password, each followed by ';', in the remember file.
		assertEquals("13911110001;pw1;", files.getTxtFileInfo("userTxtRemeber.txt", reg));
		// A second registration with the same number and another password must be refused and
		// leave the stored password unchanged.
		register("13911110001", "pw2");
		untilToast("该手机号已注册");
		assertEquals("pw1", server.users.get("13911110001").get("password"));
	}

	/** Logs in from the menu and hands the login's result back to it. */
	private userLoginActivity login(IndexActivity index, String phone, String password) {
		// The menu starts the login for a result, so the intent is read with
		// getNextStartedActivityForResult and the login screen is built from it.
		index.findViewById(R.id.userSet_btn_userLogin).performClick();
		ShadowActivity.IntentForResult started = shadowOf(index).getNextStartedActivityForResult();
		userLoginActivity login = Robolectric.buildActivity(userLoginActivity.class, started.intent).setup().get();
		type(login, R.id.editText_userId, phone);
		type(login, R.id.editText_userPsd, password);
		login.findViewById(R.id.btn_userLoginIn).performClick();
		return login;
	}

	private PersonalInfoActivity loggedInPersonalInfo(String phone) {
		until(register(phone, "secret")::isFinishing);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		userLoginActivity login = login(index, phone, "secret");
		until(login::isFinishing);
		// Robolectric doesn't pass a finished activity's result back by itself; receiveResult
		// delivers the login's result intent to the index, so the index learns of the login before
		// personal info is clicked.
		shadowOf(index).receiveResult(new Intent(index, userLoginActivity.class), Activity.RESULT_OK,
				shadowOf(login).getResultIntent());
		index.findViewById(R.id.personalInfo).performClick();
		// Personal info is started for a result as well.
		Intent intent = shadowOf(index).getNextStartedActivityForResult().intent;
		assertEquals(PersonalInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
	}

	@Test
	public void loginFromTheMenuOpensPersonalInfo() {
		PersonalInfoActivity info = loggedInPersonalInfo("13911110002");
		assertEquals("13911110002", ((TextView) info.findViewById(R.id.editText_personal_userId)).getText().toString());
		assertEquals("李四", ((TextView) info.findViewById(R.id.editText_personal_cnname)).getText().toString());
		assertEquals("1985-06-07", ((TextView) info.findViewById(R.id.editText_personal_userBirth)).getText().toString());
		// No sex is typed at registration, yet male must come back checked.
		assertTrue(((RadioButton) info.findViewById(R.id.radio_male)).isChecked());
	}

	@Test
	public void loginRefusesAWrongPasswordAndAnEmptyPhone() {
		until(register("13911110003", "secret")::isFinishing);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		userLoginActivity login = login(index, "13911110003", "wrong");
		// A wrong password must show its toast and keep the login screen open.
		untilToast("密码错误");
		assertFalse(login.isFinishing());
		// sent counts the Login calls so far, so the check below proves that an empty phone is
		// refused before any request is made.
		int sent = server.calls("Login").size();
		type(login, R.id.editText_userId, "");
		login.findViewById(R.id.btn_userLoginIn).performClick();
		// The toast is checked without waiting because the empty phone is refused during the click
		// itself, on the main thread.
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.calls("Login").size());
	}

	@Test
	public void savingPersonalInfoChangesTheUser() {
		PersonalInfoActivity info = loggedInPersonalInfo("13911110004");
		type(info, R.id.editText_personal_cnname, "王五");
		info.findViewById(R.id.btn_personal_userModify).performClick();
		until(info::isFinishing);
		assertEquals("王五", server.users.get("13911110004").get("cnname"));
		// The user info file holds phone, password, name, sex, birth date and one more field, each
		// followed by ';', with the new name in place.
		assertEquals("13911110004;secret;王五;男;1985-06-07;空;", files.getTxtFileInfo("userInfo.txt", info));
	}

	@Test
	public void withoutNetworkOrServerTheUserScreensGiveUpAndSaySo() {
		PersonalInfoActivity info = loggedInPersonalInfo("13911110006");
		// First part: with no active network, registering must leave no progress dialog showing;
		// the saved NetworkInfo is put back so that the second part has a network again.
		ConnectivityManager connectivity = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		register("13911110007", "pw");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// Second part: a network exists but every connection closes unanswered, so feedback,
		// saving, registering and login all fail; once their retries stop, no dialog may be left
		// showing and the login screen must show the not_connetwork2 text.
		AtomicInteger tries = offline();
		UserIdeaActivity idea = Robolectric.buildActivity(UserIdeaActivity.class).setup().get();
		type(idea, R.id.editText_idea_userId, "13911110006");
		type(idea, R.id.editText_idea_userIdea, "服务区很好");
		idea.findViewById(R.id.btn_idea_userIdea).performClick();
		info.findViewById(R.id.btn_personal_userModify).performClick();
		// Each dialog is captured right after its click, before the next screen replaces the
		// latest dialog.
		Dialog saving = ShadowDialog.getLatestDialog();
		register("13911110007", "pw");
		Dialog registering = ShadowDialog.getLatestDialog();
		userLoginActivity login = login(Robolectric.buildActivity(IndexActivity.class).setup().get(), "13911110006", "secret");
		assertTrue(settled(tries) > 0);
		assertFalse(saving.isShowing() || registering.isShowing() || ShadowDialog.getLatestDialog().isShowing());
		assertEquals(login.getString(R.string.not_connetwork2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOpinionRefused() {
		UserIdeaActivity idea = Robolectric.buildActivity(UserIdeaActivity.class).setup().get();
		type(idea, R.id.editText_idea_userId, "13911110005");
		// Only the phone is typed, so the empty opinion must be refused at once with a toast.
		idea.findViewById(R.id.btn_idea_userIdea).performClick();
		assertEquals("请输入您的意见！", ShadowToast.getTextOfLatestToast());
		type(idea, R.id.editText_idea_userIdea, "服务区很好");
		idea.findViewById(R.id.btn_idea_userIdea).performClick();
		untilToast("发送成功！");
		// The first recorded InsertUserIdea call must carry the opinion text and the version
		// "1.0".
		assertEquals("服务区很好", server.calls("InsertUserIdea").get(0).get("Idea"));
		assertEquals("1.0", server.calls("InsertUserIdea").get(0).get("version"));
	}
}
