package task;

import android.content.Context;

import org.json.JSONObject;

import app.api.AddTicketImageGateway;
import app.task.DataEvent;
import app.task.RequestListener;

/**
 * Records one photo of a newly created ticket (Tickets.asmx/AddTicketImage): its base64 data, file
 * name, S3 object key and category (the attachment's name), for the ticket whose id is the index.
 */
public class UploadImageTask extends DataEvent {

    private String base64Data;
    private String fileName;
    private String objectKey;
    private String displayName;
    private int index;
    private JSONObject reply;

    public UploadImageTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    @Override
    protected void runInBackground() {
        reply = new AddTicketImageGateway(context, index, base64Data, fileName, objectKey, displayName).execute();
    }

    /** No reply means the record wasn't made. */
    @Override
    protected void loadCached() {
        if (reply == null)
            notifyFailed();
        else
            notifyCompleted();
    }

    public void setBase64Data(String base64Data) {
        this.base64Data = base64Data;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
