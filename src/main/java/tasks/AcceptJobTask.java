/*
 * Moves one work order's ticket to status 50 on a background run; setWorkOrder must supply the
 * order first. startTask repeats the request with a new task that carries the same order and
 * listener.
 */
package tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.api.UpdateTicketsStatusGateway;
import app.model2.WorkOrder2;
import app.task.DataEvent;
import app.task.RequestListener;
import results.WorkOrderNumberResult;

/**
 * Accepts a new work order: its ticket goes to status 50, in progress
 * (Tickets.asmx/UpdateTicketsStatus). It succeeds when the server changed that one ticket.
 */
public class AcceptJobTask extends DataEvent {

    private WorkOrder2 workOrder;
    private WorkOrderNumberResult result;

    public AcceptJobTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public void setWorkOrder(WorkOrder2 workOrder) {
        this.workOrder = workOrder;
    }

    @Override
    protected void runInBackground() {
        List<Long> ids = new ArrayList<>();
        ids.add(workOrder.getTicketId());
        // The list holds only the one ticket id, so setTicketCount records 1 on the result.
        // notifyCompleted then fails a null result, or one whose isValid is false.
        result = new UpdateTicketsStatusGateway(context, ids, 50).updateTicketsStatus();
        result.setTicketCount(ids.size());
    }

    @Override
    protected void startTask() {
        AcceptJobTask task = new AcceptJobTask(context, listener);
        task.setWorkOrder(workOrder);
        task.execute();
    }

    @Override
    protected void notifyCompleted() {
        if (result == null || !result.isValid())
            notifyFailed();
        else
            super.notifyCompleted();
    }
}
