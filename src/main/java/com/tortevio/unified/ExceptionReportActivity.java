/*
 * Shows a crash report taken from the error intent extra, keeping its text hidden and first
 * showing a warning that can't be cancelled. Confirming the warning sends the report if a network
 * connection exists and shows a no-connection toast otherwise. While sending, a logging indicator
 * is visible; both the sent and the failed callbacks hide it and close the activity. Tapping the
 * text view copies the report to the clipboard.
 */
package com.tortevio.unified;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;

import support.CrashReportSender;

import app.util.NetworkUtils;

public class ExceptionReportActivity extends Activity implements support.LoggingCallback {
    TextView errorText;
    private LinearLayout loggingIndicator;

    private void onWarningConfirmed(DialogInterface dialog, int which) {
        sendReport();
    }

    private void hideIndicatorAndFinish() {
        loggingIndicator.setVisibility(View.INVISIBLE);
        finish();
    }

    private void sendReport() {
        boolean hasConnection = NetworkUtils.isConnected(getApplicationContext());
        if (hasConnection) {
            loggingIndicator.setVisibility(View.VISIBLE);
            String report = errorText.getText().toString();
            // Passes this activity as the callback, so onReportSent or onReportFailed later hides
            // the indicator and finishes.
            new CrashReportSender().send(report, this);
        } else {
            AppState.showNoConnectionToast(this);
        }
    }

    @Override
    public void onReportSent(boolean z) {
        hideIndicatorAndFinish();
    }

    @Override
    public void onReportFailed(boolean z) {
        hideIndicatorAndFinish();
    }

    /**
     * Must run after setContentView, or findViewById returns null.
     */
    void findLoggingIndicator() {
        loggingIndicator = (LinearLayout) findViewById(R.id.loggingIndicatorLayout);
    }

    public void copyReportToClipboard() {
        String report = errorText.getText().toString();
        ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
        ClipData clip = ClipData.newPlainText("Crash report", report);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getApplicationContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
    }

    public void showCrashWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.crash_warning_title));
        // setCancelable(false) leaves OK as the only way to close the dialog, so closing it always
        // leads to sendReport.
        builder.setMessage(getResources().getString(R.string.crash_warning)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> onWarningConfirmed(dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a new crash handler tied to this activity, so a crash here opens another report
        // screen before the previous default handler runs.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
        setContentView(R.layout.error_report_layout);
        findLoggingIndicator();
        errorText = (TextView) findViewById(R.id.textView);
        Intent intent = getIntent();
        errorText.setText(intent.getStringExtra("error"));
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyReportToClipboard();
            }
        });
        // The text stays invisible but still holds the report that sendReport and
        // copyReportToClipboard read.
        errorText.setVisibility(View.INVISIBLE);
        showCrashWarning();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
