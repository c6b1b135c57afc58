/*
 * Routes incoming Firebase Cloud Messaging traffic: Intercom pushes go to the SupportChat handler,
 * all other messages are shown through PushNotificationHandler, and each refreshed token is sent
 * to both. Both dependencies are fetched lazily from the Koin scope on first use and then cached
 * for the life of the service.
 */
@file:OptIn(KoinInternalApi::class)

package com.tortevio.unified.managers.pushnotification

import app.push.PushNotificationHandler
import app.support.intercom.SupportChat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent

class FcmListenerService : FirebaseMessagingService(), KoinComponent{

    private val pushManager : SupportChat by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get(SupportChat::class) }
    private val messagingClient : PushNotificationHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {getKoinScope().get(
        PushNotificationHandler::class)}

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        // The Intercom check runs first, so a push that it claims never reaches showNotification.
        if(pushManager.isIntercomPush(data)){
            pushManager.handlePush(application, data)
        }
        else{
            messagingClient.showNotification(remoteMessage)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        pushManager.sendPushToken(application, token)
        messagingClient.saveDeviceToken(token)
    }
}
