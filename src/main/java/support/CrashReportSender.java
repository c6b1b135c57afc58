/*
 * Logs a report through the CrashReporter fetched from Koin and tells an optional callback whether
 * that worked; sendReport makes the same call.
 */
package support;

import org.koin.java.KoinJavaComponent;

import app.errorreporting.CrashReporter;

/**
 * Hands a crash or error report to the program's crash reporter (Koin's CrashReporter).
 */
public class CrashReportSender {

    public void send(String report, LoggingCallback callback) {
        boolean sent;
        try {
            CrashReporter reporter = KoinJavaComponent.get(CrashReporter.class);
            reporter.logMessage(report);
            sent = true;
        } catch (RuntimeException e) {
            sent = false;
        }
        // With a null callback the outcome is dropped.
        if (callback != null) {
            if (sent)
                callback.onReportSent(true);
            else
                callback.onReportFailed(false);
        }
    }

    public void sendReport(String report, LoggingCallback callback) {
        send(report, callback);
    }
}
