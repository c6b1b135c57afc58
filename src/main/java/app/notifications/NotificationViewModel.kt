/*
 * Holds the latest published Message in LiveData. Setting value must happen on the main thread,
 * and observers receive only the most recent one.
 */
package app.notifications

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.notifications.model.Message
import org.koin.core.component.KoinComponent

class NotificationViewModel : ViewModel(), KoinComponent {
    val notifications: MutableLiveData<Message> = MutableLiveData()

    fun publishNotification(notification: Message) {
        notifications.value = notification
    }
}
