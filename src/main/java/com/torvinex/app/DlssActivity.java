/*
 * Lets the user pick an entrance and an exit stop on a picker screen and swap them. It then either
 * hands the two stop ids back to the calling screen or, in route mode, queries a SOAP web service
 * for the route. The route search runs in stages: one call returns the lines joining the two
 * stops, and one further call per line returns that line's stops. parseJsonMulti gathers every
 * stop name and line id before it opens the route screen. The fields stage, lineCount, roundsDone,
 * linesRequested, allStopName and rlineId carry this progress across asynchronous responses, and
 * each new search resets them.
 */
package com.torvinex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torvinex.utils.CheckNetWork;
import com.torvinex.utils.WebServiceHelp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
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

public class DlssActivity extends Activity {
	
	Button btn;
	Button dlss_ck;
	Button dlss_rk;
	
	String stopName;
	/**
	 * Id and name of the chosen entrance stop; the id stays empty until a stop is picked, and the
	 * search checks for that.
	 */
	String rstopId = "";
	String rstopName ="";

	
	/**
	 * Id and name of the chosen exit stop; the id stays empty until a stop is picked, and the
	 * search checks for that.
	 */
	String cstopId = "";
	String cstopName ="";
	
	/** 入口X，Y坐标 **/
	String start_x;
	String start_y;
	
	/** 出口X，Y坐标**/
	String end_x;
	String end_y;
	/**
	 * Comes from the launching intent's "type" extra: "dlss" returns the chosen ids and "dh" runs
	 * the route search; any other value makes the search button only reset state.
	 */
	String pageType;
	/**
	 * Line ids from the first response, each followed by ';', appended to allStopName when the
	 * route screen opens.
	 */
	String rlineId = "";

	/**
	 * Stays 1, so the entrance button uses request code 2 and the exit button code 1, matching the
	 * cases in onActivityResult.
	 */
	Integer count = 1;
	
	final String Namespace = "Gsjj";
	String METHOD1 = "GetChangeRoadInfo";
	String METHOD2 = "GetOneHighwayInfo";
	String METHOD3 = "GetStopInfoByType";
	ProgressDialog progressDialog;
	
	/**
	 * Stage 1 expects the line list and stage 2 the stop lists. lineCount is how many lines were
	 * requested, and roundsDone counts parsed stop responses starting at 1, so it equals lineCount
	 * on the last one.
	 */
	int stage = 1;
	int lineCount = 1;
	int roundsDone = 1;
	String allStopName = "";
	boolean linesRequested = false;
	/**
	 * IO retry counter read by CallWebService; every Request call sets it back to 0.
	 */
	int retries;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlss);
		this.pageType = (String) this.getIntent().getSerializableExtra("type");
		this.initView();
	}

	/**
	 * 初始化相应的按钮
	 * 
	 * 
	 */
	public void initView() {

		btn = (Button) this.findViewById(R.id.btn_leftTop);
		btn.setOnClickListener(listener);
		dlss_ck = (Button) this.findViewById(R.id.dlss_ck);
		dlss_ck.setOnClickListener(listener);
		dlss_rk = (Button) this.findViewById(R.id.dlss_rk);
		dlss_rk.setOnClickListener(listener);
		btn = (Button) this.findViewById(R.id.dlss_zh);
		btn.setOnClickListener(listener);
		btn = (Button) this.findViewById(R.id.dlss_sd);
		btn.setOnClickListener(listener);
	}
	
	/**
	 * 界面跳转的方法
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both stop buttons open the same picker; only the request code tells onActivityResult
			// which side to fill.
			Intent intent = new Intent(DlssActivity.this, LxzydhActivity.class);
			switch (v.getId()) {
			// 入口
			case R.id.dlss_rk:
				if(count==1){
					DlssActivity.this.startActivityForResult(intent, 2);		
				}
				else {
					DlssActivity.this.startActivityForResult(intent, 1);
				}
				break;
			// 出口
			case R.id.dlss_ck:
				DlssActivity.this.startActivityForResult(intent, count);
				break;
			// 转换
			case R.id.dlss_zh:
					// Labels, ids, names and coordinates are swapped together so each side keeps a
					// matching set.
					String temp = dlss_rk.getText().toString();
					dlss_rk.setText(dlss_ck.getText().toString());
					dlss_ck.setText(temp);
					temp =rstopId;
					rstopId = cstopId;
					cstopId = temp;
					temp =rstopName;
					rstopName = cstopName;
					cstopName = temp;
					changeCoordinate();
				break;
			// 搜索
			case R.id.dlss_sd:
				// Reset before validation so a new search never builds on an earlier one's lines
				// or stop names.
				stage = 1;
				lineCount = 1;
				roundsDone = 1;
				linesRequested = false;
				allStopName = "";
				rlineId = "";
				if("".equals(rstopId)){
					Toast.makeText(getApplicationContext(),
							 "请选择入口", Toast.LENGTH_SHORT)
						.show();				
				}else if("".equals(cstopId)){
					Toast.makeText(getApplicationContext(),
							"请选择出口", Toast.LENGTH_SHORT)
						.show();
				}else if ("dlss".equals(pageType)) {
					// Selector mode returns the two ids to the caller and closes without any
					// network call.
					Intent BackIntentWithValue = new Intent(DlssActivity.this,
							RoadlistActivity.class);				
					BackIntentWithValue.putExtra("rstopId",
							rstopId);
					BackIntentWithValue.putExtra("cstopId",
							cstopId);
					DlssActivity.this.setResult(RESULT_OK, BackIntentWithValue);
					DlssActivity.this.finish();
				} else if ("dh".equals(pageType)) {
					// Dismissed when a call fails, or in parseJsonMulti on an empty or unreadable
					// result or after the last line's stops are parsed.
					progressDialog = ProgressDialog.show(DlssActivity.this,null,null);
					// First stage asks for the lines connecting the entrance and the exit.
					Map<String, String> values = new HashMap<String, String>();
					values.put("ls_firststopid", rstopId);
					values.put("ls_secondstopid",cstopId);
					if (CheckNetWork.checkNetWork(DlssActivity.this)) {
						Request(METHOD1, values);
					} else {
						progressDialog.dismiss();
						Toast.makeText(DlssActivity.this,
								R.string.not_connetwork2, Toast.LENGTH_LONG).show();
					}
				}

				break;
			// 返回
			case R.id.btn_leftTop:
				DlssActivity.this.back();
				break;
			}
		}
	};

	/** 获取Activity Intent传来的数据 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// The picker returns the name, coordinates and id as extras; a name that is empty or the
		// text "null" leaves the current choice unchanged.
		stopName = (String) data.getSerializableExtra("Name");
		switch (requestCode) {
		case 1:
			if (!"".equals(stopName) && !"null".equals(stopName)) {
				dlss_ck.setText(stopName);
				end_x = (String) data.getSerializableExtra("location_x");
				end_y = (String) data.getSerializableExtra("location_y");
				cstopId = (String) data.getSerializableExtra("stopId");
				cstopName = (String) data.getSerializableExtra("Name");
			}
			break;
		case 2:
			if (!"".equals(stopName) && !"null".equals(stopName)) {				
				dlss_rk.setText(stopName);
				start_x = (String) data.getSerializableExtra("location_x");
				start_y = (String) data.getSerializableExtra("location_y");
				rstopId = (String) data.getSerializableExtra("stopId");
				rstopName = (String) data.getSerializableExtra("Name");
			}
			break;
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back-key event is handled here; repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			DlssActivity.this.back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * 返回onActivityResult
	 */
	public void back() {
		// Empty ids are returned with RESULT_OK, the same shape as a finished selection.
		Intent intent = new Intent(DlssActivity.this,
				RoadlistActivity.class);
		intent.putExtra("rstopId","");
		intent.putExtra("cstopId","");

		DlssActivity.this.setResult(RESULT_OK, intent);
		DlssActivity.this.finish();
	}
	
	public void changeCoordinate() {
		// Called by the swap button so the coordinates follow the stop ids to the other side.
		String temp =start_x;
		start_x = end_x;
		end_x =temp; 
		temp =start_y;
		start_y = end_y;
		end_y =temp; 
		
	}
	
	public void Request(Object... params) {
		retries = 0;
		// The SOAP call runs off the main thread, and parsing and UI updates run in onPostExecute
		// on the main thread; a null result closes the dialog and shows the no-network message.
		AsyncTask<Object, Object, String> asyncRequest = new AsyncTask<Object, Object, String>() {
			@SuppressWarnings("unchecked")
			@Override
			protected String doInBackground(Object... params) {
				String tem = null;
				// One argument means a method with no parameters; any other count yields null.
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
				if (result != null) {
					// 解析JSON
					parseJsonMulti(result);
				} else {
					progressDialog.dismiss();
					Toast.makeText(DlssActivity.this,
							R.string.not_connetwork2, Toast.LENGTH_LONG).show();
				}
			}
		};
		asyncRequest.execute(params);
	}
	
	/**
	 * 
	 * 链接webService 获取数据(耗时操作，不在主线程中执行)
	 */
	public String CallWebService(String MethodName,
			Map<String, String> Params) {
		// Each map entry becomes one named property of the SOAP request.
		SoapObject request = new SoapObject(Namespace, MethodName);
  			if (Params != null) {
				for (Iterator<Map.Entry<String, String>> iter = Params.entrySet().iterator(); iter.hasNext();) {
					Map.Entry<String, String> entry = iter.next();
					request.addProperty(entry.getKey(), entry.getValue());
				}
			}
		
		
			// SOAP 1.2 envelope with .NET-style encoding; the response is read as a single
			// primitive holding a JSON string.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			String tem = null;
			HttpTransportSE se = new HttpTransportSE("http://203.0.113.67/");
			SoapPrimitive result = null;
		try {

			// An HTTP or XML parsing error is only logged, and execution goes on to read whatever
			// response the envelope holds.
			se.call(null, envelope);
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// 网络异常时隔一秒重新请求，至多三次
			e.printStackTrace();
			// A retry recurses with the same arguments; once waitToRetry returns false, the method
			// returns null.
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
	
	public void parseJsonMulti(String strResult) {

		try {
			
			// A result that is not JSON or lacks an "info" array lands in the outer catch, which
			// closes the dialog and reports no results.
			JSONObject jsonObject = new JSONObject(strResult);
			
			JSONArray jsonObjs = jsonObject.getJSONArray("info");

			// An empty array at either stage ends the search with a no-results message.
			if (jsonObjs.toString().equals("[]")) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "抱歉，未找到结果！",
						Toast.LENGTH_SHORT).show();
			}
			  else {
				String fStopName ="";
			// linesRequested keeps a later stage-1 pass from sending the per-line requests again.
			if (stage ==1 && linesRequested == false) {
				lineCount = jsonObjs.length();
				for (int i = 0; i < jsonObjs.length(); i++) {
					linesRequested = true;
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);

					String lineId = jsonObj.getString("lineId");
					rlineId =rlineId+lineId+ ";";
					Map<String, String> values = new HashMap<String, String>();
					values.put("ids", lineId);
					values.put("type", "1");
					// Each line gets its own asynchronous request, and every response comes back
					// here with stage already set to 2.
					Request(METHOD2, values);

				}
			}
			
				// With two lines, the first stop response finds roundsDone 1 of 2 and raises it to
				// 2. The second reaches its last stop with roundsDone equal to lineCount and opens
				// the route screen.
				if (stage ==2) {
					try {
						
						for (int i = 0; i < jsonObjs.length(); i++) {
							
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						// Stop names, then any child stop names, are appended with ';' in the
						// order the responses are parsed.
						fStopName = jsonObj.getString("stopName");
						allStopName = allStopName+fStopName+ ";";
						//判断是否有childinfo
						if(jsonObj.has("childinfo")){
							//重新解析childinfo
					        JSONArray childjsonObjs = jsonObj.getJSONArray("childinfo");
				        for (int j = 0; j < childjsonObjs.length(); j++) {
				        	JSONObject childjsonObj = (JSONObject) childjsonObjs.opt(j);	
				        	
						// Each child must carry a stopId; getString throws when it is missing,
						// which ends this response's parsing before roundsDone is raised.
						childjsonObj.getString("stopId");
				        String childStopName = childjsonObj.getString("stopName");
				        allStopName = allStopName+childStopName+ ";";
				        }
					}
						
						// Only the last stop of the last expected response opens the route screen.
						if(i==jsonObjs.length()-1&& roundsDone==lineCount){
							progressDialog.dismiss();
							Intent dhIntent = new Intent(this, DlsytActivity.class);

							System.out.println(start_x);
							System.out.println(start_y);
							dhIntent.putExtra("start_x", start_x);
							dhIntent.putExtra("start_y", start_y);
							dhIntent.putExtra("rstopName", rstopName);
							dhIntent.putExtra("cstopName", cstopName);

							// Line ids follow the stop names in one ';'-separated string.
							dhIntent.putExtra("allStopName", allStopName+rlineId);
							dhIntent.putExtra("type", 1);
							dhIntent.putExtra("pageType","1");
							startActivity(dhIntent);
						}
						}
						roundsDone ++;
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Set after the stage-1 branch so the stage-2 block above is skipped for the line
				// list itself.
				stage = 2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "抱歉，未找到结果！",
					Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	protected void onResume() {
		
		// Locks the screen to portrait before the activity resumes.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

}
