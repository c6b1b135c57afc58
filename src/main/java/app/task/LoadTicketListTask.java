/*
 * A DataEvent that loads the image categories JSON through ImageCategoriesGateway and returns it
 * from getTicketList, which yields null until process has run. retry runs a fresh task with the
 * same context.
 */
package app.task;

import android.content.Context;

import app.api.ImageCategoriesGateway;

import org.json.JSONObject;

public class LoadTicketListTask extends DataEvent {
    JSONObject ticketList;

    public LoadTicketListTask(Context context) {
        super(context);
    }

    @Override
    protected void process() {
        this.ticketList = new ImageCategoriesGateway(context).getImageCategories();
    }

    @Override
    protected void retry() {
        new LoadTicketListTask(context).execute();
    }

    public JSONObject getTicketList() {
        return ticketList;
    }
}
