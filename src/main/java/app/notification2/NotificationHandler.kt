/*
 * Handler side: the raw JSON payload, opening a screen from a fragment, and a nullable event type.
 */
package app.notification2

import androidx.fragment.app.Fragment
import app.fleet2.EventType

interface NotificationHandler {

    abstract val payloadJson: String?

    fun openScreen(fragment: Fragment, callback: NotificationCallback?)

    fun type(): EventType?
}
