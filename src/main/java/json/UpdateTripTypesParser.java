package json;

import android.util.Log;

import app.model2.Position;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTripTypesParser {
	
	public static Position parse(JSONObject obj) {
		
		Position result = new Position();
		
		try {
			
			// A JSON null "d" sets index 0. A missing "d" is only logged.
			if (obj.get("d").equals(null)) {
				result.setIndex(0);
			} else {
				result.setIndex(obj.getInt("d"));
			}
			
		} catch (JSONException e) {
			Log.e("___UpdateTripTypesParser", e.getLocalizedMessage());
		}
		
		return result;
		
	}
	
}
