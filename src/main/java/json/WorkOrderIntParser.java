/*
 * Copies the integer under "d" into the result's count; a JSON null leaves the count as it was,
 * and a missing or non-numeric "d" is logged.
 */
package json;

import android.util.Log;

import results.AttestTicketsResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderIntParser {
	
	public static AttestTicketsResult parse(JSONObject response) {
		
		AttestTicketsResult result = new AttestTicketsResult();
		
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
