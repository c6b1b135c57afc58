/*
 * Reads the integer under "d" into the result's value. A JSON null "d" leaves the value untouched,
 * and a missing or non-numeric one is only logged.
 */
package json;

import android.util.Log;

import results.WorkOrderNumberResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderNumberParser {
	
	public static WorkOrderNumberResult parse(JSONObject response) {
		
		WorkOrderNumberResult result = new WorkOrderNumberResult();
		
		try {
			
			if (!response.get("d").equals(null)) {
				result.setValue(response.getInt("d"));
			}
			
		} catch (JSONException e) {
			Log.e("___WorkOrder", e.getMessage());
		}
		
		return result;
		
	}
	
}
