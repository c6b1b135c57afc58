/*
 * Destination contract that AnalyticsManager forwards flushes, events and screen views to.
 */
package app.analytics

interface AnalyticsSink {
    fun flush()
    fun logEvent(tag: String, attributes: Map<String, String>?)
    fun logScreen(name: String)
}
