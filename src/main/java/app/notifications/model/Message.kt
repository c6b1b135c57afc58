package app.notifications.model

import app.fleet2.NotificationType
import java.util.Date
import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName gives the serialized key. id stays -1 and messageType stays announcement until they are
 * set.
 */
@Suppress("unused")
class Message {
    @SerializedName("Id")
    var id: Int = -1
        private set

    @SerializedName("MessageType")
    var messageType: NotificationType = NotificationType.announcement
        private set

    @SerializedName("CreatedTimeFormatted")
    var createdTimeFormatted: String? = null
        private set

    @SerializedName("CreatedTime")
    var createdTime: Date? = null
        private set

    @SerializedName("CreatedByMachineEventHistoryId")
    private var createdByMachineEventHistoryId: Int? = null

    @SerializedName("ReadConfirmOption")
    private var readConfirmOption: Int? = null

    @SerializedName("Subject")
    var subject: String? = null
        private set

    @SerializedName("Body")
    var body: String? = null
        private set

    @SerializedName("Module")
    private var module: String? = null

    /**
     * Only confirmed and dismissed have public setters. dismissed has no SerializedName key, unlike every
     * other field.
     */
    @SerializedName("Confirmed")
    var confirmed: Boolean = false

    var dismissed: Boolean = false
}
