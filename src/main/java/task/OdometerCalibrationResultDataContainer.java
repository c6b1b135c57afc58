package task;

import android.content.Context;

import org.json.JSONObject;

import app.api.TicketsForProjectGateway;
import app.task.DataEvent;
import app.task.RequestListener;

/**
 * The work-order lists' download: one page (100) of the tickets of a status over all projects,
 * sorted by a field (Tickets.asmx/GetTicketsForProject). The list screens tell it from their other
 * requests by this class.
 */
public class OdometerCalibrationResultDataContainer extends DataEvent {

    private final String status;
    private final String sortField;
    private JSONObject result;

    public OdometerCalibrationResultDataContainer(Context context, RequestListener listener, String status, String sortField) {
        super(context, listener);
        this.status = status;
        this.sortField = sortField;
    }

    @Override
    protected void runInBackground() {
        result = new TicketsForProjectGateway(context, -1, status, 0, 100, sortField, false).getTicketsForProject();
    }

    @Override
    protected void startTask() {
        new OdometerCalibrationResultDataContainer(context, listener, status, sortField).execute();
    }

    public JSONObject getResult() {
        return result;
    }
}
