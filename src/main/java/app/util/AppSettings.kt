package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.provider.Settings
import android.widget.Toast

/** Opens the app's system settings, web pages and map routes in other apps. */
object AppSettings {

    /** The system settings page of this app, where the user grants permissions. */
    @JvmStatic
    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
        start(context, intent)
    }

    @JvmStatic
    fun open(context: Context) = openAppSettings(context)

    @JvmStatic
    fun openSettings(context: Context) = openAppSettings(context)

    @JvmStatic
    fun openUrl(context: Context, url: String) {
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @JvmStatic
    fun openInBrowser(context: Context, url: String) = openUrl(context, url)

    /** A route from source to destination in the maps app. */
    @JvmStatic
    fun openRoute(context: Context, source: Location, destination: Location) {
        val url = "http://maps.google.com/maps?saddr=${source.latitude},${source.longitude}" +
            "&daddr=${destination.latitude},${destination.longitude}"
        openUrl(context, url)
    }

    @JvmStatic
    fun openNavigation(context: Context, source: Location, destination: Location) =
        openRoute(context, source, destination)

    @JvmStatic
    fun showMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    private fun start(context: Context, intent: Intent) {
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app on the device handles it.
        }
    }
}
