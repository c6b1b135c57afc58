/*
 * Fills an ApiClient with GpsPoint entries read from the array under "d", one per element. A JSON
 * null "d" leaves it empty, and a failure is logged at verbose level while points added so far are
 * kept.
 */
package json;

import android.util.Log;

import app.model2.GpsPoint;
import data.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionListParser {
	
	public static ApiClient parse(JSONObject response) {
		
		ApiClient result = new ApiClient();
		
		try {
			
			if (!response.get("d").equals(null)) {
				
				JSONArray array = response.getJSONArray("d");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					result.addPoint(parseItem(json));
				}
				
			}
		} catch (JSONException e) {
			Log.v("___WorkOrder", e.getMessage());
		}
		
		return result;
		
	}
	
	public static GpsPoint parseItem(JSONObject json)
			throws JSONException {
		
		GpsPoint point = new GpsPoint();
		fillItem(point, json);
		
		return point;
		
	}
	
	public static void fillItem(GpsPoint point, JSONObject json)
			throws JSONException {
		
		// Keys map to setters exactly as written here, for example "Speed" goes to setSatellites,
		// and each of the five keys is required.
		point.setSatellites(json.getInt("Speed"));
		point.setDirection(json.getInt("Heading"));
		point.setLongitude(json.getDouble("Long"));
		point.setLatitude(json.getDouble("Lat"));
		point.setRecordedAt(DateParser.parseDate(json.getString("LocalTime")));
		
	}
	
}
