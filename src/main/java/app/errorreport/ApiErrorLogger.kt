/*
 * Builds a text report for each API failure while a user is logged in and passes it to
 * AuthRepository.sendNotification. The report stacks user, app and device details, the cause's
 * stack trace and the formatter's text.
 */
package app.errorreport

import android.annotation.SuppressLint
import app.auth3.AuthRepository
import app.errorreporting.ReportBuilder
import com.tortevio.unified.api.errorshandling.ApiException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApiErrorLogger(
    private val loggerReportBuilder: ReportBuilder,
    private val apiLoggerReportBuilder: ApiExceptionFormatter
) : ApiErrorListener, KoinComponent {
    private val apiClient: AuthRepository by inject()

    @SuppressLint("CheckResult")
    override fun onApiError(apiError: ApiException) {
        if (!apiClient.isLoggedIn) return
        // trimIndent removes only the indent common to all lines, so leftover runs of spaces, such
        // as indentation carried in interpolated multi-line text, are then shrunk to one space
        // each.
        val builtReport = """
        ${loggerReportBuilder.userIdentifier}
        
        ${loggerReportBuilder.userName}

        ${loggerReportBuilder.appInfo}
        
        ${loggerReportBuilder.deviceInfo}

        ${loggerReportBuilder.getStackTraceText(apiError.causeError)}

        ${apiLoggerReportBuilder.format(apiError)}
        """.trimIndent()
        // Collapse runs of spaces into a single one
        val trimmed = builtReport.replace("( +)".toRegex(), " ")

        // The send runs on the io scheduler and is observed on the main thread. Both callbacks are
        // empty and the returned Disposable is not kept, which is why CheckResult is suppressed.
        with(apiClient) {
            sendNotification(trimmed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
            .subscribe(
                { },
                { }
            )
    }
}
