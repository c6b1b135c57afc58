/*
 * Sends a list of ids to DeclineTicketsGateway and stamps the returned DeclineTicketsResult with
 * how many ids were sent. count is taken from photoIds.size() in both the constructor and
 * setPhotoIds, so each needs a non-null list. notifyCompleted calls notifyFailed when the result
 * is null or unsuccessful.
 */
package app.task;

import android.content.Context;

import java.util.List;

import app.api.DeclineTicketsGateway;
import results.DeclineTicketsResult;

public class SendAttachmentsTask extends DataEvent {

    private List<Long> photoIds;
    private int count;
    private DeclineTicketsResult result;

    public SendAttachmentsTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public SendAttachmentsTask(Context context, List<Long> photoIds) {
        super(context);
        this.photoIds = photoIds;
        count = photoIds.size();
    }

    @Override
    protected void notifyCompleted() {
        if(result == null || !result.isSuccessful())
            notifyFailed();
        else
            super.notifyCompleted();
    }

    @Override
    protected void runInBackground() {
        result = new DeclineTicketsGateway(context, photoIds).execute();
        // Example: a list of 3 ids gives setItemCount(3).
        result.setItemCount(count);
    }

    @Override
    protected void startTask() {
        new SendAttachmentsTask(context, photoIds).execute();
    }

    public void setPhotoIds(List<Long> photoIds) {
        this.photoIds = photoIds;
        this.count = photoIds.size();
    }
}
