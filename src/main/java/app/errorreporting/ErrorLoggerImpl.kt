/*
 * Records an error event as a crash report. The message is built from the user, server and app
 * sections plus the custom messages.
 */
package app.errorreporting

class ErrorLoggerImpl(
    private val crashtool: CrashReporter,
    private val loggerReportBuilder: ReportBuilder
) : ErrorLogger {
    override fun report(errorLoggerError: ErrorEvent, customMessages: List<String>) {
        // Messages are joined with "; ", so ["a", "b"] gives "a; b" and an empty list leaves that
        // line blank.
        val contentReport = """
        ${loggerReportBuilder.userIdentifier}

        ${loggerReportBuilder.serverInfo}

        ${loggerReportBuilder.appInfo}

        ${customMessages.joinToString("; ")}
        """
        val exception = ErrorLoggerException(contentReport)
        exception.stackTrace = arrayOf(
            StackTraceElement(
                /* declaringClass = */ errorLoggerError.className,
                /* methodName = */ errorLoggerError.methodName,
                /* fileName = */ errorLoggerError.fileName,
                /* lineNumber = */ 0
            )
        )

       crashtool.recordException(exception)
    }
}
