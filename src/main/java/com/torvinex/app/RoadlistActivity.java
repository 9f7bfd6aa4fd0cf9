/*
 * Shows a list of roads, each row carrying the event JSON held in shiguJson, and lets the user
 * switch between the full list, the search history and the result of a route search. At startup it
 * waits for shigu.txt, polling every 500 ms, then loads the road list from RoadList.txt while
 * ifFileExpired with "date" reports it current, and otherwise calls GetAllHighwayInfo over SOAP on
 * an AsyncTask. Every result, from file or network, goes through parseJsonMulti, which branches on
 * the shared fields count, ifback and ifFromFile and then installs a new RoadlistAdapter. The
 * count field picks the SOAP namespace and endpoint, and also decides whether a response is stored
 * as event data (1) or parsed as roads (2).
 */
package com.torvinex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

public class RoadlistActivity extends Activity{
	RoadlistAdapter adapter1;
	SimpleAdapter adapter;
	Button btn;
	ListView listView;
	/**
	 * Rows shown by the adapter; replaced on each parse of road data and null until the first one,
	 * which the adapter counts as zero rows.
	 */
	private List<Map<String, String>> list;
	final String METHOD_ALL_HIGHWAYS = "GetAllHighwayInfo";
	final String METHOD_CHANGE_ROAD = "GetChangeRoadInfo";
	final String shigu = "GetAllShiGu";
	String METHOD = "";
	final String Namespace = "Gsjj";
	final String Namespace2 = "http://tempuri.org/";
	boolean ifback = false;
	 boolean ifFromFile=false;
	 /**
	  * 1 until event data is loaded, 2 afterwards; CallWebService and parseJsonMulti both branch
	  * on it.
	  */
	 int count = 1;
	 /**
	  * Retry counter for IOException in CallWebService; reset by each Request.
	  */
	 int retries;
	 /**
	  * Last full road list JSON; the search and history branch looks up line details here by id,
	  * so it stays empty until a full list has been parsed.
	  */
	 String jsonResult = "";
	 String shiguJson = "";
	 String rodCode = "";
	Handler handler;
	Handler handler2;
	ProgressDialog progressDialog;
	ProgressBar pb;
	TextView tvMessage;
	ArrayList<HashMap<String,String>> remeberArrayList = new ArrayList<HashMap<String,String>>();
	filesHelp fileHelp = new filesHelp();
	WebServiceHelp wsh = new WebServiceHelp();
	/**
	 * Route search parameters, cleared and refilled before each search request.
	 */
	Map<String,String> values = new HashMap<String, String>();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dllb);
		// Cached event data lets the road list load at once, with no polling.
		if(fileHelp.fileIsExists("shigu.txt", RoadlistActivity.this)){
			shiguJson=fileHelp.getTxtFileInfo("shigu.txt", RoadlistActivity.this);
			count=2;
			readRoadListInfo();
		}else{
			//事故
			handler2 = new Handler();
			// Polls via runnable2 until shigu.txt exists.
			handler2.postDelayed(runnable2, 500);
		}
		
		listView=(ListView)findViewById(R.id.listView_dllb);
		listView.setOnItemClickListener(new ItemClick());
		tvMessage = (TextView)findViewById(R.id.textView_news);
		btn = (Button)findViewById(R.id.btn_leftTop);
        btn.setOnClickListener(listener);
        btn=(Button)findViewById(R.id.btn_dlss);
        btn.setOnClickListener(listener);
        btn=(Button)findViewById(R.id.btn_lsssdllb);
        btn.setOnClickListener(listener);
        btn=(Button)findViewById(R.id.btn_dllb);
        btn.setOnClickListener(listener);
	}
	private void readRoadListInfo() {
		// The cached road list is used while current; otherwise the network is asked.
		if(!fileHelp.ifFileExpired("RoadList.txt", "date", RoadlistActivity.this)){
			parseJsonMulti(fileHelp.getTxtFileInfo("RoadList.txt", RoadlistActivity.this));	
		}else{
			METHOD = METHOD_ALL_HIGHWAYS;
			Request(METHOD);
		}
		
	}
	Runnable runnable = new Runnable() {
 	    @Override
 	     public void run() {
 	    	 //事故，共用
 	    	if("".equals(shiguJson)){
 	    		 handler.postDelayed(this, 500);
 	    	 }else{
 	    		readRoadListInfo();
 	    	 }
 	     }
 	};
 	/**
 	 * Re-checks shigu.txt every 500 ms, rescheduling itself on a fresh Handler until the file
 	 * appears; onDestroy removes its pending callbacks.
 	 */
 	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			if (fileHelp.fileIsExists("shigu.txt",RoadlistActivity.this)) {
				shiguJson = fileHelp.getTxtFileInfo("shigu.txt",RoadlistActivity.this);
				count=2;
				readRoadListInfo();
			}else{
				handler2 = new Handler();
				handler2.postDelayed(runnable2, 500);
			}
		}
 	};
 	
 	@Override
	protected void onResume()
	{
		// Forces portrait before the activity resumes.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}
	
	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 事故数据加载完之前不显示道路列表
			if (count == 1 && (v.getId() == R.id.btn_lsssdllb || v.getId() == R.id.btn_dllb)) {
				Toast.makeText(getApplicationContext(), "抱歉,网络不给力,请等待当前页面加载完毕!", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (v.getId())
			{
			
			case R.id.btn_dlss:
				Intent intent = new Intent(RoadlistActivity.this, DlssActivity.class);
				intent.putExtra("type", "dlss");
	            // Result arrives in onActivityResult, which checks only RESULT_OK, not the request
	            // code.
	            startActivityForResult(intent,1);
				break;
			case R.id.btn_leftTop:
				finish();
				break;
			case R.id.btn_lsssdllb:
				tvMessage.setText("历史搜索道路列表");
				// Makes parseJsonMulti take the lookup branch without writing history again.
				ifFromFile=true;
				// The history file holds comma-separated JSON objects, so wrapping gives the shape
				// parseJsonMulti expects: "{a},{b}" becomes {"info":[{a},{b}]}.
				parseJsonMulti("{\"info\":[" +
						fileHelp.getTxtFileInfo("historyRoadSearch.txt", RoadlistActivity.this)+
						"]}");
				break;
			case R.id.btn_dllb:
				tvMessage.setText("道路列表");
				// Clearing both flags sends the result down the full-list branch.
				ifback = false;
				ifFromFile = false;
					if (!fileHelp.ifFileExpired("RoadList.txt", "date",RoadlistActivity.this)) {
						parseJsonMulti(fileHelp.getTxtFileInfo("RoadList.txt",RoadlistActivity.this));
					} else {
						METHOD = METHOD_ALL_HIGHWAYS;
						Request(METHOD);
					}
				break;
			default:
				break;
			}
		}
	};
	// 调用方法
		public String CallWebService(String MethodName, Map<String, String> Params) {
			SoapObject request;
			// While count is 1 the call uses Namespace2 and the first endpoint; after that,
			// Namespace and the second endpoint.
			if (count == 1) {
				request = new SoapObject(Namespace2, MethodName);
			} else {
				request = new SoapObject(Namespace, MethodName);
			}
			if (Params != null) {
				Iterator<Map.Entry<String, String>> iter = Params.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String,String> entry = iter.next();
					request.addProperty(entry.getKey(), entry.getValue());
				}
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);
			envelope.bodyOut = request;
			// Marks the envelope for .NET-style SOAP services.
			envelope.dotNet = true;
			HttpTransportSE ht;
			if (count == 1) {
				ht = new HttpTransportSE("http://203.0.113.10/ZHGSService.asmx");
			} else {
				ht = new HttpTransportSE("http://203.0.113.11/");

			}
			try {
				ht.call(null, envelope);
			} catch (HttpResponseException e1) {
				e1.printStackTrace();
			}

			catch (IOException e) {
				// 网络异常时隔一秒重新请求，至多三次
				e.printStackTrace();
				if (WebServiceHelp.waitToRetry(retries++)) {
					return CallWebService(MethodName, Params);
				}
				return null;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			// 获取返回的数据
			SoapPrimitive result;
			try {
				// The response text is the JSON later passed to parseJsonMulti; a SoapFault is
				// logged and null returned.
				result = (SoapPrimitive) envelope.getResponse();
				if (result != null) {
					Log.d("----收到的回复----", result.toString());
					return result.toString();
				}
			} catch (SoapFault e) {
				Log.e("----发生错误---", e.getMessage());
				e.printStackTrace();
			}
			return null;

		}
		
public void Request(Object... params) {
			// Gives each Request a fresh retry budget, shared by the recursive retries in
			// CallWebService.
			retries = 0;
			new AsyncTask<Object, Object, String>(){

				@Override
				protected String doInBackground(Object... params) {
					// A network result must never be treated as history.
					ifFromFile = false;
					// Parameters are the method name and an optional map of SOAP properties.
					if(params != null&&params.length ==2){
						return CallWebService((String)params[0],(Map<String,String>)params[1]);
					}else if(params != null&&params.length ==1){
						return CallWebService((String)params[0],null);
					}else{
						return null;
					}
				}
				
				@Override
				protected void onPostExecute(String result){
					// A null result, a failed call, is dropped.
					if (result != null) {
						parseJsonMulti(result);
					}
				}
			}.execute(params);
		}

public void parseJsonMulti(String strResult)
{
	try
	{
		// The progress bar is hidden whenever any result arrives, event data included.
		pb = (ProgressBar) findViewById(R.id.dllbProgressBar);
		pb.setVisibility(View.GONE);
		ArrayList<HashMap<String,String>> arrayList = new ArrayList<HashMap<String,String>>();
		// The first response while count is 1 is event data: kept as shiguJson and written to
		// shigu.txt if the cached copy has expired by "minutes"; list is left as it was, so the
		// adapter below is rebuilt with the previous rows.
		if (count == 1) {
			count = 2;
			if(fileHelp.ifFileExpired("shigu.txt", "minutes", RoadlistActivity.this)){
				fileHelp.saveStopInfo("shigu.txt", strResult, RoadlistActivity.this);
			}
			shiguJson=strResult;
		} else {
			if (ifback||ifFromFile) {
				// Each new entry carries a lineId that is matched to the entry with the same id in
				// jsonResult, and only matched lines become rows; e.g. new [{lineId:"3"}] against
				// old ids "1","3" yields one row from old entry "3". If jsonResult is empty its
				// parse throws, which is caught, leaving list and adapter unchanged.
				JSONArray jsonObjs = new JSONObject(strResult)
						.getJSONArray("info");
				
				JSONArray oldjsonObjs = new JSONObject(jsonResult)
						.getJSONArray("info");
				 list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject newjsonObj = (JSONObject) jsonObjs.opt(i);
					// Only route-search results reach history: each object is prepended once,
					// skipped when its text already appears in the file.
					if(!ifFromFile){
						String info=fileHelp.getTxtFileInfo("historyRoadSearch.txt", RoadlistActivity.this);
						if(!(info.contains(newjsonObj.toString()))){
							if(!"".equals(info)){
								fileHelp.saveStopInfo("historyRoadSearch.txt", newjsonObj.toString()+","+info, RoadlistActivity.this);
							}else{
								fileHelp.saveStopInfo("historyRoadSearch.txt", newjsonObj.toString(), RoadlistActivity.this);
							}
						}
					}
					for (int k = 0; k < oldjsonObjs.length(); k++) {
						JSONObject jsonObj = (JSONObject) oldjsonObjs.opt(k);
						String id = jsonObj.getString("id");
						if(id.equals(newjsonObj.get("lineId"))){
							String lineIco = "国家高速" + "\n"
									+ jsonObj.getString("lineCode") + "\n"
									+ jsonObj.getString("lineParent");
							String lineName = jsonObj.getString("lineName");
							String lineCode = jsonObj.getString("lineCode");
							String startStop = jsonObj.getString("startStop");
							String endStop = jsonObj.getString("endStop");
							String firstCode = jsonObj.getString("firstCode");
							
							HashMap<String,String> tempHashMap = new HashMap<String,String>();
							tempHashMap.put("id", id);
							tempHashMap.put("lineIco", lineIco);
							tempHashMap.put("lineName", lineName);
							tempHashMap.put("startStop", startStop);
							tempHashMap.put("endStop", endStop);
							tempHashMap.put("firstCode", firstCode);
							tempHashMap.put("lineCode", lineCode);
							// Every row carries the whole event JSON so the adapter can count
							// events per road.
							tempHashMap.put("shiguJson", shiguJson);
							list.add(tempHashMap);
							// Stops at the first old line whose id matches.
							break;
						}
					}
				}
			}else{
				// The full list becomes the lookup source for later searches and refreshes
				// RoadList.txt when expired.
				jsonResult = strResult;
				if(fileHelp.ifFileExpired("RoadList.txt", "date", RoadlistActivity.this)){
					fileHelp.saveStopInfo("RoadList.txt", strResult, RoadlistActivity.this);
				}
				JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("info");				
				list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonObjs.length(); i++) {
									
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					String id = jsonObj.getString("id");
					String lineIco = "国家高速" + "\n"
							+ jsonObj.getString("lineCode") + "\n"
							+ jsonObj.getString("lineParent");
					String lineName = jsonObj.getString("lineName");
					String startStop = jsonObj.getString("startStop");
					String endStop = jsonObj.getString("endStop");
					String firstCode = jsonObj.getString("firstCode");
					String lineCode = jsonObj.getString("lineCode");
					HashMap<String, String> tempHashMap = new HashMap<String, String>();
					tempHashMap.put("id", id);
					tempHashMap.put("lineIco", lineIco);
					tempHashMap.put("lineName", lineName);
					tempHashMap.put("startStop", startStop);
					tempHashMap.put("endStop", endStop);
					tempHashMap.put("firstCode", firstCode);
					tempHashMap.put("lineCode", lineCode);
					tempHashMap.put("shiguJson", shiguJson);
					arrayList.add(tempHashMap);
					list.add(tempHashMap);
				}
				remeberArrayList = arrayList;
			}

			}
		ListView listView = (ListView)findViewById(R.id.listView_dllb);
		// A new adapter each time, so its per-position view cache starts empty.
		adapter1 = new RoadlistAdapter(list,RoadlistActivity.this);
		listView.setAdapter(adapter1);

	}
	catch(JSONException e)
	{
		System.out.println("Jsons parse error !");
		e.printStackTrace();
	}
}
	// 列表点击事件
	public final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			Map<String, String> map = (Map<String, String>) adapter1.getItem(position);
			String s = map.get("lineName");
			String ids = map.get("id");
			String startStop = map.get("startStop");
			String endStop = map.get("endStop");
			String firstCode = map.get("firstCode");
			String lineCode = map.get("lineCode");
			Intent intent = new Intent(RoadlistActivity.this,highWayActivity.class);
			intent.putExtra("id", ids);
			intent.putExtra("startStop", startStop);
			intent.putExtra("endStop", endStop);
			intent.putExtra("firstCode", firstCode);
			intent.putExtra("lineCode", lineCode);
			startActivity(intent);

		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the shigu.txt polling once the activity is gone.
		if (handler2 != null) handler2.removeCallbacks(runnable2);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed search leaves the list as it is.
		if (resultCode != RESULT_OK) return;
		// Routes the coming result to the lookup branch, which also saves it to history.
		ifback=true;
		String rstopId=(String)data.getSerializableExtra("rstopId");
		String cstopId=(String)data.getSerializableExtra("cstopId");
		// A search runs only when both stop ids are non-empty.
		if(!"".equals(rstopId)&&!"".equals(cstopId)){
			tvMessage.setText("道路搜索");
			values.clear();
			values.put("ls_firststopid", rstopId);
			values.put("ls_secondstopid", cstopId);
			METHOD = METHOD_CHANGE_ROAD;
			// Without a network the user sees a toast and no request is made.
			if (CheckNetWork.checkNetWork(RoadlistActivity.this)) {
				Request(METHOD,values);
			} else {
				Toast.makeText(RoadlistActivity.this, R.string.not_connetwork2, Toast.LENGTH_LONG).show();
				
			}
			
		}
	}
	
}
