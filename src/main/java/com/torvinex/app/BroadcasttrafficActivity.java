/*
 * Lists traffic video points and prepares live playback for one of them. init sets up the SDK
 * objects and LiveControl, then Request fetches GetVideoList off the UI thread. On success,
 * parseJsonMulti fills the list and a chained Request2 fetches type "105", whose title and content
 * parseJsonMulti2 stores as the video login. Tapping a row records its outNum in selectId and
 * opens videoAlertActivity. login, getPlayUrl and startBtnOnClick form the session, URL and
 * playback path. Playback messages from LiveControl reach MyHandler through onMessageCallback.
 */
package com.torvinex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.LineInfo;
import com.hikvision.vmsnetsdk.RealPlayURL;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.torvinex.utils.MyApplication;
import com.torvinex.utils.WebServiceHelp;
import com.torvinex.utils.filesHelp;
import com.live.LiveCallBack;
import com.live.LiveControl;
import com.util.DebugLog;
import com.util.UtilToast;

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

public class BroadcasttrafficActivity extends Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, SurfaceHolder.Callback, LiveCallBack {
    // 业务类
    private static final String TAG = "路况视频";
    /**
     * Application object that receives the video login from parseJsonMulti2.
     */
    private MyApplication app;
    public Boolean flag = true;
    final String METHOD = "GetVideoList";
    // Java版SDK的业务类定义
    private VMSNetSDK mVmsNetSDK = null;
    // 测试用关键数据
    private String mAddress = "http://203.0.113.53:80";
    /**
     * mUserName and mPassword are overwritten by parseJsonMulti2 once the type "105" request
     * returns.
     */
    private String mUserName = "admin";
    private String mPassword = "YOUR_PASSWORD";
    private String mMac = "";
    /**
     * mMac and mLineID are passed unchanged to the SDK login call.
     */
    private int mLineID = 2;
    // 服务器相关变量
    private List<LineInfo> mLineInfoList = null;
    private ServInfo mServInfo = null;
    /**
     * Empty until login succeeds; getRealPlayURL and getControlUnitList both send it.
     */
    private String mSessionId = "";
    private CameraInfo mCameraInfo = new CameraInfo();
    /**
     * Out-parameter that getRealPlayURL fills; getPlayUrl reads its url1 field.
     */
    private RealPlayURL mRealPlayURL = null;
    private LiveControl mLiveControl = null;
    private SurfaceView mSurfaceView = null;
    /**
     * Created with the activity, so it is bound to the main looper and MyHandler runs its UI work
     * on the main thread.
     */
    private Handler mMessageHandler = new MyHandler();
    private ProgressBar mProgressBar = null;
    private long mStreamRate = 0;

    Button btn;
    ListView listView;
    HandlerThread htLogin;
    filesHelp fileHelp = new filesHelp();
    SimpleAdapter adapter;
    /**
     * Camera id sent to getRealPlayURL; it stays empty until a list row is tapped.
     */
    String selectId = "";
    final String Namespace = "Gsjj";//命名空间
    /**
     * One map per list row, with "stopName" and "outNum"; ItemClick reads it by position, so it
     * must stay in step with the adapter.
     */
    ArrayList<HashMap<String, Object>> arrayList =  new ArrayList<HashMap<String, Object>>();
    /**
     * Shared by Request and Request2; they never overlap because Request2 only starts from
     * Request's onPostExecute.
     */
    int retries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lkbb);
        init();
    }

    private void init() {
        // The cast only succeeds when the manifest declares MyApplication as the application
        // class.
        app = (MyApplication)getApplication();
        // 外域SDK
        mVmsNetSDK = VMSNetSDK.getInstance();
        // 登录信息
        mServInfo = new ServInfo();
        // 服务的线路列表
        mLineInfoList = new ArrayList<LineInfo>();
        // 打开SDK日志功能
        mVmsNetSDK.openLog(true);
        // Allocated here so that getPlayUrl's null check passes and the SDK has an object to fill.
        mRealPlayURL = new RealPlayURL();

        mLiveControl = new LiveControl(this);
        // Registers this activity so LiveControl reports playback events through
        // onMessageCallback.
        mLiveControl.setLiveCallBack(this);
        // With only the method name, CallWebService is called with null and sends a request with
        // no properties.
        Request("GetVideoList");

        //注册点击事件
        btn = (Button)findViewById(R.id.btn_leftTop);
        btn.setOnClickListener(new View.OnClickListener() { //创建监听
            @Override
            public void onClick(View v) {
                BroadcasttrafficActivity.this.finish();
            }
        });
    }

    /**
     * Same SOAP 1.2 call and IOException retry as the other screens; it returns the response
     * string, or null on failure.
     */
    public String CallWebService(String MethodName,Map<String,String> Params){
        SoapObject request = new SoapObject(Namespace, MethodName);
        if(Params!=null)
        {
            Iterator<Map.Entry<String, String>> iter = Params.entrySet().iterator();
            Map.Entry<String, String> entry;
            while(iter.hasNext()){
                entry= iter.next();
                request.addProperty(entry.getKey(), entry.getValue());
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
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
            // Each recursive attempt increments the shared counter, and when waitToRetry returns
            // false the request ends with null.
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
                //result、response为服务器端soap包，可能含登录密码，不写入日志
                return result.toString();
            }
        } catch (SoapFault e) {
            Log.e("----发生错误---", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    /**
     * On a non-null result, the list is built first and only then is the login info requested, so
     * credentials are fetched only after GetVideoList succeeds.
     */
    public void Request(Object... params) {
        retries = 0;
        new AsyncTask<Object,Object,String>(){
            protected String doInBackground(Object... params) {
                if(params != null && params.length==2)
                    return CallWebService((String)params[0], (Map<String, String>) params[1]);
                else if(params != null && params.length==1)
                    return CallWebService((String)params[0], null);
                else
                    return null;
            }
            @Override
            protected void onPostExecute(String result) {
                if(result != null)
                {
                    parseJsonMulti(result);
                    Map<String,String> map = new HashMap<String,String>();
                    // Type "105" selects the info record whose title and content parseJsonMulti2
                    // treats as user name and password.
                    map.put("type", "105");
                    Request2("GetAllOtherInfoByType",map);
                }
            }
        }.execute(params);
    }

    /**
     * Same dispatch as Request, but the result goes to parseJsonMulti2 and no further request
     * follows.
     */
    public void Request2(Object... params) {
        retries = 0;
        new AsyncTask<Object,Object,String>(){
            protected String doInBackground(Object... params) {
                if(params != null && params.length==2)
                    return CallWebService((String)params[0], (Map<String, String>) params[1]);
                else if(params != null && params.length==1)
                    return CallWebService((String)params[0], null);
                else
                    return null;
            }
            @Override
            protected void onPostExecute(String result) {
                if(result != null)
                {
                    parseJsonMulti2(result);
                }
            }
        }.execute(params);
    }

    /**
     * Appends one row per "info" element without clearing earlier rows. For example,
     * [{"stopName":"A","outNum":"7"}] adds a row titled A whose tap sets selectId to "7". A
     * missing key throws JSONException midway, so the rows added so far stay in the list but the
     * list view is never wired up.
     */
    private void parseJsonMulti(String strResult) {
        try {
            JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("info");
            for(int i = 0; i < jsonObjs.length(); i++){
                JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                String stopName = jsonObj.getString("stopName");
                String outNum = jsonObj.getString("outNum");
                HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
                tempHashMap.put("stopName", stopName);
                tempHashMap.put("outNum", outNum);
                arrayList.add(tempHashMap);
            }
            listView = (ListView)findViewById(R.id.listView_lkbb);
            listView.setOnItemClickListener(new ItemClick());
            // Only stopName is bound to the row text; outNum stays in the map for ItemClick.
            adapter   = new SimpleAdapter(this,arrayList,R.layout.item_news,
                    new String[]{"stopName"},
                    new int[]{R.id.textView_list_title});
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element overwrites the credentials and pushes them to the application, so with several
     * elements the last one wins.
     */
    private void parseJsonMulti2(String strResult) {
        try {
            JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("info");
            for(int i = 0; i < jsonObjs.length(); i++){
                JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                mUserName = jsonObj.getString("title");
                mPassword = jsonObj.getString("content");
                app.setVideoLoginName(mUserName,mPassword);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only on a successful SDK login is the session id stored, the play URL resolved and playback
     * started.
     */
    private void login() {
        if (null == mVmsNetSDK) {
            Log.e(TAG, "loginBtnOnClick():: mVmsNetSDK is null");
            return;
        }

        boolean ret = mVmsNetSDK.login(mAddress, mUserName, mPassword,
                mLineID, mMac, mServInfo);
        if (ret) {
            if (null != mServInfo) {
                mSessionId = mServInfo.sessionID;
            }
            Log.e(TAG, "loginBtnOnClick() :: mVmsNetSDK.login success");

            // 动态获取实时播放地址
            getPlayUrl();

            startBtnOnClick();
        } else {
            Log.e(TAG, "loginBtnOnClick() :: mVmsNetSDK.login fail");
        }
    }

    // 点击开始预览按钮
    private void startBtnOnClick() {
        // Runs on its own thread, so getPlayUrl and the LiveControl calls stay off the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 设置参数
                mLiveControl.setLiveParams(getPlayUrl(), "admin", mPassword);
                // 正在播放则先停止
                if (2 == mLiveControl.getLiveState()) {
                    mLiveControl.stop();
                }

                // 已停止
                if (mLiveControl.getLiveState() == 0) {
                    // 开始播放
                    mLiveControl.startLive(mSurfaceView);
                }
            }
        }.start();
    }

    /**
     * Only stream type 1 maps to a fixed URL; any other value returns an empty string.
     */
    private String getPlayUrl(int streamType) {
        String playUrl = "";
        switch (streamType) {
            case 1:
                playUrl = "rtsp://203.0.113.53:554/hc8://203.0.113.218:8000:7:1:admin:YOUR_PASSWORD:MCU";
                break;

            default:
                break;
        }

        return playUrl;
    }

    // 动态获取url地址
    private String getPlayUrl() {
        // Stream type 1 for the camera in selectId. The boolean result is ignored; the URL is read
        // from mRealPlayURL, which is null only before init has run.
        mVmsNetSDK.getRealPlayURL(mAddress, mSessionId, selectId, 1, mRealPlayURL);

        String url = "";
        if (null == mRealPlayURL) {
            DebugLog.info(TAG, "getPlayUrl():: mRealPlayURL is null");
        } else {
            url = mRealPlayURL.url1;
            DebugLog.info(TAG, "getPlayUrl():: url is " + url);
        }

        return url;
    }

    // 点击查询控制单元按钮
    private void getControlFromControl() {
        if (mVmsNetSDK == null) {
            Log.e(TAG, "getControlFromControlBtnOnClick():: mVmsNetSDK is null");
            return;
        }

        mVmsNetSDK.openLog(true);

        // Asks for the first page, 20 entries, under control unit 0. The list is local, so only
        // success or failure is logged.
        int controlUnitID = 0;
        int numPerPage = 20;
        int curPage = 0;
        List<ControlUnitInfo> controlUnitList = new ArrayList<ControlUnitInfo>();
        boolean ret = mVmsNetSDK.getControlUnitList(mAddress, mSessionId,
                controlUnitID, numPerPage, curPage, controlUnitList);
        if (ret) {
            Log.e(TAG,
                    "getControlFromControlBtnOnClick() :: mVmsNetSDK.getControlUnitList success");
        } else {
            Log.e(TAG,
                    "getControlFromControlBtnOnClick() :: mVmsNetSDK.getControlUnitList fail");
        }
    }

    /**
     * Builds ten identical rows under the key "title".
     */
    private List<HashMap<String, Object>> getData(){
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < 10; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", "大朱家视频");
            list.add(map);
        }
        return list;
    }


    @Override
    protected void onResume() {
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /**
     * These callbacks are required by the implemented interfaces and do nothing.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMessageCallback(int messageID) {
        // Posting through the handler moves the UI work in MyHandler onto the main thread,
        // whichever thread LiveControl calls back on.
        sendMessageCase(messageID);
    }

    private void sendMessageCase(int messageId) {
        if (mMessageHandler != null) {
            // Taken from the message pool; arg1 carries the LiveControl message id that MyHandler
            // switches on.
            Message msg = Message.obtain();
            msg.arg1 = messageId;
            mMessageHandler.sendMessage(msg);
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Ids other than the three below are ignored. Both failure cases hide the progress
            // bar, and the RTSP failure also stops LiveControl.
            switch (msg.arg1) {
                // 播放成功
                case 10002:
                    UtilToast.showToast(BroadcasttrafficActivity.this, "播放成功");
                    break;
                // 开启播放库失败
                case 10001:
                    UtilToast.showToast(BroadcasttrafficActivity.this, "开启播放库失败");
                    if (null != mProgressBar) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    break;
                // RTSP链接失败
                case 10006:
                    UtilToast.showToast(BroadcasttrafficActivity.this, "RTSP链接失败");

                    if (null != mProgressBar) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    if (null != mLiveControl) {
                        mLiveControl.stop();
                    }

                    break;

                default:
                    break;
            }
        }
    }

    public long getStreamRate() {
        return mStreamRate;
    }

    public final class ItemClick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes arrayList directly, which works because the adapter was built on
            // that same list.
            String stopName = arrayList.get(position).get("stopName").toString();
            String outNum = arrayList.get(position).get("outNum").toString();
            // Storing outNum lets a later getPlayUrl here request the tapped camera.
            selectId = outNum;
            LayoutInflater inflater = LayoutInflater.from(BroadcasttrafficActivity.this);
            View view1 = inflater.inflate(R.layout.zhezhaoview, null);
            AlertDialog dlg = new AlertDialog.Builder(BroadcasttrafficActivity.this).setView(view1).show();
            Window window = dlg.getWindow();
            window.setContentView(R.layout.zhezhaoview);
            // The overlay dialog is shown first, then videoAlertActivity receives the same outNum
            // and stopName.
            Intent intent = new Intent(BroadcasttrafficActivity.this, videoAlertActivity.class);
            intent.putExtra("selectId", outNum);
            intent.putExtra("stopName", stopName);
            startActivity(intent);
        }

    }
}
