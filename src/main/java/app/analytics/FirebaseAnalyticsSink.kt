/*
 * Forwards events and screen views to Firebase Analytics, copying string attributes into a Bundle;
 * flushing does nothing.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsSink(private val context: Context) : AnalyticsSink {

    override fun flush() {
        // Nothing to flush
    }

    override fun logEvent(tag: String, attributes: Map<String, String>?) {
        val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        // A null map yields an empty Bundle, so the event is still logged, just without
        // parameters.
        if (attributes != null) {
            val it: Iterator<String> = attributes.keys.iterator()
            while (it.hasNext()) {
                val key: String = it.next()
                bundle.putString(key, attributes[key])
            }
        }
        analytics.logEvent(tag, bundle)
    }

    override fun logScreen(name: String) {
        val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        // Screen views are sent as the standard Firebase screen-view event, with the name as its
        // screen-name parameter.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name)
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }
}
