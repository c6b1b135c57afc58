/*
 * Builds a MachineMapResult from the array under "d", one ChartEntry per element, through the same
 * parse, parseItem and fillItem chain as the other list parsers. A JSON null "d" gives an empty
 * result, and a failing element stops the loop while earlier entries stay.
 */
package json;

import android.util.Log;

import app.model2.ChartEntry;
import data.MachineMapResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MachinePositionParser {
	
	public static MachineMapResult parse(JSONObject obj) {
		
		MachineMapResult result = new MachineMapResult();
		try {
			
			if (!obj.get("d").equals(null)) {
				JSONArray array = obj.getJSONArray("d");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					result.addItem(parseItem(json));
				}
			}
			
		} catch (JSONException e) {
			Log.e("___MachinePositionParser", e.getMessage());
		}
		return result;
	}
	
	public static ChartEntry parseItem(JSONObject json)
			throws JSONException {
		
		ChartEntry chart = new ChartEntry();
		fillItem(chart, json);
		
		return chart;
	}
	
	public static void fillItem(ChartEntry chart, JSONObject json)
			throws JSONException {
		
		chart.setId(json.getInt("MachineId"));
		chart.setLabel(json.getString("MachineDescription"));
		// A bad number inside the time string throws NumberFormatException from DateParser, which
		// the JSONException catch in parse does not handle.
		chart.setDate(DateParser.parseDate(json.getString("LastCommunicationLocalTime")));
		
		// Latitude and longitude go into average and value, so the setter names do not match the
		// keys; keep both sides of this mapping in step.
		chart.setAverage(json.getDouble("PositionLat"));
		chart.setValue(json.getDouble("PositionLong"));
		chart.setMaxValue(json.getInt("PositionSpeed"));
		chart.setHighlighted(json.getBoolean("GpsValid"));
		chart.setSelected(json.getBoolean("HasPosition"));
		chart.setMinValue(json.getInt("Status"));
		chart.setWeight(json.getInt("PositionHeading"));
		
	}
	
}
