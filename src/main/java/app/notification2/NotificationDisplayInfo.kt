/*
 * Display side of a notification: an optional icon, string resource ids for the title, message and
 * action, and its settings model.
 */
package app.notification2

import android.net.Uri
import androidx.annotation.StringRes
import app.notification.NotificationSettings

interface NotificationDisplayInfo {

    val iconUri: Uri?

    @get:StringRes
    val titleRes: Int

    @get:StringRes
    val messageRes: Int

    @get:StringRes
    val actionRes: Int

    val displayModel : NotificationSettings
}
