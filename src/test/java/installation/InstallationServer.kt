package installation

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import app.access.UserAccess
import app.dashboard.ModuleViewHolder
import app.fleet2.MenuItem2
import com.tortevio.unified.mvvm.installationmodule.installstatus.InstallStatusActivity
import com.tortevio.unified.mvvm.installationmodule.installstatus.InstallStatusFragment
import com.google.gson.JsonParser
import com.tortevio.unified.ViewIds
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import standin.follow
import standin.idleUntil
import standin.logIn
import standin.startLoginHost
import stubs.server.FleetServer
import java.nio.file.Files
import java.nio.file.Paths
import standin.selectStandIn

/**
 * The installation and tools jobs' back end: the stand-in server on the app's login host answering [calls]
 * (`"<Service>.asmx/<Method>": <d>`) and from [records] (`"<Name>": [...]`), selected as the user's server in the program's own session, as a login
 * selects it; everything else is the program's own Koin.
 */
class InstallationServer(calls: String, records: String = "") {
    val server: FleetServer

    init {
        val data = Files.createTempFile("installation", ".json")
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"i@example.test","password":"p",
            "userCode":"UC-14","userInfo":{"UserId":14}}],"calls":{$calls},"records":{$records}}""")
        server = startLoginHost(data.toString())
        selectStandIn(server, "UC-14")
    }

    fun stop() = server.stop()

    /** Runs the main looper until [done] holds for the live data's value (the call runs on an io thread). */
    fun <T> await(data: LiveData<T>, done: (T?) -> Boolean = { it != null }): T? {
        until { done(data.value) }
        return data.value
    }

    /** Runs the main looper until [done] holds. */
    fun until(done: () -> Boolean) {
        idleUntil(10) { done().takeIf { it } }
    }

    fun sent(call: String) = server.requests().single { it.contains(".asmx/$call ") }
}

/** The stand-in on the app's login host, answering the shared data file with [calls] added, as [edit] changes it. */
fun startLoginHostWith(calls: String, edit: (com.google.gson.JsonObject) -> Unit = {}): FleetServer {
    val data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/fleet-data.json"))).asJsonObject
    JsonParser.parseString("{$calls}").asJsonObject.entrySet().forEach { data.getAsJsonObject("calls").add(it.key, it.value) }
    edit(data)
    val file = Files.createTempFile("start", ".json")
    Files.writeString(file, data.toString())
    return startLoginHost(file.toString())
}

/** The shown fragment of [type] in [activity], once there. */
fun <T : androidx.fragment.app.Fragment> shown(activity: androidx.fragment.app.FragmentActivity, type: Class<T>): T =
    idleUntil { activity.supportFragmentManager.fragments.filterIsInstance(type).firstOrNull { it.isResumed && it.isVisible } }

/** Taps the step screen's action button (its "next") on the [type] screen, once enabled. */
fun next(activity: androidx.fragment.app.FragmentActivity, type: Class<out androidx.fragment.app.Fragment>) =
    idleUntil { shown(activity, type).view?.findViewById<android.widget.Button>(ViewIds.actionButton)?.takeIf { it.isEnabled } }
        .performClick()

/** A details form's own action buttons under [view], not those of its list's rows. */
fun formButtons(view: android.view.View): List<android.widget.Button> = when {
    view is RecyclerView -> emptyList()
    view is android.widget.Button && view.id == ViewIds.actionButton -> listOf(view)
    view is android.view.ViewGroup -> (0 until view.childCount).flatMap { formButtons(view.getChildAt(it)) }
    else -> emptyList()
}

/** The view of [activity] that shows [text], once there; fails with what it shows and what [server] was asked. */
fun awaitText(activity: Activity, server: FleetServer, text: String): android.view.View =
    runCatching { idleUntil { standin.viewWithText(laidOut(activity), text) } }.getOrElse {
        throw AssertionError("no $text in ${standin.texts(activity.window.decorView)} ${lists(activity.window.decorView)}; asked ${server.requests()}", it) }

private fun lists(view: android.view.View): List<String> = when (view) {
    is RecyclerView -> listOf("list ${view.adapter?.itemCount} items, ${view.childCount} rows, ${view.width}x${view.height}, shown ${view.isShown}")
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
    else -> emptyList()
}

/** [activity]'s window laid out on a tall screen, so that its lists make their rows. */
fun laidOut(activity: Activity): android.view.View = activity.window.decorView.apply { measure(exactly(1080), exactly(4000)); layout(0, 0, 1080, 4000) }

/** The alert shown last, other than [but], once there; fails with the dialogs shown and what [server] was asked. */
fun shownAlert(server: FleetServer, but: android.app.AlertDialog? = null): android.app.AlertDialog =
    runCatching { idleUntil { ShadowDialog.getShownDialogs().filterIsInstance<android.app.AlertDialog>().lastOrNull { it.isShowing && it !== but } } }
        .getOrElse { throw AssertionError("dialogs ${ShadowDialog.getShownDialogs().map { it.javaClass.simpleName + standin.texts(it.window!!.decorView) }}; asked ${server.requests()}", it) }

private fun exactly(size: Int) = android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY)

/** ML Kit's init provider, which a device starts with the process, once (Robolectric starts none, and keeps ML Kit's context). */
fun startMlKit() {
    if (runCatching { com.google.mlkit.common.sdkinternal.MlKitContext.getInstance() }.isFailure)
        Robolectric.setupContentProvider(com.google.mlkit.common.internal.MlKitInitProvider::class.java, "com.tortevio.vallevel.mlkitinitprovider")
}

/** From the start: the installation tile's list of the one waiting device, [row] tapped, its install status's Next. */
fun waitingDeviceStatus(row: String): InstallStatusActivity {
    val tabs = standin.openFromMainMenu(MenuItem2.installation) {
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 0, 0)
    }
    val list = idleUntil { tabs.findViewById<RecyclerView>(ViewIds.devicesRecyclerView)?.takeIf { it.adapter?.itemCount == 1 } }
    list.measure(0, 0); list.layout(0, 0, 1080, 2400)
    val status = tripsjournal.tapRow(tabs, row) as InstallStatusActivity
    next(status, InstallStatusFragment::class.java)
    return status
}
