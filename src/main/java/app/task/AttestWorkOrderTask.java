/*
 * Attests a list of work orders in the background and reports success only when the returned
 * result says so. Set the ids before running; a failure in the gateway call lands in the base
 * class's error path.
 */
package app.task;

import android.content.Context;

import java.util.List;

import app.api.AttestTicketsGateway;
import results.AttestTicketsResult;

/**
 * Attests work orders (Tickets.asmx/AttestTickets); it succeeds when the server attested every
 * order sent.
 */
public class AttestWorkOrderTask extends DataEvent {

    private List<Long> workOrderIds;
    private AttestTicketsResult result;

    public AttestWorkOrderTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    /**
     * Must be set before execute; a null list makes runInBackground throw, which DataEvent reports
     * as a failure.
     */
    public void setWorkOrderIds(List<Long> workOrderIds) {
        this.workOrderIds = workOrderIds;
    }

    @Override
    protected void runInBackground() {
        result = new AttestTicketsGateway(context, workOrderIds).execute();
        // A null gateway result throws here as well, and the base class turns that into
        // notifyFailed.
        result.setItemCount(workOrderIds.size());
    }

    @Override
    protected void startTask() {
        // An AsyncTask runs only once, so a retry builds a new task with the same ids and
        // listener.
        AttestWorkOrderTask task = new AttestWorkOrderTask(context, listener);
        task.setWorkOrderIds(workOrderIds);
        task.execute();
    }

    @Override
    protected void notifyCompleted() {
        // Reached through loadCached on the success path, so a run that threw never gets here.
        if (result == null || !result.isSuccessful())
            notifyFailed();
        else
            super.notifyCompleted();
    }

    public AttestTicketsResult getResult() {
        return result;
    }
}
