/*
 * Shows and edits the signed-in user's profile, then submits the changes to a SOAP web service.
 * initView fills the widgets from the caller's intent extras and from the password stored in
 * userInfo.txt. The modify button reads the widgets back into the String fields and fills map.
 * Request then runs CallWebService on an AsyncTask thread, and parseJsonMulti handles the JSON
 * reply on the UI thread. On success it rewrites userInfo.txt and returns the new values to the
 * caller through setResult.
 */
package com.torvinex.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class PersonalInfoActivity extends BaseActivity {
	/**
	 * tv, et and btn are scratch references that are reassigned to whichever widget is being
	 * handled, so their value at any moment is whatever was looked up last.
	 */
	TextView tv; //用户信息中的 textview
	EditText et; //用户信息修改活动中 使用的文本编辑框
	Button btn; // 依次用于各个按钮
	/**
	 * Shown just before a request and dismissed on every outcome: no network, a null result in
	 * onPostExecute, or at the start of parseJsonMulti.
	 */
	ProgressDialog progressDialog;
	// 下面是连接webservice 所需的方法名 命名空间 
	// 以及远程待调用的方法参数
    final String METHOD = "ModifyUserInfo";
    final String Namespace = "Gsjj";
    /**
     * These fields hold the profile being edited: filled in initView, overwritten from the widgets
     * on submit, then written to userInfo.txt and the result intent.
     */
    String userId = ""; // 用于传递用户id
    String cnname = "";
    String sex = "";
    String birthday = "";
    String userPsd = "";
    String cid = "";
    /**
     * Reused across submissions; the modify handler clears it before refilling, so keys from an
     * earlier submission never linger.
     */
    Map<String,String> map = new HashMap<String,String>();  
    /**
     * Reset by Request and incremented by CallWebService on each IOException, so it counts the
     * retries within one submission.
     */
    int retries;
    filesHelp fileHelp = new filesHelp();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo);	
		initView();    
	}

	// 在活动初始化时 用Intent得到上一级活动传递的用户信息;
	// 用传回来的信息 为TextView  设置文本值.
	public void initView(){
		RelativeLayout r = (RelativeLayout) findViewById(R.id.hideKeybord3);
		// 点击空白区域则软键盘隐藏
		r.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(PersonalInfoActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 			
			}			
		});
		// 每次进入个人信息页都要从txt文件中读取密码
		userPsd = fileHelp.getTxtFileInfo("userInfo.txt",this);
		// The stored record is semicolon-separated in the order parseJsonMulti writes it,
		// userId;userPsd;cnname;sex;birthday;cid;, so index 1 is the password; e.g.
		// "u1;p1;n1;s1;1990-05-07;c1;" yields "p1".
		userPsd = userPsd.split(";")[1];
		tv = (TextView) findViewById(R.id.editText_personal_userPsd);
		tv.setText(userPsd);
		
		tv = (TextView) findViewById(R.id.editText_personal_reuserPsd);
		tv.setText(userPsd);
		
		userId = (String)getIntent().getSerializableExtra("userId");
		cnname = (String)getIntent().getSerializableExtra("cnname");
		sex = (String)getIntent().getSerializableExtra("sex");
		// When the birthday extra equals this sentinel literal, birthday keeps its empty default
		// and the field shows blank.
		if(!"空".equals((String)getIntent().getSerializableExtra("birthday")))
		  birthday = (String)getIntent().getSerializableExtra("birthday");
		cid = (String)getIntent().getSerializableExtra("cid");
		
		tv = (TextView) findViewById(R.id.editText_personal_userId);
		tv.setText(userId);
		
		tv = (TextView) findViewById(R.id.editText_personal_cnname);
		tv.setText(cnname);
		
		et = (EditText) findViewById(R.id.editText_personal_userBirth);
		et.setText(birthday);
		// The picker opens both from the click listener and from the focus listener below, so a
		// tap opens it whether it gives the field focus or the field already has focus.
		et.setOnClickListener(listener);
		// 获得焦点时隐藏软键盘并弹出日期选择框
		et.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				// Runs on both focus gain and focus loss, so the soft keyboard never stays up over
				// this field.
				imm.hideSoftInputFromWindow(PersonalInfoActivity.this.et.getWindowToken(),0); 
				if(hasFocus){
				    View alertView = LayoutInflater.from(PersonalInfoActivity.this).inflate(R.layout.datepicker, null);
				    final AlertDialog dlg = new AlertDialog.Builder(PersonalInfoActivity.this)
				    .setView(alertView)
				    .show();
				    final Window window = dlg.getWindow();  
				    // Replacing the content view discards the inflated alertView, so the
				    // dlg.findViewById lookups below search this datepicker layout.
				    window.setContentView(R.layout.datepicker);  
				   
				    btn = (Button) dlg.findViewById(R.id.btn_date_ok); 
					btn.setOnClickListener( new View.OnClickListener(){
					 	@Override
						public void onClick(View v) {
					 	    DatePicker datePicker = (DatePicker)dlg.findViewById(R.id.birth_datePicker);
					 	    StringBuffer sb = new StringBuffer();
					 	    // DatePicker months are 0-based, hence the +1; year 1990, month index
					 	    // 4, day 7 formats as "1990-05-07".
					 	    sb.append(String.format("%d-%02d-%02d",
					 	    datePicker.getYear(), 
					 	    datePicker.getMonth() + 1,
					         datePicker.getDayOfMonth()));
					 	    et = (EditText) findViewById(R.id.editText_personal_userBirth);
							et.setText(sb.toString());
							dlg.dismiss();
							
						} 
					}); 
					  
					btn = (Button) dlg.findViewById(R.id.btn_date_cancel);
					  
					btn.setOnClickListener( new View.OnClickListener(){  
					   @Override  
					   public void onClick(View v) {  
					    dlg.dismiss();  
					   }  
					});  
				}
			}			
		});
		tv = (TextView) findViewById(R.id.editText_personal_userCid);
		tv.setText(cid);
		
		// If sex matches neither literal, no radio button is preselected here.
		if("男".equals(sex)){
			RadioButton rb = (RadioButton)findViewById(R.id.radio_male);
			rb.setChecked(true);
		}else if("女".equals(sex)){
			RadioButton rb = (RadioButton)findViewById(R.id.radio_female);
			rb.setChecked(true);
		}
	
		
		btn = (Button) findViewById(R.id.btn_personal_userModify);
		btn.setOnClickListener(listener);
		
		btn = (Button) findViewById(R.id.btn_personal_reset);
		btn.setOnClickListener(listener);
		
		btn = (Button) findViewById(R.id.btn_leftTop); 
		btn.setOnClickListener(listener);
	} 
	
	/**
	 * One listener serves the birthday field and all three buttons, dispatching on the view id.
	 */
	public OnClickListener listener  = new OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
			case (R.id.editText_personal_userBirth):{
				//弹出datePicker对话框,选择后将日期写入生日输入框
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(et.getWindowToken(),0);
			   
			   
			    View alertView = LayoutInflater.from(PersonalInfoActivity.this).inflate(R.layout.datepicker, null);
			
			    
			    final AlertDialog dlg = new AlertDialog.Builder(PersonalInfoActivity.this)
			    .setView(alertView)
			    .show();
             
			    final Window window = dlg.getWindow();  
			    // Same dialog setup as the focus listener; the content view set here is what the
			    // button lookups search.
			    window.setContentView(R.layout.datepicker);  
			   
			    btn = (Button) dlg.findViewById(R.id.btn_date_ok); 
				btn.setOnClickListener( new View.OnClickListener(){
				 	@Override
					public void onClick(View v) {
				 	    DatePicker datePicker = (DatePicker)dlg.findViewById(R.id.birth_datePicker);
				 	    StringBuffer sb = new StringBuffer();
				 	    sb.append(String.format("%d-%02d-%02d",
				 	    datePicker.getYear(), 
				 	    datePicker.getMonth() + 1,
				         datePicker.getDayOfMonth()));
				 	    et = (EditText) findViewById(R.id.editText_personal_userBirth);
						et.setText(sb.toString());
						dlg.dismiss();
						
					} 
				}); 
				  
				btn = (Button) dlg.findViewById(R.id.btn_date_cancel);
				  
				btn.setOnClickListener( new View.OnClickListener(){  
				   @Override  
				   public void onClick(View v) {  
				    dlg.dismiss();  
				   }  
				});  
				 break;
			}
			case(R.id.btn_personal_userModify):{
				// Every widget is copied into the fields before validation, so the fields hold the
				// edited values even when validation then fails.
				tv = (TextView) findViewById(R.id.editText_personal_userId);	
				userId = tv.getText().toString().trim();
				
				tv = (TextView) findViewById(R.id.editText_personal_userPsd);				
				userPsd = tv.getText().toString().trim();
				
				tv = (TextView) findViewById(R.id.editText_personal_reuserPsd);	
				String reUserPsd = tv.getText().toString().trim();
				
				tv = (TextView) findViewById(R.id.editText_personal_cnname);			
				cnname = tv.getText().toString().trim();
				
				et = (EditText) findViewById(R.id.editText_personal_userBirth);				
				birthday = et.getText().toString().trim();
				
				tv = (TextView) findViewById(R.id.editText_personal_userCid);				
				cid = tv.getText().toString().trim();
				
				RadioGroup group = (RadioGroup)findViewById(R.id.radioGroup1); 
				int sexRadioBtn = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)findViewById(sexRadioBtn);
				sex = rb.getText().toString();
				// 密码不能为空
				if(!"".equals(userPsd) && !"".equals(reUserPsd)){
				   if(userPsd.equals(reUserPsd)){
					 map.clear(); // 清空上一次map中压入的内容
					// 生成HashMap 对链接所需的paramter参数进行 封装   
						// key用的是接口文档中的参数名
				 	    map.put("phone", userId);
					    map.put("password", userPsd);        	           
				 	    map.put("cnname", cnname);
					    map.put("birthday", birthday);
					    map.put("cid", cid);
					    map.put("sex", sex);
					/**
					 * if语句通过判断网络是否可用
					 * 如果可用 则开始异步方式链接服务端
					 * 异步方式中 远程方法有数据返回  则会触发那个解析json数据的成员方法(回调函数)　parseJsonMulti
					 */
					progressDialog = ProgressDialog.show(PersonalInfoActivity.this, null, null);
			    	if(CheckNetWork.checkNetWork(PersonalInfoActivity.this)){
			    		// Passing two arguments makes doInBackground take its two-parameter
			    		// branch, which calls CallWebService with the map.
			    		Request(METHOD ,map); 
			    	}else{
			    		progressDialog.dismiss();
			    		Toast.makeText(PersonalInfoActivity.this, R.string.not_connetwork2, Toast.LENGTH_LONG).show();
			    	}
			      }else{
			    	  Toast.makeText(getApplicationContext(), "请确认两次输入的密码一致!", Toast.LENGTH_SHORT).show(); 
			      }					
				}else{
					Toast.makeText(getApplicationContext(), "请输入密码!", Toast.LENGTH_SHORT).show();
				}
				break;
			}		
			case(R.id.btn_personal_reset):{
				// Reset clears the editable text fields only; userId and the sex radio group keep
				// their values.
				tv = (TextView) findViewById(R.id.editText_personal_cnname);			
			    tv.setText("");
				
				et = (EditText) findViewById(R.id.editText_personal_userBirth);				
				et.setText("");
				
				tv = (TextView) findViewById(R.id.editText_personal_userCid);				
				tv.setText("");					
				
				tv = (TextView) findViewById(R.id.editText_personal_userPsd);				
				tv.setText("");	
				
				tv = (TextView) findViewById(R.id.editText_personal_reuserPsd);				
				tv.setText("");	
				break;
			}
			case (R.id.btn_leftTop):{
				// Returns RESULT_OK with ifmodify "false", the same result the hardware back key
				// produces in onKeyDown.
				Intent intent = new Intent(PersonalInfoActivity.this,IndexActivity.class);
				setResult(RESULT_OK,intent);
				intent.putExtra("ifmodify", "false");
				finish();
				PersonalInfoActivity.this.finish();
				break;
			}
			}
		}		
	};

	@Override
	protected void onResume() {
		// Locks the screen to portrait on every resume, before the superclass resume runs.
		if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {    
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    
		}
		super.onResume();
	}

	/**
	 * doInBackground 执行代码
	 *  
	 * 执行onPostExecute(参数) 回调函数
	 * 传递Request（远程方法，远程方法参数Map）
	 * 这里Object... params是支持多参数 的如果多个参数，只需将远程方法传递进来就可以 CallWebService（String，Map）
	 * 该类自动判断传入的参数然后进行操作
	 */
	public void Request(Object... params) {
		// Resetting here gives each submission its own retry count.
		retries = 0;
		new AsyncTask<Object,Object,String>(){
			@Override
			protected String doInBackground(Object... params) {
                // One argument calls the service with no properties; any other count makes the
                // task return null.
                if(params!=null&&params.length==2){
            	   return  CallWebService((String)params[0], (Map)params[1]);
                }
                else if(params!=null&&params.length==1){
              	   return  CallWebService((String)params[0], null);
                  }else
                      return null;
			}
			@Override
			protected void onPostExecute(String result) {
				// A null result from any failure path in CallWebService produces the network
				// toast; a non-null result goes to parseJsonMulti, which dismisses the dialog
				// itself.
				if(result!=null){
				   parseJsonMulti(result);}
				else {
				   progressDialog.dismiss();
				   Toast.makeText(PersonalInfoActivity.this, R.string.not_connetwork2, Toast.LENGTH_LONG).show();
				}
			}
		}.execute(params);
	}
	
	/**
	 * Builds a SoapObject with one string property per map entry, sends it as a SOAP 1.2,
	 * .NET-style envelope, and returns the response's text. It runs on the background thread and
	 * returns null on failure. On an IOException it may call itself again on the same thread with
	 * the same arguments.
	 */
	public String CallWebService(String MethodName,Map<String,String> Params){
        SoapObject request = new SoapObject(Namespace, MethodName);
        if(Params!=null){
            Iterator iiter = Params.entrySet().iterator();
            while (iiter.hasNext()) {
               Map.Entry entry = (Map.Entry) iiter.next();
                 request.addProperty((String)entry.getKey(),(String)entry.getValue()); 
             }
         }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        HttpTransportSE se = new HttpTransportSE("http://203.0.113.67/");
        try {
                // The SOAP action is passed as null, so only the envelope's method and namespace
                // identify the call.
                se.call(null, envelope);
        } catch (HttpResponseException e1) {
                e1.printStackTrace();
        } catch (IOException e1) {
               // 异常出现后 隔一秒重新链接，至多三次
               e1.printStackTrace();
               // retries++ passes the count before incrementing to waitToRetry; each retry builds
               // a fresh request and envelope.
               if (WebServiceHelp.waitToRetry(retries++)) {
                   return CallWebService(MethodName, Params);
               }
               return null;
        } catch (XmlPullParserException e1) {
                e1.printStackTrace();
        }
        try {
               // The reply is cast to SoapPrimitive, so only a primitive text response is
               // expected.
               SoapPrimitive  result = (SoapPrimitive )envelope.getResponse();
                if (null != result) {
                    Log.d("----收到的回复----", result.toString());    
                    return result.toString();
                }
          } catch (SoapFault e) {
                Log.e("----发生错误---", e.getMessage());
                e.printStackTrace();
          }
          return null;
	}
	
	/**
	 * 解析JSON数据 根据是否保存成功给出反应
	 * strResult是返回的json数据
	 */
	private void parseJsonMulti(String strResult) {
		// Dismissing first closes the dialog even when parsing throws or the status is not "1".
		progressDialog.dismiss();
		try {		
			JSONObject json = new JSONObject(strResult);
			String status = json.getString("status");
			// Any status other than "1" produces no message, and the activity stays open.
			if("1".equals(status)){
				Toast.makeText(getApplicationContext(), "保存成功!", Toast.LENGTH_SHORT).show(); 
				// The field order must match the split in initView, which reads the password back
				// from index 1.
				String userInfo = userId + ";" + userPsd + ";" + cnname + ";" + sex + ";" +
				    birthday + ";" + cid +";";
				fileHelp.saveStopInfo("userInfo.txt",userInfo,this);// 用户修改个人信息成功后
				                                                    // 更新txt文件保存的信息
				Intent intent = new Intent(PersonalInfoActivity.this,IndexActivity.class);
				// IndexActivity receives the flag and the updated profile values through these
				// extras.
				intent.putExtra("ifmodify", "true"); // 给IndexActivity传递标志位
				intent.putExtra("userId", userId);
				intent.putExtra("cnname", cnname);
				intent.putExtra("sex", sex);
				intent.putExtra("birthday", birthday);
				intent.putExtra("cid", cid);
				setResult(RESULT_OK,intent);
				finish();				
			}					
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled here; repeated events fall through to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(PersonalInfoActivity.this, IndexActivity.class);
			setResult(RESULT_OK, intent);
			intent.putExtra("ifmodify", "false");
			PersonalInfoActivity.this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
