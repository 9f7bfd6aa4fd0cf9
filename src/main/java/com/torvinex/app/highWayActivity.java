/*
 * Shows one highway's stations for the direction held in ttype, loaded as JSON from a SOAP web
 * service using the id passed in the starting Intent. Request runs CallWebService on a background
 * thread and passes its string to parseJsonMulti on the UI thread; the field ctype then picks
 * whether that JSON becomes the station list or a detail dialog for one record. The list pass
 * stores the first and last station names, the joined name string, lineId and headTxt, and the map
 * and accident buttons later send these to other screens. The reverse button flips ttype, swaps
 * the two end labels and requests again, reusing the shared values map. parseJsonMulti2 turns a
 * "list" array of accident or construction records into a counted summary dialog, filtered by
 * rodCode, errorCode, startStop2 and direction.
 */
package com.torvinex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import java.util.Map.Entry;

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

public class highWayActivity extends Activity {

	protected Button btn_leftTop, btn_rightTop, btn, highway_Reverse;
	SimpleAdapter adapter;
	protected ListView mListView;
	protected LinearLayout ll_test;
	protected ScrollView scrollView;
	protected TextView highway_tv_head, highway_startStop, highway_endStop;
	/**
	 * Rows for xxAdapter, one map per station; rebuilt each time the station list is parsed.
	 */
	private List<Map<String, String>> list;
	xxAdapter adapter1;
	LinearLayout ll;

	final String METHOD_HIGHWAY_INFO = "GetOneHighwayInfo";
	/**
	 * Method name actually sent; reset to METHOD_HIGHWAY_INFO before each request in this file.
	 */
	String METHOD = "GetOneHighwayInfo";
	final String Namespace = "Gsjj";
	/**
	 * startStop and endStop come from the Intent and are swapped on screen when the direction is
	 * reversed; lineId and headTxt are overwritten by each parsed station, so they end up holding
	 * the last station's values.
	 */
	String headTxt, lineId = "", ids = "", startStop = "", endStop = "",
			firstCode = "", lineCode = "";
	String jsonResult = "";
	ProgressDialog progressDialog;
	// 定义道路起始和终止名称
	String rstopName = "", cstopName = "", allStopName = "";
	/**
	 * Together with startStop2, these are the keys parseJsonMulti2 matches each record against;
	 * errorCode is also passed to ckskActivity.
	 */
	public String rodCode = "", errorCode = "", startStop2 = "";
	boolean ifForward = true;
	/**
	 * ttype alternates between "1" and "2" through the reverse button and is sent as the "type"
	 * parameter; ctype chooses the branch in parseJsonMulti and parseJsonMulti2 and is set back to
	 * "0" on reverse.
	 */
	String ttype = "1", ctype = "0";
	// 创建文件操作辅助类
	filesHelp fileHelp = new filesHelp();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_highway);
		// 获得传递过来的参数信息
		Intent intent = getIntent(); // 获得Intent
		// Calling toString on each extra requires the Intent to carry id, firstCode, startStop and
		// endStop; lineCode alone may be missing, since the header treats null as empty.
		ids = intent.getStringExtra("id").toString();
		firstCode = intent.getStringExtra("firstCode").toString();
		startStop = intent.getStringExtra("startStop").toString();
		endStop = intent.getStringExtra("endStop").toString();
		lineCode = intent.getStringExtra("lineCode");
		btn_leftTop = (Button) this.findViewById(R.id.btn_leftTop);
		btn_rightTop = (Button) this.findViewById(R.id.btn_rightTop);
		highway_tv_head = (TextView) this.findViewById(R.id.highway_tv_head);
		btn_leftTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				highWayActivity.this.finish();
			}
		});
		mListView = (ListView) this.findViewById(R.id.highWayListView);
		highway_startStop = (TextView) this
				.findViewById(R.id.highway_startStop);
		highway_endStop = (TextView) this.findViewById(R.id.highway_endStop);
		highway_startStop.setText(startStop);
		highway_endStop.setText(endStop);

		// 查看事故按钮
		btn = (Button) this.findViewById(R.id.highway_cksk);
		// Opens the accident screen with the current direction, so the direction shown there
		// follows the last tap of the reverse button.
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(highWayActivity.this,
						ckskActivity.class);
				i.putExtra("firstCode", firstCode);
				i.putExtra("headTxt", headTxt);
				i.putExtra("errorCode", errorCode);
				i.putExtra("ttype", ttype);
				highWayActivity.this.startActivity(i);
			}
		});

		// 定义在地图上显示按钮
		btn = (Button) this.findViewById(R.id.highway_map);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// rstopName is set only once parseJsonMulti has run with ctype "0", so an empty
				// value means the station list has not arrived yet; the map screen is opened
				// either way.
				if ("".equals(rstopName)) {
					Toast.makeText(getApplicationContext(),
							"抱歉,网络不给力,请等待当前页面加载完毕!", Toast.LENGTH_SHORT)
							.show();
				}
				Intent i = new Intent(highWayActivity.this,
						DlsytActivity.class);
				i.putExtra("rstopName", rstopName);
				i.putExtra("cstopName", cstopName);
				// lineId is appended to the joined names; for stations A and B on line L this
				// sends "A+B+L".
				i.putExtra("allStopName", allStopName + lineId);
				i.putExtra("ttype", ttype);
				i.putExtra("pageType", "2");
				highWayActivity.this.startActivity(i);
			}
		});
		highway_Reverse = (Button) this.findViewById(R.id.highway_Reverse);
		highway_Reverse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles direction: "1" becomes "2" and the labels show endStop first; any other
				// value returns to "1" with the original order.
				if ("1".equals(ttype)) {
					ttype = "2";
					ctype = "0";
					highway_startStop.setText(endStop);
					highway_endStop.setText(startStop);
				} else {
					ttype = "1";
					ctype = "0";
					highway_startStop.setText(startStop);
					highway_endStop.setText(endStop);
				}
				// Clearing first makes sure only ids and the new type are sent, whatever the map
				// held before.
				values.clear();
				values.put("ids", ids);
				values.put("type", ttype);
				METHOD = METHOD_HIGHWAY_INFO;
				// Reloads are only attempted when a network check passes; otherwise a long toast
				// is shown and the list keeps its previous data.
				if (CheckNetWork.checkNetWork(highWayActivity.this)) {	
					Request(METHOD, values);
				}else {
				    Toast.makeText(highWayActivity.this, R.string.not_connetwork2, Toast.LENGTH_LONG).show();
				}
			}
		});
		// The first load runs without the network check; on failure CallWebService returns null,
		// and onPostExecute then leaves the progress bar showing.
		values.clear();
		values.put("ids", ids);
		values.put("type", ttype);
		METHOD = METHOD_HIGHWAY_INFO;
		Request(METHOD, values);
	}

	@Override
	protected void onResume() {
		// 限定本页面竖屏显示
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	/**
	 * Takes either (method name, parameter map) or just (method name); any other count makes the
	 * task produce null, so nothing is parsed.
	 */
	public void Request(Object... params) {
		// Each new request starts with a fresh retry budget, since CallWebService increments this
		// field on every network failure.
		retries = 0;
		new AsyncTask<Object, Object, String>() {

			@Override
			protected String doInBackground(Object... params) {
				if (params != null && params.length == 2) {
					return CallWebService((String) params[0],
							(Map<String, String>) params[1]);
				} else if (params != null && params.length == 1) {
					return CallWebService((String) params[0], null);
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// This runs on the UI thread, so parseJsonMulti may touch views. A null result
				// means the call failed.
				if (result != null) {
					parseJsonMulti(result);
				}
			}

		}.execute(params);
	}

	/**
	 * Sends one SOAP 1.2 call whose properties are the map entries in iteration order, and returns
	 * the reply as text, or null when there is no usable reply.
	 */
	public String CallWebService(String MethodName, Map<String, String> Params) {

		SoapObject request = new SoapObject(Namespace, MethodName);
		if (Params != null) {
			Iterator<Entry<String, String>> iter = Params.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}

		// dotNet mode matches the parameter style of a .NET service.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		// Passing null as the SOAP action to call means the request is identified only by the
		// method name and namespace in the body.
		HttpTransportSE se = new HttpTransportSE("http://203.0.113.67/");

		try {
			se.call(null, envelope);
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// 网络异常时隔一秒重新请求，至多三次
			e.printStackTrace();
			// Retries by calling itself with the same arguments; retries++ passes the value before
			// the increment, so the first retry check receives 0.
			if (WebServiceHelp.waitToRetry(retries++)) {
				return CallWebService(MethodName, Params);
			}
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		try {
			// The reply is expected to be a single primitive, the JSON text; a SOAP fault body is
			// thrown as SoapFault here and yields null.
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			if (result != null) {
				Log.d("----收到的回复----", result.toString());
				// The raw reply is also kept in the jsonResult field, shadowed by a local of the
				// same name in the parse methods.
				jsonResult = result.toString();
				return result.toString();
			}
		} catch (SoapFault e) {
			Log.e("----发生错误---", e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shared parameter map for Request; cleared and refilled before each call.
	 */
	Map<String, String> values = new HashMap<String, String>(); // 存放WebService所需的参数值
	int retries;

	/**
	 * Hides the progress bar, reads the "info" array, and either rebuilds the station list (ctype
	 * "0") or shows one record from that array in a dialog; JSON errors are printed and leave the
	 * screen as it is.
	 */
	public void parseJsonMulti(String strResult) {
		try {
			ProgressBar pb = (ProgressBar) findViewById(R.id.highwayProgressBar);
			pb.setVisibility(View.GONE);
			List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
			JSONObject jsonResult = new JSONObject(strResult);
			JSONArray jsonObjs = jsonResult.getJSONArray("info");
			if ("0".equals(ctype)) {
				// 调用文件操作，读取事故描述文件
				String shiguJson = fileHelp.getTxtFileInfo("shigu.txt", this);
				list = new ArrayList<Map<String, String>>();
				// Reset so reloading, for example after a reverse, does not append to the previous
				// direction's names.
				allStopName = "";
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					// childtype ends up as the type of the last child only; childinfo keeps the
					// whole child array as text for the row.
					String childtype = "",childinfo= "";
					if (jsonObj.has("childinfo")) {
						JSONArray childjsonObjs = jsonObj.getJSONArray("childinfo");
						childinfo = childjsonObjs.toString();
						for (int j = 0; j < childjsonObjs.length(); j++) {
							JSONObject childjsonObj = (JSONObject) childjsonObjs
									.opt(j);// json数组里面的内容转换成json对象，以便下面提取数据
							childtype = childjsonObj.getString("type");
							String childName=childjsonObj.getString("stopName");
							// 拼接上底下的字串
							allStopName += childName + "+";
						}
					}
					// 根据JSONArray里面的索引，取出内部对象
					String distance = jsonObj.getString("distance"); // 里程
					String stopName = jsonObj.getString("stopName"); // 站点名称
					String stopCode = jsonObj.getString("stopCode"); // 站点编码
					String stopId = jsonObj.getString("stopId"); // 站点ID
					String distance_f = jsonObj.getString("distance_f"); // 里程
					lineId = jsonObj.getString("lineId"); // 道路Id
					headTxt = jsonObj.getString("lineName"); // 道路名称
					// The header is rewritten for every station, so the last station's line name
					// is shown. A null lineCode shows as nothing.
					highway_tv_head.setText((lineCode == null ? "" : lineCode) + "  " + headTxt);

					// 拼接上底下的字串
					allStopName += stopName + "+";
					
					// First station is cstopName and last is rstopName; with a single station both
					// get the same name.
					if (i == 0) {
						cstopName = stopName;
					}
					if (i == jsonObjs.length() - 1) {
						rstopName = stopName;
					}
					HashMap<String, String> tempHashMap = new HashMap<String, String>();

					tempHashMap.put("stopName", stopName); // 站点名称
					// The "\n" puts the KM unit on its own line under the number.
					tempHashMap.put("distance", distance + "\nKM");// 里程
					tempHashMap.put("distance_f", distance_f + "\nKM");// 里程
					tempHashMap.put("childtype", childtype);
					tempHashMap.put("stopCode", stopCode); // 站点编码
					tempHashMap.put("stopId", stopId); // 站点ID
					tempHashMap.put("firstCode", firstCode); // 父类编码
					tempHashMap.put("shiguJson", shiguJson);
					// Wraps the child array as the value of a "childinfo" key, so the row receives
					// a JSON object instead of a bare array.
					tempHashMap.put("childinfo", "{\"childinfo\":" + childinfo
							+ "}");
					list.add(tempHashMap);

				}
				// A new adapter is created on every load instead of updating the old one.
				adapter1 = new xxAdapter(list, highWayActivity.this);
				ListView listView = (ListView) findViewById(R.id.highWayListView);
				listView.setAdapter(adapter1);
			} else{//如果ctype不为0
				// Any ctype other than 0, 4, 5 and 6 shows a toll-station/service-area dialog
				// built from only the first record of "info".
				if(!"0".equals(ctype)&&!"4".equals(ctype) && !"5".equals(ctype) &&!"6".equals(ctype)){
					
					// 声明LayoutInflater 加载布局文件
					LayoutInflater inflater2 = LayoutInflater
							.from(highWayActivity.this);
					inflater2.inflate(R.layout.alertview, null);
					View tianqiView = inflater2.inflate(R.layout.alertview,
							null);
					AlertDialog dlg = new AlertDialog.Builder(
							highWayActivity.this).setView(tianqiView)
							.show();

					Window window = dlg.getWindow();

					// Replacing the window content after show means dlg.findViewById below looks
					// up views of this alertview layout.
					window.setContentView(R.layout.alertview);

					JSONObject jsonObj = (JSONObject) jsonObjs.opt(0);
					// "1" shows the toll-station section; "3" and every other value in this branch
					// show the service-area section.
					if ("1".equals(ctype)) {
						// 隐藏服务区信息
						ll = (LinearLayout) dlg.findViewById(R.id.highWay_fwq);
						ll.setVisibility(View.GONE);
						ll = (LinearLayout) dlg.findViewById(R.id.highWay_sfz);
						ll.setVisibility(View.VISIBLE);
					} else if("3".equals(ctype)) {
						// 隐藏收费站信息
						ll = (LinearLayout) dlg.findViewById(R.id.highWay_sfz);
						ll.setVisibility(View.GONE);
						ll = (LinearLayout) dlg.findViewById(R.id.highWay_fwq);
						ll.setVisibility(View.VISIBLE);
					}else{//默认显示服务区
						ll = (LinearLayout) dlg.findViewById(R.id.highWay_sfz);
						ll.setVisibility(View.GONE);
						ll = (LinearLayout) dlg.findViewById(R.id.highWay_fwq);
						ll.setVisibility(View.VISIBLE);
					}
					// 根据JSONArray里面的索引，取出内部对象
					String stopName = jsonObj.getString("stopName"); // 站点名称
					String zh = jsonObj.getString("stopCode"); // 站号
					String outNum = jsonObj.getString("outNum"); // 出口车道数
					String enterNum = jsonObj.getString("enterNum"); // 入口车道数
					String outEtcNum = jsonObj.getString("outEtcNum"); // 出口ETC车道数
					String enterEtcNum = jsonObj.getString("enterEtcNum"); // 入口ETC车道数
					String enterPlace = jsonObj.getString("enterPlace"); // 出口到达地点
					String externalRod = jsonObj.getString("externalRod"); // 外部连接道路
					String remark = jsonObj.getString("remark"); // 备注
					// 服务区
					String server_stopNum = jsonObj.getString("server_stopNum"); // 停车位
					String server_fuel = jsonObj.getString("server_fuel"); // 油品
					String server_inflatableCharge = jsonObj
							.getString("server_inflatableCharge"); // 充气
					String server_dining = jsonObj.getString("server_dining"); // 餐饮
					String server_snack = jsonObj.getString("server_snack"); // 特色小吃
					String server_tese = jsonObj.getString("server_tese"); // 特色服务

					// 收费站
					TextView tv = (TextView) dlg
							.findViewById(R.id.highWay_sfz_zh);
					tv.setText(zh);

					TextView tv1 = (TextView) dlg
							.findViewById(R.id.highWay_stopInfo);
					tv1.setText(stopName);
					TextView tv2 = (TextView) dlg
							.findViewById(R.id.highWay_sfz_ckcds);
					tv2.setText(outNum);
					TextView tv3 = (TextView) dlg
							.findViewById(R.id.highWay_rkcds);
					tv3.setText(enterNum);
					TextView tv4 = (TextView) dlg
							.findViewById(R.id.highWay_sfz_ckETCcds);
					tv4.setText(outEtcNum);
					TextView tv5 = (TextView) dlg
							.findViewById(R.id.highWay_sfz_rkETCcds);
					tv5.setText(enterEtcNum);
					TextView tv6 = (TextView) dlg
							.findViewById(R.id.highWay_sfz_ckdddd);
					tv6.setText(enterPlace);
					TextView tv7 = (TextView) dlg
							.findViewById(R.id.highWay_sfz_wbljdl);
					tv7.setText(externalRod);
					TextView tv8 = (TextView) dlg
							.findViewById(R.id.highWay_sfz_bz);
					tv8.setText(remark);

					// 服务区
					TextView tv9 = (TextView) dlg
							.findViewById(R.id.highWay_fwq_zh);
					tv9.setText(zh);
					TextView tv10 = (TextView) dlg
							.findViewById(R.id.highWay_fwq_tcw);
					tv10.setText(server_stopNum);
					TextView tv11 = (TextView) dlg
							.findViewById(R.id.highWay_fwq_yp);
					tv11.setText(server_fuel);
					TextView tv12 = (TextView) dlg
							.findViewById(R.id.highWay_fwq_cqcd);
					tv12.setText(server_inflatableCharge);
					TextView tv13 = (TextView) dlg
							.findViewById(R.id.highWay_fwq_cy);
					tv13.setText(server_dining);
					TextView tv14 = (TextView) dlg
							.findViewById(R.id.highWay_fwq_tsxc);
					tv14.setText(server_snack);
					TextView tv15 = (TextView) dlg
							.findViewById(R.id.highWay_fwq_tsfw);
					tv15.setText(server_tese);

					progressDialog.dismiss();
				}else if("4".equals(ctype) || "5".equals(ctype) ||"6".equals(ctype)){
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(0);
					if ("4".equals(ctype)) {
						// 声明LayoutInflater 加载布局文件
						LayoutInflater ttytView = LayoutInflater
								.from(highWayActivity.this);
						View tianqiView = ttytView.inflate(
								R.layout.zhezhaoview, null);
						AlertDialog dlg = new AlertDialog.Builder(
								highWayActivity.this).setView(tianqiView)
								.show();

						Window window = dlg.getWindow();
						window.setContentView(R.layout.zhezhaoview);
						Intent intent = new Intent(this,
								videoAlertActivity.class); // 创建Intent对象
						// 根据JSONArray里面的索引，取出内部对象
						String stopName = jsonObj.getString("stopName"); // 站点名称
						String outNum = jsonObj.getString("outNum"); // 设备编号
						intent.putExtra("stopName", stopName); // 将要传递的值赋给intent
						// The outNum field of the record is sent as selectId for the video screen.
						intent.putExtra("selectId", outNum); // 将要传递的值赋给intent
						startActivity(intent); // 启动Activity
					} else {
						// 声明LayoutInflater 加载布局文件
						LayoutInflater ttytView2 = LayoutInflater
								.from(highWayActivity.this);
						ttytView2.inflate(R.layout.alertview, null);
						View tianqiView = ttytView2.inflate(
								R.layout.else_type_alert, null);
						AlertDialog dlg = new AlertDialog.Builder(
								highWayActivity.this).setView(tianqiView)
								.show();

						Window window = dlg.getWindow();
						window.setContentView(R.layout.else_type_alert);

						// 根据JSONArray里面的索引，取出内部对象
						String stopName = jsonObj.getString("stopName"); // 站点名称
						TextView tv = (TextView) dlg
								.findViewById(R.id.highWay_elseInfo);
						tv.setText(stopName);
						TextView tv1 = (TextView) dlg.findViewById(R.id.bbxx);
						// INVISIBLE hides the view but keeps its space in the layout.
						tv1.setVisibility(View.INVISIBLE);

					}
					progressDialog.dismiss();
				}
			}

		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	// 解析事故/施工信息并弹窗显示
	public void parseJsonMulti2(String strResult) {
		try {
			// 声明LayoutInflater 加载布局文件
			LayoutInflater inflater2 = LayoutInflater
					.from(highWayActivity.this);
			inflater2.inflate(R.layout.alertview_sg, null);
			View tianqiView = inflater2.inflate(R.layout.alertview_sg, null);
			AlertDialog dlg = new AlertDialog.Builder(highWayActivity.this)
					.setView(tianqiView).show();

			Window window = dlg.getWindow();
			window.setContentView(R.layout.alertview_sg);

			JSONObject jsonResult = new JSONObject(strResult);
			JSONArray jsonObjs = jsonResult.getJSONArray("list");
			// A record is included only when rodCode, errorCode and startStop all equal the stored
			// values, and then its direction passes the filter below.
			if ("7".equals(ctype)) {
				int count = 0;
				String sum = "";
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					// 根据JSONArray里面的索引，取出内部对象
					String rodCode1 = jsonObj.getString("rodCode"); // 里程碑
					String errorCode1 = jsonObj.getString("errorCode"); // 行政区划
					String startStop1 = jsonObj.getString("startStop"); // 收费站地点
					String processDate = jsonObj.getString("processDate"); // 开始时间
					if (rodCode1.equals(rodCode) && errorCode1.equals(errorCode)
							&& startStop1.equals(startStop2)) {
						String accidentCodeName = jsonObj
								.getString("accidentCodeName"); // 事故简述
						String content = jsonObj.getString("content"); // 描述

						String direction = jsonObj.getString("direction");
						// Direction filter: equal to ttype, or "-1" for either way, or any value
						// other than "1" while ttype is "2". With ttype "1" and direction "2" the
						// record is skipped; with ttype "2" and direction "3" it is included.
						if (ttype.equals(direction)
								|| (!"1".equals(direction) && "2".equals(ttype))
								|| "-1".equals(direction)) {
							// Each included record adds two lines, summary then content, and count
							// adds one.
							sum += "事故简述:" + accidentCodeName + "\n" + "描述:"
									+ content + "\n";
							count++;
						} else {
							continue;
						}
					}
				}
				TextView tv = (TextView) dlg.findViewById(R.id.highWay_sg_count);
				tv.setText("共" + count + "起事故");
				TextView tv1 = (TextView) dlg
						.findViewById(R.id.highWay_shigums);
				tv1.setMovementMethod(ScrollingMovementMethod.getInstance());
				tv1.setText(sum);

			} else {
				int count = 0;
				String sum = "";
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					// 根据JSONArray里面的索引，取出内部对象
					String rodCode1 = jsonObj.getString("rodCode"); // 里程碑
					String errorCode1 = jsonObj.getString("errorCode"); // 行政区划
					String startStop1 = jsonObj.getString("startStop"); // 收费站地点
					String endStop1 = jsonObj.getString("endStop"); // 收费站地点
					String direction1 = jsonObj.getString("direction");
					// In the reverse direction, records not marked "1" are matched by their
					// endStop, so a record running from X to Y matches startStop2 Y when ttype is
					// "2".
					if (!("1".equals(direction1)) && "2".equals(ttype)) {
						startStop1 = endStop1;
					}
					String processDate = jsonObj.getString("processDate"); // 开始时间
					if (rodCode1.equals(rodCode) && errorCode1.equals(errorCode)
							&& startStop1.equals(startStop2)) {
						String accidentCodeName = jsonObj
								.getString("accidentCodeName"); // 事故简述
						String content = jsonObj.getString("content"); // 描述

						if (ttype.equals(direction1)
								|| (!"1".equals(direction1) && "2".equals(ttype))
								|| "-1".equals(direction1)) {
							sum += "事故简述:" + accidentCodeName + "\n" + "描述:"
									+ content + "\n";// 描述
							count++;
						} else {
							continue;
						}
					}
				}
				TextView tv = (TextView) dlg.findViewById(R.id.highWay_sg_count);
				tv.setText("共" + count + "起施工");
				TextView tv1 = (TextView) dlg
						.findViewById(R.id.highWay_shigums);
				tv1.setMovementMethod(ScrollingMovementMethod.getInstance());
				tv1.setText(sum);
			}
			// The progress dialog is dismissed both after success and in the parse-error path.
			progressDialog.dismiss();
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
			progressDialog.dismiss();

		}
	}
}
