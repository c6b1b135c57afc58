/*
 * A DataEvent that submits one JournalEntry's work record and keeps the outcome as a
 * WorkOrderBooleanResult. When workIds is non-empty, process first assigns those ids to the
 * entry's unit through AssignTripsToTicketGateway. It then posts the entry's fields as form
 * parameters through UpdateTicketWorkGateway. loadCached reuses the base cache path only for an
 * existing valid result and otherwise loads remotely.
 */
package app.task;

import android.content.Context;

import app.api.AssignTripsToTicketGateway;
import app.api.UpdateTicketWorkGateway;
import app.model2.JournalEntry;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

import results.WorkOrderBooleanResult;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SubmitTicketWorkTask extends DataEvent {

    private List<Long> workIds;
    private JournalEntry ticketWork;
    private WorkOrderBooleanResult workResult;


    public SubmitTicketWorkTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public SubmitTicketWorkTask(Context context, JournalEntry ticket, List<Long> workIds) {
        super(context);

        this.ticketWork = ticket;
        this.workIds = workIds;
    }

    @Override
    protected void loadCached() {
        if(workResult == null || !workResult.isValid())
            loadRemote();
        else
            super.loadCached();
    }

    @Override
    protected void process() {
        if (this.workIds != null && this.workIds.size() > 0) {
            // The assignment runs before the work update, and a null or empty workIds skips it.
            // Here ticketWork and its unit must be non-null.
            AssignTripsToTicketGateway nn = new AssignTripsToTicketGateway(context, this.workIds, this.ticketWork.getUnit().getUnitId());
            nn.execute();
        }
        UpdateTicketWorkGateway gw = new UpdateTicketWorkGateway(super.context, buildParams());
        workResult = gw.updateTicketWork();
    }

    @Override
    protected void retry() {
        // Resubmits the same entry and ids in a new task, without the listener.
        new SubmitTicketWorkTask(context, ticketWork, workIds).execute();
    }


    /**
     * Maps entry fields onto request keys: getDriveTime to workSec, getRestTime to tripSec,
     * getAmount to distanceKm, getName to note, and the date, formatted by DateFormatter, to
     * performedDate. Numbers pass through String.valueOf, so an id of 42 is sent as "42".
     */
    private List<NameValuePair> buildParams() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("ticketWorkId", String.valueOf(this.ticketWork.getId())));
        params.add(new BasicNameValuePair("workSec", String.valueOf(this.ticketWork.getDriveTime())));
        params.add(new BasicNameValuePair("tripSec", String.valueOf(this.ticketWork.getRestTime())));
        params.add(new BasicNameValuePair("distanceKm", String.valueOf(this.ticketWork.getAmount())));
        params.add(new BasicNameValuePair("note", this.ticketWork.getName()));
        params.add(new BasicNameValuePair("performedDate", DateFormatter.format(this.ticketWork.getDate())));
        return params;
    }

    public void setTicketWork(JournalEntry ticketWork) {
        this.ticketWork = ticketWork;
    }

    public void setWorkIds(List<Long> workIds) {
        this.workIds = workIds;
    }
}
