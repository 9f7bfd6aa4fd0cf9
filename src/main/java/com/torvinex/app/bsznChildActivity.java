/*
 * Shows an expandable list in which each group is a title with one child row holding content, a
 * phone number and a third field, all read from the "info" array of a JSON reply. onCreate picks
 * the source from the "type" extra. Type "2" is always fetched from the SOAP service. Other types
 * read a cached text file unless filesHelp reports it expired. Request runs CallWebService on an
 * AsyncTask and passes the reply to parseJsonMulti on the UI thread. parseJsonMulti joins the
 * values in the Group_str and Children_str fields with marker strings, then splits them again to
 * build the adapter.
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

public class bsznChildActivity extends ExpandableListActivity {
	final String METHOD = "GetAllOtherInfoByType";
	final String Namespace = "Gsjj";
	protected Button btn_leftTop,btn_rightTop;// 左上角的button
	protected RelativeLayout ll_test;
	public String Group_str = "";
	public String Children_str = "";
	public String Children_str2 = "";
	public String Children_str3 = "";
	String type ;
	/**
	 * Cache file name, set only for types "4" and "5"; any other type except "2" keeps the empty
	 * name.
	 */
	String fileName="";
	boolean ifFromFile =  false;//是否从本地文件获取 json
	String jsonR ;// 读取文件的json
	filesHelp fileHelp = new filesHelp();
	Map<String,String> values = new HashMap<String,String>();
	/**
	 * Retry counter for CallWebService. Request resets it to 0 before each task, so every new
	 * request gets its full set of retries.
	 */
	int retries;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bszn_child);
		// 申明按钮对象
		btn_leftTop = (Button)findViewById(R.id.btn_leftTop);
		btn_rightTop = (Button)findViewById(R.id.btn_rightTop);
		
		 type = getIntent().getStringExtra("type");
		 
		 if("4".equals(type)){
			 fileName = "bsznInfo.txt";
		 }else if("5".equals(type)){
			 fileName = "clckInfo.txt";
		 }
		 
		// 左上角事件
		btn_leftTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Type "2" bypasses the file cache, and onPostExecute never saves its reply, so every
		// visit goes to the network.
		if("2".equals(type)){
			values.clear();
			values.put("type", type);
			boolean result = CheckNetWork.checkNetWork(bsznChildActivity.this);
			if (result == true){
				Request(METHOD, values);
			}else{
				Toast.makeText(bsznChildActivity.this, R.string.not_connetwork2, Toast.LENGTH_LONG).show();
			}
	
		}else{
			//从文件中去获取
			if (!fileHelp.ifFileExpired(fileName, "date", bsznChildActivity.this)) {
				ifFromFile = true;
				jsonR = fileHelp.getTxtFileInfo(fileName,bsznChildActivity.this);
				parseJsonMulti(fileHelp.getTxtFileInfo(fileName,bsznChildActivity.this));
			} else {
				values.clear();
				values.put("type", type);
				boolean result = CheckNetWork.checkNetWork(bsznChildActivity.this);
				if (result == true){
					Request(METHOD, values);
				}else{
					Toast.makeText(bsznChildActivity.this, R.string.not_connetwork2, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * 调用WCF webservice服务
	 */
	public String CallWebService(String MethodName,
			Map<String, String> Params)

	{
		// Stays null on every failure path, and callers treat null as no data.
		String soapResult = null;
		SoapObject request = new SoapObject(Namespace, MethodName);
		// 参数
		if (Params != null) {
			Iterator<Map.Entry<String, String>> iter = Params.entrySet()
					.iterator();
			// 设置参数
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		String URL = "http://203.0.113.10/";
		envelope.bodyOut = request;
		// With dotNet set, ksoap2 encodes the request for a .NET service; the SOAP action passed
		// to call below is null.
		envelope.dotNet = true;
		HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
		try {
			httpTransportSE.call(null, envelope);
		} catch (HttpResponseException e) {

			e.printStackTrace();
		} catch (IOException e) {
			// 网络异常时隔一秒重新请求，至多三次
			e.printStackTrace();
			// retries++ passes the old count, so the first retry sees 0. Each recursive call
			// reuses the same Params and the shared counter.
			if (WebServiceHelp.waitToRetry(retries++)) {
				return CallWebService(MethodName, Params);
			}
			return soapResult;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		try {
			// The reply is expected to be a single primitive value; its string form is the JSON
			// text that parseJsonMulti receives.
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			if (result != null) {
				soapResult = result.toString();
				Log.d("----收到的回复----", soapResult);
				return soapResult;
			}

		} catch (SoapFault e) {
			Log.e("----发生错误---", e.getMessage());
			e.printStackTrace();
		}
		return soapResult;
	}
	
	/*------获取网络数据------*/
	public void Request(Object... params) {
		retries = 0;
		// doInBackground runs off the UI thread and onPostExecute runs back on it, which is why
		// parsing and setListAdapter happen there.
		AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				String strResult = null;
				// Request(METHOD, values) arrives here as two params, the method name and the map.
				// A single param calls the service without arguments, and any other count leaves
				// the result null.
				if (params != null && params.length == 2)
					strResult = CallWebService((String) params[0],
							(Map<String, String>) params[1]);
				else if (params != null && params.length == 1)
					strResult = CallWebService((String) params[0], null);
				return strResult;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null reply, which every CallWebService failure gives, leaves the list without
				// an adapter.
				if (result != null) {
					// Only a network reply for a type other than "2" is written to fileName, and
					// that is the copy onCreate reads back while it is unexpired.
					if (!ifFromFile) {
						if(!"2".equals(type)){
							fileHelp.saveStopInfo(fileName, result,bsznChildActivity.this);
						}
					}
					parseJsonMulti(result);
				}
			}
		};
		task.execute(params);
	}
	/*-----解析json串-------*/
	public  void parseJsonMulti(String strResult) {
		try {
			JSONObject jsonObjRecipes = new JSONObject(strResult);
			// Each element must have title, content, phonenumber and address. A missing key throws
			// JSONException, which ends the loop; the entries already appended are still shown.
			JSONArray jsonObjs = jsonObjRecipes.getJSONArray("info");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject tmp = (JSONObject) jsonObjs.opt(i);
				// A marker is appended to every value so the values can be concatenated here and
				// split back later. For titles "A" and "B", Group_str becomes "A888B888".
				String title = tmp.getString("title") + "888";
				String content = tmp.getString("content");
				String children = content + "888";
				String phonenumber = tmp.getString("phonenumber");
				String time = tmp.getString("address");
				String children2 = phonenumber + "ss";
				String children3 = time + "888";
				Group_str += title;
				Children_str += children;
				Children_str2 += children2;
				Children_str3+=children3;
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		
		List<Map<String, Object>> Groups = new ArrayList<Map<String, Object>>();
		List<List<Map<String, Object>>> Childs = new ArrayList<List<Map<String, Object>>>();
		// Group_str is split without a limit, so the trailing empty piece is dropped and
		// "A888B888" gives 2 groups. The child strings use limit -1 and keep it, giving 3 pieces,
		// so indexing them by i stays in range. With no entries, every string is empty, split
		// returns one empty element, and one blank group is shown.
		String[] sarray1 = Group_str.split("888");
		String[] sarray2 = Children_str.split("888", -1);
		// Phone numbers were joined with "ss" rather than "888", so they are split on that.
		String[] sarray3 = Children_str2.split("ss", -1);
		String[] sarray4 = Children_str3.split("888", -1);
		for (int i = 0; i < sarray1.length; i++) {
			Map<String, Object> groupone = new HashMap<String, Object>();
			groupone.put("groupname", sarray1[i]);
			Groups.add(groupone);

			List<Map<String, Object>> childone = new ArrayList<Map<String, Object>>();

			// Each group gets exactly one child row, whose three keys map onto R.id.name,
			// R.id.phone and R.id.time in the adapter below.
			Map<String, Object> childonedateone = new HashMap<String, Object>();
			childonedateone.put("childrenname", "地址："+sarray2[i]);
			childonedateone.put("phonenumber", "电话："+sarray3[i]);
			childonedateone.put("time", "违法处理时间："+sarray4[i]);
			childone.add(childonedateone);

			Childs.add(childone);

		}
		SimpleExpandableListAdapter simpleExpandListAdapter = new SimpleExpandableListAdapter(
				this,
				Groups,
				R.layout.group_fwq,
				new String[]{"groupname"},
				new int[]{R.id.textView_group_fwq},
				Childs,
				R.layout.child_fwq,
				new String[]{"childrenname","phonenumber","time"},
				new int[]{R.id.name,R.id.phone,R.id.time});
		setListAdapter(simpleExpandListAdapter);
	}

	//强制为竖屏
	@Override
	protected void onResume(){
		// Portrait is requested only when it is not already set, so repeated resumes do not
		// request it again.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			//强制为竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
}
