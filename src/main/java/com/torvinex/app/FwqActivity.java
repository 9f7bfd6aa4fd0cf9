/*
 * Shows a two-level expandable list of service areas and their facilities, built from JSON. The
 * JSON comes from a cached file while that cache is current, and otherwise from a SOAP web service
 * call. onCreate chooses the source, Request runs CallWebService off the main thread and caches
 * the reply, and parseJsonMulti builds the list. Records are packed into two strings with "888" as
 * the separator, then split back into parallel arrays with one group row and one child row per
 * service area.
 */
package com.torvinex.app;

import android.app.ExpandableListActivity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.torvinex.utils.CheckNetWork;
import com.torvinex.utils.WebServiceHelp;
import com.torvinex.utils.filesHelp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FwqActivity extends ExpandableListActivity {

	protected Button btn_rightTop;
	protected Button btn_leftTop;

	protected RelativeLayout ll_test;
	final String METHOD = "GetConfigInfoByType";
	final String Namespace = "Gsjj";

	/**
	 * "888"-separated group names and child texts; they are never cleared, so each parseJsonMulti
	 * call adds to what earlier calls built.
	 */
	public String Group_str = "";
	public String Children_str = "";
	/**
	 * True when the data came from the cache; only a network reply is written back to the file.
	 */
	boolean ifFromFile = false;
	String jsonR;
	filesHelp fileHelp = new filesHelp();
	Map<String, String> values = new HashMap<String, String>();
	/**
	 * IO retry counter for CallWebService; every Request call resets it.
	 */
	int retries;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwq);

		btn_leftTop = (Button) findViewById(R.id.btn_leftTop);
		btn_rightTop = (Button) findViewById(R.id.btn_rightTop);

		btn_leftTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FwqActivity.this.finish();

			}
		});
		
		// When ifFileExpired returns false, the cached text is read and parsed without any network
		// call.
		if (!fileHelp.ifFileExpired("fwqInfo.txt","date", this)) {
			ifFromFile = true;
			jsonR = fileHelp.getTxtFileInfo("fwqInfo.txt", this);
			// 解析JSON
			parseJsonMulti(fileHelp.getTxtFileInfo("fwqInfo.txt", this));

		} else {

			// 网络请求
			values.clear();
			values.put("type", "3");
			// Without a network, only a message is shown and the list stays empty.
			if (CheckNetWork.checkNetWork(this)) {
				Request(METHOD, values);
			} else {
				Toast.makeText(this, R.string.not_connetwork2, Toast.LENGTH_LONG)
						.show();
			}
		}


	}

	public String CallWebService(String MethodName,
			Map<String, String> Params) {
		SoapObject request = new SoapObject(Namespace, MethodName);
		if (Params != null) {
			for (Iterator<Map.Entry<String, String>> iter = Params.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, String> entry = iter.next();
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		String tem = null;
		HttpTransportSE se = new HttpTransportSE("http://203.0.113.67/");
		SoapPrimitive result = null;
		try {

			// HTTP and XML errors are only logged, and execution goes on to read whatever response
			// the envelope holds.
			se.call(null, envelope);
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// 网络异常时隔一秒重新请求，至多三次
			e.printStackTrace();
			// A retry recurses with the same arguments and shares the retries field; once
			// waitToRetry returns false, the method returns null.
			if (WebServiceHelp.waitToRetry(retries++)) {
				return CallWebService(MethodName, Params);
			}
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		try {
			result = (SoapPrimitive) envelope.getResponse();
			if (result != null) {
				tem = result.toString();
				Log.d("----收到的回复----", tem);
			}
		} catch (SoapFault e) {
			Log.e("----发生错误---", e.getMessage());				
			e.printStackTrace();
		}

		return tem;
	}

	public void Request(Object... params) {
		retries = 0;
		AsyncTask<Object, Object, String> asyncRequest = new AsyncTask<Object, Object, String>() {
			@SuppressWarnings("unchecked")
			@Override
			protected String doInBackground(Object... params) {
				String tem = null;
				if (params != null && params.length == 2) {
					tem = CallWebService((String) params[0],
							(Map<String, String>) params[1]);
				} else if (params != null && params.length == 1) {
					tem = CallWebService((String) params[0], null);
				}
				return tem;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result is dropped without any message, and no list is built.
				if (result != null) {
					if (!ifFromFile) {
						// The raw reply is cached before parsing, so a reply that fails to parse
						// is cached as well.
						fileHelp.saveStopInfo("fwqInfo.txt", result, FwqActivity.this);
					}					
					// 解析JSON
					parseJsonMulti(result);				
					}
			}
		};
		asyncRequest.execute(params);
	}

	public void parseJsonMulti(String strResult) {

		String group_child = "";
		String group_name = "";
		try {

			JSONObject jsonObject = new JSONObject(strResult);
			JSONArray jsonObjs = jsonObject.getJSONArray("info");

			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);

				// The "888" suffix ends this record in Group_str, and the child text gets the same
				// suffix so both strings split into the same number of parts.
				group_name = jsonObj.getString("stopName") + "888";
				// Each record must hold every key read here; getString throws on a missing one,
				// which stops the loop and keeps the records added so far.
				String stopCode = jsonObj.getString("stopCode") + "\n";
				String cityName = jsonObj.getString("cityName") + "\n";
				String location_x = jsonObj.getString("location_x") + "\n";
				String location_y = jsonObj.getString("location_y") + "\n";

				String server_stopNum = "停车位：" + jsonObj.getString("server_stopNum") + "\n";
				String server_fuel = "油品：" + jsonObj.getString("server_fuel") + "\n";
				String server_inflatableCharge = "充气充电："
						+ jsonObj.getString("server_inflatableCharge") + "\n";
				String server_dining = "餐饮：" + jsonObj.getString("server_dining") + "\n";
				String server_snack = "特色小吃：" + jsonObj.getString("server_snack") + "\n";
				String server_tese = "特色服务："
						+ jsonObj.getString("server_tese");

				group_child = server_stopNum + server_fuel + server_inflatableCharge + server_dining + server_snack 
						+ server_tese + "888";

				// Only names containing "服务区" after their first character are kept: a name with it
				// at index 2 is listed, one starting with it is not.
				if (group_name.indexOf("服务区") > 0) {
					Group_str = Group_str + group_name;
					Children_str = Children_str +group_child;
				}
			}

		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

		
		List<Map<String, Object>> Groups = new ArrayList<Map<String, Object>>();
		List<List<Map<String, Object>>> Childs = new ArrayList<List<Map<String, Object>>>();

		// "A888B888" splits into ["A","B"] because trailing empty parts are dropped; an empty
		// string gives one empty part, so no kept records yields one blank group.
		String[] sarray1 = Group_str.split("888");
		String[] sarray2 = Children_str.split("888");

		// Group i pairs with child text i, and each group has exactly one child row.
		for (int i = 0; i < sarray1.length; i++) {
			Map<String, Object> groupone = new HashMap<String, Object>();
			groupone.put("groupname", sarray1[i]);
			Groups.add(groupone);

			List<Map<String, Object>> childone = new ArrayList<Map<String, Object>>();
			Map<String, Object> childonedateone = new HashMap<String, Object>();

			childonedateone.put("childrenname", sarray2[i]);
			childone.add(childonedateone);
			Childs.add(childone);
		}

		// "groupname" fills the group layout's text view and "childrenname" the child layout's.
		SimpleExpandableListAdapter simpleExpandListAdapter = new SimpleExpandableListAdapter(
				this, Groups, R.layout.group_fwq,
				new String[] { "groupname" },
				new int[] { R.id.textView_group_fwq }, Childs,
				R.layout.child_fwq, new String[] { "childrenname" },
				new int[] { R.id.name });
		setListAdapter(simpleExpandListAdapter);

	}
	@Override
	protected void onResume() {
		// Locks the screen to portrait before resuming.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
}
