package startauthmenu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.authentication.login.LoginActivity
import com.tortevio.unified.mvvm.common.quickactionmenu.QuickActionMenuFragment
import com.tortevio.unified.mvvm.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.idleUntil
import java.io.File

// The screens' helpers of the start, login and main-menu tests.

/** The stand-in's data file with [edit] made to it (the first user is driver@example.test). */
internal fun data(edit: (JsonObject) -> Unit): String {
    val json = JsonParser.parseString(File("stubs/server/fleet-data.json").readText()).asJsonObject
    edit(json)
    return File.createTempFile("start-data", ".json").apply { writeText(json.toString()); deleteOnExit() }.path
}

internal fun driver(json: JsonObject) = json.getAsJsonArray("users")[0].asJsonObject

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

internal fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1080, 4000) }

/** The launcher on a device with no session: the login screen it opens. */
internal fun loginScreen(intent: Intent? = null): Activity {
    val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    val next = idleUntil { shadowOf(splash).nextStartedActivity }
    assertEquals(LoginActivity::class.java.name, next.component!!.className)
    return Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
}

/** The texts of the message sheet the activity shows last, if any. */
internal fun sheet(activity: Activity): List<String>? =
    (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("BottomSheetView")?.view?.texts()

internal fun View.all(): List<View> =
    listOf(this) + if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

/** Opens the main menu's quick-action menu and picks the item titled [title]. */
internal fun quickAction(menu: Activity, title: String) {
    menu.findViewById<View>(ViewIds.quickActionMenuButton).performClick()
    idle()
    val sheet = (menu as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<QuickActionMenuFragment>().last()
    val items = sheet.requireView().findViewById<RecyclerView>(ViewIds.menuRecyclerView).laidOut()
    val text = i18n.normalize(title)
    (0 until items.adapter!!.itemCount).map { items.findViewHolderForAdapterPosition(it)!!.itemView }
        .single { text in it.texts() }.clickable().performClick()
    idle()
}

internal fun View.texts(): List<String> = standin.texts(this)

internal fun View.clickable(): View =
    if (hasOnClickListeners() || this !is android.view.ViewGroup) this
    else (0 until childCount).map { getChildAt(it).clickable() }.firstOrNull { it.hasOnClickListeners() } ?: this

/** The views under [root], laid out first as a device lays out its window. */
internal fun laidOut(root: View): List<View> {
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    root.layout(0, 0, 1080, root.measuredHeight)
    return root.all()
}

/** Clicks the innermost clickable view under [root] that shows [text], once it shows. */
internal fun tap(root: View, text: String) {
    runCatching { idleUntil { laidOut(root).lastOrNull { it.hasOnClickListeners() && it.texts().any { t -> text in t } } } }
        .getOrElse { throw AssertionError("no \"$text\" to tap among " + laidOut(root).filter { it.hasOnClickListeners() }.map { it.texts() }) }
        .performClick()
    idle()
}
