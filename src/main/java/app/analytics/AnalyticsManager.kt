/*
 * Fans each analytics call out to every registered sink, after skipping empty names and prefixing
 * or cleaning the event name. The sink list is filled once in the constructor with the
 * Koin-injected Firebase sink. Creating this class therefore resolves that dependency right away,
 * so Koin must already be started.
 */
package app.analytics

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AnalyticsManager : AnalyticsApi, KoinComponent {

    private val firebaseTracker : FirebaseAnalyticsSink by inject()
    private val sinks : MutableList<AnalyticsSink> = mutableListOf()

    init {
        sinks.add(firebaseTracker)
    }

    override fun flush() {
        for (sink in sinks) {
            sink.flush()
        }
    }

    override fun logEvent(event: String, attributes: Map<String, String>?) {
        if (event.isNotEmpty()) {
            // For example, "Trip Start/End,A" loses its space to give "TripStart/End,A", then its
            // slash to give "TripStartEnd,A", and its comma becomes an underscore, giving
            // "TripStartEnd_A".
            val filteredEvent = event.replace(" ", "")
                .replace("/", "")
                .replace(",", "_")
            for (sink in sinks) {
                sink.logEvent(filteredEvent, attributes)
            }
        }
    }

    override fun logScreen(name: String) {
        for (sink in sinks) {
            sink.logScreen(name)
        }
    }

    override fun logModuleUsage(module: String) {
        if (module.isNotEmpty()) {
            val tag = "Module_$module"
            val params = ModuleUsageParams(module)
            // Each sink receives two events: a per-module name with no attributes, and a shared
            // name carrying the module as an attribute.
            for (sink in sinks) {
                sink.logEvent(tag, null)
                sink.logEvent("ModuleUsage", params)
            }
        }
    }

    override fun logUserClick(tag: String, attributes: Map<String, String>?) {
        if (tag.isNotEmpty()) {
            val theTag = "UserClick_$tag"
            for (sink in sinks) {
                sink.logEvent(theTag, attributes)
            }
        }
    }

    private class ModuleUsageParams(module: String) : HashMap<String, String>() {
        init {
            put("Module", module)
        }
    }

}
