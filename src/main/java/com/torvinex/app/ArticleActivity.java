/*
 * Shows a single article fetched from a SOAP web service. onCreate puts the "type" extra into
 * values and passes the method name and map to Request. Request runs CallWebService on an
 * AsyncTask, and the JSON string it returns is parsed on the UI thread by parseJsonMulti, which
 * fills the title and content views. CallWebService retries itself after network errors using the
 * retries counter, which Request resets to zero before each task. A null result at any step leaves
 * the screen unfilled.
 */
package com.torvinex.app;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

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

public class ArticleActivity extends BaseActivity {
    /**
     * Reused for both the title view and the content view, so it ends up holding the content view.
     */
    TextView tv;
    /**
     * Request parameters; each key becomes a SOAP property name in CallWebService.
     */
    Map<String,String> values = new HashMap<String,String>();
    final String Namespace = "Gsjj";
    /**
     * Counts network retries for the current request; Request sets it to 0 and CallWebService
     * increments it on each IOException.
     */
    int retries;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        initHead();
        // If the extra is missing, this is null and is stored in the map unchanged.
        String type = getIntent().getStringExtra("type");
        values.put("type", type);
        // The method name followed by the map makes doInBackground take its two-argument branch.
        Request("GetAllOtherInfoByType", values);
    }

    /**
     * Expects an object whose "info" array has at least one element; only element 0 is used. An
     * empty array or a missing "title" or "content" throws JSONException, which is printed, and
     * the views keep their layout text.
     */
    public void parseJsonMulti(String strResult) {
        try {
            JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("info");
            JSONObject jsonObj = jsonObjs.getJSONObject(0);
            String title = jsonObj.getString("title");
            String content = jsonObj.getString("content");
            tv = (TextView) findViewById(R.id.textView_title);
            // An empty title falls back to the fixed heading, while the content is always shown as
            // received.
            if(!"".equals(title)){
                tv.setText(title);
            } else {
                tv.setText("节假日交通事故快速处理说明");
            }
            tv = (TextView) findViewById(R.id.textView_content);
            tv.setText(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Arguments are either the method name alone or the method name plus a parameter map; any
     * other count makes doInBackground return null, so nothing is parsed.
     */
    public void Request(Object... params) {
        retries = 0;
        new AsyncTask<Object, Object, String>() {
            protected String doInBackground(Object... params) {
                if (params != null && params.length == 2)
                    return CallWebService((String) params[0], (Map<String, String>) params[1]);
                else if (params != null && params.length == 1)
                    return CallWebService((String) params[0], null);
                else
                    return null;
            }
            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the UI thread, which is why the view updates in
                // parseJsonMulti happen here and not in doInBackground.
                if (result != null) {
                    parseJsonMulti(result);
                }
            }
        }.execute(params);
    }

    /**
     * Copies every map entry into a SOAP 1.2 request, posts it, and returns the response primitive
     * as a string, or null on failure. Entries come out in HashMap order, which is unspecified.
     */
    public String CallWebService(String MethodName, Map<String, String> Params) {
        SoapObject request = new SoapObject(Namespace, MethodName);
        if (Params != null) {
            Iterator<Map.Entry<String, String>> iter = Params.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (iter.hasNext()) {
                entry = iter.next();
                request.addProperty(entry.getKey(), entry.getValue());
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = request;
        // Makes ksoap2 serialize the envelope in the form .NET services expect.
        envelope.dotNet = true;
        HttpTransportSE se = new HttpTransportSE(
                "http://203.0.113.67/");
        try {
            se.call(null, envelope);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // 网络异常时隔一秒重新请求，至多三次
            e.printStackTrace();
            // retries++ passes the value before the increment, so the first failure passes 0. The
            // recursive call shares the same counter, and once waitToRetry returns false the
            // method gives up with null.
            if (WebServiceHelp.waitToRetry(retries++)) {
                return CallWebService(MethodName, Params);
            }
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        try {
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            if (result != null){
                //result、response为服务器端soap包
                Log.d("----收到的回复----", result.toString());
                return result.toString();
            }
        } catch (SoapFault e) {
            Log.e("----发生错误---", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        // Portrait is requested only when the current setting differs, and before super.onResume.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }
}
