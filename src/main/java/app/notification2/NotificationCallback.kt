/*
 * Hook for a handler's caller, told when the user accepts or declines.
 */
package app.notification2

interface NotificationCallback {
    fun onAccept()

    fun onDecline()
}
