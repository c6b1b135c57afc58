package app.notifications.model

import app.fleet2.NotificationType
import java.util.Date
import ww.c_2

/**
 * Each c_2 gives the serialized key. id stays -1 and messageType stays announcement until they are
 * set.
 */
@Suppress("unused")
class Message {
    @c_2("Id")
    var id: Int = -1
        private set

    @c_2("MessageType")
    var messageType: NotificationType = NotificationType.announcement
        private set

    @c_2("CreatedTimeFormatted")
    var createdTimeFormatted: String? = null
        private set

    @c_2("CreatedTime")
    var createdTime: Date? = null
        private set

    @c_2("CreatedByMachineEventHistoryId")
    private var createdByMachineEventHistoryId: Int? = null

    @c_2("ReadConfirmOption")
    private var readConfirmOption: Int? = null

    @c_2("Subject")
    var subject: String? = null
        private set

    @c_2("Body")
    var body: String? = null
        private set

    @c_2("Module")
    private var module: String? = null

    /**
     * Only confirmed and dismissed have public setters. dismissed has no c_2 key, unlike every
     * other field.
     */
    @c_2("Confirmed")
    var confirmed: Boolean = false

    var dismissed: Boolean = false
}
