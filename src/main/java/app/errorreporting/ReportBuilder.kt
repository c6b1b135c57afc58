/*
 * Contract for the text sections and stack trace text that go into crash reports.
 */
package app.errorreporting

interface ReportBuilder {
    val userIdentifier: String
    val userName: String
    val serverInfo: String
    val appInfo: String
    val deviceInfo: String

    fun getStackTraceText(t: Throwable?): String
}
