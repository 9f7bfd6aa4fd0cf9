/*
 * One click listener serves all twelve menu buttons and switches on the view id. onCreate wires
 * the buttons first, then starts a background thread that caches the accident list in shigu.txt
 * and puts the camera platform's login into MyApplication, where later screens read it. Login,
 * registration and personal info are started for a result. onActivityResult copies back the user
 * fields they return, and later personal-info clicks forward those fields.
 */
package com.torvinex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvinex.utils.MyApplication;
import com.torvinex.utils.WebServiceHelp;
import com.torvinex.utils.filesHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start of the app: a menu of the top-level screens. At start it fetches what other screens
 * wait for: today's accidents into shigu.txt and the camera platform's login.
 */
public class IndexActivity extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult never reads them, so a result
	 * from any of the three screens is handled the same way.
	 */
	static final int LOGIN = 1;
	static final int PERSONAL_INFO = 2;
	static final int REGISTER = 3;
	final String Namespace = "Gsjj";
	filesHelp fileHelp = new filesHelp();
	MyApplication app;
	// 登录用户信息，未登录时userId为空
	String userId = "", cnname = "", sex = "", birthday = "", cid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		app = (MyApplication) getApplication();
		// Every id here must exist in activity_index, because findViewById would return null and
		// setOnClickListener would then throw during onCreate.
		int[] buttons = { R.id.index_lkdt, R.id.index_bbxx, R.id.index_sjbb, R.id.button_fwq, R.id.button_sfz,
				R.id.button_cxxxzn, R.id.button_jjdd, R.id.index_sjsl, R.id.userset_idea,
				R.id.userSet_btn_userLogin, R.id.btn_userRegistration, R.id.personalInfo };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(listener);
		}
		// Runs on every onCreate, so a recreated menu fetches again and rewrites shigu.txt;
		// onCreate itself does not wait for the network.
		loadSharedInfo();
	}

	/** Off the main thread: the accidents into shigu.txt, then the camera login (type 105). */
	private void loadSharedInfo() {
		new Thread() {
			@Override
			public void run() {
				// A null result means the call failed; any earlier shigu.txt is left as it was,
				// and the camera login below is still tried.
				String shigu = WebServiceHelp.CallWebService("GetAllShiGu", null);
				if (shigu != null) {
					fileHelp.saveStopInfo("shigu.txt", shigu, IndexActivity.this);
				}
				Map<String, String> values = new HashMap<String, String>();
				values.put("type", "105");
				// Uses the overload with an explicit namespace and URL instead of the accident
				// service's defaults.
				String login = WebServiceHelp.CallWebService(Namespace, "http://203.0.113.67/",
						"GetAllOtherInfoByType", values);
				if (login == null) {
					return;
				}
				try {
					JSONArray jsonObjs = new JSONObject(login).getJSONArray("info");
					// Each element overwrites both stored values, so with several entries the last
					// one's title and content remain. An empty array leaves the earlier values. A
					// malformed body or a missing key ends in the catch and keeps whatever earlier
					// entries already set.
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						app.setVideoLoginName(jsonObj.getString("title"), jsonObj.getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Screens that can change the user are opened for a result; every other screen is a plain
	 * start.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.index_lkdt:
				startActivity(new Intent(IndexActivity.this, RoadlistActivity.class));
				break;
			case R.id.index_bbxx:
				intent = new Intent(IndexActivity.this, DlssActivity.class);
				intent.putExtra("type", "dh");
				startActivity(intent);
				break;
			case R.id.index_sjbb:
				startActivity(new Intent(IndexActivity.this, BroadcasttrafficActivity.class));
				break;
			case R.id.button_fwq:
				startActivity(new Intent(IndexActivity.this, FwqActivity.class));
				break;
			case R.id.button_sfz:
				startActivity(new Intent(IndexActivity.this, SfzActivity.class));
				break;
			case R.id.button_cxxxzn:
				startActivity(new Intent(IndexActivity.this, BsznActivity.class));
				break;
			case R.id.button_jjdd:
				intent = new Intent(IndexActivity.this, bsznChildActivity.class);
				intent.putExtra("type", "2");
				startActivity(intent);
				break;
			case R.id.index_sjsl:
				intent = new Intent(IndexActivity.this, ckskActivity.class);
				intent.putExtra("type", "index");
				startActivity(intent);
				break;
			case R.id.userset_idea:
				intent = new Intent(IndexActivity.this, UserIdeaActivity.class);
				// The id is passed only after a login, so a feedback screen opened before any
				// login gets no userid extra.
				if (!"".equals(userId)) {
					intent.putExtra("userid", userId);
				}
				startActivity(intent);
				break;
			case R.id.personalInfo:
				// The break sits inside the if: a logged-in click opens personal info, and any
				// other click falls through to the login case below.
				if (!"".equals(userId)) {
					intent = new Intent(IndexActivity.this, PersonalInfoActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("cnname", cnname);
					intent.putExtra("sex", sex);
					intent.putExtra("birthday", birthday);
					intent.putExtra("cid", cid);
					// Opened for a result so that edits saved there come back through
					// onActivityResult and replace the fields sent here.
					startActivityForResult(intent, PERSONAL_INFO);
					break;
				}
				// 未登录时先登录
			case R.id.userSet_btn_userLogin:
				startActivityForResult(new Intent(IndexActivity.this, userLoginActivity.class), LOGIN);
				break;
			case R.id.btn_userRegistration:
				startActivityForResult(new Intent(IndexActivity.this, userRegisterActivity.class), REGISTER);
				break;
			}
		}
	};

	/** A login, a registration, or a saved change of personal info, brings the user's info back. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, as when a screen is closed without setting a result, or a missing or
		// empty userId leaves the current user untouched.
		if (data == null || data.getStringExtra("userId") == null || "".equals(data.getStringExtra("userId"))) {
			return;
		}
		// All five fields are replaced together; an extra absent from the result becomes null here
		// and is later passed on as null to PersonalInfoActivity.
		userId = data.getStringExtra("userId");
		cnname = data.getStringExtra("cnname");
		sex = data.getStringExtra("sex");
		birthday = data.getStringExtra("birthday");
		cid = data.getStringExtra("cid");
	}
}
