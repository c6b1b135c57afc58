/*
 * Turns a date string that wraps epoch milliseconds into a Date by stripping slashes, "Date(" and
 * ")". For example, "/Date(1000)/" becomes 1000 ms.
 */
package json;

import java.util.Date;

public class DateParser {
	
	public static Date parseDate(String jsonDate) {
		String dateStr = jsonDate;
		dateStr = dateStr.replace("/", "").replace("Date(", "").replace(")", "");
		return new Date(Long.parseLong(dateStr));
	}
	
	public static Date parseNullableDate(String jsonDate) {
		String dateStr = jsonDate;
		dateStr = dateStr.replace("/", "").replace("Date(", "").replace(")", "");
		// This exact value yields null instead of a Date.
		if (dateStr.equals("-62135596800000")) {
			return null;
		} else {
			return new Date(Long.parseLong(dateStr));
		}
	}
	
}
