/*
 * Fills a VehicleStore with one LineItem per element of the array under "d". Each item holds a
 * machine's id, name and attested flag plus three groups of trip totals: private trips, work trips
 * and all trips. A JSON null "d" gives an empty store, and an element failure ends the loop while
 * earlier items stay.
 */
package json;

import android.util.Log;

import app.model2.LineItem;
import data.VehicleStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleParser {
	
	public static VehicleStore parse(JSONObject obj) {
		
		VehicleStore store = new VehicleStore();
		
		try {
			
			if (!obj.get("d").equals(null)) {
				JSONArray array = obj.getJSONArray("d");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					LineItem vehicle = parseItem(json);
					store.getVehicles().add(vehicle);
				}
			}
			
		} catch (JSONException e) {
			Log.v("___VehicleParser +ParseResponse", e.getLocalizedMessage());
		}
		
		return store;
		
	}
	
	public static LineItem parseItem(JSONObject json) throws JSONException {
		
		LineItem item = new LineItem();
		fillItem(item, json);
		
		return item;
		
	}
	
	public static void fillItem(LineItem item, JSONObject obj)
			throws JSONException {
		
		item.setId(obj.getInt("MachineId"));
		item.setName(obj.getString("MachineDescription"));
		item.setSelected(obj.getBoolean("Attested"));
		
		// time values arrive in seconds and are stored in hours
		item.setQuantity(obj.getInt("TripPrivateCount"));
		item.setTotalPrice(obj.getDouble("TripPrivateDistanceKm"));
		// Dividing a double by 3600 keeps fractions, so 5400 seconds becomes 1.5.
		item.setUnitPrice(obj.getDouble("TripPrivateTimeSec") / 3600);
		
		item.setRank(obj.getInt("TripWorkCount"));
		item.setMaximum(obj.getDouble("TripWorkDistanceKm"));
		item.setAverage(obj.getDouble("TripWorkTimeSec") / 3600);
		
		// The totals for all trips go into level, ceiling and minimum.
		item.setLevel(obj.getInt("TripCount"));
		item.setCeiling(obj.getDouble("TripDistanceKm"));
		item.setMinimum(obj.getDouble("TripTimeSec") / 3600);
		
	}
	
}
