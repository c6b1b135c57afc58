/*
 * Row kinds for the notifications list, with integer codes used as RecyclerView view types.
 */
package app.notifications2

enum class NotificationViewType(val value: Int) {
    unspecified(-1),
    notificationContainerHeader(0),
    notificationCell(1),
    ;

    companion object {
        fun fromValue(value: Int): NotificationViewType? {
            return entries.firstOrNull { it.value == value }
        }
    }
}
