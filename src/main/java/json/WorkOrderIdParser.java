/*
 * Reads the integer under "d" into the result's count, leaving it untouched when "d" is JSON null
 * and logging a missing or non-numeric value.
 */
package json;

import android.util.Log;

import results.DeclineTicketsResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderIdParser {
	
	public static DeclineTicketsResult parse(JSONObject response) {
		
		DeclineTicketsResult result = new DeclineTicketsResult();
		
		try {
			
			if (!response.get("d").equals(null)) {
				result.setCount(response.getInt("d"));
			}
			
		} catch (JSONException e) {
			Log.e("___WorkOrder", e.getMessage());
		}
		
		return result;
		
	}
	
}
