/*
 * Runs a spoken navigation session: it reads route points from the launching intent, polls the
 * device position, speaks warnings as the user nears stops, cameras, roadworks or accidents, and
 * lets the user share their position. Each position fix from the location listener does two
 * things: it posts the position to a SOAP service through Request, CallWebService and
 * parseJsonMulti, and it compares the position with two arrays of points, speaking and then
 * retiring points that come close. The share button leads through confirmation dialogs to
 * showDataPicker, which sends an expiry time through the same Request path. Any reply carrying a
 * "code" field opens the SMS composer with a share message.
 */
package com.torvinex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torvinex.utils.CheckNetWork;
import com.torvinex.utils.MyApplication;
import com.torvinex.utils.WebServiceHelp;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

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

public class voiceNav extends Activity
{
	/**
	 * Earth radius in metres used by DistanceOfTwoPoints, so every distance in this class is in
	 * metres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;
	/**
	 * Holds the name of the last service method requested; it is set just before each Request call
	 * but Request receives the name as an argument.
	 */
	String METHOD = "";
	final String METHOD1 = "UserTrackRecord";
	final String METHOD2 = "UpdateShare";
	final String Namespace = "Gsjj";
	Button btn;
	TextView tv;
	Handler handler;
	String MacAddress;
	String code;
	String allCoordinate = "", allStopName = "", allShiGuCoordinate = "";
	String stopName;
	String cstopName, rstopName;
	double myLocX, myLocY,
			distance, shiguDistance;
	SpeechSynthesizer mTts;
	private LocationClient locationClient = null;
	/**
	 * Scratch map reused for both service calls; it is cleared and refilled on the UI thread, so
	 * callers hand Request a copy instead of this instance.
	 */
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * Shared retry counter for CallWebService's I/O retries; Request resets it to zero before each
	 * task.
	 */
	int retries;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SpeechUtility.createUtility(this, SpeechConstant.APPID + "=YOUR_APP_ID");
		setContentView(R.layout.test);
		// Without a network nothing below runs: no buttons are wired, no speech engine or location
		// client is created, and those fields stay null, which onDestroy guards against.
		if (!CheckNetWork.checkNetWork(this))
		{
			Toast.makeText(this, R.string.not_connetwork2, Toast.LENGTH_LONG)
					.show();
		}
		else
		{
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			MacAddress = info.getMacAddress();
			// The Wi‑Fi MAC with colons removed is sent as "macNO" in every service call and so
			// identifies the device to the service.
			MacAddress = MacAddress.replace(":", "");
			Intent intent = getIntent();
			allCoordinate = intent.getStringExtra("allCoordinate");
			allShiGuCoordinate = intent.getStringExtra("allShiGuCoordinate");
			allStopName = intent.getStringExtra("allStopName");
			rstopName = intent.getStringExtra("rstopName");
			cstopName = intent.getStringExtra("cstopName");
			// Each route entry is "lat,lng,name"; the array is final so the listener can read it,
			// and its elements are overwritten as points are passed.
			final String[] locArr = allCoordinate.split(";");
			// A dummy entry at 0,0 is put in front, so the incident array always holds at least
			// one well-formed four-field entry; for a device away from 0,0 it lies outside the
			// 2000 m band and is never spoken.
			allShiGuCoordinate = "0,0,0,0;" + allShiGuCoordinate;
			final String[] locArr1 = allShiGuCoordinate.split(";");
			initBtn();
			mTts = SpeechSynthesizer.createSynthesizer(this, null);
			mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
			mTts.setParameter(SpeechConstant.SPEED, "35");
			mTts.setParameter(SpeechConstant.VOLUME, "85");
			mTts.startSpeaking("开始导航", null);
			handler = new Handler();
			// Location updates only begin after a 10 second delay, when runnable calls
			// locationClient.start().
			handler.postDelayed(runnable, 10000);
			locationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setPriority(LocationClientOption.GpsFirst);
			option.setProdName("LocationDemo");
			// A fix arrives about every 5000 ms, so each nearby point can be re-announced every
			// five seconds until it is retired.
			option.setScanSpan(5000);
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(new BDLocationListener()
			{

				@Override
				public void onReceivePoi(BDLocation location)
				{

				}

				@Override
				public void onReceiveLocation(BDLocation location)
				{
					// Latitude goes into myLocX and longitude into myLocY, matching the lat,lng
					// order of the route entries passed to DistanceOfTwoPoints.
					if (location != null)
					{
						myLocX = location.getLatitude();
						myLocY = location.getLongitude();
						map.clear();
						map.put("macNO", MacAddress);
						map.put("location_x", String.valueOf(myLocX));
						map.put("location_y", String.valueOf(myLocY));
						METHOD = METHOD1;
						if (CheckNetWork.checkNetWork(voiceNav.this))
						{
							// A copy is sent because the background task iterates its map while a
							// later fix may already be clearing and refilling the shared map.
							Request(METHOD, new HashMap<String, String>(map));
						}
						else
						{
							Toast.makeText(voiceNav.this, R.string.not_connetwork2,
									Toast.LENGTH_LONG).show();
						}
						// Each route point within 2000 m is spoken with its truncated distance;
						// the three bands speak the same warnings, except that in the under-500 m
						// band the "米" unit follows the distance in the toll or service-area
						// message.
						for (int i = 0; i < locArr.length; i++)
						{
							distance = DistanceOfTwoPoints(
									Double.valueOf(locArr[i].split(",")[0]),
									Double.valueOf(locArr[i].split(",")[1]), myLocX, myLocY);
							final int intDistance = (int) distance;
							stopName = locArr[i].split(",")[2];
							// intDistance is zero when the point is under one metre away, since
							// DistanceOfTwoPoints already truncates, so a point at the device's
							// exact position is never spoken.
							if (distance <= 2000 && intDistance != 0)
							{
								stopName = locArr[i].split(",")[2];
								// Only points whose name also appears in the intent's allStopName
								// string are spoken; others within range stay silent and are never
								// retired.
								if (allStopName.contains(stopName))
								{
									if (distance <= 500)
									{
										if (stopName.contains("视频"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intDistance)
													+ "米 有监控，请遵守交通规则", null);
										}
										else if (stopName.contains("测速"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intDistance)
													+ "米 有测速摄像 请控制车速", null);
										}
										else if (stopName.contains("收费") || stopName.contains("服务"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intDistance)
													+ "米 是" + stopName + " ", null);
										}
									}
									else if (distance <= 1000)
									{
										if (stopName.contains("视频"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intDistance)
													+ "米 有监控，请遵守交通规则", null);
										}
										else if (stopName.contains("测速"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intDistance)
													+ "米 有测速摄像 请控制车速", null);
										}
										else if (stopName.contains("收费") || stopName.contains("服务"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intDistance)
													+ "是" + stopName, null);
										}
									}
									else if (distance <= 2000)
									{
										if (stopName.contains("视频"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intDistance)
													+ "米 有监控，请遵守交通规则", null);
										}
										else if (stopName.contains("测速"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intDistance)
													+ "米 有测速摄像 请控制车速", null);
										}
										else if (stopName.contains("收费") || stopName.contains("服务"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intDistance)
													+ "是" + stopName, null);
										}
									}
									// Once passed closely, park the point at 0,0 so it is not announced again
									if (distance <= 500)
									{
										// The whole entry is replaced by "0,0,0", which keeps
										// three fields so later fixes still parse it; a point
										// between 500 and 2000 m away is spoken on every fix until
										// it comes within 500 m.
										locArr[i] = locArr[i].replace(locArr[i], "0,0,0");
									}
								}
							}
						}
						// Incident entries are "lat,lng,type,name": the type decides between the
						// roadworks and accident messages and the name is read out only for
						// accidents.
						for (int i = 0; i < locArr1.length; i++)
						{
							shiguDistance = DistanceOfTwoPoints(
									Double.valueOf(locArr1[i].split(",")[0]),
									Double.valueOf(locArr1[i].split(",")[1]), myLocX, myLocY);
							final int intShiguDistance = (int) shiguDistance;
							if (shiguDistance <= 2000 && intShiguDistance != 0)
							{
								if (!"".equals(allShiGuCoordinate))
								{
									final String shiguName = locArr1[i].split(",")[3];
									String shiguType = locArr1[i].split(",")[2];
									if (shiguDistance <= 500)
									{
										// These two checks are separate ifs, not else-if, so a
										// type containing both words starts both messages in turn.
										if (shiguType.contains("施工"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intShiguDistance)
													+ "米 道路施工，请控制车速，注意避让", null);
										}
										if (shiguType.contains("事故"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intShiguDistance)
													+ "米 发生交通事故， " + shiguName + "， 请控制车速，注意避让", null);
										}
									}
									else if (shiguDistance <= 1000)
									{
										if (shiguType.contains("施工"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intShiguDistance)
													+ "米 道路施工，请控制车速，注意避让", null);
										}
										if (shiguType.contains("事故"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intShiguDistance)
													+ "米 发生交通事故， " + shiguName + "， 请控制车速，注意避让", null);
										}
									}
									else if (shiguDistance <= 2000)
									{
										if (shiguType.contains("施工"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intShiguDistance)
													+ "米 道路施工，请控制车速，注意避让", null);
										}
										if (shiguType.contains("事故"))
										{
											mTts.startSpeaking("前方" + String.valueOf(intShiguDistance)
													+ "米 发生交通事故 ，" + shiguName + "， 请控制车速，注意避让", null);
										}
									}
									if (shiguDistance <= 500)
									{
										// A passed incident is reset to the four-field "0,0,0,0"
										// so the split on later fixes still finds index 3.
										locArr1[i] = locArr1[i].replace(locArr1[i], "0,0,0,0");
									}
								}
							}
						}
					}
				}
			});
		}
	}

	@Override
	protected void onResume()
	{
		// The activity is held in portrait; the request is made before super.onResume() so the
		// change applies as the activity resumes.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Starting the client here, not in onCreate, is what produces the 10 second delay set
			// up with postDelayed.
			locationClient.start();
		}
	};

	/**
	 * Takes either (method) or (method, parameter map); the SOAP call runs on a background thread
	 * and any non-null reply is parsed back on the UI thread.
	 */
	public void Request(Object... params)
	{
		retries = 0;
		AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>()
		{
			@Override
			protected String doInBackground(Object... params)
			{
				if ((params != null) && (params.length == 2))
				{
					return CallWebService((String) params[0],
							(Map<String, String>) params[1]);
				}
				else if ((params != null) && (params.length == 1))
				{
					return CallWebService((String) params[0], null);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result)
			{
				if (result != null)
				{
					parseJsonMulti(result);
				}
			}
		};
		task.execute(params);
	}

	/**
	 * Builds a SOAP 1.2 request with one property per map entry and returns the response's string
	 * form, or null on any failure.
	 */
	public String CallWebService(final String MethodName,
			final Map<String, String> Params)
	{
		// The service namespace and the method name together name the operation; a null Params
		// sends the call with no properties.
		SoapObject request = new SoapObject(Namespace, MethodName);

		if (Params != null)
		{
			Set<Map.Entry<String, String>> set = Params.entrySet();
			Iterator<Map.Entry<String, String>> iterator = set.iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, String> mapentry = iterator.next();
				request.addProperty(mapentry.getKey(), mapentry.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = request;
		// The dotNet flag makes ksoap2 use the encoding an ASP.NET service expects.
		envelope.dotNet = true;
		HttpTransportSE se = new HttpTransportSE(
				"http://203.0.113.10/");
		try
		{
			se.call(null, envelope);
		}
		catch (HttpResponseException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			// 网络异常时隔一秒重新请求，至多三次
			e.printStackTrace();
			// The call recurses on the same arguments, so an I/O failure gives up and returns null
			// only once waitToRetry declines; an HTTP error response or a parse error is not
			// retried and falls through to the response read below.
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
		SoapPrimitive result;
		try
		{
			// Casting to SoapPrimitive means the service is expected to return a single simple
			// value, here a JSON string.
			result = (SoapPrimitive) envelope.getResponse();
			if (result != null)
			{
				Log.d("----收到的回复----", result.toString());
				return result.toString();
			}
		}
		catch (SoapFault e)
		{
			Log.e("----发生错误---", e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Both service methods share this handler: whenever a reply holds "code", that value is put
	 * into the share message and the SMS composer opens, so a track-record reply with a code would
	 * also open it.
	 */
	private void parseJsonMulti(String strResult)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(strResult);
			if (jsonObj.has("code"))
			{
				code = jsonObj.getString("code");
				this.sendSMS("我正在使用[宁波高速导航软件]，你可以点击以下链接查看我当前的行车位置和轨迹哦！" + "" +
						"分享链接【IOS入口 gaosu://"+code+" 】" +
						"【安卓入口 http://share.example/"+code+"】" +
						"\n点击此链接访问，系统提示：您需要先安装宁波高速APP，下载地址： www.download.example/app ，如已安装请忽略");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Converts degrees to radians.
	 */
	private static double rad(double d)
	{
		return d * Math.PI / 180.0;
	}

	// Great-circle distance in metres, truncated to a whole number by the long division
	public static double DistanceOfTwoPoints(double lat1, double lng1,
			double lat2, double lng2)
	{
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine formula: the squared sines of half the latitude and longitude differences give
		// the central angle s, which the radius turns into metres. For example, 0.001 degrees of
		// latitude gives about 111.32 m, returned as 111.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Math.round returns a long, and dividing by the int 10000 drops the fraction, so the
		// multiply-and-divide leaves a whole number of metres.
		s = Math.round(s * 10000) / 10000;
		return s;
	}

	@Override
	protected void onDestroy()
	{
		// Each release is null-checked because onCreate skips creating these objects when there is
		// no network.
		if (locationClient != null)
		{
			locationClient.stop();
		}
		if (mTts != null)
		{
			mTts.startSpeaking("结束导航", null);
		}
		if (handler != null)
		{
			// Removing the pending runnable keeps locationClient.start() from running after the
			// activity is gone if it ends within the first 10 seconds.
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	protected void initBtn()
	{
		// Both buttons share one listener that switches on the view id; btn ends up referring to
		// the share button.
		btn = (Button) findViewById(R.id.yydh_jsdh);
		btn.setOnClickListener(listener);
		btn = (Button) findViewById(R.id.yydh_fx);
		btn.setOnClickListener(listener);

		tv = (TextView) findViewById(R.id.test_head);
		tv.setText(rstopName + "->" + cstopName);
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
			case R.id.yydh_jsdh:
				// This branch uses the fields without null checks; it is reachable only after
				// onCreate's network branch has wired the buttons and created those objects.
				locationClient.stop();
				mTts.startSpeaking("结束导航", null);
				handler.removeCallbacks(runnable);
				voiceNav.this.finish();
				break;
			case R.id.yydh_fx:
				app = (MyApplication) getApplication();
				boolean ifselect = app.isRecordTrack();
				// If track recording is off, the user must first agree to turn it on in the
				// application object before seeing the share notice; both paths end in
				// showDataPicker.
				if (!ifselect)
				{
					new AlertDialog.Builder(voiceNav.this)
							.setTitle("提示")
							.setMessage("您尚未开启记录运动轨迹，是否立即开启？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog,
												int which)
										{
											app.setRecordTrack(true);
											AlertDialog.Builder builder = new AlertDialog.Builder(
													voiceNav.this);
											builder.setTitle("提醒");
											builder.setMessage("您可以使用本功能将\"行车位置与轨迹信息\"分享给您在通讯录或您指定的好友，在您设置的\"分享过期时间\"前，好友可以实时查看您当前车辆位置!");
											builder.setCancelable(false);
											builder.setPositiveButton("继续",
													new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(DialogInterface dialog,
																int which)
														{
															showDataPicker();
														}
													});
											builder.setNegativeButton("取消", null);
											builder.create().show();
										}
									}).setNegativeButton("取消", null).show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(voiceNav.this);
					builder.setTitle("提醒");
					builder.setMessage("您可以使用本功能将\"行车位置与轨迹信息\"分享给您在通讯录或您指定的好友，在您设置的\"分享过期时间\"前，好友可以实时查看您当前车辆位置!");
					builder.setCancelable(false);
					builder.setPositiveButton("继续", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showDataPicker();
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
				break;
			default:
				break;
			}
		}
	};

	public void showDataPicker()
	{
		// The view is inflated into the builder and then the window's content is replaced with the
		// same layout, so the pickers and buttons are looked up through the dialog, which searches
		// the window's current content.
		View alertView=LayoutInflater.from(voiceNav.this).inflate(R.layout.fx_datepicker, null);
		final AlertDialog dlg= new AlertDialog.Builder(voiceNav.this).setView(alertView).show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.fx_datepicker);
		final DatePicker datePicker=(DatePicker) dlg.findViewById(R.id.fx_datePicker);
		final TimePicker timePicker=(TimePicker) dlg.findViewById(R.id.fx_timePicker);
		
		btn=(Button) dlg.findViewById(R.id.btn_date_ok);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StringBuffer sb = new StringBuffer();
				// sb is the value sent as "lastTime": the date is zero-padded but the hour and
				// minute are not, so 9:05 becomes "9:5".
				sb.append(String.format("%d-%02d-%02d",
						datePicker.getYear(),
						datePicker.getMonth() + 1,
						datePicker.getDayOfMonth()));
				sb.append("  ");
				sb.append(timePicker.getCurrentHour())
				.append(":").append(timePicker.getCurrentMinute());
				
				String selYear=String.valueOf(datePicker.getYear());
				String selMonth=null;
				if ((datePicker.getMonth() + 1)<10)
				{
					selMonth="0"+String.valueOf(datePicker.getMonth() + 1);
				}
				else
				{
					selMonth=String.valueOf(datePicker.getMonth() + 1);
				}
				String selDay=null;
				if (datePicker.getDayOfMonth()<10)
				{
					selDay="0"+String.valueOf(datePicker.getDayOfMonth());
				}
				else
				{
					selDay=String.valueOf(datePicker.getDayOfMonth());
				}
				String selHour=null;
				if (timePicker.getCurrentHour()<10)
				{
					selHour="0"+timePicker.getCurrentHour();
				}
				else
				{
					selHour=String.valueOf(timePicker.getCurrentHour());
				}
				String selMin=null;
				if (timePicker.getCurrentMinute()<10)
				{
					selMin="0"+timePicker.getCurrentMinute();
				}
				else
				{
					selMin=String.valueOf(timePicker.getCurrentMinute());
				}
				
				// Selected and current times are both built as fixed-width yyyyMMddHHmm digit
				// strings, so comparing them as longs matches time order; 9:05 contributes "0905"
				// here.
				String sselTime=selYear+selMonth+selDay+selHour+selMin;
				Long selTime=Long.parseLong(sselTime);
				Date now = new Date(System.currentTimeMillis());
				Calendar ca=Calendar.getInstance();
				String year=String.valueOf(ca.get(Calendar.YEAR));
				String month="0";
				if ((now.getMonth()+1)<10)
				{
					month="0"+String.valueOf(now.getMonth()+1);
				}else
				{
					month=String.valueOf(now.getMonth()+1);
				}
				int integer=now.getDate();
				String day=null;
				if (integer<10)
				{
					day="0"+String.valueOf(now.getDate());
				}
				else
				{
					day=String.valueOf(now.getDate());
				}
				String hour="0";
				if (now.getHours()<10)
				{
					hour="0"+String.valueOf(now.getHours());
				}
				else
				{
					hour=String.valueOf(now.getHours());
				}
				String min="0";
				if (now.getMinutes()<10)
				{
					min="0"+String.valueOf(now.getMinutes());
				}
				else
				{
					min=String.valueOf(now.getMinutes());
				}
				long nowTime=Long.parseLong(year+month+day+hour+min);
				
				long result=selTime-nowTime;
				// A time in the past is refused; a time in the current minute gives zero and is
				// accepted.
				if (result<0)
				{
					Toast.makeText(getApplicationContext(),
							"不能选择比现在更早的时间!请重新选择!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// UpdateShare is sent with the device id and the display-format expiry time,
					// and the dialog closes only when the request has been issued.
					map.clear();
					map.put("macNO", MacAddress);
					map.put("lastTime", sb.toString());
					METHOD = METHOD2;
					Request(METHOD, new HashMap<String, String>(map));
					dlg.dismiss();
				}
			}
		});

		btn=(Button) dlg.findViewById(R.id.btn_date_cancel);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
	}

	private void sendSMS(String smsBody)
	{
		// The smsto URI names no recipient, so the system composer opens with only the body filled
		// in and the user chooses whom to send it to.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		startActivity(intent);
	}
}
