/*
 * A three-level stop picker that hands the chosen stop back to DlssActivity as an activity result.
 * Stop data is a JSON object whose "info" array holds stops with stopName, cityName, pinyinName,
 * id, location_x and location_y. It is read from the StopInfo.txt cache while that is current, and
 * otherwise fetched from a SOAP web service on a background task. Taps move through city, district
 * and stop lists, tracked in the shared `level` field. Typing in the filter box jumps straight to
 * a filtered stop list that uses its own adapter.
 */
package com.torvinex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.torvinex.utils.CheckNetWork;
import com.torvinex.utils.ClearEditText;
import com.torvinex.utils.WebServiceHelp;
import com.torvinex.utils.filesHelp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

public class LxzydhActivity extends Activity{
	
	 /**
	  * Sent as the "type" parameter of the GetStopInfoByType request.
	  */
	 private int type = 1;
	 final String Namespace="Gsjj";
	 final String URL="http://203.0.113.67/";
	 final String METHOD ="GetStopInfoByType";
	 Button btn;
	 private SimpleAdapter adapter;
	 private SimpleAdapter adapter1;	
	 private SimpleAdapter adapter2;
	 private ClearEditText filter_edit;
	 boolean ifModifyTxt = false;
	 /**
	  * Set when jsonR came from the cache, so level2parseJsonMulti does not write the same data
	  * back to the file.
	  */
	 boolean ifFromFile = false;
	 filesHelp fileHelp = new filesHelp();
	 /**
	  * 1 shows the city list, 2 the district list of one city, 3 a stop list (the stops of a
	  * district, or the filter results); ItemClick reads it to decide what a tap means.
	  */
	 int level = 1;
	 /**
	  * District name picked at level 2; the stop list keeps entries whose cityName contains it.
	  */
	 String selectCity = "";
	
       /**
        * Last stop JSON received or loaded; the filter and every list rebuild re-parse it instead
        * of asking the server again.
        */
       static String jsonR = "";
       /**
        * Backs adapter2; getLevel2Data clears and refills it on each city tap.
        */
       ArrayList<HashMap<String, Object>> diquArrayList = new ArrayList<HashMap<String, Object>>();
	   /**
	    * Index i here matches the i-th ';' group of diqu, so a tap on city row i opens district
	    * group i.
	    */
	   static String[] cityname1 = { "宁波市", "杭州市", "嘉兴市", "金华市", "绍兴市", "台州市", "温州市", "舟山市" };
	   /**
	    * Eight ';' groups, one per city, each split on ',' into rows whose first entry is the back
	    * row; for example group 0 yields 11 rows and group 7 yields 2.
	    */
	   static String diqu = "返回上一级,江北区,海曙区,鄞州区,镇海区,北仑区,余姚市,慈溪市,奉化市,宁海县,象山县;返回上一级,江干区,萧山区;返回上一级,海宁市,平湖市,海盐县;返回上一级,金东区,义乌市,东阳市;返回上一级,越城区,绍兴县,上虞市,嵊州市,新昌县;返回上一级,黄岩区,临海市,温岭市,三门县;返回上一级,鹿城区,瓯海区,龙湾区,瑞安市,乐清市,苍南县,平阳县;返回上一级,定海区";
	 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_lxzydh);
			initView();
			
			// A cache that filesHelp does not report as expired is used as-is, and no request is
			// made.
			if (fileHelp.ifFileExpired("StopInfo.txt","date",LxzydhActivity.this) == false) {
				ifFromFile = true;
				jsonR = fileHelp.getTxtFileInfo("StopInfo.txt", LxzydhActivity.this);	
                this.level2parseJsonMulti(jsonR);
			} else {
				// The shared map is cleared so that only "type" is sent; the same map object is
				// passed to the background task.
				map.clear();
				map.put("type", String.valueOf(type));
				if(CheckNetWork.checkNetWork(this)){
					this.Request(METHOD, map);
				}else{
					Toast.makeText(this, R.string.not_connetwork2, Toast.LENGTH_LONG).show();
				}
			}			
		}
	    
	    
	    public void initView(){
	    	// Tapping the layout hides the soft keyboard; the focus check is there because a
	    	// window token is needed and there may be no focused view.
	    	RelativeLayout r=(RelativeLayout) findViewById(R.id.hideKeybord4);  
		    r.setOnClickListener(new OnClickListener() {  
	              public void onClick(View view) {    
	                //隐藏软键盘 
	                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
	                  if (getCurrentFocus() != null) {    
	                      imm.hideSoftInputFromWindow(LxzydhActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
	                  }  
	              }  
	          });
	        
	    	btn=(Button) findViewById(R.id.btn_leftTop);
	    	btn.setOnClickListener(listener);
	    	
	    	filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
	    	filter_edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					try {
						// ifModifyTxt is true while the text is not empty. While it is true,
						// level-3 clicks read adapter1 and position 0 is treated as a stop, not a
						// back row.
						ifModifyTxt = !"".equals(s.toString());
			    		// Nothing to filter until data has arrived, so typing before then leaves
			    		// the list untouched.
			    		if("".equals(jsonR) || "null".equals(jsonR)) return;   		
			    		JSONObject json = new JSONObject(jsonR);	         		
		                JSONArray array1 =  json.getJSONArray("info");
		                ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		                HashMap<String, Object> tempHashMap;		                
		                ArrayList<HashMap<String, Object>> cityArrayList = new ArrayList<HashMap<String, Object>>();
		    			for (int i = 0; i < array1.length(); i++) {
		    				String stopName = "";
		    				String cityName = "";
		    				String pinyin = "";
		    				String location_x = "";
		    				String location_y = "";
		    				String cityId = "";
		    				 // With empty text, only the number of info entries matters here. The
		    				 // city list gets the fixed names for the first
		    				 // min(cityname1.length, length) entries.
		    				 if(("").equals(s.toString())){
		    					 if (i < cityname1.length) {
		    						 getLevel1Data(cityArrayList, i);// 一级数据
				    			} 
		    				} else{
		    					JSONObject sonObject1 = (JSONObject) array1.opt(i);
		    					stopName = sonObject1.getString("stopName");
		    					cityName = sonObject1.getString("cityName");
		    					pinyin = sonObject1.getString("pinyinName");
		    					cityId = sonObject1.getString("id");
		    					location_x = sonObject1.getString("location_x");
		    					location_y = sonObject1.getString("location_y");
		    					// Case-sensitive substring match on pinyin or stop name; for
		    					// example typing "hz" keeps each stop whose pinyinName contains
		    					// "hz".
		    					if(pinyin.contains(s.toString()) || stopName.contains(s.toString())){
		    		                tempHashMap = new HashMap<String, Object>(); 
		    						tempHashMap.put("stopName", stopName);   			
		    		    		    tempHashMap.put("cityName",cityName);
		    		    		    tempHashMap.put("pinyin",pinyin);
		    		    		    tempHashMap.put("id",cityId);
		    		    		    tempHashMap.put("location_x",location_x);
		    		    		    tempHashMap.put("location_y",location_y);
		    		    		    arrayList.add(tempHashMap);
		    					}
		    				}	
		    	        }
		                ListView listView1 = null;
		                // Clearing the text restores the city list at level 1, so the next tap
		                // opens a district list.
		                if(("").equals(s.toString())) {  
		                	ifModifyTxt = false;
		                	level = 1;
				            listView1 = (ListView) findViewById(R.id.listView_sfzlb);
							listView1.setOnItemClickListener(new ItemClick());
							adapter1 = new SimpleAdapter(LxzydhActivity.this, cityArrayList, R.layout.item_dlss, new String[] {"cityName"},
									new int[] { R.id.Lxzydh_stopName });
							listView1.setAdapter(adapter1);
		                }else{
		                	// Level 3 makes the next tap select a stop; with ifModifyTxt true, row
		                	// positions index adapter1, which has no back row.
		                	level = 3;
							listView1 = (ListView) findViewById(R.id.listView_sfzlb);
							listView1.setOnItemClickListener(new ItemClick());
							adapter1 = new SimpleAdapter(LxzydhActivity.this, arrayList, R.layout.item_dlss, new String[] { "stopName","cityName" },
									new int[] { R.id.Lxzydh_stopName,R.id.Lxzydh_cityName });
							listView1.setAdapter(adapter1);
		                }				
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
	    }
	    
	    @Override
		protected void onResume() {
			// Forces portrait on every resume, including the first.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			super.onResume();
		}
	    
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A zero repeat count ignores the auto-repeat events of a held back key, so the result
			// is set and finish runs once.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {				
				Intent i = new Intent(LxzydhActivity.this, DlssActivity.class);
				i.putExtra("Name", "");
				// An empty "Name" tells DlssActivity that no stop was picked.
				LxzydhActivity.this.setResult(RESULT_OK, i);
				LxzydhActivity.this.finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}	
		 
	    /**
	     * The top-left button leaves the same way the back key does, with an empty Name.
	     */
	    private OnClickListener listener=new OnClickListener() {	
			@Override
			public void onClick(View v) {
				switch (v.getId()) {				
				case R.id.btn_leftTop:
					Intent i = new Intent(LxzydhActivity.this, DlssActivity.class);
					i.putExtra("Name", "");
					LxzydhActivity.this.setResult(RESULT_OK, i);
					LxzydhActivity.this.finish();
					break;
				default:
					break;
				}
			}
		}; 
	    
		Map<String,String> map=new HashMap<String,String>();
		/**
		 * Retry counter for CallWebService; Request resets it to 0 before each new request.
		 */
		int retries;
	    /**
	     * Sends a SOAP call named MethodName, with each map entry as a request property, and
	     * returns the response as a string, or null on failure; it blocks, so Request runs it off
	     * the UI thread.
	     */
	    public String CallWebService(String MethodName, Map<String, String> Params)
		{
			//定义soap请求对象
			SoapObject request = new SoapObject(Namespace, MethodName);
	        //添加参数  
			if (Params != null)
			{
				Iterator<Entry<String, String>> iter = Params.entrySet().iterator(); 
			    while (iter.hasNext()) {
			    	Entry<String, String> entry = iter.next();
			    	request.addProperty(entry.getKey(), entry.getValue());
			    }
			}			
			//得到soap请求实体
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut = request;
			 envelope.dotNet = true;
			
			HttpTransportSE se = new HttpTransportSE(URL);
			try {
				// A null SOAP action is passed, so the method is identified only by the request
				// body.
				se.call(null, envelope);// 调用
				
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// 网络异常时隔一秒重新请求，至多三次
				e.printStackTrace();
				// retries++ passes the current count and then increments it; while waitToRetry
				// allows it, the whole call is repeated recursively with the same arguments.
				if (WebServiceHelp.waitToRetry(retries++)) {
					return CallWebService(MethodName, Params);
				}
				return null;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// 获取返回的数据
			try {
	        	        // The response is expected to be one primitive string; only a SoapFault is
	        	        // caught here, and a null result falls through to return null.
	        	        SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
	        	        if(result != null){
			        Log.d("----收到的回复----", result.toString());
			        return result.toString();
	        	        }
	               }catch (SoapFault e ) {
		        Log.e("----发生错误---",e.getMessage());
		        e.printStackTrace();
	              }
	       return null;
		}
		
		/**
		 * Runs CallWebService on an AsyncTask: params[0] is the method name and the optional
		 * params[1] is the parameter map; a non-null result is parsed on the UI thread.
		 */
		public void Request(Object... params)
		{
			retries = 0;
			AsyncTask<Object, Object, String> requestTask = new AsyncTask<Object, Object, String>()
			{
				@Override
				protected String doInBackground(Object... params)
				{
					// Any other argument count returns null, so the list is not changed.
					if (params != null && params.length == 2)
					{
						return CallWebService((String)params[0], (Map<String, String>)params[1]);
					}else if(params != null && params.length == 1){
						return CallWebService((String)params[0], null);
					}
					return null;
				}
				@Override
				protected void onPostExecute(String result)
				{
					// A null result shows no message and leaves the list as it was.
					if (result != null)
					{								
						level2parseJsonMulti(result);
					}
				}
			};
			requestTask.execute(params);
		}
		
	
		/**
		 * Stores strResult as jsonR, caches it when needed, and rebuilds the main list: the stops
		 * of selectCity when level is 2, otherwise the city list.
		 */
		private void level2parseJsonMulti(String strResult) {
			try {
				jsonR = strResult;
				// Writes to the cache only for server data, and only while filesHelp reports the
				// file as expired.
				if((ifFromFile == false) && (fileHelp.ifFileExpired("StopInfo.txt","date",LxzydhActivity.this))){
					fileHelp.saveStopInfo("StopInfo.txt", jsonR, LxzydhActivity.this);
				}
				JSONObject json = new JSONObject(strResult);				
				JSONArray array1 =  json.getJSONArray("info");
				HashMap<String, Object> tempHashMap; // 存放每行数据	
                ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
                ArrayList<HashMap<String, Object>> cityArrayList = new ArrayList<HashMap<String, Object>>();
				// Starting at -1 adds one extra pass before the data, which puts the back row at
				// position 0 of the stop list.
				for (int i = -1; i < array1.length(); i++) {
					String stopName = "";
					String cityName = "";
					String pinyin = "";
					String location_x = "";
					String location_y = "";
					String cityId = "";
					if(i != -1){
						JSONObject sonObject1 = (JSONObject) array1.opt(i);
						stopName = sonObject1.getString("stopName");
						cityName = sonObject1.getString("cityName");
						pinyin = sonObject1.getString("pinyinName");
						cityId = sonObject1.getString("id");
						location_x = sonObject1.getString("location_x");
						location_y = sonObject1.getString("location_y");
					}
					tempHashMap = new HashMap<String, Object>(); 
					if(i == -1 && level == 2){
						tempHashMap.put("stopName", "返回上一级");   			
			    		tempHashMap.put("cityName", "");
			    		tempHashMap.put("pinyin", "");
			    		tempHashMap.put("id", "");
			    		tempHashMap.put("location_x", "");
			    		tempHashMap.put("location_y", "");
			    		arrayList.add(tempHashMap);
					}  else if(level == 2 && (cityName.contains(selectCity) || cityName.contains(selectCity))){
						tempHashMap.put("stopName", stopName);   			
			    		tempHashMap.put("cityName",cityName);
			    		tempHashMap.put("pinyin",pinyin);
			    		tempHashMap.put("id",cityId);
			    		tempHashMap.put("location_x",location_x);
			    		tempHashMap.put("location_y",location_y);
						arrayList.add(tempHashMap);
					}
					// The city list gets one fixed name per info entry, up to the 8 names; 5
					// entries give 5 cities, and 100 give all 8.
					if (i < cityname1.length && i != -1) {
						getLevel1Data(cityArrayList, i);// 一级数据
					} 
				}
				
	            ListView listView1 = (ListView) findViewById(R.id.listView_sfzlb);
				listView1.setOnItemClickListener(new ItemClick());
	            // The result always goes into `adapter`, which ItemClick reads for unfiltered stop
	            // taps at level 3.
	            if(level != 2){
	            	adapter = new SimpleAdapter(this, cityArrayList, R.layout.item_dlss, new String[] { "cityName" },
	    					new int[] { R.id.Lxzydh_stopName });
	            }else{
	            	adapter = new SimpleAdapter(this, arrayList, R.layout.item_dlss, new String[] { "stopName","cityName" },
		    				new int[] { R.id.Lxzydh_stopName,R.id.Lxzydh_cityName });     	 
	            }
				listView1.setAdapter(adapter);
			} catch (JSONException e1) {
				System.out.println("Jsons parse error !");
				e1.printStackTrace();
			}
		}
		
		/**
		 * Appends cityname1[i] as a "cityName" row; i must be below cityname1.length.
		 */
		private void getLevel1Data(ArrayList<HashMap<String, Object>> cityArrayList,int i){
			HashMap<String, Object> tempHashMap2 = new HashMap<String, Object>();
			tempHashMap2.put("cityName", cityname1[i]);
			cityArrayList.add(tempHashMap2);
		}
		
		/**
		 * Shows the districts of city i as the list, backed by diquArrayList and adapter2; for
		 * example i = 7 gives 2 rows, the back row and one district.
		 */
		private void getLevel2Data(ArrayList<HashMap<String, Object>> diquArrayList,int i){
			String diqu1[] = diqu.split(";");
			diquArrayList.clear();
			for (int j = 0; j < diqu1[i].split(",").length; j++) {
				HashMap<String, Object> tempHashMap2 = new HashMap<String, Object>();
				tempHashMap2.put("diqu", diqu1[i].split(",")[j]);
				diquArrayList.add(tempHashMap2);
			}
			ListView listView1 = (ListView) findViewById(R.id.listView_sfzlb);
			listView1.setOnItemClickListener(new ItemClick());
			adapter2 = new SimpleAdapter(this, diquArrayList, R.layout.item_dlss, new String[] { "diqu" },
					new int[] { R.id.Lxzydh_stopName });
			listView1.setAdapter(adapter2);
		}

		/**
		 * Interprets a tap according to level and ifModifyTxt, and either moves between levels or
		 * returns the chosen stop.
		 */
		public final class ItemClick implements OnItemClickListener {
		    @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	   		   	
		    	 // Position is the city index, and it selects the matching diqu group.
		    	 if(level == 1){
		    		 level = 2;
		    		 getLevel2Data(diquArrayList, position);   		 
		    	 } else if(level == 2){
		    		 // Row 0 of the district list is the back row; level drops to 1 before the
		    		 // rebuild so that level2parseJsonMulti builds the city list.
		    		 if(position == 0 && ifModifyTxt == false){
		    			 level--;
		    			 level2parseJsonMulti(jsonR);
		    		 }else{
		    			 @SuppressWarnings("unchecked")
		    			 Map<String,String> item0 = (Map<String, String>) adapter2.getItem(position);
		    			 String cityname = item0.get("diqu");
		                 // selectCity must be set, and level must still be 2, when
		                 // level2parseJsonMulti runs, because level 2 is what makes it build that
		                 // district's stop list; level becomes 3 only afterward.
		                 selectCity = cityname;
			    		 level2parseJsonMulti(jsonR);
			    		 level = 3;
		    		 }
		    	 }else{   	 
					    Map<String,String> item;
					    // Without a filter, row 0 is the back row added by level2parseJsonMulti.
					    if(position == 0 && ifModifyTxt == false){
				    		   level--;
				    		   // Going back to level 2 reuses adapter2, so the district list shows
				    		   // again without being rebuilt.
				    		   if(level == 2){
				    			   ListView listView1 = (ListView) findViewById(R.id.listView_sfzlb);
									listView1.setOnItemClickListener(new ItemClick());
									listView1.setAdapter(adapter2);
				    		   }else{
				    			   level2parseJsonMulti(jsonR);
				    		   }				    		  
					    } else {
					    	// Unfiltered stop rows come from `adapter`, and filtered ones from
					    	// adapter1, so that position indexes the list that is on screen.
					    	if(!ifModifyTxt){
					    		@SuppressWarnings("unchecked")
								Map<String,String> item2 = (Map<String, String>) adapter.getItem(position);
								item = item2;
					    	} else{
					    		@SuppressWarnings("unchecked")
								Map<String,String> item2 = (Map<String, String>) adapter1.getItem(position);
								item = item2;
					    	}
				    		String name = item.get("stopName");
				    		String stopId = item.get("id");
				    		String location_x = item.get("location_x");
				    		String location_y = item.get("location_y");
				    		// Returns the stop's name, id and coordinates to DlssActivity and
				    		// closes this screen.
				    		Intent i = new Intent(LxzydhActivity.this, DlssActivity.class);
				    		i.putExtra("Name", name);
				    		i.putExtra("stopId", stopId);
				    		i.putExtra("location_x", location_x);
				    		i.putExtra("location_y", location_y);
				    		LxzydhActivity.this.setResult(RESULT_OK,i);
				    		LxzydhActivity.this.finish();  
					    }
		    	}
		    }
		}

}
