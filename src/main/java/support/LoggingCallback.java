package support;

/**
 * Told whether a crash report went out.
 */
public interface LoggingCallback {

    void onReportSent(boolean sent);

    void onReportFailed(boolean sent);
}
