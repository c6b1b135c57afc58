/*
 * Carries a notification Message between screens by storing it as Gson JSON under one intent extra
 * key. parseNotification reads back what putNotificationExtra writes, and openDetails uses that
 * extra to start the details activity from a fragment.
 */
package notifications

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.notifications.model.Message
import com.tortevio.unified.mvvm.other.notifications.notificationdetails.NotificationDetailsActivity
import com.google.gson.Gson

class NotificationNavigator {
    companion object NotificationNavigatorHelper {
        fun parseNotification(intent: Intent?): Message {
            val json = intent?.getStringExtra("EXTRA_NOTIFICATION_KEY")
            return Gson().fromJson(json, Message::class.java)
        }

        fun openDetails(context: Context?, fragment: Fragment, notification: Message) {
            val intent = Intent(context, NotificationDetailsActivity::class.java)

            putNotificationExtra(intent, notification)
            fragment.startActivity(intent)
        }

        fun putNotificationExtra(data: Intent, notification: Message?) {
            // A null notification leaves the intent without the extra.
            notification?.let {
                data.putExtra("EXTRA_NOTIFICATION_KEY", Gson().toJson(it))
            }
        }
    }
}
