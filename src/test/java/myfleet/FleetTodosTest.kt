package myfleet

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.wellafen.ValraLioNavigation
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.myfleetmodule.ValraLioTabActivity
import com.tortevio.unified.mvvm.myfleetmodule.selectdrivingjournalprovider.SelectValleVelProviderActivity
import machinestemp.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * F1 from the my-fleet tab: the to-dos tab (the default) lists GetToDoList's to-dos; the unclear driving journal's
 * cell opens the provider choice (F7) for its machine, and when that screen answers 201 the to-do is resolved on
 * the server.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class FleetTodosTest {
    private val backend = fleetBackend(""""Fleet.asmx/GetToDoList":{"TotalCount":2,"FilterCategories":[{"Category":1,"Count":1}],"Items":[
        {"Machine":{"MachineId":1,"MachineDescription":"Truck 1"},"Type":10,"Categories":[1],"Title":"No driving journal provider","SubTodos":[]},
        {"Machine":{"MachineId":1,"MachineDescription":"Truck 1"},"Type":8,"Categories":[2],"Title":"Incorrect refueling","AuxiliaryId":7001,"SubTodos":[]}]},
        "Fleet.asmx/ResolveToDo":{"IsSuccess":true,"Message":null}""")

    @After fun stop() = backend.stop()

    @Test
    fun todosAreListedAndTheJournalTodoIsResolved() {
        val tabs = Robolectric.buildActivity(ValraLioTabActivity::class.java).setup().get()
        val list = tabs.findViewById<RecyclerView>(ViewIds.valraLioTodosRecyclerView)
        fun cells() = (0 until list.childCount).map { list.getChildAt(it) }
        backend.await { cells().any { "Incorrect refueling" in texts(it) } }

        cells().first { "No driving journal provider" in texts(it) }.findViewById<View>(ViewIds.headerLayout).performClick()
        val opened = shadowOf(tabs).nextStartedActivityForResult
        assertEquals(SelectValleVelProviderActivity::class.java.name, opened.intent.component!!.className)
        assertEquals(1, ValraLioNavigation.getMachine(opened.intent).machineId)

        shadowOf(tabs).receiveResult(opened.intent, 201, Intent())
        backend.await { backend.server.requests().any { it.contains(".asmx/ResolveToDo ") } }
        val resolve = backend.sent("ResolveToDo")
        assertTrue(resolve, resolve.contains("\"toDoType\":10") && resolve.contains("\"machineId\":1"))
    }
}
