package mytools

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mytoolsmodule.MyToolsTabActivity
import com.tortevio.vallevel.R
import installation.InstallationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * T1: the my-tools tab lists GetTools' tools sorted by name, and its search narrows them by category or user;
 * T2: a tool picked in the list is taken with AssignToUser.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class MyToolsTabTest {
    private val backend = InstallationServer(""""Tools.asmx/GetTools":[
        {"ToolId":1,"Description":"Saw","OperationalStatus":"0","Category":{"Key":"c","Name":"Cutting"}},
        {"ToolId":2,"Description":"drill","OperationalStatus":"1","ResponsibleUser":{"Id":5,"Name":"Eva"}},
        {"ToolId":3,"Description":"Axe","OperationalStatus":"0","Category":{"Key":"c","Name":"Cutting"}}],
        "Tools.asmx/AssignToUser":true""") { toolScreens() }

    @After fun stop() = backend.stop()

    private fun openList(): Pair<MyToolsTabActivity, RecyclerView> {
        val tabs = Robolectric.buildActivity(MyToolsTabActivity::class.java).setup().get()
        val list = tabs.findViewById<RecyclerView>(R.id.mytools_list)
        backend.until { (list.adapter?.itemCount ?: 0) == 3 }
        return tabs to list
    }

    private fun names(list: RecyclerView): List<String> {
        list.measure(0, 0); list.layout(0, 0, 1080, 2400)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<android.widget.TextView>(ViewIds.nameText)?.text?.toString() }
    }

    @Test
    fun toolsAreListedSortedAndSearched() {
        val (tabs, list) = openList()
        assertEquals(listOf("Axe", "drill", "Saw"), names(list))
        tabs.findViewById<androidx.appcompat.widget.SearchView>(ViewIds.searchView).setQuery("EVA", false)
        backend.until { names(list) == listOf("drill") }
        tabs.findViewById<androidx.appcompat.widget.SearchView>(ViewIds.searchView).setQuery("cut", false)
        backend.until { names(list) == listOf("Axe", "Saw") }
    }

    @Test
    fun pickedToolIsTaken() {
        val (tabs, list) = openList()
        names(list)
        val saw = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<android.widget.TextView>(ViewIds.nameText)?.text == "Saw" }
        saw.findViewById<View>(ViewIds.optionsLayout).performClick()
        val assign = tabs.findViewById<Button>(R.id.assign_button)
        assertEquals(View.VISIBLE, assign.visibility)
        assign.performClick()
        backend.until { backend.server.requests().any { it.contains(".asmx/AssignToUser ") } }
        assertTrue(backend.sent("AssignToUser"), backend.sent("AssignToUser").contains("\"toolIds\":[1]"))
    }
}
