/*
 * Mutable holder of an optional title and a list of messages that starts empty.
 */
package app.machines3

import app.notifications.model.Message

class TripData {
    var title: String? = null
    var items: List<Message> = emptyList()
}
