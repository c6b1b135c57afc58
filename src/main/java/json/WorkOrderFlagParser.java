/*
 * Sets the flag whenever "d" holds any non-null value, without reading its content; JSON null
 * leaves the flag untouched, and a missing "d" is logged.
 */
package json;

import android.util.Log;

import results.WorkOrderFlagResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderFlagParser {
	
	public static WorkOrderFlagResult parse(JSONObject response) {
		
		WorkOrderFlagResult result = new WorkOrderFlagResult();
		
		try {
			
			if (!response.get("d").equals(null)) {
				result.setFlag(true);
			}
			
		} catch (JSONException e) {
			Log.e("___WorkOrder", e.getMessage());
		}
		
		return result;
		
	}
	
}
