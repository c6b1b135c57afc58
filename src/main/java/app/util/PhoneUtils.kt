package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Phone calls from the app. */
object PhoneUtils {

    /**
     * Calls [number] at once (the caller holds CALL_PHONE). Spaces in the number are dropped; the
     * call runs in a new task when the context is not an activity.
     */
    fun dial(context: Context, number: String) {
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.replace(" ", "")))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
