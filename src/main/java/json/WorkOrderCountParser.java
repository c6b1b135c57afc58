/*
 * Reads the integer under "d" into the result's count. A JSON null "d" leaves the count untouched,
 * and a missing or non-numeric one is only logged.
 */
package json;

import android.util.Log;

import results.DeleteTicketWorksResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderCountParser {
	
	public static DeleteTicketWorksResult parse(JSONObject response) {
		
		DeleteTicketWorksResult result = new DeleteTicketWorksResult();
		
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
