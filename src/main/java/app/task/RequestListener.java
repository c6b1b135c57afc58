package app.task;

/**
 * Told by a DataEvent when its request starts, when it succeeds, and when it ends without success.
 */
public interface RequestListener {

    void onRequestStarted(DataEvent event);

    void onRequestSucceeded(DataEvent event);

    void onRequestEnded(DataEvent event);
}
