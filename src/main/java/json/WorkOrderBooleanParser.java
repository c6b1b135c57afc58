/*
 * Reads the boolean under "d" into the result's value. A JSON null "d" leaves the value untouched,
 * and a missing or non-boolean one is only logged.
 */
package json;

import android.util.Log;

import results.WorkOrderBooleanResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderBooleanParser {
	
	public static WorkOrderBooleanResult parse(JSONObject response) {
		
		WorkOrderBooleanResult result = new WorkOrderBooleanResult();
		
		try {
			
			if (!response.get("d").equals(null)) {
				result.setValue(response.getBoolean("d"));
			}
			
		} catch (JSONException e) {
			Log.e("___WorkOrder", e.getMessage());
		}
		
		return result;
		
	}
	
}
