/*
 * Catches uncaught exceptions and builds a plain-text crash report from the stack trace, the
 * logged-in user, device build fields and the app version. It then opens ExceptionReportActivity
 * with the report in the error extra. The previous default handler is captured when the object is
 * built and gets the exception afterward, so normal crash handling still follows.
 */
package com.tortevio.unified;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    private final String newline = "\n";
    /**
     * Read at construction, before this object is installed, so it holds whichever handler was the
     * default then; uncaughtException calls it last.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final Activity activity;

    public CrashReportHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        String stacktrace = result.toString();
        String username = AppState.getLoggedInUser(activity);
        String manufacturer = Build.BRAND;
        String model = Build.DEVICE;
        String mp = Build.MODEL;
        String bo = Build.ID;
        String product = Build.PRODUCT;
        String sdk = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String version = Build.VERSION.INCREMENTAL;
        String appVersion = AppState.getAppVersionName(activity);

        String reportText = "************ CAUSE OF ERROR ************\n\n" + stacktrace + "\n************ DEVICE INFORMATION ***********\nUser: " +
                username + "\nBrand: " + manufacturer + "\nDevice: " + model + "\nModel: " + mp + "\nId: " + bo + "\nProduct: " +
                product + "\n\n************ FIRMWARE ************\nSDK: " + sdk + "\nRelease: " + release + "\nIncremental: " +
                version + "\n\n************ APPLICATION ************\nVersion: " + appVersion + "\n";

        // The report screen is started before the exception is passed on, because the default
        // handler usually ends the process.
        Intent intent = new Intent(activity, ExceptionReportActivity.class);
        intent.putExtra("error", reportText);
        activity.startActivity(intent);

        defaultHandler.uncaughtException(thread, ex);
    }
}
