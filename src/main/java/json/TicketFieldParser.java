/*
 * Turns a JSON array of field descriptions into an OptionSet of FilterCondition objects. parse
 * walks the array, parseItem creates each condition, fillItem reads its fixed keys and the nested
 * "MetaData", and applyValues reads the default, accepted and current values in the form the field
 * type calls for. Errors are caught at three levels (the whole array, the "Category" list and the
 * value step), so a failure in either of the last two still keeps the field.
 */
package json;

import android.util.Log;

import java.util.ArrayList;

import app.model2.FilterCondition;
import options.OptionSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketFieldParser {
	
	public static OptionSet parse(JSONArray jsonArray) {
		
		OptionSet result = new OptionSet();
		
		try {
			
			if (!jsonArray.equals(null)) {
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					FilterCondition field = parseItem(json);
					result.getFields().add(field);
				}
				
			}
			
		} catch (JSONException e) {
			// A failing element ends the loop, and fields already added stay in the set.
			Log.v("___TicketFieldParser +ParseResponse", e.getLocalizedMessage());
		}
		
		return result;
		
	}
	
	public static FilterCondition parseItem(JSONObject json) throws JSONException {
		
		FilterCondition field = new FilterCondition();
		fillItem(field, json);
		
		return field;
		
	}
	
	public static void fillItem(FilterCondition field, JSONObject json)
			throws JSONException {
		
		field.setType(json.getInt("Type"));
		field.setFieldName(json.getString("Name"));
		field.setOperator(json.getInt("ViewOrder"));
		
		// MetaData arrives as a string holding JSON, so it is parsed into its own object here;
		// malformed text throws to parse.
		JSONObject metaData = new JSONObject(json.getString("MetaData"));
		
		field.setDisplayText(metaData.getString("Caption"));
		
		field.setMandatory(metaData.getBoolean("Required"));
		field.setEnabled(metaData.getBoolean("UseOnInvoice"));
		
		// The bounds are optional and stay unset when they are absent or JSON null.
		if (metaData.has("MinValueAsString") && !metaData.isNull("MinValueAsString")) {
			field.setLowerBound(metaData.getString("MinValueAsString"));
		}
		
		if (metaData.has("MaxValueAsString") && !metaData.isNull("MaxValueAsString")) {
			field.setUpperBound(metaData.getString("MaxValueAsString"));
		}
		
		ArrayList<String> options = new ArrayList<String>();
		
		// A separate try block means a bad Category list keeps the entries read so far, and the
		// field still gets its options and values.
		try {
			
			if (metaData.has("Category") && !metaData.isNull("Category")) {
				JSONArray optionsArray = metaData.getJSONArray("Category");
				for (int j = 0; j < optionsArray.length(); j++) {
					// toString turns each entry into text whatever its JSON type, so the number 3
					// becomes "3".
					options.add(optionsArray.get(j).toString());
				}
			}
			
		} catch (JSONException e) {
			Log.v("___TicketFieldParser +ParseResponse", e.getLocalizedMessage());
		}
		
		field.setOptions(options);
		// This runs last because it switches on the type set at the top of fillItem.
		applyValues(json, metaData, field);
		
	}
	
	public static void applyValues(JSONObject json, JSONObject metaData,
			FilterCondition field) {
		
		try {
			
			// the field type decides how default, accepted and current values are read
			switch (field.getType()) {
				// isNull is also true for an absent key, so missing defaults and accepted values
				// are skipped and a missing Value sets null.
				case 0:
					if (!metaData.isNull("DefaultValue"))
						field.setDefaultValue(metaData.getInt("DefaultValue"));
					if (!metaData.isNull("AcceptedValues"))
						field.setExtraValue(metaData.getInt("AcceptedValues"));
					if (!json.isNull("Value"))
						field.setValue(json.getInt("Value"));
					else
						field.setValue(null);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					if (!metaData.isNull("DefaultValue"))
						field.setDefaultValue(metaData.getString("DefaultValue"));
					if (!metaData.isNull("AcceptedValues"))
						field.setExtraValue(metaData.getString("AcceptedValues"));
					if (!json.isNull("Value"))
						field.setValue(json.getString("Value"));
					else
						field.setValue(null);
					break;
				case 5:
					if (!metaData.isNull("DefaultValue"))
						field.setDefaultValue(metaData.getBoolean("DefaultValue"));
					if (!metaData.isNull("AcceptedValues"))
						field.setExtraValue(metaData.getBoolean("AcceptedValues"));
					if (!json.isNull("Value"))
						field.setValue(json.getBoolean("Value"));
					else
						field.setValue(null);
					break;
				// Type 6 is the only case that reads AcceptedValues as an array of strings, and it
				// always sets a list, which is empty when the key is null or absent.
				case 6: {
					if (!metaData.isNull("DefaultValue"))
						field.setDefaultValue(metaData.getString("DefaultValue"));
					if (!json.isNull("Value"))
						field.setValue(json.getString("Value"));
					else
						field.setValue(null);
					ArrayList<String> array = new ArrayList<>();
					if (!metaData.isNull("AcceptedValues")) {
						JSONArray json2 = metaData.getJSONArray("AcceptedValues");
						for (int i = 0; i < json2.length(); i++) {
							array.add(json2.getString(i));
						}
					}
					field.setExtraValue(array);
					break;
				}
				case 7:
				case 8:
				case 9:
					if (!metaData.isNull("DefaultValue"))
						field.setDefaultValue(metaData.getDouble("DefaultValue"));
					if (!metaData.isNull("AcceptedValues"))
						field.setExtraValue(metaData.getDouble("AcceptedValues"));
					if (!json.isNull("Value"))
						field.setValue(json.getDouble("Value"));
					else
						field.setValue(null);
					break;
				default:
					break;
			}
			
		} catch (JSONException e) {
			// A type mismatch stops at this point and keeps whatever values were set before it.
			e.printStackTrace();
		}
		
	}
	
}
