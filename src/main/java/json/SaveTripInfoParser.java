/*
 * Reads the boolean under "d" into a ToggleFlag, treating JSON null as false; a missing or
 * non-boolean "d" is only logged.
 */
package json;

import android.util.Log;

import app.model2.ToggleFlag;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveTripInfoParser {
	
	public static ToggleFlag parse(JSONObject obj) {
		
		ToggleFlag result = new ToggleFlag();
		
		try {
			
			if (obj.get("d").equals(null)) {
				result.setEnabled(false);
			} else {
				result.setEnabled(obj.getBoolean("d"));
			}
			
		} catch (JSONException e) {
			Log.e("___SaveTripInfoParser", e.getMessage());
		}
		return result;
	}
	
}
