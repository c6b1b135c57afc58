/*
 * A DataEvent that sends a list of ticket ids and a position to UpdateTicketsStatusGateway and
 * keeps the returned WorkOrderNumberResult. loadCached uses the base cache path only when a valid
 * result already exists; otherwise it goes straight to the remote load. ticketCount mirrors the
 * list size and is copied into each new result.
 */
package app.task;

import android.content.Context;

import app.api.UpdateTicketsStatusGateway;

import java.util.List;

import results.WorkOrderNumberResult;

public class ReorderTicketsTask extends DataEvent {
    private List<Long> ticketIds;
    private int position;
    private int ticketCount;

    private WorkOrderNumberResult reorderResult;

    public ReorderTicketsTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public ReorderTicketsTask(Context context, List<Long> ticketIds, int position) {
        super(context);
        this.ticketIds = ticketIds;
        this.position = position;
        // ticketIds must be non-null, since its size is read immediately.
        this.ticketCount = ticketIds.size();
    }

    @Override
    protected void loadCached() {
        if(this.reorderResult != null && this.reorderResult.isValid())
            super.loadCached();
        else
            loadRemote();
    }

    @Override
    protected void process() {
        final UpdateTicketsStatusGateway gateway = 
                new UpdateTicketsStatusGateway(context, ticketIds, position);
        this.reorderResult = gateway.updateTicketsStatus();
        // Stamps the list size taken at construction or in setTicketIds onto the result; for three
        // ids the result carries 3.
        this.reorderResult.setTicketCount(ticketCount);
    }

    @Override
    protected void retry() {
        // The retry carries the same ids and position but not the listener.
        new ReorderTicketsTask(context, ticketIds, position).execute();
    }

    public int getPosition() {
        return position;
    }

    public List<Long> getTicketIds() {
        return ticketIds;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTicketIds(List<Long> ticketIds) {
        this.ticketIds = ticketIds;
        // Keeps ticketCount in step with the new list. Assigning the field alone would leave the
        // old count on the next result.
        this.ticketCount = ticketIds.size();
    }
}
