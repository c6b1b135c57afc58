/*
 * Turns an API failure into a recorded crash report. When the failure has a mediaType, it builds a
 * text report from the user, server and app sections of the ReportBuilder plus the formatted
 * exception. It wraps that text in an ApiErrorException and gives it a single stack frame built
 * from the URL path and error code. It then passes the exception to the CrashReporter.
 */
package app.errorreporting

import api.error.ApiErrorCode
import app.errorreport.ApiErrorListener
import app.errorreport.ApiExceptionFormatter
import com.tortevio.unified.api.errorshandling.ApiException
import java.net.URL

class ApiErrorReporter(
    private val crashtool: CrashReporter,
    private val loggerReportBuilder: ReportBuilder,
    private val apiLoggerReportBuilder: ApiExceptionFormatter
) : ApiErrorListener {
    override fun onApiError(apiError: ApiException) {
        // With no mediaType there is no path to name the frame after, so nothing is recorded.
        val url = apiError.mediaType ?: return
        val contentReport = """
        ${loggerReportBuilder.userIdentifier}

        ${loggerReportBuilder.serverInfo}

        ${loggerReportBuilder.appInfo}

        ${apiLoggerReportBuilder.format(apiError)}
        """
        val exception = ApiErrorException(contentReport)
        // Example: a path of "/api/v1/orders.json" becomes "\api\v1\orders_json". A string that
        // URL cannot parse throws MalformedURLException here.
        val fileUrl = URL(url).path.replace("/", "\\")
            .replace(".", "_")
        val errorCode = resolveErrorCode(apiError)

        exception.stackTrace = arrayOf(
            StackTraceElement(
                /* declaringClass = */ fileUrl,
                /* methodName = */ errorCode.toString(),
                /* fileName = */ fileUrl,
                /* lineNumber = */ 0
            )
        )

        crashtool.recordException(exception)
    }

    /**
     * Example: an UNKNOWN_ERROR code with a status of 404 gives 404. Any other code is kept as it
     * is.
     */
    private fun resolveErrorCode(apiError: ApiException): Int =
        apiError.errorCode.code.let { if (it == ApiErrorCode.UNKNOWN_ERROR.code) apiError.statusCode else it }
}
