package tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.koin.java.KoinJavaComponent;

import rental.api.RentalCarApi;

/**
 * A rental-trip request run in the background against the user's server (the program's RentalCarApi);
 * tells its listener when it starts and whether it came through.
 */
public abstract class BaseTask extends AsyncTask<Void, Void, Boolean> {

    protected final Context context;
    protected final ReportTripListener listener;

    public BaseTask(Context context, ReportTripListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Does the request; true when the server took it. */
    protected abstract boolean request() throws Exception;

    protected RentalCarApi rentalCarApi() {
        return KoinJavaComponent.get(RentalCarApi.class);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            return request();
        } catch (Exception e) {
            Log.e("BaseTask", getClass().getSimpleName() + " failed", e);
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onTaskStarted(this);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done)
            listener.onTaskFinished(this);
        else
            listener.onTaskFailed(this);
    }

    @Override
    protected void onCancelled() {
        listener.onTaskCancelled(this);
    }
}
