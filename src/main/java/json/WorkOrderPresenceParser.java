/*
 * Marks the result assigned when "d" holds any non-null value, without reading that value; JSON
 * null leaves the result untouched, and a missing "d" is logged.
 */
package json;

import android.util.Log;

import results.AssignTripsResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderPresenceParser {
	
	public static AssignTripsResult parse(JSONObject response) {
		
		AssignTripsResult result = new AssignTripsResult();
		
		try {
			
			if (!response.get("d").equals(null)) {
				result.setAssigned(true);
			}
			
		} catch (JSONException e) {
			Log.e("___WorkOrder", e.getMessage());
		}
		
		return result;
		
	}
	
}
