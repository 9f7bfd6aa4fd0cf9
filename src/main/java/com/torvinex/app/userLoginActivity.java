/*
 * Runs the phone-and-password login screen: it fills the fields from a remembered-credentials
 * file, checks the input when the login button is pressed, and sends both values as a SOAP Login
 * call on a background task. The string reply is parsed as JSON. A status of "1" marks the app as
 * logged in, writes the user details and credentials to two text files, and finishes with an
 * IndexActivity result intent that carries the profile fields. The fields userPsd, map, retries
 * and progressDialog are shared by the click handler, the background call and the parser, so the
 * dialog shown before Request must be the same one that the parser or the failure branch
 * dismisses.
 */
package com.torvinex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinex.utils.CheckNetWork;
import com.torvinex.utils.MyApplication;
import com.torvinex.utils.WebServiceHelp;
import com.torvinex.utils.filesHelp;

import java.io.IOException;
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

public class userLoginActivity extends Activity {

	//调用webService方法  Login登录
	final  String METHOD="Login";
	//命名空间 Gsjj
	final  String Namespace="Gsjj";
	
	/**
	 * Scratch handle for whichever text field was looked up last; every use reassigns it with
	 * findViewById before reading or writing.
	 */
	TextView tv;
	//用户密码
	String userPsd="";
	//按钮对象...
	Button btn;
	// 创建进度条
	ProgressDialog progressDialog;
	/**
	 * Set only when a login succeeds, just before the login flag is raised on it.
	 */
	private MyApplication app;
	//定义文件操作类对象
	filesHelp fileHelp=new filesHelp();
	//保存服务参数Key,value
	Map<String, String> map=new HashMap<String, String>();
	/**
	 * Number of retries already made for the current request after an IOException; Request resets
	 * it and CallWebService increments it.
	 */
	int retries;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlogin);
		initView();
	}
	//登录界面控件初始化
	public void initView(){
		// Tapping the background layout hides the soft keyboard.
		RelativeLayout r=(RelativeLayout)findViewById(R.id.hideKeybord1);
        r.setOnClickListener(new OnClickListener(){
         
         @Override
         public void onClick(View v) {
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
         }
        });
		//先读取userTxtRemeber.txt文本内容，然后用";"去分割则得到之前登录成功的账号、密码
        if(fileHelp.fileIsExists("userTxtRemeber.txt",this)){
        	String userTxt=fileHelp.getTxtFileInfo("userTxtRemeber.txt",userLoginActivity.this);
        	//用户ID
    		tv=(TextView)findViewById(R.id.editText_userId);
    		// The file holds "id;password;", and split drops the trailing empty piece, so
    		// "13800;abc;" gives ["13800","abc"]: index 0 fills the id field and index 1 fills the
    		// password field.
    		tv.setText(userTxt.split(";")[0]);
    		//用户密码
    		tv=(TextView)findViewById(R.id.editText_userPsd);
    		tv.setText(userTxt.split(";")[1]);
        };
        
		//用户名登录按钮
		btn=(Button)findViewById(R.id.btn_userLoginIn);
		// All four buttons share one listener, which picks the action from the view id.
		btn.setOnClickListener(listener);
		//某用户名登录--清除按钮
		btn=(Button)findViewById(R.id.btn_reset);
		btn.setOnClickListener(listener);
		//返回上一个界面----Button按钮
		btn=(Button)findViewById(R.id.btn_leftTop);
		btn.setOnClickListener(listener);
		//注册用户按钮
		btn=(Button)findViewById(R.id.btn_register);
		btn.setOnClickListener(listener);
	}
	//按钮点击事件
	public OnClickListener listener=new OnClickListener() {	
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			//登录按钮
			case R.id.btn_userLoginIn:
				//用户名
	    		tv=(TextView)findViewById(R.id.editText_userId);
	    		String userId=tv.getText().toString().trim();
	    		//密码
	    		tv=(TextView)findViewById(R.id.editText_userPsd);
	    		// Kept in a field rather than a local because parseJsonMulti later writes it into
	    		// both text files.
	    		userPsd=tv.getText().toString().trim();
	    		if("".equals(userId)){
	    			Toast.makeText(getApplicationContext(), "请输入手机号！", Toast.LENGTH_SHORT).show();
	    		}
	    		else if("".equals(userPsd)){
	    			Toast.makeText(getApplicationContext(), "请输入密码!", Toast.LENGTH_SHORT).show();
	    		}
	    		else{
		    		// Cleared so entries from an earlier attempt are not sent again; each key
		    		// becomes a SOAP property name.
		    		map.clear();
		    		//添加参数  一个一个的添加
		    		map.put("phone", userId);
		    		map.put("password", userPsd);
		    		
		    		// Shown before the network check so that both branches can dismiss it; on the
		    		// request path it stays open until onPostExecute.
		    		progressDialog = ProgressDialog.show(userLoginActivity.this, null, null);
					if(CheckNetWork.checkNetWork(userLoginActivity.this)){
						Request(METHOD, map);//执行调用方法
					}else{
						progressDialog.dismiss();
						Toast.makeText(userLoginActivity.this, R.string.not_connetwork2,Toast.LENGTH_LONG).show();
					}
	    			
	    		}
				
				break;
			//重置按钮
			case R.id.btn_reset:
				//用户名
	    		tv=(TextView)findViewById(R.id.editText_userId);
	    		tv.setText("");
	    		//密码
	    		tv=(TextView)findViewById(R.id.editText_userPsd);
	    		tv.setText("");
	    		
				break;
			//返回按
			case R.id.btn_leftTop:
				//创建跳转Intent对象
    			Intent intent=new Intent(userLoginActivity.this,IndexActivity.class);
    			//设置结果码
    			userLoginActivity.this.setResult(RESULT_OK, intent);
    			//返回到调用界面时要传递的参数
    			intent.putExtra("userId", "");
    			//结束当前Activit
    			finish();
				// Returns RESULT_OK with an empty userId, the same as the hardware back key in
				// onKeyDown.
				break;
				
			//注册用户按钮
			case R.id.btn_register:
				Intent i=new Intent(userLoginActivity.this,userRegisterActivity.class);		
				//启动Activin
				userLoginActivity.this.startActivity(i);
				break;
			}
			
		}
	};
	@Override
	protected void onResume() {
		// Forces portrait each time the screen resumes.
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	/**
	 * 发送请求
	 */
	public void Request(Object... params) {
		// Reset so each new login gets the full retry budget, because CallWebService recurses and
		// reads this shared counter.
		retries = 0;
		new AsyncTask<Object, Object, String>() {

			@SuppressWarnings("unchecked")
			@Override
			protected String doInBackground(Object... params) {
				// Request passes either (method, map) or (method); any other shape returns null,
				// which onPostExecute reports as a network failure.
				if (params != null && params.length == 2)
					return CallWebService((String) params[0],(Map<String, String>) params[1]);
				else if (params != null && params.length == 1)
					return CallWebService((String) params[0], null);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread, so it can dismiss the dialog and show toasts; a null
				// result means the call produced no usable reply.
				if (result != null) {
					parseJsonMulti(result);
				} else {
					progressDialog.dismiss();
					Toast.makeText(userLoginActivity.this, R.string.not_connetwork2,Toast.LENGTH_LONG).show();
				}
			}
		}.execute(params);
	}
	/**
	 * 调用WebService
	 * 
	 * @param MethodName
	 *            方法名
	 * @param Params
	 *            参数
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public  String CallWebService(String MethodName,Map<String, String> Params)
	{
		//创建SoapObject对象    
		SoapObject request = new SoapObject(Namespace, MethodName);	    
		//添加参数
		if(Params!=null){
			// Every map entry becomes a named property of the request, in the HashMap's iteration
			// order.
			Iterator<Entry<String, String>> iter = Params.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry=iter.next();
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}
             
		// 创建SoapSerializationEnvelope 对象，同时指定soap版本号
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope   (SoapEnvelope.VER12);   
		//把创建请求的soap对象直接赋给它
		envelope.bodyOut=request;
		// Selects .NET-style encoding for the request body.
		envelope.dotNet=true;    
		 	   
		HttpTransportSE se=new HttpTransportSE("http://203.0.113.10/");
		
        try {     
            se.call(null, envelope); 
            
        } catch (HttpResponseException e) {     
            // Only printed: control falls through to getResponse, which then decides whether
            // anything is returned.
            e.printStackTrace();     
        } catch (IOException e) {         
        	//通信失败时隔一秒重新发送登录请求，至多三次
            e.printStackTrace();     
            // Retries with the same method and parameters; the post-increment passes the count
            // before this retry, and null is returned once waitToRetry says to stop.
            if (WebServiceHelp.waitToRetry(retries++)) {
                return CallWebService(MethodName, Params);
            }
            return null;
        } catch (XmlPullParserException e) {     
            e.printStackTrace();     
        }    
        try {
			// The reply is read as a primitive whose text is the JSON string handed to
			// parseJsonMulti.
			SoapPrimitive result = (SoapPrimitive)envelope.getResponse();
			if(result!=null){
				Log.d("----收到的回复----", result.toString());
				return result.toString();
			}
		} catch (SoapFault e) {
			Log.e("----发生错误---", e.getMessage());
			e.printStackTrace();
		}    
		// Reached when the response is null or a SOAP fault was caught.
		return null;

	}
	
	
	
	/**
	 * 解析json数据
	 */
	private void parseJsonMulti(String strResult) {	
		
		try {	
			
			// Dismissed first so the dialog closes whatever the outcome of the parse.
			progressDialog.dismiss();
			JSONArray jsonObjs =null;
			JSONObject jsonObj=new JSONObject(strResult);
			// The info array is read only if present; on success its first element supplies the
			// profile fields.
			if(jsonObj.has("info")){
				jsonObjs=jsonObj.getJSONArray("info");
			}
			// For example, {"status":"1","info":[{...}]} takes the success branch; any other
			// status shows the server's "reason" text.
			String status=jsonObj.getString("status");
			//当返回1的时候表示登录成功
			if("1".equals(status)){	
				
				app = (MyApplication) getApplication();
				app.setLoginStatus(true);
				
				
				Toast.makeText(getApplicationContext(), "登录成功!", Toast.LENGTH_SHORT).show();	
				//获取数组中的第一条数据
				JSONObject S_jsonObj=(JSONObject)jsonObjs.opt(0);
				//获取数据
				String userId=S_jsonObj.getString("phone");
				String cnname=S_jsonObj.getString("cnname");
				String sex=S_jsonObj.getString("sex");
				String birthday=S_jsonObj.getString("birthday");
				String creatDate=S_jsonObj.getString("creatDate");
				String cid=S_jsonObj.getString("cid");
				String imgpath=S_jsonObj.getString("imgpath");
				
				// The server may send an empty string or the literal text "null"; both are
				// replaced with fixed default values.
				if("".equals(sex)||"null".equals(sex)){
					sex="男";
				}
				if("".equals(cid)||"null".equals(cid)){
					cid="空";
				}
				//登录成功后将用户名密码等信息写入userInfo.txt文本文件中
				String userInfo=userId+";"+userPsd+";"+cnname+";"+sex+";"+birthday+";"+cid+";";
				fileHelp.saveStopInfo("userInfo.txt", userInfo, userLoginActivity.this);
				//将用户名密码写入到文本文件中。。。
				String  userTxtRemeber=userId+";"+userPsd+";";
				// Only the id and password go here, which initView splits on the next launch to
				// fill the fields.
				fileHelp.saveStopInfo("userTxtRemeber.txt", userTxtRemeber , userLoginActivity.this);
				
				//创建跳转Intent对象
    			Intent intent=new Intent(userLoginActivity.this,IndexActivity.class);
    			//设置结果码
    			userLoginActivity.this.setResult(RESULT_OK, intent);
    			//返回到调用界面时要传递的参数,集合来自上面解析Json字符串
    			intent.putExtra("userId", userId);
    			intent.putExtra("cnname", cnname);
    			intent.putExtra("sex", sex);
    			intent.putExtra("birthday", birthday);
    			intent.putExtra("creatDate", creatDate);
    			intent.putExtra("cid", cid);
    			intent.putExtra("imgpath", imgpath);
    			
    			
    			//结束当前Activit
    			finish();
			}else{
				Toast.makeText(getApplicationContext(), jsonObj.getString("reason"), Toast.LENGTH_SHORT).show();	
			}
			
		} catch (JSONException e) {
			// Parse errors are only logged; the dialog was already dismissed at the top, so the
			// screen stays usable.
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		
	}
	//返回键返回上一个界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		// Handles only the first back press, where the repeat count is 0; repeated presses and
		// other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			//创建跳转Intent对象
			Intent intent=new Intent(userLoginActivity.this,IndexActivity.class);
			//设置结果码
			userLoginActivity.this.setResult(RESULT_OK, intent);
			//返回到调用界面时要传递的参数
			intent.putExtra("userId", "");
			//结束当前Activit
			finish();
			// Returning true consumes the key event so the system does not handle it again.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	

}
