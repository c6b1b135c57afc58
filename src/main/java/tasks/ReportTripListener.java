package tasks;

/**
 * Hears how a rental-trip task goes (the rental trips list, the report form and the trip details).
 * Each screen takes the calls it needs; the others do nothing.
 */
public interface ReportTripListener {

    default void onTaskStarted(BaseTask task) {
    }

    /** The request came through; the task holds its result. */
    default void onTaskFinished(BaseTask task) {
    }

    /** The request failed (no answer, or the server refused it). */
    default void onTaskFailed(BaseTask task) {
    }

    default void onTaskCancelled(BaseTask task) {
    }

    default void onTripSaving(BaseTask task) {
    }

    default void onSaveSucceeded(BaseTask task) {
    }

    default void onSaveFailed(BaseTask task) {
    }
}
