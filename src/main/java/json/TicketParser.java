/*
 * Reads a created ticket's id from the object under "d". Success is set before the id is read, so
 * a "d" without "TicketId" still reports success.
 */
package json;

import android.util.Log;

import results.CreateTicketResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketParser {
	
	public static CreateTicketResult parse(JSONObject response) {
		
		CreateTicketResult result = new CreateTicketResult();
		
		try {
			
			if (!response.get("d").equals(null)) {
				result.setSuccess(true);
				result.setTicketId(response.getJSONObject("d").getInt("TicketId"));
			}
			
		} catch (JSONException e) {
			Log.e("___WorkOrder", e.getMessage());
		}
		
		return result;
		
	}
	
}
