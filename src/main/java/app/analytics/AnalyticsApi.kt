/*
 * App-facing analytics calls: events, screens, module usage, clicks and flushing.
 */
package app.analytics

interface AnalyticsApi {
    fun flush()
    fun logEvent(event: String, attributes: Map<String, String>?)
    fun logScreen(name: String)
    fun logModuleUsage(module: String)
    fun logUserClick(tag: String, attributes: Map<String, String>?)
}
