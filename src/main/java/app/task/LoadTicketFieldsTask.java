/*
 * Fetches a ticket and parses its field list in the background, exposing it through getFields. The
 * ticket id must be set before running.
 */
package app.task;

import android.content.Context;

import app.api.TicketWithFieldsGateway;
import json.TicketFieldParser;
import options.OptionSet;

import org.json.JSONException;

/**
 * Loads a ticket's dynamic fields (Tickets.asmx/GetTicketWithFields, its TicketFields) for the
 * work-order detail screens. getFields is null until they have come.
 */
public class LoadTicketFieldsTask extends DataEvent {

    private long ticketId;
    private OptionSet fields;

    public LoadTicketFieldsTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public OptionSet getFields() {
        return fields;
    }

    @Override
    protected void runInBackground() {
        try {
            // Reads the reply's "d" object and then its "TicketFields" array; either one missing
            // throws JSONException.
            fields = TicketFieldParser.parse(new TicketWithFieldsGateway(context, ticketId).getTicketWithFields()
                    .getJSONObject("d").getJSONArray("TicketFields"));
        } catch (JSONException e) {
            // Rethrowing unchecked lets DataEvent's doInBackground catch it, store the error and
            // report a failure instead of success.
            throw new IllegalStateException("The ticket came without its fields", e);
        }
    }
}
