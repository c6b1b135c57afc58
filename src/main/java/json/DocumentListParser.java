/*
 * Builds a DocumentListResult from the array under "d", turning each element into a JournalNote.
 * parse walks the array, parseItem creates each note and fillItem copies five keys into it.
 */
package json;

import android.util.Log;

import app.model2.JournalNote;
import results.DocumentListResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListParser {
	
	public static DocumentListResult parse(JSONObject obj) {
		
		DocumentListResult result = new DocumentListResult();
		
		try {
			
			// JSONObject.NULL equals null, so a JSON null "d" yields an empty result; an absent
			// "d" makes get throw.
			if (!obj.get("d").equals(null)) {
				
				JSONArray array = obj.getJSONArray("d");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					result.addDocument(parseItem(json));
				}
				
			}
			
		} catch (JSONException e) {
			// Any failure ends the loop, and documents added before it stay in the result.
			Log.e("___DocumentParser", e.getMessage());
		}
		
		return result;
	}
	
	public static JournalNote parseItem(JSONObject json)
			throws JSONException {
		
		JournalNote note = new JournalNote();
		fillItem(note, json);
		
		return note;
		
	}
	
	public static void fillItem(JournalNote document, JSONObject json)
			throws JSONException {
		
		// Every key is required; a missing or mistyped one throws to parse.
		document.setCreatedAt(json.getLong("FileId"));
		document.setUpdatedAt(json.getLong("MachineId"));
		document.setTitle(json.getString("MachineName"));
		document.setSubtitle(json.getString("FileName"));
		document.setSummary(json.getString("FileDescription"));
		
	}
	
}
