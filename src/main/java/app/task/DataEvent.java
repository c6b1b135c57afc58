package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * A server request run in the background. Subclasses do the request in runInBackground (or
 * process) and say in startTask (or retry) how to run the same request again; on success
 * loadCached hands the result to the listener, loadRemote reports a result that came back
 * unusable. The listener is the one given, or else the context
 * itself when it is a RequestListener (a screen passing itself).
 */
public abstract class DataEvent extends AsyncTask<Void, Void, Void> {

    protected Context context;
    protected RequestListener listener;
    private Exception error;

    public DataEvent(Context context) {
        this(context, context instanceof RequestListener ? (RequestListener) context : null);
    }

    public DataEvent(Context context, RequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Does the request; runs on a background thread. */
    protected void runInBackground() {
        process();
    }

    /** Does the request, for tasks that name it so. */
    protected void process() {
    }

    /** Runs the same request again as a new task. */
    protected void startTask() {
        retry();
    }

    /** Runs the same request again, for tasks that name it so. */
    protected void retry() {
    }

    /** The request came through: hands its result to the listener. */
    protected void loadCached() {
        notifyCompleted();
    }

    /** The request came through with a result that isn't usable. */
    protected void loadRemote() {
        notifyFailed();
    }

    public Exception getError() {
        return error;
    }

    public RequestListener getListener() {
        return listener;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null)
            listener.onRequestStarted(this);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            runInBackground();
        } catch (Exception e) {
            Log.e("DataEvent", getClass().getSimpleName() + " failed", e);
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (error != null)
            notifyFailed();
        else
            loadCached();
    }

    @Override
    protected void onCancelled() {
        // A cancelled request tells its listener nothing: the screen that cancelled it has started
        // another one or is gone.
    }

    /** The request came through; subclasses that check their result call notifyFailed instead. */
    protected void notifyCompleted() {
        if (listener != null)
            listener.onRequestSucceeded(this);
    }

    protected void notifyFailed() {
        if (listener != null)
            listener.onRequestEnded(this);
    }
}
