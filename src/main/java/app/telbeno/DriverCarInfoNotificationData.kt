/*
 * Value holder for a driver car info notification: a title, a message, optional button titles and
 * an optional type. All five fields are compared and hashed.
 */
package app.telbeno

class DriverCarInfoNotificationData(
    val title: String,
    val message: String,
    val cancelButtonTitle: String?,
    val actionButtonTitle: String?,
    val notificationType: NotificationType?,
) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is DriverCarInfoNotificationData) return false

        val that = o

        // Each field gets a null-safe check, so two nulls count as equal and a null never equals a
        // value.
        if (if (title != null) title != that.title else that.title != null) return false
        if (if (message != null) message != that.message else that.message != null) return false
        if (if (cancelButtonTitle != null) cancelButtonTitle != that.cancelButtonTitle else that.cancelButtonTitle != null) return false
        if (if (actionButtonTitle != null) actionButtonTitle != that.actionButtonTitle else that.actionButtonTitle != null) return false
        return if (notificationType != null) notificationType == that.notificationType else that.notificationType == null
    }

    override fun hashCode(): Int {
        // The fields are folded with multiplier 31 in declared order, and a null adds 0. With both
        // button titles and the type null, the result is 31^4·h(title) + 31^3·h(message), wrapping
        // on Int overflow.
        var result = if (title != null) title.hashCode() else 0
        result = 31 * result + if (message != null) message.hashCode() else 0
        result = 31 * result + if (cancelButtonTitle != null) cancelButtonTitle.hashCode() else 0
        result = 31 * result + if (actionButtonTitle != null) actionButtonTitle.hashCode() else 0
        result = 31 * result + if (notificationType != null) notificationType.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "DriverCarInfoNotificationDataContainer(" +
                "title=" + title +
                ", message=" + message +
                ", cancelButtonTitle=" + cancelButtonTitle +
                ", actionButtonTitle=" + actionButtonTitle +
                ", notificationType=" + notificationType +
                ")"
    }
}
