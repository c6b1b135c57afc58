/*
 * Copies ticket data from org.json objects into the WorkOrder2 and JournalEntry models. Each field
 * is read in its own try/catch, so a missing or mistyped key skips only that field and leaves the
 * target's earlier value in place. Dates and two flags are the exception: they are reset or set
 * false instead. readTicket fills a whole ticket and rebuilds its work list by calling
 * readTicketWork once per element of TicketWorks. parseTicket runs it on a fresh object, while
 * parseShallowTicket reads only id, position, status and priority.
 */
package json;

import app.model2.JournalEntry;
import app.model2.WorkOrder2;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketJsonMapper {

    /**
     * Fills an existing entry in place. Every read is caught, so a field absent from the JSON
     * keeps the entry's earlier value instead of being cleared.
     */
    public static void readTicketWork(JournalEntry o, JSONObject json) throws JSONException {

	try {
	    o.setId(json.getLong("TicketWorkId"));
	} catch (Exception e) { }
	
	try {
	    o.setName(json.getString("Note"));
	} catch (Exception e) { }
	
	try {
	    o.setDriveTime(json.getLong("WorkSec"));
	} catch (Exception e) { }
	
	try {
	    o.setRestTime(json.getLong("TripSec"));
	} catch (Exception e) { }
	
	try {
	    o.setAmount(json.getDouble("DistanceKm"));
	} catch (Exception e) { }
	
	try {
	    o.setNote(json.getString("PerformedByName"));
	} catch (Exception e) { }
	
	try {
	    o.setOdometer(json.getLong("PerformedById"));
	} catch (Exception e) { }
	
	// Any failure here ends in resetDate, whether the key is missing or DateParser.parseDate
	// rejects the string, so the entry never keeps a date from an earlier read.
	try {
	    String sDate = json.getString("PerformedDate");
	    if (sDate == null)
		o.resetDate();
	    else
		o.setDate(DateParser.parseDate(sDate));
	} catch (Exception e) {
	    o.resetDate();
	}
	
    }
    
    /**
     * Updates the given ticket in place. Scalar fields missing from the JSON keep their old
     * values, but the work list is rebuilt on every call.
     */
    public static void readTicket(WorkOrder2 o, JSONObject json) throws JSONException {
	
	try {
	    o.setTicketId(json.getLong("TicketId"));
	} catch (Exception e) { }
	
	try {
	    o.setSummary(json.getString("Summary"));
	} catch (Exception e) { }

	try {
	    String name = json.getString("Name");
	    if (name == null)
		o.setName("");
	    else
		o.setName(name);
	} catch (Exception e) { }

	try {
	    o.setDescription(json.getString("Description"));
	} catch (Exception e) { }

	try {
	    o.setProjectId(json.getLong("ProjectId"));
	} catch (Exception e) { }
	
	try {
	    o.setProjectName(json.getString("ProjectName"));
	} catch (Exception e) { }
	
	try {
	    o.setAssignedToMachineId(json.getLong("AssignedToMachineId"));
	} catch (Exception e) { }
	
	try {
		o.setAssignedToMachineDescription(json.getString("AssignedToMachineDescription"));
	} catch (Exception e) { }
	
	try {
	    o.setAssignedToUserId(json.getLong("AssignedToUsrId"));
	} catch (Exception e) { }

	try {
	    o.setCreatedByUserId(json.getLong("CreatedByUsrId"));
	} catch (Exception e) { }

	// Prefers TargetLatitude and falls back to Latitude only when the target key is absent. If
	// neither reads as a number, the old value stays.
	try {
	    if (json.has("TargetLatitude"))
		o.setTargetLatitude(json.getDouble("TargetLatitude"));
	    else
		o.setTargetLatitude(json.getDouble("Latitude"));
	} catch (Exception e) { }

	try {
	    if (json.has("TargetLongitude"))
		o.setTargetLongitude(json.getDouble("TargetLongitude"));
	    else
		o.setTargetLongitude(json.getDouble("Longitude"));
	} catch (Exception e) { }

	try {
	    o.setTargetAddress(json.getString("TargetAddress"));
	} catch (Exception e) { }

	try {
	    o.setStatus(json.getInt("Status"));
	} catch (Exception e) { }

	try {
	    o.setPriority(json.getInt("Priority"));
	} catch (Exception e) { }

	// The due time is kept only when the string parses and IsDueLocalTimeValid is true. A missing
	// flag makes getBoolean throw, which also lands in the reset.
	try {
	    String sDate = json.getString("DueLocalTime");
	    if (sDate == null || json.getBoolean("IsDueLocalTimeValid") == false)
	    	o.resetDueLocalTime();
	    else
		o.setDueLocalTime(DateParser.parseDate(sDate));
	} catch (Exception e) {
	    o.resetDueLocalTime();
	}

	// parseNullableDate may return null for a string it does not turn into a date, which resets
	// the completion time just as a missing key does.
	try {
	    String sDate = json.getString("CompletedLocalTime");
	    if (sDate == null)
		o.resetCompletedLocalTime();
	    else {
	    	Date d = DateParser.parseNullableDate(sDate);
	    	if (d == null)
	    		o.resetCompletedLocalTime();
	    	else
	    		o.setCompletedLocalTime(d);
	    }
	} catch (Exception e) {
	    o.resetCompletedLocalTime();
	}

	try {
	    o.setHours(json.getDouble("Hours"));
	} catch (Exception e) { }
	
	// Unlike most fields, these flags fall back to false on a missing or non-boolean value, so
	// attest and edit rights are not carried over from earlier data.
	try {
		o.setAttested(json.getBoolean("IsAttested"));
	} catch (Exception e) {
		o.setAttested(false);
	}

	try {
		o.setEditAllowed(json.getBoolean("IsEditAllowed"));
	} catch (Exception e) {
		o.setEditAllowed(false);
	}
	
	// Clearing first means a ticket whose JSON lacks TicketWorks, or holds null there, ends up
	// with no works. Errors in this block are not caught: a non-array value or a non-object
	// element throws JSONException out of the method, and any elements read before it stay added.
	o.clearTicketWorks();
	if (json.has("TicketWorks") && !json.isNull("TicketWorks")) {
	    JSONArray worksJson = json.getJSONArray("TicketWorks");
	    
	    for (int i = 0; i < worksJson.length(); i++) {
		
		JSONObject jTicketWork = worksJson.getJSONObject(i);
		
		JournalEntry ticketWork = new JournalEntry();
		readTicketWork(ticketWork, jTicketWork);
		
	    	o.addTicketWork(ticketWork);
	    }
	}
	
    }

    /**
     * Builds a new ticket holding only id, coordinates, status and priority; every other field
     * keeps WorkOrder2's defaults.
     */
    public static WorkOrder2 parseShallowTicket(JSONObject json) throws JSONException {
	
	WorkOrder2 ticket = new WorkOrder2();

	try {
	    ticket.setTicketId(json.getLong("TicketId"));
	} catch (Exception e) { }

	try {
	    if (json.has("TargetLatitude"))
		ticket.setTargetLatitude(json.getDouble("TargetLatitude"));
	    else
		ticket.setTargetLatitude(json.getDouble("Latitude"));
	} catch (Exception e) { }

	try {
	    if (json.has("TargetLongitude"))
		ticket.setTargetLongitude(json.getDouble("TargetLongitude"));
	    else
		ticket.setTargetLongitude(json.getDouble("Longitude"));
	} catch (Exception e) { }

	try {
	    ticket.setStatus(json.getInt("Status"));
	} catch (Exception e) { }

	try {
	    ticket.setPriority(json.getInt("Priority"));
	} catch (Exception e) { }
	
	return ticket;
    }
    
    public static WorkOrder2 parseTicket(JSONObject json) throws JSONException {
	
    	WorkOrder2 ticket = new WorkOrder2();
    readTicket(ticket, json);
	
	return ticket;
    }
    
}
