/*
 * Reads a created ticket work's id from the object under "d". Success is set before the id is
 * read, so a "d" lacking "TicketWorkId" still reports success.
 */
package json;

import android.util.Log;

import results.CreateTicketWorkResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketWorkParser {
	
	public static CreateTicketWorkResult parse(JSONObject response) {
		
		CreateTicketWorkResult result = new CreateTicketWorkResult();
		
		try {
			
			if (!response.get("d").equals(null)) {
				result.setSuccess(true);
				result.setTicketWorkId(response.getJSONObject("d").getInt("TicketWorkId"));
			}
			
		} catch (JSONException e) {
			Log.e("___WorkOrder", e.getMessage());
		}
		
		return result;
		
	}
	
}
