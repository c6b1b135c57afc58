/*
 * Reads the integer under "d" into a CountHolder, using 0 when "d" is JSON null; a missing or
 * non-numeric "d" is only logged.
 */
package json;

import android.util.Log;

import app.model2.CountHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class AttestTripsParser {
	
	public static CountHolder parse(JSONObject obj) {
		
		CountHolder result = new CountHolder();
		
		try {
			
			if (obj.get("d").equals(null)) {
				result.setCount(0);
			} else {
				result.setCount(obj.getInt("d"));
			}
			
		} catch (JSONException e) {
			Log.e("___AttestTripsParser", e.getMessage());
		}
		return result;
	}
	
}
