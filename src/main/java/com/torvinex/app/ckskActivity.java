/*
 * Lists records from the local "shigu.txt" JSON, which initView reads once and parseJson parses.
 * When the "type" extra is "index", every element of the "list" array is shown; otherwise only
 * elements whose rodCode equals the "firstCode" extra are shown. The kept records go to sgAdapter,
 * and their count is shown above the ListView.
 */
package com.torvinex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torvinex.utils.filesHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ckskActivity extends Activity {

	String headTxt ="";
	String type = "";
	/**
	 * Compared with each record's rodCode whenever type is not "index".
	 */
	String firstCode ;
	String ttype ;//第二层级
	String sgjson ;//事故列表数据
	Button btn;
	sgAdapter adapter ;
	String errorCode;
	private List<Map<String, String>> list;
	filesHelp fileHelp = new filesHelp();

	/**
	 * Shared click listener. Only the top-left button is attached to it, and that button closes
	 * the page.
	 */
	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch ( v.getId() ) {
			case R.id.btn_leftTop:
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cksk);
		Intent intent = getIntent();
		firstCode = intent.getStringExtra("firstCode");
		headTxt = intent.getStringExtra("headTxt");
		ttype = intent.getStringExtra("ttype");
		type = intent.getStringExtra("type");
		initView();
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		btn = (Button) findViewById(R.id.btn_leftTop);
		btn.setOnClickListener(listener);
		sgjson = fileHelp.getTxtFileInfo("shigu.txt", this);
		parseJson(sgjson);
	}
	public void parseJson(String sgjson) {
		try {
			JSONObject allInfo = new JSONObject(sgjson);
			JSONArray jsonObjs = allInfo.getJSONArray("list");
			list = new ArrayList<Map<String, String>>();
			// j counts the kept records and always equals list.size(). With 5 records of which 2
			// match firstCode, the header reads 查询结果：2起事故.
			int j = 0;
			// Every field is read with getString, so a record missing any of these keys throws.
			// That stops the whole parse before the count and adapter are set, and the list stays
			// empty.
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject tmp = (JSONObject) jsonObjs.opt(i);
				String rodCode1 = tmp.getString("rodCode");
				String errorCode1 = tmp.getString("errorCode");
				String accidentCodeName = tmp.getString("accidentCodeName");
				String content = tmp.getString("content");
				String accidentCreatDate = tmp.getString("accidentCreatDate");
				String processDate = tmp.getString("processDate");
				String errorCode = tmp.getString("errorCode");

				String direction = tmp.getString("direction");
				String begintime = tmp.getString("begintime");
				String endtime = tmp.getString("endtime");
				HashMap<String, String> tempHashMap = new HashMap<String, String>();
				// 将1级级目录传过来
				if ("index".equals(type)) {
					tempHashMap.put("rodCode1", rodCode1);
					tempHashMap.put("errorCode1", errorCode1);
					tempHashMap.put("accidentCodeName", accidentCodeName);
					tempHashMap.put("content", content);
					tempHashMap.put("accidentCreatDate", accidentCreatDate);
					tempHashMap.put("processDate", processDate);
					tempHashMap.put("errorCode", errorCode);
					tempHashMap.put("begintime", begintime);
					tempHashMap.put("endtime", endtime);
					tempHashMap.put("processDate", processDate);
					j++;
					list.add(tempHashMap);
				} else {
					// The match is exact string equality on the raw rodCode value.
					if (firstCode.equals(rodCode1)) {
						tempHashMap.put("rodCode1", rodCode1);
						tempHashMap.put("errorCode1", errorCode1);
						tempHashMap.put("accidentCodeName", accidentCodeName);
						tempHashMap.put("content", content);
						tempHashMap.put("accidentCreatDate", accidentCreatDate);
						tempHashMap.put("processDate", processDate);
						tempHashMap.put("errorCode", errorCode);
						tempHashMap.put("begintime", begintime);
						tempHashMap.put("endtime", endtime);
						tempHashMap.put("processDate", processDate);
						j++;
						list.add(tempHashMap);
					}
				}
			}
			TextView tv = (TextView) findViewById(R.id.cksk_sgjg);
			tv.setText("查询结果："+j+"起事故");
			ListView listView = (ListView) findViewById(R.id.cksk_listView);
			adapter = new sgAdapter(list,this);
			listView.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//强制为竖屏
	@Override
	protected void onResume(){
		// Portrait is requested only when the current orientation differs.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			//强制为竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
}
