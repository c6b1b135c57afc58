/*
 * Puts a support-chat provider behind one interface, with calls for setup, push-token
 * registration, push detection and handling, user session, unread count and opening the messenger.
 */
package app.support.intercom

import android.app.Application

interface SupportChat {
    fun initialize(application: Application)
    fun sendPushToken(application: Application, deviceToken: String)
    fun getUnreadCount(): Int
    fun handlePush(application: Application, messageData: Map<String, String>)
    fun login()
    fun updateUser2()
    fun hasValidSession(): Boolean
    fun isIntercomPush(messageData: Map<String, String>): Boolean
    fun getProviderName(): String
    fun showMessenger()
    fun logout2()
}
