package task;

import android.content.Context;

import org.json.JSONObject;

import app.api.AddTicketImageGateway;
import app.task.DataEvent;
import app.task.RequestListener;

/**
 * Records a photo on a ticket (Tickets.asmx/AddTicketImage): its base64 data, file name, S3 key and
 * category, before the photo screen uploads the file itself to S3. The screen hands its session
 * order's ticket id as setProjectId.
 */
public class AddTicketImageTask extends DataEvent {

    private String imageData;
    private String fileName;
    private String s3Key;
    private String category;
    private long projectId;
    private JSONObject reply;

    public AddTicketImageTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    @Override
    protected void runInBackground() {
        reply = new AddTicketImageGateway(context, projectId, imageData, fileName, s3Key, category).execute();
    }

    /** No reply means the record wasn't made. */
    @Override
    protected void loadCached() {
        if (reply == null)
            notifyFailed();
        else
            notifyCompleted();
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
