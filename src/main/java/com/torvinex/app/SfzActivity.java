/*
 * Shows toll-station details as a two-level list: first a flat list of the Area names, then, after
 * one is tapped, an expandable list of the stations whose cityName contains that area. All station
 * data is one JSON string held in jsonR. It is read from sfzInfo.txt when fileHelp reports the
 * file is not expired; otherwise it is fetched by a background SOAP call to GetConfigInfoByType
 * with type 1. The level field tracks which list is showing: ItemClick moves it from 1 to 2 and
 * builds the station list, and the back button returns it to 1 by swapping view visibility.
 */
package com.torvinex.app;

import android.app.ExpandableListActivity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.torvinex.utils.CheckNetWork;
import com.torvinex.utils.HttpConnSoap;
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

public class SfzActivity extends ExpandableListActivity {
    protected Button btn_leftTop;
    protected Button btn_rightTop;
    protected Button btn;
    protected RelativeLayout ll_test;
    final String METHOD = "GetConfigInfoByType";
    final String Namespace = "Gsjj";

    /**
     * These hold station names and detail blocks, each followed by the "888" delimiter.
     * level2parseJsonMulti rebuilds both and appends to them in step, so index i after splitting
     * one matches index i of the other.
     */
    public String Group_str = "";
    public String Children_str = "";
    static String[] Area = {"江北区", "海曙区", "鄞州区", "镇海区", "北仑区", "余姚市", "慈溪市", "奉化市", "宁海县", "象山县"};
    /**
     * 1 while the area list is shown and 2 while the expandable station list is shown; ItemClick
     * acts only at 1.
     */
    int level = 1;
    /**
     * Raw JSON from the last successful reply or from the cached file; it stays empty until one of
     * those arrives.
     */
    String jsonR = "";
    ListView listView;
    String selectArea = "";
    private SimpleAdapter adapter;
    filesHelp fileHelp = new filesHelp();
    /**
     * Set only when the data came from the cache, so level2parseJsonMulti writes fetched data to
     * sfzInfo.txt but does not rewrite data it just read from it.
     */
    boolean ifFromFile = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sfz);
        btn_leftTop = (Button) findViewById(R.id.btn_leftTop);
        btn_rightTop = (Button) findViewById(R.id.btn_rightTop);

        btn_leftTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Calls the service only when the cached file has expired; otherwise it builds the area
        // list immediately from the file contents.
        if(fileHelp.ifFileExpired("sfzInfo.txt", "date",this)){
            // values is a field initialised at construction, so it already exists here even though
            // it is declared further down. Clearing it drops any earlier parameters before type is
            // set.
            values.clear();
            values.put("type", "1");
            if (CheckNetWork.checkNetWork(this))
                Request(METHOD, values);
            else
                Toast.makeText(SfzActivity.this, R.string.not_connetwork2, Toast.LENGTH_LONG).show();
        }
        else {
            ifFromFile = true;
            jsonR = fileHelp.getTxtFileInfo("sfzInfo.txt",this);
            ArrayList<HashMap<String, Object>> cityArrayList = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < Area.length; i++) {
                getLevel1Data(cityArrayList, i);
            }

            listView = (ListView) findViewById(R.id.sfz_listView);
            listView.setOnItemClickListener(new ItemClick());
            adapter = new SimpleAdapter(this, cityArrayList, R.layout.item_dlss,
                    new String[]{"cityName"}, new int[]{R.id.Lxzydh_stopName});
            listView.setAdapter(adapter);
        }
        btn = (Button) findViewById(R.id.sfz_btn_backToLevel1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the area list without clearing selectArea or the expandable adapter;
                // the next tap rebuilds both.
                level = 1;
                getExpandableListView().setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                btn.setVisibility(View.GONE);
            }
        });
    }

    HttpConnSoap Soaptest = new HttpConnSoap();
    ArrayList<String> arrayList = new ArrayList<String>();
    ArrayList<String> brrayList = new ArrayList<String>();
    Map<String, String> values = new HashMap<String, String>();
    /**
     * Counts IOException retries for the current request. Request resets it to 0, and each failed
     * call passes the old value to waitToRetry and then increments it.
     */
    int retries;

    /**
     * Builds a SOAP 1.2 request in namespace Gsjj with one property per map entry, posts it with a
     * null SOAPAction and dotNet encoding, and returns the response primitive as text. On
     * IOException it calls itself again while waitToRetry allows, and otherwise returns null. HTTP
     * and XML errors are only logged, and the code falls through to read whatever response the
     * envelope holds; a SoapFault or a null response gives null.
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

    @Override
    protected void onResume() {
        // Portrait is requested only when it is not already set, so resuming does not call
        // setRequestedOrientation again.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

    /**
     * The arguments reach the task unchanged. Two elements mean a method name plus a parameter
     * map, one means a method name alone, and any other count returns null, which makes
     * onPostExecute do nothing.
     */
    public void Request(Object... params) {
        retries = 0;
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                if (params != null && params.length == 2) {
                    return CallWebService((String) params[0], (Map<String, String>) params[1]);
                } else if (params != null && params.length == 1){
                    return CallWebService((String) params[0], null);
                }
                else return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    // The reply is kept even at level 2, but the area list is rebuilt only at
                    // level 1.
                    jsonR = result;
                    if (level == 1) {
                        ArrayList<HashMap<String, Object>> cityArrayList = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < Area.length; i++) {
                            getLevel1Data(cityArrayList, i);
                        }

                        listView = (ListView) findViewById(R.id.sfz_listView);
                        listView.setOnItemClickListener(new ItemClick());
                        adapter = new SimpleAdapter(SfzActivity.this, cityArrayList, R.layout.item_dlss,
                                new String[]{"cityName"}, new int[]{R.id.Lxzydh_stopName});
                        listView.setAdapter(adapter);
                    }


                }

            }

        }.execute(params);
    }

    /**
     * Keeps entries of the info array whose cityName contains selectArea and whose stopName has
     * 收费站 after its first character, appending each to Group_str and Children_str. It then splits
     * both strings into one group per station, each with a single child holding its detail text.
     */
    private void level2parseJsonMulti(String strResult) {
        try {
            if(!ifFromFile){
                fileHelp.saveStopInfo("sfzInfo.txt",strResult,this);
            }
            JSONObject jsonObjs = new JSONObject(strResult);

            JSONArray jsonObjs2 = jsonObjs.getJSONArray("info");
            Group_str = "";
            Children_str = "";
            for (int i = 0; i < jsonObjs2.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonObjs2.opt(i);
                // The delimiter is appended here, so a station named A contributes "A888" to
                // Group_str.
                String groupName = jsonObj.getString("stopName") + "888";
                String cityName = jsonObj.getString("cityName");
                if (cityName.contains(selectArea)) {
                    String stopName = "站点：" + jsonObj.getString("stopName") + "\n";
                    String outNum = "出口车道数：" + jsonObj.getString("outNum") + "\n";
                    String enterNum = "入口车道数：" + jsonObj.getString("enterNum") + "\n";
                    String outEtcNum = "出口ETC车道数：" + jsonObj.getString("outEtcNum") + "\n";
                    String enterEtcNum = "入口ETC车道数：" + jsonObj.getString("enterEtcNum") + "\n";
                    String enterPlace = "出口到达地点：" + jsonObj.getString("enterPlace");
                    String children = stopName + outNum + enterNum + outEtcNum + enterEtcNum + enterPlace + "888";

                    // 只保留名称中带“收费站”的站点，用"888"分隔各条
                    if (groupName.indexOf("收费站") > 0) {
                        Group_str += groupName;
                        Children_str += children;
                    }
                }

            }
            // When nothing matches, Children_str lacks the 站点 label, so both strings become one
            // placeholder and the list shows one group with one child.
            if (!Children_str.contains("站点")) {
                Group_str = "无数据！";
                Children_str = "无数据！";
            }
        } catch (JSONException ex) {
            System.out.println("Jsons parse error !");
            ex.printStackTrace();
        }
        List<Map<String, Object>> Groups = new ArrayList<Map<String, Object>>();
        Map<String, Object> groupone;
        List<List<Map<String, Object>>> Childs = new ArrayList<List<Map<String, Object>>>();
        // Two matches A and B give "A888B888", which splits to ["A","B"] because split drops the
        // trailing empty string.
        String[] sarray1 = Group_str.split("888");
        String[] sarray2 = Children_str.split("888");
        for (int i = 0; i < sarray1.length; i++)
        {
            groupone = new HashMap<String, Object>();
            groupone.put("groupname", sarray1[i]);
            Groups.add(groupone);
            List<Map<String, Object>> childone = new ArrayList<Map<String, Object>>();
            Map<String, Object> childonedateone;
            childonedateone = new HashMap<String, Object>();
            childonedateone.put("childrenname", sarray2[i]);
            childone.add(childonedateone);
            Childs.add(childone);
        }
        SimpleExpandableListAdapter simpleExpandListAdapter = new SimpleExpandableListAdapter(SfzActivity.this, Groups, R.layout.group_sfz, new String[]{"groupname"},
                new int[]{R.id.textView_group_sfz}, Childs, R.layout.child_sfz, new String[]{"childrenname"}, new int[]{R.id.name});
        setListAdapter(simpleExpandListAdapter);
    }

    private void getLevel1Data(ArrayList<HashMap<String, Object>> cityArrayList, int i) {
        HashMap<String, Object> tempHashMap2 = new HashMap<String, Object>();
        tempHashMap2.put("cityName", Area[i]);
        cityArrayList.add(tempHashMap2);
    }

    /**
     * selectArea is taken from Area by row position, which works because both list builders add
     * the rows in Area order starting at index 0.
     */
    public final class ItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (level == 1) {
                level = 2;
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) adapter.getItem(position);
                selectArea = Area[position];
                getExpandableListView().setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                level2parseJsonMulti(jsonR);
                btn.setVisibility(View.VISIBLE);
            }

        }
    }
}
