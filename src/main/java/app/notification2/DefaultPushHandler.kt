package app.notification2

import android.content.Context
import androidx.fragment.app.Fragment
import app.fleet2.EventType

/**
 * Serves as a no-op handler: it carries no payload and no event type, opens nothing, and takes its
 * display values from NotificationSettings.
 */
open class DefaultPushHandler(context: Context) : NotificationSettings(context), NotificationScreen {
    override val payloadJson: String?
        get() = null

    override fun openScreen(fragment: Fragment, callback: NotificationCallback?) {

    }

    override fun type(): EventType? = null
}
