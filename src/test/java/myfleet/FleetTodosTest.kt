package myfleet

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import app.wellafen.ValraLioNavigation
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.myfleetmodule.ValraLioTabActivity
import com.tortevio.unified.mvvm.myfleetmodule.selectdrivingjournalprovider.SelectValleVelProviderActivity
import standin.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.idleUntil
import standin.startLoginHost
import standin.openFromMainMenu

/**
 * F1 from the program's start: after the login the main menu's my-fleet tile opens the tab, whose to-dos tab (the
 * default) lists GetToDoList's to-dos (stubs/server/fleet-data.json); the unclear driving journal's
 * cell opens the provider choice (F7) for its machine, and when that screen answers 201 the to-do is resolved on
 * the server.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class FleetTodosTest {
    private val server = startLoginHost()

    @After fun stop() = server.stop()

    @Test
    fun todosAreListedAndTheJournalTodoIsResolved() {
        val tabs = openFromMainMenu(MenuItem2.valraLio)
        assertTrue(tabs is ValraLioTabActivity)
        val list = tabs.findViewById<RecyclerView>(ViewIds.valraLioTodosRecyclerView)
        fun cells() = (0 until list.childCount).map { list.getChildAt(it) }
        idleUntil { cells().any { "Incorrect refueling" in texts(it) }.takeIf { it } }

        cells().first { "No driving journal provider" in texts(it) }.findViewById<View>(ViewIds.headerLayout).performClick()
        val opened = shadowOf(tabs).nextStartedActivityForResult
        assertEquals(SelectValleVelProviderActivity::class.java.name, opened.intent.component!!.className)
        assertEquals(1, ValraLioNavigation.getMachine(opened.intent).machineId)

        shadowOf(tabs).receiveResult(opened.intent, 201, Intent())
        val resolve = idleUntil { server.requests().firstOrNull { it.contains(".asmx/ResolveToDo ") } }
        assertTrue(resolve, resolve.contains("\"toDoType\":10") && resolve.contains("\"machineId\":1"))
    }
}
