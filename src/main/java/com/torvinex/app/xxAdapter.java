/*
 * Builds the rows of a highway stop list for highWayActivity from a list of string maps, one row
 * per stop. Each row shows the stop name, code and distance. Accident and road-works buttons come
 * from events in the row's shiguJson, and service-area, camera and tunnel buttons come from its
 * childinfo JSON. Every button shows a progress dialog on the activity, writes ctype and request
 * fields into it and calls back into it through Request or parseJsonMulti2, so the adapter holds
 * no request state of its own.
 */
package com.torvinex.app;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class xxAdapter extends BaseAdapter {

	private highWayActivity mContext;

	/**
	 * Static, so all adapters share the inflater set by the most recent constructor.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Rows are kept by position and convertView is never reused, so a row once built keeps the
	 * data it was built with even if the list entry at that position changes.
	 */
	HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	public xxAdapter(List<Map<String, String>> listItems, highWayActivity con) {

		mContext = con;

		inflater = LayoutInflater.from(con);

		stops = listItems;
	}

	public Object getItem(int position) {
		return stops.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 按位置缓存已生成的视图
		View item = viewCache.get(position);

		if (item == null) {
			item = inflater.inflate(R.layout.item_highway, null);

			// When the last row is first built, its highWay_main layout is handed to the activity
			// as ll_test and hidden.
			if (position == (getCount() - 1)) {

				mContext.ll_test = (LinearLayout) item
						.findViewById(R.id.highWay_main);
				mContext.ll_test.setVisibility(View.GONE);
			}

			Map<String, String> map = stops.get(position);

			final String stopName = returnString(map, "stopName");
			final String stopCode = returnString(map, "stopCode");
			final String stopId = returnString(map, "stopId");
			final String firstCode = returnString(map, "firstCode");
			final String shiguJson = returnString(map, "shiguJson");

			// Events are parsed only when the JSON text mentions this stop's name somewhere; the
			// per-event match below is stricter.
			if (shiguJson.contains(stopName)) {
				try {
					JSONObject Obj = new JSONObject(shiguJson);

					JSONArray jsonObjs = Obj.getJSONArray("list");

					String shiguV = "";
					String shigongV = "";

					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);

						final String startStop = jsonObj
								.getString("startStop"); // 上行 起点
						String endStop = jsonObj.getString("endStop"); // 下行 起点
						final String rodCode = jsonObj.getString("rodCode");
						final String errorCode = jsonObj.getString("errorCode"); // 状态
						String processDate = jsonObj.getString("processDate"); // 时间
						String direction = jsonObj.getString("direction"); // 方向

						String tempStartStop = startStop;

						
						
						// For ttype 2, events whose direction is not 1 are matched by endStop,
						// otherwise by startStop; e.g. ttype 2 with direction 3 compares endStop,
						// and ttype 1 with direction -1 compares startStop.
						if (!"1".equals(direction) && "2".equals(mContext.ttype)) {
							tempStartStop =  endStop;
						}

						// An event applies when its direction equals ttype, when ttype is 2 and
						// direction is not 1, or when direction is -1. It must then also match
						// this stop by name and this road by firstCode.
						if ((mContext.ttype.equals(direction) || (!"1".equals(direction) && "2"
								.equals(mContext.ttype)))
								|| "-1".equals(direction)) {

							if (tempStartStop.equals(stopName)) {
								if (rodCode.equals(firstCode)) {

									// E001 shows highWay_sg, whose click sends ctype 7 with the
									// event's startStop. E002 shows highWay_dlyh with ctype 8 and
									// the same start-or-end choice as above.
									if ("E001".equals(errorCode)) {
										Button btnS = (Button) item
												.findViewById(R.id.highWay_sg);
										btnS.setVisibility(View.VISIBLE);
										btnS.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												mContext.progressDialog = ProgressDialog
														.show(mContext, null,
																null);
												mContext.ctype = "7";
												mContext.rodCode = rodCode;
												mContext.errorCode = errorCode;
												mContext.startStop2 = startStop;
												mContext.parseJsonMulti2(shiguJson);
											}
										});
										shiguV = "VISIBLE";
									} else if ("E002".equals(errorCode)) {
										Button btnS = (Button) item
												.findViewById(R.id.highWay_dlyh);
										btnS.setVisibility(View.VISIBLE);
										btnS.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												mContext.progressDialog = ProgressDialog
														.show(mContext, null,
																null);
												mContext.ctype = "8";
												mContext.rodCode = rodCode;
												mContext.errorCode = errorCode;
												

												if (!"1".equals(direction) && "2".equals(mContext.ttype)) {
													mContext.startStop2 = endStop;
												} else {
													mContext.startStop2 = startStop;
												}
												
												mContext.parseJsonMulti2(shiguJson);
											}
										});
										shigongV = "VISIBLE";
									}

								}
							}
						}

						// Scanning stops once both buttons are shown; later matching events would
						// only replace the click handlers.
						if ("VISIBLE".equals(shiguV)
								&& "VISIBLE".equals(shigongV)) {
							break;
						}
					}

				} catch (JSONException e) {
					// A missing field throws and ends the scan; buttons already shown for earlier
					// events stay.
					e.printStackTrace();
				}
			}

			Button StopInfo = (Button) item
					.findViewById(R.id.highWay_StopName);

			// Hub stops, whose name contains 枢纽, get the dlbj2 background.
			if (stopName.contains("枢纽")) {
				StopInfo.setBackgroundResource(R.drawable.dlbj2);

			}
			StopInfo.setText(stopName + " " + stopCode);
			// Tapping the stop name requests GetStopInfoById for this stop with ctype 1; values is
			// cleared first so no earlier parameter is sent.
			StopInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.progressDialog = ProgressDialog.show(mContext,
							null, null);
					mContext.ctype = "1";
					mContext.values.clear();
					mContext.values.put("ls_id", stopId);
					mContext.METHOD = "GetStopInfoById";
					mContext.Request(mContext.METHOD, mContext.values);
				}
			});

			TextView text = (TextView) item
					.findViewById(R.id.highWay_distance);

			text.setText(returnString(map, "distance"));

			// For ttype 2, distance_f replaces distance.
			if ("2".equals(mContext.ttype)) {
				text.setText(returnString(map, "distance_f"));
			}

			// Skipped only when childinfo is exactly this text. Any other value, including -- or
			// the empty string from returnString, reaches the parser, and a parse failure is
			// caught below.
			if (!"{\"childinfo\":}".equals(returnString(map, "childinfo"))) {

				String childInfo = returnString(map, "childinfo");
				try {
					JSONObject childObj = new JSONObject(childInfo);

					JSONArray childjsonObjs = childObj
							.getJSONArray("childinfo");

					for (int j = 0; j < childjsonObjs.length(); j++) {
						JSONObject childjsonObj = (JSONObject) childjsonObjs
								.opt(j);

						String childtype = childjsonObj.getString("type");
						String stopName2 = childjsonObj.getString("stopName");
						final String childStopId = childjsonObj
								.getString("stopId");

						// Child types 3, 4 and 6 each show a button that requests the child's
						// details with ctype equal to the type; other types are ignored. A later
						// child of the same type replaces the earlier click handler.
						switch (Integer.valueOf(childtype)) {
						case 3: {
							Button btn = (Button) item
									.findViewById(R.id.highWay_fwq);
							btn.setVisibility(View.VISIBLE);
							btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mContext.progressDialog = ProgressDialog
											.show(mContext, null, null);
									mContext.ctype = "3";
									mContext.values.clear();
									mContext.values.put("ls_id", childStopId);
									mContext.METHOD = "GetStopInfoById";
									mContext.Request(mContext.METHOD,
											mContext.values);
								}
							});
							break;
						}
						case 4: {
							Button btn = (Button) item
									.findViewById(R.id.highWay_sp);
							btn.setVisibility(View.VISIBLE);
							btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mContext.progressDialog = ProgressDialog
											.show(mContext, null, null);
									mContext.ctype = "4";
									mContext.values.clear();
									mContext.values.put("ls_id", childStopId);
									mContext.METHOD = "GetStopInfoById";
									mContext.Request(mContext.METHOD,
											mContext.values);
								}
							});
							break;
						}
						case 6: {
							Button btn = (Button) item
									.findViewById(R.id.highWay_sd);
							btn.setVisibility(View.VISIBLE);

							// For these two tunnels highWay_sd2 is shown as well and btn now
							// points to it, so the click handler below goes on highWay_sd2, not on
							// highWay_sd.
							if ("长溪岭隧道".equals(stopName2)
									|| "麻岙岭隧道".equals(stopName2)) {
								btn = (Button) item
										.findViewById(R.id.highWay_sd2);
								btn.setVisibility(View.VISIBLE);
							}

							btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mContext.progressDialog = ProgressDialog
											.show(mContext, null, null);
									mContext.ctype = "6";
									mContext.values.clear();
									mContext.values.put("ls_id", childStopId);
									mContext.METHOD = "GetStopInfoById";
									mContext.Request(mContext.METHOD,
											mContext.values);
								}
							});
							break;
						}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Cached only after a complete build, so later calls for this position return the row
			// without parsing again.
			viewCache.put(position, item);

		}

		return item;

	}

	private List<Map<String, String>> stops;

	/**
	 * Returns the value's text, or -- when it is "null" or empty. A missing key makes toString
	 * throw on null, which is caught and gives the empty string; e.g. a distance of "" gives --,
	 * and an absent key gives "".
	 */
	public String returnString(Map map, String strName) {
		String str = "";

		try {
			str = map.get(strName).toString();

			if ("null".equals(str) || "".equals(str)) {
				str = "--";
			}
		} catch (Exception e) {
			str = "";
		}

		return str;
	}

	@Override
	public int getCount() {
		// Zero rows when the list is null.
		return stops != null ? stops.size() : 0;
	}

}
