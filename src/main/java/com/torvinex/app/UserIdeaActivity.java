/*
 * Collects a phone number and a feedback text and sends them to the SOAP method InsertUserIdea,
 * together with the app's version name and source 0. The click listener validates both fields,
 * checks the network, fills the shared map and calls Request. Request's background task runs
 * CallWebService and passes any non-null reply to parseJsonMulti. A reply whose status is "1"
 * shows a success toast; any other status or an unparsable reply shows nothing. The phone field
 * can be prefilled from the userid intent extra.
 */
package com.torvinex.app;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torvinex.utils.CheckNetWork;
import com.torvinex.utils.WebServiceHelp;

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

public class UserIdeaActivity extends Activity {
    Button btn;
    EditText et;
    final String METHOD = "InsertUserIdea";
    final String Namespace = "Gsjj";
    String userid = "";

    /**
     * Reused for every send; each valid submit overwrites the same four keys before Request hands
     * the map to the task.
     */
    Map<String, String> map = new HashMap<String, String>();
    int retries;

    protected View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both the submit button and the back button, dispatching on the
            // view id.
            switch (v.getId()) {
                case R.id.btn_idea_userIdea:
                    // et is reused to read both fields in turn. Only an empty string is rejected,
                    // so whitespace-only input passes.
                    et = (EditText) findViewById(R.id.editText_idea_userId);
                    if ("".equals(et.getText().toString())) {
                        Toast.makeText(UserIdeaActivity.this, "请输入您的手机号！", Toast.LENGTH_SHORT).show();
                    } else {
                        String userId = et.getText().toString();
                        et = (EditText) findViewById(R.id.editText_idea_userIdea);
                        String idea = et.getText().toString();
                        if ("".equals(et.getText().toString()))
                            Toast.makeText(UserIdeaActivity.this, "请输入您的意见！", Toast.LENGTH_SHORT).show();
                        else {
                            if (CheckNetWork.checkNetWork(UserIdeaActivity.this)) {
                                // getVersionName returns its initial value when the package lookup
                                // fails, and that value is sent as is.
                                String version = getVersionName();
                                map.put("userid", userId);
                                map.put("Idea", idea);
                                map.put("source", "0");
                                map.put("version", version);
                                Request(METHOD, map);
                                // This toast appears as soon as the task starts, before any reply
                                // arrives.
                                Toast.makeText(UserIdeaActivity.this, "正在发送，请稍候...", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(UserIdeaActivity.this, "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.btn_leftTop:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useridea);
        init();
        initData();
    }

    public void init() {
        // Tapping this background layout hides the soft keyboard for whichever view currently has
        // focus.
        RelativeLayout r= (RelativeLayout) findViewById(R.id.hideKeybord6);
        r.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	              //隐藏输入法
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
        btn =  (Button) findViewById(R.id.btn_idea_userIdea);
        btn.setOnClickListener(listener);
        // btn ends up holding the back button; both buttons share the listener, which tells them
        // apart by id.
        btn = (Button) findViewById(R.id.btn_leftTop);
        btn.setOnClickListener(listener);
    }

    /**
     * 用传入的userid预填手机号输入框
     */
    public void initData() {
        // When the extra is missing, userid is null and the phone field keeps its layout default.
        userid = getIntent().getStringExtra("userid");
        if (userid != null) {
            et = (EditText) findViewById(R.id.editText_idea_userId);
            et.setText(userid);
        }
    }

    /**
     * Parses the reply as a JSON object and checks only its status field. A missing field or
     * malformed text throws JSONException, which is only logged.
     */
    protected void parseJsonMulti(String strResult) {
        System.out.println(strResult);
        try {
            JSONObject jsonObjs = new JSONObject(strResult);
            String status = jsonObjs.getString("status");
            if ("1".equals(status)) {
                Toast.makeText(UserIdeaActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void Request(Object... params) {
        // Resetting here gives each send its own retry budget, because CallWebService increments
        // this shared field on every IOException.
        retries = 0;
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                if (params != null && params.length == 2) {
                    return CallWebService((String) params[0], (Map<String, String>) params[1]);
                } else if (params != null && params.length == 1) {
                    return CallWebService((String) params[0], null);
                } else return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    parseJsonMulti(result);
                }
            }
        }.execute(params);
    }

    /**
     * Same SOAP routine as the toll-station screen: one property per map entry, SOAP 1.2 with
     * dotNet encoding, retry through waitToRetry on IOException, and null on fault, exhausted
     * retries or no response.
     */
    public String CallWebService(String MethodName, Map<String, String> Params) {
        SoapObject request = new SoapObject(Namespace, MethodName);
        if (Params != null) {
            Iterator<Map.Entry<String, String>> iter = Params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                request.addProperty(entry.getKey(), entry.getValue());
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        HttpTransportSE se = new HttpTransportSE("http://203.0.113.67/");
        try {
            se.call(null, envelope);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // 网络异常时隔一秒重新请求，至多三次
            e.printStackTrace();
            if (WebServiceHelp.waitToRetry(retries++)) {
                return CallWebService(MethodName, Params);
            }
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        try {

            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            if (result != null) {
                Log.d("----收到的回复----", result.toString());
                return result.toString();
            }
        } catch (SoapFault e) {
            Log.e("----发生错误---", e.getMessage());
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getVersionName() {
        // Stays at its initial value if getPackageInfo throws NameNotFoundException.
        String version = "";
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

}
