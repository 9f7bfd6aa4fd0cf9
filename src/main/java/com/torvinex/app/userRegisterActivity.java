/*
 * Collects registration fields from a form, validates them, and sends them as a SOAP call on a
 * background task. On success it saves the account locally and returns it to the calling activity.
 * initView wires the buttons and makes the birthday field open a date-picker dialog instead of the
 * keyboard. Pressing register runs listener, which fills the shared map and calls Request.
 * Request's AsyncTask runs CallWebService off the UI thread and passes a non-null reply to
 * parseJsonMulti on the UI thread. The progressDialog opened in listener is dismissed by either
 * onPostExecute or parseJsonMulti.
 */
package com.torvinex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinex.utils.CheckNetWork;
import com.torvinex.utils.WebServiceHelp;
import com.torvinex.utils.filesHelp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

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

public class userRegisterActivity extends BaseActivity{
	Button btn;
	TextView tv;
	EditText et;
	ProgressDialog progressDialog;
	/**
	 * Form values are copied from the views on each register press and stay set afterwards;
	 * parseJsonMulti reads them to build the saved record and the result intent.
	 */
	String userId ="";
	String userPsd = "";
	String userName = "";
	String reUserPsd = "";
	String userCID = "";
	String userBirthDay = "";
	/**
	 * SOAP operation name and namespace used to build the request object in CallWebService.
	 */
	final String METHOD = "RegisterUser";
	final String Namespace = "Gsjj";
	/**
	 * Request parameters; the same map is reused on every press, and since the keys never change
	 * each press overwrites the previous values.
	 */
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * Count of network retries for the current Request; reset to zero there and incremented by
	 * each failed attempt in CallWebService.
	 */
	int retries;
	filesHelp fileHelp = new filesHelp();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userregister);
		initHead();
		// The layout must be set before this call so findViewById can resolve the form views.
		initView();
		
	}
	
	public void initView()
	{
		// Tapping the background area hides the soft keyboard for whichever view currently has
		// focus.
		RelativeLayout r = (RelativeLayout) findViewById(R.id.hideKeybord2);
		r.setOnClickListener(new OnClickListener()
		{
			@Override
            public void onClick(View view) 
    		{
            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            	
			}
			
		});
		// Both buttons share one listener, which switches on the view id; the btn field is later
		// overwritten by the dialog buttons, so it never holds a fixed button.
		btn=(Button)findViewById(R.id.btn_userRegistrationIn);
		btn.setOnClickListener(listener);
		btn=(Button)findViewById(R.id.btn_reset2);
		btn.setOnClickListener(listener);
		
		et =(EditText)findViewById(R.id.editText_r_userBirth);
		//禁止弹出软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		// A click and a focus gain on the birthday field both open the same date-picker dialog, so
		// the date can be chosen whether the field is tapped while already focused or reached by
		// focus moving.
		et.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(final View v)
			{
				//禁止弹出软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				// 调用layout文件的布局显示出来
				View alertView  = LayoutInflater.from(userRegisterActivity.this).inflate(
	            		R.layout.datepicker, null);				    
				// 创建一个AlertDialog.Builder对象 
				final AlertDialog dlg = new AlertDialog.Builder(userRegisterActivity.this).setView(alertView).show();
			    //下面的语句是关键，通过window的查找，把我们需要的布局文件显示出来 
				Window window = dlg.getWindow();        
			    window.setContentView(R.layout.datepicker); 
			    
			    // The buttons are looked up on the dialog after setContentView, since they exist
			    // only in the layout set there.
			    btn=(Button)dlg.findViewById(R.id.btn_date_ok);
			    btn.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DatePicker datePicker = (DatePicker)dlg.findViewById(R.id.birth_datePicker);
					    StringBuffer sb = new StringBuffer();
					    // DatePicker months are zero-based, hence the +1; month index 0 with day 5
					    // formats as yyyy-01-05.
					    sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));   
					    et = (EditText)findViewById(R.id.editText_r_userBirth);
					    et.setText(sb.toString());
					    dlg.dismiss();
					}
				});
			    btn=(Button)dlg.findViewById(R.id.btn_date_cancel);
				btn.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dlg.dismiss();
					}
				});
			}
		});
		
		et.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				//禁止弹出软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);				
				// Only gaining focus opens the dialog; losing focus just hides the keyboard.
				if (hasFocus)
				{	
					// 调用layout文件的布局显示出来
					View alertView  = LayoutInflater.from(userRegisterActivity.this).inflate(
		            		R.layout.datepicker, null);				    
					// 创建一个AlertDialog.Builder对象 
					final AlertDialog dlg = new AlertDialog.Builder(userRegisterActivity.this).setView(alertView).show();
				    //下面的语句是关键，通过window的查找，把我们需要的布局文件显示出来 
					Window window = dlg.getWindow();        
				    window.setContentView(R.layout.datepicker); 
				    
				    btn=(Button)dlg.findViewById(R.id.btn_date_ok);
				    btn.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							DatePicker datePicker = (DatePicker)dlg.findViewById(R.id.birth_datePicker);
						    StringBuffer sb = new StringBuffer();
						    sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));   
						    et = (EditText)findViewById(R.id.editText_r_userBirth);
						    et.setText(sb.toString());
						    dlg.dismiss();
						}
					});
				    btn=(Button)dlg.findViewById(R.id.btn_date_cancel);
					btn.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dlg.dismiss();
						}
					});
				}
			} 
		}); 
	}
	
	@Override
	protected void onResume()
	{
		// Forces portrait before the base resume runs; the check means the request is issued only
		// when the orientation is not already portrait.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
		    setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	
    public OnClickListener listener=new OnClickListener()
    {  
    	@Override
    	public void onClick(View v)
    	{ 
    		switch(v.getId())
    		{
    		// Reset clears all six form views but leaves the field values stored from the last
    		// press.
    		case R.id.btn_reset2:
    			tv=(TextView)findViewById(R.id.editText_r_userId);
        		tv.setText("");
        		tv=(TextView)findViewById(R.id.editText_r_userPsd);
        		tv.setText("");
        		tv=(TextView)findViewById(R.id.editText_r_reuserPsd);
        		tv.setText("");
        		tv=(TextView)findViewById(R.id.editText_r_userName);
        		tv.setText("");
        		tv=(TextView)findViewById(R.id.editText_r_userCID);
        		tv.setText("");
        		et=(EditText)findViewById(R.id.editText_r_userBirth);
        		et.setText("");
        		break;
    		case R.id.btn_userRegistrationIn:
    			tv = (TextView)findViewById(R.id.editText_r_userId);
    			userId = tv.getText().toString().trim();
    			tv = (TextView)findViewById(R.id.editText_r_userPsd);
    			userPsd = tv.getText().toString().trim();
    			tv = (TextView)findViewById(R.id.editText_r_reuserPsd);
    			reUserPsd = tv.getText().toString().trim();
    			tv = (TextView)findViewById(R.id.editText_r_userName);
    			userName = tv.getText().toString().trim();  	
    			tv = (TextView)findViewById(R.id.editText_r_userCID);
    			userCID = tv.getText().toString().trim();
    			et = (EditText)findViewById(R.id.editText_r_userBirth);
    			userBirthDay = et.getText().toString().trim();
    			// Required-field checks run in order and stop at the first empty one with its own
    			// toast; CID and birthday are optional.
    			if("".equals(userId))
    			{   
    				Toast.makeText(getApplicationContext(), "请输入手机号！", Toast.LENGTH_SHORT).show();
    				return;
    			}    				
    			if("".equals(userPsd))
    			{    				
    				Toast.makeText(getApplicationContext(), "请输入密码!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			if("".equals(reUserPsd))
    			{    				
    				Toast.makeText(getApplicationContext(), "请再次输入密码!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			if("".equals(userName))
    			{    				
    				Toast.makeText(getApplicationContext(), "请输入姓名!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			
    			// Math.min keeps substring from throwing when fewer than two characters were
    			// entered.
    			System.out.println(userId.length()+"ddd"+userId.substring(0,Math.min(2, userId.length())));
    			// The length test runs first, so the two-digit prefix is parsed only for
    			// 11-character input. An 11-digit number beginning 15 passes; one beginning 19, or
    			// a 10-digit one, shows the error toast.
    			if(userId.length()!=11||!((Integer.valueOf(userId.substring(0,2)) >=13)&&(Integer.valueOf(userId.substring(0,2)) <=18)))
    			{   
    				Toast.makeText(getApplicationContext(), "请正确输入手机号!", Toast.LENGTH_SHORT).show();
    				return;
    			} 
    			if(!userPsd.equals(reUserPsd))
    			{									
    				Toast.makeText(getApplicationContext(), "请确认两次输入的密码一致!", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			else
    			{
    				map.put("phone", userId);
    				map.put("password", userPsd);
    				map.put("cnname", userName);
			        map.put("cid", userCID);
			        map.put("birthday", userBirthDay);
			        // The progress dialog opens before the network check; the offline branch
			        // dismisses it at once, otherwise the async task's completion does.
			        progressDialog = ProgressDialog.show(userRegisterActivity.this, null, null); 
			        if(CheckNetWork.checkNetWork(userRegisterActivity.this))
    				{
			        	// Passes the method name and the map as two varargs, which selects the
			        	// two-argument branch in doInBackground.
			        	Request(METHOD,map);
    				}
			        else
			    	{
			    		progressDialog.dismiss();
			    		Toast.makeText(userRegisterActivity.this, R.string.not_connetwork2,Toast.LENGTH_LONG).show();			    		
			    	}
    			}          			
    			
    			break;
    			default:
			    break;
    		}
    	} 
    };
	
  //编写开启线程类
    public void Request(final Object... params) 
    {
    	// Reset here so every registration attempt gets its own retry budget.
    	retries = 0;
    	new AsyncTask<Object, Object, String>()
    	{
    		
       	    @Override
           protected String doInBackground(Object... params)  
            {
                String result =null;
                // One argument means a call with no parameters; any other count leaves result
                // null, which is then reported as a network failure.
                if(params!=null&&params.length==2)
                {
                	result = CallWebService((String)params[0],(Map<String, String>)params[1]);
                }
                else if(params!=null&&params.length==1)
                {
                	result = CallWebService((String)params[0],null);
                }
                  
                return result;  
            }

            @Override  
            protected void onPostExecute(String result)
            {  
            	 // Runs on the UI thread. A null result covers exhausted retries, SOAP faults and
            	 // empty replies alike, and the same not-connected toast is shown for all of them.
            	 if (result!=null) 
                 {
               	 
                     parseJsonMulti(result);
                     
                 } 
            	 else
            	 {
            		 progressDialog.dismiss();
            		 Toast.makeText(userRegisterActivity.this, R.string.not_connetwork2,Toast.LENGTH_LONG).show();
            	 }
            }
            
        }.execute(params); 
    }
 
    
    /**
    * 访问网络
     * @return WebService 返回值
     */
    public String CallWebService(String MethodName, Map<String, String> Params)
    {
    	 // 调用webService
         SoapObject request = new SoapObject(Namespace, MethodName);
         // Each map entry becomes a SOAP property named by its key; a null map sends the operation
         // with no properties.
         if(Params!=null)
         {
             for (Iterator<Entry<String, String>> iter = Params.entrySet()
     				.iterator(); iter.hasNext();)
     	    {
                 Map.Entry<String, String> entry = iter.next();
                 request.addProperty(entry.getKey(), entry.getValue());
     	    }
         }
         // 序列化用户信息
         SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12); 
         envelope.bodyOut = request;
         // dotNet makes ksoap2 shape the body for a .NET-style service.
         envelope.dotNet = true;
         HttpTransportSE se = new HttpTransportSE("http://203.0.113.67/");
         
         
         try 
         {
        	 // The SOAP action argument is null, so only the envelope body identifies the
        	 // operation.
        	 se.call(null, envelope);
         } 
         catch (HttpResponseException e) 
         {
 			// HTTP and XML parse failures are only logged; execution still goes on to read
 			// whatever response the envelope holds.
 			e.printStackTrace();
 		 }
         catch (IOException e)
 		 {
 			// 网络异常时隔一秒重新请求，至多三次
 			e.printStackTrace();
 			// On an I/O failure the method recurses with the same arguments while waitToRetry
 			// accepts the count before incrementing; once it refuses, null is returned.
 			if (WebServiceHelp.waitToRetry(retries++))
 			{
 				return CallWebService(MethodName, Params);
 			}
 			return null;
 		 }
 	     catch (XmlPullParserException e) 
 	     {
 			e.printStackTrace();
 		 }

         try
         {
        	 // The reply is expected as a single primitive whose text is the JSON string parsed
        	 // later.
        	 SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
             if (result != null)
             {
                 Log.d("----收到的回复----", result.toString());            	 
            	 return result.toString();
                 
             }
         } catch (SoapFault e) 
         {
             Log.e("----发生错误---", e.getMessage());
             e.printStackTrace();
         }
         // Reached when the response is null or a SOAP fault was caught.
         return null;
    }

    //注册后的json处理
    private void parseJsonMulti(String strResult) 
    {
	   	 try 
			{  
		   		// Dismissed first, so the progress dialog closes even when the JSON is malformed.
		   		progressDialog.dismiss();
		        JSONObject jsonObj = new JSONObject(strResult); 
		        // A status of "1" means success; any other value shows the server's reason text
		        // and keeps the form open for another attempt.
		        if("1".equals(jsonObj.getString("status")))
		        //注册成功
		        {
		        	// Empty optional fields are replaced by the placeholder 空 before saving, and
		        	// the replaced values also go into the result intent.
		        	if("".equals(userBirthDay))
					{
						userBirthDay = "空";
					}
					if("".equals(userCID))
					{
						userCID = "空";
					}
		        	// Fields are joined with ';' including a trailing one, with sex fixed as 男;
		        	// with empty birthday and CID the record ends in ";男;空;空;".
		        	String userInfo = userId+";"+userPsd+";"+userName+";"+"男"+";"+userBirthDay+";"+userCID+";";
					fileHelp.saveStopInfo("userInfo.txt", userInfo,this);
					String userTxtRemeber = userId+";"+userPsd+";";
					// A second file keeps only phone and password in the same ';' layout.
					fileHelp.saveStopInfo("userTxtRemeber.txt", userTxtRemeber,this);
					Toast.makeText(getApplicationContext(), "注册成功!", Toast.LENGTH_SHORT).show();		
					
					Intent intent=new Intent(userRegisterActivity.this,IndexActivity.class);
					intent.putExtra("userId",userId);
	   				intent.putExtra("cnname",userName);
	   				intent.putExtra("sex","男");
	   				intent.putExtra("birthday",userBirthDay);
	   				intent.putExtra("creatDate","");
	   				intent.putExtra("cid",userCID);
	   				intent.putExtra("imgpath","");
					// The result returns the account to the starting activity as RESULT_OK;
					// creatDate and imgpath are sent empty.
					setResult(Activity.RESULT_OK, intent);
					finish();
		        }
		        else
		        {	        
		        	Toast.makeText(getApplicationContext(), jsonObj.getString("reason"), Toast.LENGTH_SHORT).show();	
		        	return;
		        }		        
			}
			catch (JSONException e)
			{
				// org.json's getString throws JSONException when "status" or "reason" is missing
				// as well as on malformed text; both cases are only logged here.
				System.out.println("Jsons parse error !");															
				e.printStackTrace();
			}
    }
    
}
