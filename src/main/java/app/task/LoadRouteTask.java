/*
 * A DataEvent that loads one ticket as JSON through TicketGateway for the stored routeId and
 * returns it from getRoute. The id comes from the two-argument constructor or from setRouteId;
 * with the one-argument constructor it stays 0 until set. retry runs a new task with the same id.
 */
package app.task;

import android.content.Context;

import app.api.TicketGateway;

import org.json.JSONObject;

public class LoadRouteTask extends DataEvent {

    private long routeId;
    JSONObject route;

    public LoadRouteTask(Context context) {
        super(context);
    }

    public LoadRouteTask(Context context, long routeId) {
        super(context);
        this.routeId = routeId;
    }

    @Override
    protected void process() {
        this.route = new TicketGateway(context, routeId).getTicket();
    }

    @Override
    protected void retry() {
        new LoadRouteTask(context, routeId).execute();
    }

    public JSONObject getRoute() {
        return route;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }
}
