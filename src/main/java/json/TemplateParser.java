/*
 * Builds a UserTemplatesResult from the array under "d". Each element becomes a ViewSettings whose
 * title comes from "Name" and whose options come from its "TicketFields" array through
 * TicketFieldParser.
 */
package json;

import android.util.Log;

import app.model2.ViewSettings;
import results.UserTemplatesResult;
import options.OptionSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateParser {
	
	public static UserTemplatesResult parse(JSONObject response) {
		
		UserTemplatesResult result = new UserTemplatesResult();
		
		try {
			
			if (!response.get("d").equals(null)) {
				
				JSONArray array = response.getJSONArray("d");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					ViewSettings template = parseItem(json);
					result.getTemplates().add(template);
				}
				
			}
			
		} catch (JSONException e) {
			// A missing key on any template ends the loop, and templates added earlier remain.
			Log.v("___TemplateParser +ParseResponse", e.getLocalizedMessage());
		}
		
		return result;
		
	}
	
	public static void fillItem(ViewSettings template, JSONObject obj) throws JSONException {
		
		JSONArray fields = obj.getJSONArray("TicketFields");
		// TicketFieldParser.parse catches its own errors, so a bad field only shortens the option
		// list and does not drop the template.
		OptionSet options = TicketFieldParser.parse(fields);
		
		template.setTitle(obj.getString("Name"));
		template.setOptions(options);
		
	}
	
	public static ViewSettings parseItem(JSONObject json)
			throws JSONException {
		
		ViewSettings template = new ViewSettings();
		fillItem(template, json);
		
		return template;
		
	}
	
}
