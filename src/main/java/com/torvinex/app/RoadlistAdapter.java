/*
 * Turns each road map into a row showing its name, an icon picked by id, and counts of events in
 * shiguJson whose rodCode equals the road's firstCode. Rows are built once per position and kept
 * in viewCache, ignoring convertView, so a row's content is fixed for the life of the adapter.
 */
package com.torvinex.app;

import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RoadlistAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, String>> pictures;
	private RoadlistActivity mContext;
	/**
	 * Keyed by position and never cleared; each new adapter starts empty.
	 */
	HashMap<Integer,View> viewCache = new HashMap<Integer,View>();
	public RoadlistAdapter(List<Map<String, String>> list,RoadlistActivity context) {
		mContext = context;
		pictures = new ArrayList<Map<String, String>>();
		inflater = LayoutInflater.from(context);
		// The caller's list is held by reference; a null list gives a count of 0.
		pictures = list;
	}

	@Override
	public int getCount() {
		
		return pictures != null ? pictures.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cached row is returned as is, so it is never rebound to newer data.
		View convertView1 = viewCache.get(position);
		if (convertView1 == null) {
			convertView1 = inflater.inflate(R.layout.item_dllb, null);

			Map<String, String> map = pictures.get(position);
			String id = returnString(map, "id");
			String lineName = returnString(map, "lineName");
			returnString(map, "startStop");
			returnString(map, "endStop");
			String firstCode = returnString(map, "firstCode");
			String shiguJson = returnString(map, "shiguJson");
			

				ImageView iv_shigu = (ImageView) convertView1
						.findViewById(R.id.dllb_shigu_ico);
				ImageView iv_shigong = (ImageView) convertView1
						.findViewById(R.id.dllb_shigong_ico);
				TextView shiguNumTV = (TextView) convertView1.findViewById(R.id.dllb_shigu_Num);
				TextView shigongNumTV = (TextView) convertView1.findViewById(R.id.dllb_shigong_Num);
				// Counts start at zero for each row; icons and numbers stay as the layout sets
				// them unless a matching event appears.
				int everyShiguCount = 0;
				int everyShigongCount = 0;
			try {
				JSONArray jsonObjs = new JSONObject(shiguJson)
						.getJSONArray("list");
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					String errorCode = jsonObj.getString("errorCode");
					String rodCode = jsonObj.getString("rodCode");
					jsonObj.getString("processDate");
					// Only events for this road count: E001 raises the shigu count and shows its
					// icon and number, E002 does the same for shigong, other codes are ignored.
					// E.g. two E001 and one E002 with this rodCode show 2 and 1.
					if (firstCode.equals(rodCode)) {
						if ("E001".equals(errorCode)) {
							everyShiguCount++;
							iv_shigu.setVisibility(View.VISIBLE);
							shiguNumTV.setVisibility(View.VISIBLE);
						} else if ("E002".equals(errorCode)) {
							everyShigongCount++;
							iv_shigong.setVisibility(View.VISIBLE);
							shigongNumTV.setVisibility(View.VISIBLE);
						}
					}
				}
				shiguNumTV.setText(String.valueOf(everyShiguCount));
				shigongNumTV.setText(String.valueOf(everyShigongCount));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			

			TextView tv = (TextView) convertView1.findViewById(R.id.textView_name);
			tv.setText(lineName);
			ImageView iv = (ImageView) convertView1.findViewById(R.id.imageView_ico);
			ApplicationInfo appInfo = mContext.getApplicationInfo();
			// Id "11" shares the road_id_1 drawable; any other id maps to road_id_<id>, e.g. "7"
			// gives road_id_7.
			if (!"11".equals(id)){
				int resID = mContext.getResources().getIdentifier("road_id_" + id,
						"drawable", appInfo.packageName);
				iv.setImageResource(resID);
			}else if ("11".equals(id)){
				int resID = mContext.getResources().getIdentifier("road_id_1",
						"drawable", appInfo.packageName);
				iv.setImageResource(resID);
			}
			
			viewCache.put(position, convertView1);
		}

		return convertView1;
	}
	/**
	 * Returns "--" for an empty value or the literal "null", and "" when the key is missing or its
	 * value is null, since the exception is caught.
	 */
	public String returnString(Map map,String s){

		String s1="";
		try{
			String nullString=map.get(s).toString();
			if("null".equals(nullString)||"".equals(nullString)){
				s1="--";
			}else{
				s1=map.get(s).toString();
			}
			
		}catch(Exception e2){
			
			s1 = "";
		}
		
		return s1;
	}
}
