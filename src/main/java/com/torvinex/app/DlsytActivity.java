/*
 * Shows a driving route between two named road points on a Baidu map and overlays markers for one
 * category of points at a time, read from a dated cache file or fetched from a SOAP service.
 * onCreate builds the start and end PlanNodes (by name, or by fixed coordinates for some names)
 * and the waypoints, and after 100 ms the runnable starts a driving search whose result
 * onGetDrivingRouteResult draws. Category buttons set the shared fields type and fileName; the
 * listener then clears the map, redraws the route, and either parses the cache or goes through
 * getOtherInfo and Request. Parsing runs through parseJsonMulti (stop, video and weather lists) or
 * parseJsonMulti2 (incident list) into Marker and getPoint. Weather lists are finished on a
 * HandlerThread with one HTTP lookup per entry, then parsed again on the main thread.
 */
package com.torvinex.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOvelray;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.torvinex.utils.BasicHttpClient;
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

/**
 * Receives driving-route results from mSearch, which onCreate registers with this activity as its
 * listener.
 */
public class DlsytActivity extends BaseActivity implements BaiduMap.OnMapClickListener,
		OnGetRoutePlanResultListener {
	protected TextView tv_head;
	protected Button btn_leftTop;
	protected Button btn_rightTop;
	protected Button btn;

	MapView bmapView;
	BaiduMap mBaiduMap;

	/**
	 * Non-null once a route has been found; the click listener checks it before re-adding rOverlay
	 * after clearing the map.
	 */
	RouteLine route = null;
	RoutePlanSearch mSearch = null;
	OverlayManager routeOverlay = null;
	Overlay overlays;
	DrivingRouteOvelray rOverlay;
	int nodeIndex = -2;
	Handler handler;
	HandlerThread handlert;
	String cstopName;
	String rstopName;
	/**
	 * Latitude and longitude of the initial map centre, taken from the intent or from the defaults
	 * in onCreate.
	 */
	double start_x, start_y;
	PlanNode stNode;
	PlanNode enNode;
	final String METHOD = "GetStopInfoByType";
	final String Namespace = "Gsjj";
	/**
	 * Selects the category for Marker and parseJsonMulti: 1, 3, 5 and 6 pick the drawable icons, 7
	 * is the weather list and 10 the incident list; it starts at 1.
	 */
	private int type = 1;
	/**
	 * When true, parseJsonMulti does not write the text back to fileName; Request clears it and
	 * the cache paths set it.
	 */
	boolean ifFromFile = false;
	/**
	 * Set by the dlsyt_ksdh button so that tap does not start a network fetch; onResume clears it.
	 */
	boolean ifKsdh = false;
	boolean iscsd = false;
	/**
	 * Set while the weather thread is looping, and used by the weather button to refuse a second
	 * start.
	 */
	boolean isWeatherStart = false;
	filesHelp fileHelp = new filesHelp();
	/**
	 * Built up by getHttpResult as comma-terminated JSON objects, then wrapped into an info array
	 * by the weather thread.
	 */
	String RestructureJson = "";
	/**
	 * From the intent; Marker draws only stops whose name it contains, and for type 10 its last
	 * two characters act as the route code.
	 */
	String allStopName = "";
	String allStopInfo = "";
	/**
	 * Records of the form "x,y,name;" for every stop in the full stop list; these are passed to
	 * voiceNav.
	 */
	String allCoordinate = "";
	/**
	 * Records of the form "x,y,kind,content;" from the incident list, also passed to voiceNav.
	 */
	String allShiGuCoordinate = "";
	/**
	 * Waypoints for the driving search, used in the order they were added.
	 */
	private List<PlanNode> list = new ArrayList<PlanNode>();
	/**
	 * Icon asset name, set just before each Marker call for types 7 and 10.
	 */
	String pic = "";
	/**
	 * Current cache file name; Marker's choice between drawing and recording coordinates depends
	 * on it being dlsyt_allStopInfo.txt.
	 */
	String fileName = "dlsyt_allStopInfo.txt";
	/**
	 * Shared parameter map for GetStopInfoByType; it is cleared and refilled before each request.
	 */
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * Retry counter for CallWebService; it is reset by Request and spans the recursive retries.
	 */
	int retries;
	/**
	 * True until parseJsonMulti2 meets its first matching entry, which goes to allShiGuCoordinate
	 * instead of a marker.
	 */
	boolean isFirstM2 = true;
	boolean isVideo = false;
	/**
	 * Records of the form "name,outNum;" from the video list, searched when a type 5 marker is
	 * tapped.
	 */
	String allVideoName = "";
	String subRodCode = "";
	HashMap<String, String> cityNameMap;
	/**
	 * Direction code from the intent, matched against each incident's direction in
	 * parseJsonMulti2.
	 */
	String ttype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK is initialised before setContentView, because the MapView in the layout needs it
		// before it is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_dlsyt);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		initHead();

		Intent intent = getIntent();
		ttype = intent.getStringExtra("ttype");
		rstopName = intent.getStringExtra("rstopName");
		cstopName = intent.getStringExtra("cstopName");

		// Long or bracketed names from the intent are mapped to the short form for both start
		// (rstopName) and end (cstopName). Because contains is used, any extra text around the
		// name is dropped too.
		if (rstopName.contains("大朱家主、副收费站")) {
			rstopName = "大朱家收费站";
		}
		if (cstopName.contains("大朱家主、副收费站")) {
			cstopName = "大朱家收费站";
		}
		if (rstopName.contains("宁波（段塘）收费站")) {
			rstopName = "宁波收费站";
		}
		if (cstopName.contains("宁波（段塘）收费站")) {
			cstopName = "宁波收费站";
		}
		if (rstopName.contains("宁海北(西店)收费站")) {
			rstopName = "宁海北收费站";
		}
		if (cstopName.contains("宁海北(西店)收费站")) {
			cstopName = "宁海北收费站";
		}
		if (rstopName.contains("宁海南（岔路）收费站")) {
			rstopName = "宁海南收费站";
		}
		if (cstopName.contains("宁海南（岔路）收费站")) {
			cstopName = "宁海南收费站";
		}
		if (rstopName.contains("丁桥（海宁南）收费站")) {
			rstopName = "海宁南收费站";
		}
		if (cstopName.contains("丁桥（海宁南）收费站")) {
			cstopName = "海宁南收费站";
		}
		if (rstopName.contains("独山(黄姑)收费站")) {
			rstopName = "独山收费站";
		}
		if (cstopName.contains("独山(黄姑)收费站")) {
			cstopName = "独山收费站";
		}
		if (rstopName.contains("台州(黄岩)收费站")) {
			rstopName = "台州收费站";
		}
		if (cstopName.contains("台州(黄岩)收费站")) {
			cstopName = "台州收费站";
		}
		if (rstopName.contains("机场路收费站")) {
			rstopName = "萧山机场公路收费站";
		}
		if (cstopName.contains("机场路收费站")) {
			cstopName = "萧山机场公路收费站";
		}
		
		// For this pair a fixed waypoint is added, so the search is made to pass through that
		// point.
		if(rstopName.contains("保国寺收费站") && cstopName.contains("宁波收费站")){
			LatLng ll = new LatLng(29.904531,
					121.452467);
			PlanNode pn = PlanNode.withLocation(ll);
			list.add(pn);
		}

		// A missing or non-numeric extra falls back to the fixed default centre.
		start_x = strToDouble(intent.getStringExtra("start_x"), 29.880233);
		start_y = strToDouble(intent.getStringExtra("start_y"), 121.556087);
		allStopName = intent.getStringExtra("allStopName");
		bmapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = bmapView.getMap();
		LatLng cenpt = new LatLng(start_x, start_y);

		// The incident cache is parsed while type is 1 and fileName is dlsyt_allStopInfo.txt. The
		// first matching entry fills allShiGuCoordinate; later entries reach Marker, which records
		// nothing for them because their rodCode is not null.
		parseJsonMulti2(fileHelp.getTxtFileInfo("shigu.txt",
				DlsytActivity.this));

		// At this point type is still 1, so only the date check on the full stop list decides
		// whether to fetch.
		if (fileHelp.ifFileExpired(fileName, "date", DlsytActivity.this)
				|| type == 7) {
			map.clear();
			// All six stop kinds are asked for at once. Since fileName is dlsyt_allStopInfo.txt,
			// Marker only appends each stop to allCoordinate and draws nothing.
			map.put("type", "1,2,3,4,5,6");
			if (CheckNetWork.checkNetWork(this)) {
				Request("GetStopInfoByType", map);
			} else {
				Toast.makeText(DlsytActivity.this, R.string.not_connetwork2, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			// ifFromFile is still false here, so parseJsonMulti also writes the cached text back
			// to the same file.
			parseJsonMulti(fileHelp.getTxtFileInfo(fileName,
					DlsytActivity.this));
		}

		// Centres the map on start_x, start_y at zoom 12 until a route result zooms to its own
		// span.
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(12)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		// btn is reassigned for each button and ends up as dlsyt_ksdh, which is the button the
		// pageType 2 branch hides.
		btn = (Button) findViewById(R.id.dlsyt_lk);
		btn.setOnClickListener(listener);
		btn = (Button) findViewById(R.id.dlsyt_fwq);
		btn.setOnClickListener(listener);
		btn = (Button) findViewById(R.id.dlsyt_sfz);
		btn.setOnClickListener(listener);
		btn = (Button) findViewById(R.id.dlsyt_sp);
		btn.setOnClickListener(listener);
		btn = (Button) findViewById(R.id.dlsyt_sd);
		btn.setOnClickListener(listener);
		btn = (Button) findViewById(R.id.dlsyt_tq);
		btn.setOnClickListener(listener);
		btn = (Button) findViewById(R.id.dlsyt_ksdh);
		btn.setOnClickListener(listener);

		String pageType = intent.getStringExtra("pageType");
		// By default both ends are looked up by province name plus place name; the checks below
		// replace them with fixed coordinates.
		stNode = PlanNode.withCityNameAndPlaceName("浙江省", rstopName);
		enNode = PlanNode.withCityNameAndPlaceName("浙江省", cstopName);

		// Fixed coordinates replace the name lookup for this station; the start and end points
		// differ slightly.
		if ("徐村收费站".equals(rstopName)) {
			LatLng xs = new LatLng(29.255418, 120.06507);
			stNode = PlanNode.withLocation(xs);
		}
		if ("徐村收费站".equals(cstopName)) {
			LatLng xs = new LatLng(29.255347, 120.065052);
			enNode = PlanNode.withLocation(xs);
		}

		if ("2".equals(pageType)) {
			// These renames happen after stNode and enNode are built, so they change only later
			// uses of the names, such as the voiceNav extras.
			if ("庵东枢纽".equals(rstopName)) {
				rstopName = "庵东收费站";
			}
			if ("庵东枢纽".equals(cstopName)) {
				cstopName = "庵东收费站";
			}
			PlanNode pn = null;
			// For these hub pairs the end or start point is fixed and waypoints are added. The
			// order of list.add is the order the route passes them.
			if ("宁波东枢纽".equals(rstopName) && "高桥枢纽".equals(cstopName)) {
				LatLng xs = new LatLng(29.917842, 121.438868);
				enNode = PlanNode.withLocation(xs);
				LatLng ll = new LatLng(29.842183,
						121.599694);
				pn = PlanNode.withLocation(ll);
				list.add(pn);

			}
			if ("高桥枢纽".equals(rstopName) && "宁波东枢纽".equals(cstopName)) {
				LatLng xs = new LatLng(29.918844, 121.43735);
				stNode = PlanNode.withLocation(xs);
				pn = PlanNode.withLocation(new LatLng(29.842183, 121.599694));
				list.add(pn);
			}
			if ("保国寺收费站".equals(rstopName) && "宁波北枢纽".equals(cstopName)) {
				LatLng ll = new LatLng(29.816364,
						121.645573);
				pn = PlanNode.withLocation(ll);
				list.add(pn);
			}
			if ("宁波北枢纽".equals(rstopName) && "保国寺收费站".equals(cstopName)) {
				LatLng ll = new LatLng(29.84838, 121.419303);
				pn = PlanNode.withLocation(ll);
				list.add(pn);
				LatLng ll2 = new LatLng(29.943411,
						121.674977);
				pn = PlanNode.withLocation(ll2);
				list.add(pn);
			}
			if ("海盐枢纽".equals(rstopName) && "高桥枢纽".equals(cstopName)) {
				LatLng ll = new LatLng(30.421225, 120.626057);
				pn = PlanNode.withLocation(ll);
				list.add(pn);
				LatLng ll2 = new LatLng(30.304781, 120.239054);
				pn = PlanNode.withLocation(ll2);
				list.add(pn);
			}
			if ("高桥枢纽".equals(rstopName) && "海盐枢纽".equals(cstopName)) {
				LatLng ll = new LatLng(30.304781, 120.239054);
				pn = PlanNode.withLocation(ll);
				list.add(pn);
			}
			if ("象山收费站".equals(rstopName)) {
				LatLng xs = new LatLng(29.480014, 121.819864);
				stNode = PlanNode.withLocation(xs);
			}
			if ("象山收费站".equals(cstopName)) {
				LatLng xs = new LatLng(29.480014, 121.819864);
				enNode = PlanNode.withLocation(xs);
			}
			if ("海盐枢纽".equals(rstopName)) {
				LatLng xs = new LatLng(30.630939, 120.9962);
				stNode = PlanNode.withLocation(xs);
			}
			if ("海盐枢纽".equals(cstopName)) {
				LatLng xs = new LatLng(30.630939, 120.9962);
				enNode = PlanNode.withLocation(xs);
			}
			if ("分水关收费站".equals(rstopName)) {
				LatLng xs = new LatLng(27.438003, 120.269076);
				stNode = PlanNode.withLocation(xs);
			}
			if ("分水关收费站".equals(cstopName)) {
				LatLng xs = new LatLng(27.438055, 120.269004);
				enNode = PlanNode.withLocation(xs);
			}
			// Hides the dlsyt_ksdh button, which is the last one assigned to btn.
			btn.setVisibility(View.GONE);
		}

		// The search is posted to run on the main looper after 100 ms, not called directly.
		handler = new Handler();
		handler.postDelayed(runnable, 100);

	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Passes through the waypoints in list; the result arrives in onGetDrivingRouteResult.
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode)
					.passBy(list).to(enNode));
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// clear removes the route as well as the markers, so the route overlay is added again
			// when a route exists.
			mBaiduMap.clear();
			if (route != null) {
				rOverlay.addToMap();
			}
			iscsd = false;
			switch (v.getId()) {
			case R.id.dlsyt_sfz:
				type = 1;
				fileName = "dlsyt_sfz.txt";
				break;
			case R.id.dlsyt_fwq:
				type = 3;
				fileName = "dlsyt_fwq.txt";
				break;
			case R.id.dlsyt_sp:
				type = 5;
				fileName = "dlsyt_sp.txt";
				// The video list is loaded only while allVideoName is empty, either from
				// dlsyt_video.txt or by a GetVideoList request. isVideo sends that list to the
				// video branch of parseJsonMulti.
				if ("".equals(allVideoName)) {
					if (fileHelp.fileIsExists("dlsyt_video.txt",
							DlsytActivity.this)) {
						isVideo = true;
						parseJsonMulti(fileHelp.getTxtFileInfo(
								"dlsyt_video.txt", DlsytActivity.this));
					} else {
						isVideo = true;
						Request("GetVideoList");
					}
				}
				break;
			case R.id.dlsyt_sd:
				type = 6;
				fileName = "dlsyt_sd.txt";
				break;
			case R.id.dlsyt_tq:
				// While the weather thread is still running, a new weather load is refused and
				// nothing is cleared apart from the map.
				if (isWeatherStart) {
					Toast.makeText(DlsytActivity.this, "正在后台加载天气，稍等...",
							Toast.LENGTH_SHORT).show();
					return;
				}
				type = 7;
				fileName = "dlsyt_tq.txt";
				break;
			// Here type and fileName keep their previous values, so the branches below redraw the
			// earlier category from cache; ifKsdh only stops a network fetch.
			case R.id.dlsyt_ksdh:
				ifKsdh = true;
				Intent i = new Intent(DlsytActivity.this, voiceNav.class);
				i.putExtra("allCoordinate", allCoordinate);
				i.putExtra("allStopName", allStopName);
				i.putExtra("rstopName", rstopName);
				i.putExtra("cstopName", cstopName);
				i.putExtra("allShiGuCoordinate", allShiGuCoordinate);
				startActivity(i);
				break;
			case R.id.dlsyt_lk:
				type = 10;
				fileName = "shigu.txt";
				break;
			}

			// The incident list is always read from shigu.txt here, without a network call.
			if (type == 10) {
				parseJsonMulti2(fileHelp.getTxtFileInfo(fileName,
						DlsytActivity.this));
			} else if (!fileHelp.ifFileExpired(fileName, "date",
					DlsytActivity.this) && type != 7) {
				// Stop lists count as fresh by the date check, and weather by the hour check
				// below. If neither cache is fresh, getOtherInfo fetches.
				ifFromFile = true;
				// A video list still on its way is not this cached stop list.
				boolean videoPending = isVideo;
				isVideo = false;
				parseJsonMulti(fileHelp.getTxtFileInfo(fileName,
						DlsytActivity.this));
				isVideo = videoPending;
			} else if (!fileHelp.ifFileExpired(fileName, "hour",
					DlsytActivity.this) && type == 7) {
				// The weather cache is parsed as already complete, so markers are drawn directly
				// with no HTTP lookups.
				ifFromFile = true;
				parseJsonMulti(fileHelp.getTxtFileInfo(fileName,
						DlsytActivity.this));
			} else if (!ifKsdh) {
				getOtherInfo();
			}
		}
	};

	/**
	 * Either draws a marker or only records coordinates. Stops from the full list (fileName
	 * dlsyt_allStopInfo.txt) go to allCoordinate. For types 1, 3, 5 and 6, stops not named in
	 * allStopName are skipped. Weather and incident entries bypass the name filter, and incidents
	 * are filtered by route code instead.
	 */
	protected void Marker(BaiduMap mBaiduMap, Double location_x,
			Double location_y, String stopName, String rodCode) {
		// Names containing 固定测速点 are neither drawn nor recorded.
		if (!stopName.contains("固定测速点")) {
			if ((!allStopName.contains(stopName) && type != 7 && type != 10)
					|| "dlsyt_allStopInfo.txt".equals(fileName)) {
				// Only entries with a null rodCode are recorded, so incident entries parsed while
				// this file is current add nothing.
				if ("dlsyt_allStopInfo.txt".equals(fileName) && rodCode == null) {
					String allCoordinate = this.allCoordinate;
					this.allCoordinate = allCoordinate + location_x + ","
							+ location_y + "," + stopName + ";";
				}
			} else {
				if (type == 10) {
					// Compares the incident's internal route code with the last two characters of
					// allStopName. For example, with "11", rodCode "11" is drawn, while "1" is
					// dropped by the explicit check even though "11" contains "1".
					subRodCode = allStopName.substring(
							allStopName.length() - 2, allStopName.length());
					if (("11".equals(subRodCode) && "1".equals(rodCode))
							|| ("10".equals(subRodCode) && "1"
									.equals(rodCode))
							|| !subRodCode.contains(rodCode)) {
						return;
					}
				}

				// When iscsd is set, the title is replaced and the flag cleared, so it affects one
				// marker only.
				if (iscsd) {
					stopName = "固定测速点";
					iscsd = false;
				}
				LatLng point = new LatLng(location_x, location_y);
				BitmapDescriptor bitmap = null;
				switch (type) {
				case 1:// 收费站
					bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_nav_sfz);
					break;

				case 3:// 服务区
					bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_nav_fwq);
					break;

				case 5:// 视频
					bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_nav_sp);
					break;

				case 6:
					bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_nav_sd);
					break;

				case 7:// 天气
					// Weather icons use pic as the full asset name, while incident icons append
					// .png to the errorCode.
					bitmap = BitmapDescriptorFactory.fromAsset(pic);
					break;
				case 10:// 事故
					bitmap = BitmapDescriptorFactory.fromAsset(pic
							+ ".png");
					break;
				}

				getPoint(point, bitmap, mBaiduMap, stopName);
			}
		}
	}

	/**
	 * Adds one titled marker and installs the marker click handler on the map again on every call,
	 * replacing the route overlay's handler set in onGetDrivingRouteResult.
	 */
	protected void getPoint(LatLng point, BitmapDescriptor bitmap,
			BaiduMap mBaiduMap, String stopName) {
		OverlayOptions option;
		option = new MarkerOptions().position(point).icon(bitmap)
				.title(stopName);
		mBaiduMap.addOverlay(option);
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				if (marker.getTitle() != null) {
					// For video markers, the title is matched exactly against the name part of
					// each "name,outNum;" record in allVideoName. The outNum opens full-screen
					// video, and no bubble is shown.
					if (type == 5 && allVideoName.contains(marker.getTitle())) {
						for (int i = 0; i < allVideoName.split(";").length; i++) {
							if (marker.getTitle().equals(
									allVideoName.split(";")[i].split(",")[0])) {
								String outNum = allVideoName.split(";")[i]
										.split(",")[1];
								Intent intent = new Intent(DlsytActivity.this,
										fullScreenVideoAlertActivity.class);
								intent.putExtra("selectId", outNum);
								intent.putExtra("stopName", marker.getTitle());
								intent.putExtra("isfullScreen", "full");
								startActivity(intent);
								break;
							}
						}
						return false;
					}

					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.location_tips);
					button.setTextSize(14);

					LatLng ll = marker.getPosition();

					// The bubble is placed 47 screen pixels above the marker and converted back to
					// map coordinates, so it sits over the icon.
					Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					p.y -= 47;
					LatLng llInfo = mBaiduMap.getProjection()
							.fromScreenLocation(p);
					String title = marker.getTitle();

					// Titles over 20 characters are wrapped by addEnter into lines of 14.
					if (title.length() > 20) {
						title = addEnter(title);
					}

					button.setText(title);
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					InfoWindow mInfoWindow = new InfoWindow(button, llInfo,
							listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				return false;
			}
		});
	}

	/**
	 * Splits title into 14-character lines. A 30-character title loops i = 1 to 3 and gives
	 * characters 0–13, newline, 14–27, newline, then 28–29.
	 */
	public String addEnter(String title) {
		int zs = 14;
		String rTitle = "";
		for (int i = 1; i <= title.length() / zs + 1; i++) {
			if (i == title.length() / zs + 1) {
				rTitle += title.substring((i - 1) * zs);
			} else {
				rTitle += title.substring((i - 1) * zs, i * zs) + "\n";
			}
		}
		return rTitle;
	}

	/**
	 * Double.valueOf throws on null or non-numeric text; the catch turns both cases into
	 * defaultValue.
	 */
	public static double strToDouble(String value, double defaultValue) {
		double number = defaultValue;
		try {
			number = Double.valueOf(value);
		} catch (Exception e) {
		}
		return number;
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error code ends the method with a toast, leaving route as it was.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(DlsytActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			// Only the first route line is used.
			route = result.getRouteLines().get(0);
			DrivingRouteOvelray overlay = new MyDrivingRouteOverlay(
					mBaiduMap);
			routeOverlay = overlay;
			// The overlay handles marker clicks until the next getPoint call installs its own
			// handler.
			mBaiduMap.setOnMarkerClickListener(overlay);

			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
			// Kept so the click listener can redraw this route after mBaiduMap.clear.
			rOverlay = overlay;
		}
	}

	/**
	 * Route overlay that swaps in the app's own start and end icons.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOvelray {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}

	@Override
	public void onMapClick(LatLng point) {
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	/**
	 * Type 5 asks for two kinds together, so the request sends "5,4"; other types send just their
	 * number, for example "7".
	 */
	protected void getOtherInfo() {
		map.clear();
		if (type == 5) {
			map.put("type", type + ",4");
		} else {
			map.put("type", String.valueOf(type));
		}
		if (CheckNetWork.checkNetWork(this)) {
			Request("GetStopInfoByType", map);
		} else {
			Toast.makeText(DlsytActivity.this, R.string.not_connetwork2, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Pass the method name alone, or the method name plus a parameter map. The call runs off the
	 * main thread and the result is parsed on it. ifFromFile is cleared so the parse saves the
	 * answer to the cache file that was current when the request was made.
	 */
	public void Request(Object... params) {
		// Resets the shared retry count before the background call uses it.
		retries = 0;
		// Captures the cache file current at call time, because fileName may change while the
		// request runs.
		final String requestFileName = fileName;
		new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				// This runs on the background thread, before the result is parsed on the main
				// thread.
				ifFromFile = false;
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
				if (result != null) {
					// fileName is swapped to the request's file for the parse and then restored,
					// so the tab the user has since chosen stays current.
					String shownFileName = fileName;
					fileName = requestFileName;
					parseJsonMulti(result);
					fileName = shownFileName;
				}
			}
		}.execute(params);
	}

	/**
	 * Sends one SOAP 1.2 request with each map entry as a property and returns the response as
	 * text, or null. HTTP error responses and XML parse errors are only logged, and the method
	 * goes on to read the envelope.
	 */
	public String CallWebService(String MethodName, Map<String, String> Params) {
		SoapObject request = new SoapObject(Namespace, MethodName);
		if (Params != null) {
			Iterator iter = Params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				// Property order follows the HashMap's iteration order.
				request.addProperty(key.toString(), val);
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		HttpTransportSE se = new HttpTransportSE("http://203.0.113.10/");
		try {
			se.call(null, envelope);// 调用
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// 网络异常时隔一秒重新请求，至多三次
			e.printStackTrace();
			// retries is a field, so the count carries over into the recursive call.
			if (WebServiceHelp.waitToRetry(retries++)) {
				return CallWebService(MethodName, Params);
			}
			return null;

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		try {
			// The response must be a SoapPrimitive; a SOAP fault is logged and gives null.
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			if (result != null) {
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
	 * Expects an object whose info array holds stopName, location_x and location_y, plus weather
	 * fields or outNum. Any missing key throws and ends the parse at that entry.
	 */
	private void parseJsonMulti(String strResult) {
		try {
			JSONObject obj1 = new JSONObject(strResult);
			JSONArray jsonObjs = obj1.getJSONArray("info");

			if (type == 7) {
				// A cached or already rebuilt weather list is drawn directly, with img1 as the
				// icon and the weather text below the stop name.
				if (ifFromFile) {
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
						Double location_x = Double.valueOf(jsonObj
								.getString("location_x"));
						Double location_y = Double.valueOf(jsonObj
								.getString("location_y"));

						String stopName = jsonObj.getString("stopName");
						pic = jsonObj.getString("img1");
						String weather = jsonObj.getString("weather");

						Marker(mBaiduMap, location_x, location_y, stopName
								+ "\n" + weather, null);
					}
				} else {
					// A fresh weather list needs one HTTP lookup per entry, so it runs on a new
					// HandlerThread, whose looper quits at the end of the post.
					handlert = new HandlerThread("handler");
					handlert.start();
					Handler handler = new Handler(handlert.getLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							RestructureJson = "";
							JSONArray j = jsonObjs;
							for (int i = 0; i < jsonObjs.length(); i++) {
								isWeatherStart = true;
								JSONObject jsonObj = ((JSONObject) jsonObjs
										.opt(i));
								try {
									Double location_x = Double.valueOf(jsonObj
											.getString("location_x"));
									Double location_y = Double.valueOf(jsonObj
											.getString("location_y"));
									String stopName = jsonObj
											.getString("stopName");
									String location_x_f = jsonObj
											.getString("location_x_f");
									getHttpResult(location_x_f, location_x,
											location_y, stopName);

								} catch (JSONException e) {
									System.out.println("Jsons parse error !");
									e.printStackTrace();
								}
							}
							// The last comma is cut before wrapping. For two entries "{a},{b},"
							// becomes {"info":[{a},{b}]}; with none, Math.max keeps the index at 0
							// and gives {"info":[]}.
							RestructureJson = "{\"info\":["
									+ RestructureJson.substring(0,
											Math.max(0, RestructureJson.length() - 1))
									+ "]}";
							// isWeatherStart is cleared, and markers drawn and saved, only when
							// the cache is still expired by the hour check.
							if (fileHelp.ifFileExpired("dlsyt_tq.txt", "hour",
									DlsytActivity.this)) {
								isWeatherStart = false;
								// The rebuilt text is parsed on the main thread as if read from the
								// file, so markers are drawn, and it is cached for the hour.
								final String weatherJson = RestructureJson;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ifFromFile = true;
										if (type == 7) {
											parseJsonMulti(weatherJson);
										}
									}
								});
								fileHelp.saveStopInfo("dlsyt_tq.txt",
										RestructureJson, DlsytActivity.this);
							}
							// Ends this HandlerThread once its single task is done.
							Looper.myLooper().quitSafely();
						}
					});
				}
			} else {
				// The video list adds no markers; it fills allVideoName and is saved only when
				// dlsyt_video.txt does not exist yet.
				if (isVideo) {
					if (!fileHelp.fileIsExists("dlsyt_video.txt",
							DlsytActivity.this)) {
						fileHelp.saveStopInfo("dlsyt_video.txt", strResult,
								DlsytActivity.this);
					}
					isVideo = false;
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
						String videoName = jsonObj.getString("stopName");
						String outNum = jsonObj.getString("outNum");
						String allVideoName = this.allVideoName;
						this.allVideoName = allVideoName + videoName + ","
								+ outNum + ";";
					}
				} else {
					// Network results are written to fileName as they are. Cached text is also
					// rewritten unless ifFromFile is set, as in onCreate.
					if (!ifFromFile) {
						fileHelp.saveStopInfo(fileName, strResult,
								DlsytActivity.this);
					}

					// rodCode is null for these entries, which lets Marker record full-list stops
					// into allCoordinate.
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
						String stopName = jsonObj.getString("stopName");
						Double location_x = Double.valueOf(jsonObj
								.getString("location_x"));
						Double location_y = Double.valueOf(jsonObj
								.getString("location_y"));
						Marker(mBaiduMap, location_x, location_y, stopName,
								null);
					}
				}
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Coming back from voiceNav allows network fetches again.
		ifKsdh = false;
		bmapView.onResume();
		// Forces portrait when another orientation was requested.
		if (DlsytActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			DlsytActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Map view lifecycle calls are passed on, and the view is released in onDestroy.
		mBaiduMap.setMyLocationEnabled(false);
		bmapView.onDestroy();
		bmapView = null;
		route = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		bmapView.onPause();
		super.onPause();
	}

	/**
	 * Runs on the weather thread. It fetches one city's weather by the location_x_f code, sets pic
	 * to its img1, and appends a comma-terminated object to RestructureJson. A null reply or bad
	 * JSON adds nothing for that stop.
	 */
	public void getHttpResult(String location_x_f, Double location_x,
			Double location_y, String stopName) {
		BasicHttpClient base = new BasicHttpClient();
		String rel = base.httpGet("http://www.weather.com.cn/data/cityinfo/"
				+ location_x_f + ".html");
		if (rel != null) {
			try {
				JSONObject jsonObj = new JSONObject(rel);
				JSONObject childJsonObj = new JSONObject(
						jsonObj.getString("weatherinfo"));
				pic = childJsonObj.getString("img1");
				String weather = childJsonObj.getString("weather");
				// Values are concatenated as they are; Double coordinates print in their default
				// decimal form.
				RestructureJson += "{\"location_x\":\"" + location_x
						+ "\",\"location_y\":\"" + location_y;
				RestructureJson += "\",\"stopName\":\"" + stopName;
				RestructureJson += "\",\"weather\":\"" + weather + "\",\"img1\":\""
						+ pic + "\"},";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the incident list through WebServiceHelp, saves it to shigu.txt and parses it on the
	 * main thread.
	 */
	public void RequestShiGu(Object... params) {
		new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				if (params != null && params.length == 2) {
					return WebServiceHelp.CallWebService((String) params[0],
							(Map<String, String>) params[1]);
				} else if (params != null && params.length == 1) {
					return WebServiceHelp.CallWebService((String) params[0],
							null);
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					fileHelp.saveStopInfo("shigu.txt", result,
							DlsytActivity.this);
					parseJsonMulti2(result);
				}
			}
		}.execute(params);
	}

	/**
	 * Parses an object whose list array holds incidents with content, errorCode, direction,
	 * processDate, location_x, location_y and rodCode. It records the first matching entry and
	 * sends the rest to Marker.
	 */
	public void parseJsonMulti2(String strResult) {
		try {
			JSONObject obj1 = new JSONObject(strResult);
			JSONArray jsonObjs = obj1.getJSONArray("list");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
				String stopName = jsonObj.getString("content");
				String errorCode = jsonObj.getString("errorCode");
				String direction = jsonObj.getString("direction");
				String shiguType = "";
				// Keeps entries whose direction equals ttype, any non-"1" direction when ttype is
				// "2", and direction "-1" always. With ttype "1", only "1" and "-1" pass; with a
				// null ttype, only "-1".
				if ((ttype != null && ttype.equals(direction))
						|| (!"1".equals(direction) && "2".equals(ttype))
						|| "-1".equals(direction)) {
					jsonObj.getString("processDate");
					if ("E001".equals(errorCode)) {
						shiguType = "事故";
					} else if ("E002".equals(errorCode)) {
						shiguType = "施工";
					}
					// The feed's location_y is read into location_x, which Marker passes to LatLng
					// as latitude, and the other coordinate likewise.
					Double location_x = Double.valueOf(jsonObj
							.getString("location_y"));
					Double location_y = Double.valueOf(jsonObj
							.getString("location_x"));

					// 将路线编号转换为内部编号
					String rodCode = jsonObj.getString("rodCode")
							.replace("G1502", "1").replace("G1501", "2")
							.replace("G1512", "4").replace("G1503", "11")
							.replace("G15", "3").replace("G9211", "6")
							.replace("G92", "5").replace("S5", "7")
							.replace("S19", "8").replace("S20", "9")
							.replace("S1", "10");

					// The rodCode rewrite above replaces longer codes before their prefixes. G1502
					// becomes 1, whereas running G15 first would give 302; S19 and S20 likewise go
					// before S1. pic holds the errorCode, and Marker loads it as errorCode plus
					// .png.
					pic = jsonObj.getString("errorCode");
					// isFirstM2 is a field and is never set true again, so across the activity's
					// life only one entry reaches allShiGuCoordinate.
					if (isFirstM2) {
						isFirstM2 = false;
						String allShiGuCoordinate = this.allShiGuCoordinate;
						this.allShiGuCoordinate = allShiGuCoordinate
								+ location_x + "," + location_y + ","
								+ shiguType + "," + stopName + ";";
					} else {
						Marker(mBaiduMap, location_x, location_y, stopName,
								rodCode);
					}

				}
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

}
