/*
 * Builds TripData from the array under "d", turning each element into a WorkOrder through
 * parseItem and fillItem, and sorts the collection once all have been added. fillItem copies the
 * required keys, splits both addresses at their first comma and gives optional keys fixed
 * fallbacks.
 */
package json;

import android.util.Log;

import app.model2.WorkOrder;
import data.TripData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripParser {
	
	public static TripData parse(JSONObject response) {
		
		TripData result = new TripData();
		
		try {
			
			if (!response.get("d").equals(null)) {
				
				JSONArray array = response.getJSONArray("d");
				// This is set from the array length before parsing, so if an element throws, the
				// count exceeds the trips added and sort is skipped.
				result.setExpectedCount(array.length());
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					result.addTrip(parseItem(json));
				}
				
				result.sort();
				
			}
			
		} catch (JSONException e) {
			Log.e("___WorkOrder", e.getLocalizedMessage());
		}
		
		return result;
		
	}
	
	public static WorkOrder parseItem(JSONObject json)
			throws JSONException {
		
		WorkOrder trip = new WorkOrder();
		fillItem(trip, json);
		
		return trip;
		
	}
	
	public static void fillItem(WorkOrder trip, JSONObject json)
			throws JSONException {
		
		trip.setEndTime(json.getLong("TripId"));
		trip.setDescription(json.getString("MachineName"));
		trip.setCustomer(json.getString("DriverName"));
		trip.setApproved(json.getBoolean("Attested"));
		trip.setReference(json.getString("Comment"));
		trip.setTitle(json.getString("Intention"));
		
		String from = json.getString("StartAddress");
		// Only the first comma splits the text: "A, B, C" gives "A" for setDriver and "B, C" for
		// setVehicle. With no comma, the whole string is kept and the second part is empty.
		int dealer = from.indexOf(",");
		
		if (dealer == -1) {
			trip.setDriver(from);
			trip.setVehicle("");
		} else {
			trip.setDriver(from.substring(0, dealer).trim());
			dealer = dealer + 1;
			// A trailing comma yields an empty second part after trimming.
			if (from.length() >= dealer) {
				trip.setVehicle(from.substring(dealer, from.length()).trim());
			} else {
				trip.setVehicle("");
			}
		}
		
		String to = json.getString("EndAddress");
		// The end address gets the same split as the start address, into location and category.
		dealer = to.indexOf(",");
		
		if (dealer == -1) {
			trip.setLocation(to);
			trip.setCategory("");
		} else {
			trip.setLocation(to.substring(0, dealer).trim());
			dealer = dealer + 1;
			if (to.length() >= dealer) {
				trip.setCategory(to.substring(dealer, to.length()).trim());
			} else {
				trip.setCategory("");
			}
		}
		
		trip.setStartDate(DateParser.parseDate(json.getString("StartTime")));
		trip.setEndDate(DateParser.parseDate(json.getString("EndTime")));
		trip.setQuantity(json.getInt("TripTimeSec"));
		trip.setDistance(json.getDouble("TripDistanceKm"));
		trip.setPriority(json.getInt("TripType"));
		trip.setDoneCount(json.getInt("StopTimeSec"));
		
		// Optional keys that are absent or JSON null reset the value or fall back to a fixed
		// default, unlike the surrounding required keys, which throw.
		if (json.has("TicketId") && !json.isNull("TicketId")) {
			trip.setStartTime(json.getLong("TicketId"));
		} else {
			trip.resetStartTime();
		}
		
		if (json.has("ProjectId") && !json.isNull("ProjectId")) {
			trip.setLastSeen(json.getLong("ProjectId"));
		} else {
			trip.resetLastSeen();
		}
		
		// An absent or null MachineId becomes -1.
		if (json.has("MachineId") && !json.isNull("MachineId")) {
			trip.setDuration(json.getLong("MachineId"));
		} else {
			trip.setDuration(-1L);
		}
		
		trip.setCost(json.getDouble("StartOdometerKm"));
		trip.setWarnings(json.getInt("Merged"));
		
		if (json.has("PrileViaPassageCount") && !json.isNull("PrileViaPassageCount")) {
			trip.setAttempts(json.getInt("PrileViaPassageCount"));
		} else {
			trip.setAttempts(0);
		}
		
		if (json.has("ProjectName") && !json.isNull("ProjectName")) {
			trip.setComment(json.getString("ProjectName"));
		} else {
			trip.setComment("");
		}
		
		// This key is required; if it is missing, parseItem throws after every other field is set,
		// so parse never adds the trip.
		trip.setSerial(json.getLong("LocationId"));
		
	}
	
}
