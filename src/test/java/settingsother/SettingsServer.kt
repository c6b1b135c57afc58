package settingsother

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.settings.settings.SettingsFragment
import standin.mainMenu
import commonscreens.quickAction
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import standin.startLoginHost
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import standin.idleUntil
import stubs.server.FleetServer
import java.nio.file.Files
import standin.selectStandIn
import standin.texts

/**
 * The stand-in server answering [calls] (`"User.asmx/<Method>": <d>`) and the program's session with it selected as
 * the user's server, so that the program's own services call it; [definitions] are what a test must still set.
 */
class SettingsServer(calls: String, definitions: Module = module { }) {
    val server: FleetServer

    init {
        val data = Files.createTempFile("settings", ".json")
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"s@example.test","password":"p",
            "userCode":"UC-9","userInfo":{"UserId":9}}],"calls":{$calls},"records":{}}""")
        server = startLoginHost(data.toString())
        selectStandIn(server, "UC-9")
        loadKoinModules(definitions)
    }

    fun stop() {
        server.stop()
        stopKoin()
    }

    /** Runs the main looper until [done] holds (the calls run on io threads). */
    fun await(done: () -> Boolean) {
        idleUntil(10) { done().takeIf { it } }
    }

    fun sent(call: String) = server.requests().filter { it.contains("$call ") || it.contains("$call?") }
}

/**
 * From the program's start: the driver's data file with [calls] and [records] added and [edit] applied, the login,
 * the main menu's quick action Settings; the server, the settings activity and its screen.
 */
fun settingsFromStart(calls: String = "", records: String = "", edit: (String) -> String = { it }): Triple<FleetServer, FragmentActivity, SettingsFragment> {
    var text = Files.readString(Paths.get("stubs/server/fleet-data.json"))
    if (calls.isNotEmpty()) text = text.replaceFirst("\"calls\": {", "\"calls\": {$calls,")
    if (records.isNotEmpty()) text = text.replaceFirst("\"records\": {", "\"records\": {$records,")
    val data = Files.createTempFile("settings", ".json")
    Files.writeString(data, edit(text))
    val server = startLoginHost(data.toString())
    val menu = mainMenu()
    val settings = quickAction(menu, "Settings").second as FragmentActivity
    return Triple(server, settings, settings.shown<SettingsFragment>())
}

/** The [T] screen the activity shows, once its view is made. */
inline fun <reified T : Fragment> FragmentActivity.shown(): T =
    idleUntil { supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.isAdded && it.view != null } }

/** Lays out the list, which the screen must show, and taps the row that shows [title]; the row's texts. */
fun tapRow(list: RecyclerView, title: String): List<String> {
    check(list.isShown) { "the list of $title is hidden" }
    val row = idleUntil { rows(list).firstOrNull { title in texts(it) } }
    val all = generateSequence(listOf(row)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }.ifEmpty { null } }.flatten()
    all.first { it.hasOnClickListeners() }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return texts(row)
}

/** The list's rows, laid out as on a phone's screen. */
fun rows(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 4000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** The bottom sheet the app shows now: its texts; then its [button] (a ViewIds id) tapped. */
fun answerSheet(activity: FragmentActivity, button: Int, input: String? = null): List<String> {
    val sheet = idleUntil { activity.supportFragmentManager.findFragmentByTag("BottomSheetView")?.view }
    val shown = texts(sheet)
    input?.let { sheet.findViewById<EditText>(ViewIds.tipEditText).setText(it) }
    sheet.findViewById<View>(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return shown
}
