package notifications

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.notifications.model.Notification
import com.tortevio.unified.mvvm.other.notifications.notificationdetails.NotificationDetailsActivity
import com.google.gson.Gson

class NotificationNavigator {
    companion object NotificationNavigatorHelper {
        fun parseNotification(intent: Intent?): Notification {
            // This key must match the one putNotificationExtra writes.
            val json = intent?.getStringExtra("EXTRA_NOTIFICATION_KEY")
            return Gson().fromJson(json, Notification::class.java)
        }

        fun openDetails(context: Context?, fragment: Fragment, notification: Notification) {
            val intent = Intent(context, NotificationDetailsActivity::class.java)

            putNotificationExtra(intent, notification)
            // The activity starts from the fragment; context is used only to build the intent.
            fragment.startActivity(intent)
        }

        fun putNotificationExtra(data: Intent, notification: Notification?) {
            // A null notification leaves the intent without the extra.
            notification?.let {
                data.putExtra("EXTRA_NOTIFICATION_KEY", Gson().toJson(it))
            }
        }
    }
}
