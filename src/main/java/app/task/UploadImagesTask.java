/*
 * Sends a list of ids to DeleteTicketWorksGateway and stamps the returned DeleteTicketWorksResult
 * with how many ids were sent. count is taken from photoIds.size() in both the constructor and
 * setPhotoIds, so each needs a non-null list. notifyCompleted calls notifyFailed when the result
 * is null or unsuccessful.
 */
package app.task;

import android.content.Context;

import java.util.List;

import app.api.DeleteTicketWorksGateway;
import results.DeleteTicketWorksResult;

public class UploadImagesTask extends DataEvent {

    private DeleteTicketWorksResult result;
    private List<Long> photoIds;
    private int count;

    public UploadImagesTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public UploadImagesTask(Context context, List<Long> photoIds) {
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
        result = new DeleteTicketWorksGateway(context, photoIds).execute();
        // Example: a list of 5 ids gives setItemCount(5), taken from the size recorded when the
        // list was set.
        result.setItemCount(count);
    }

    @Override
    protected void startTask() {
        new UploadImagesTask(context, photoIds).execute();
    }

    public void setPhotoIds(List<Long> photoIds) {
        this.photoIds = photoIds;
        this.count = photoIds.size();
    }


}
