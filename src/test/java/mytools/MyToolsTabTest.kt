package mytools

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mytoolsmodule.MyToolsTabActivity
import com.tortevio.vallevel.R
import installation.openFromMainMenu
import installation.startLoginHostWith
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.idleUntil

/**
 * From the start: the main menu's my-tools tile opens the tools module on its list.
 * T1: the list shows GetTools' tools sorted by name, and its search narrows them by category or user;
 * T2: a tool picked in the list is taken with AssignToUser.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class MyToolsTabTest {
    private val server = startLoginHostWith(""""Tools.asmx/GetTools":[
        {"ToolId":1,"Description":"Saw","OperationalStatus":"0","Category":{"Key":"c","Name":"Cutting"}},
        {"ToolId":2,"Description":"drill","OperationalStatus":"1","ResponsibleUser":{"Id":5,"Name":"Eva"}},
        {"ToolId":3,"Description":"Axe","OperationalStatus":"0","Category":{"Key":"c","Name":"Cutting"}}],
        "Tools.asmx/AssignToUser":true""")

    @After fun stop() = server.stop()

    private fun openList(): Pair<Activity, RecyclerView> {
        val tabs = openFromMainMenu(MenuItem2.myTools)
        assertTrue(tabs is MyToolsTabActivity)
        val list = tabs.findViewById<RecyclerView>(R.id.mytools_list)
        idleUntil { (list.adapter?.itemCount ?: 0).takeIf { it == 3 } }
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
        idleUntil { names(list).takeIf { it == listOf("drill") } }
        tabs.findViewById<androidx.appcompat.widget.SearchView>(ViewIds.searchView).setQuery("cut", false)
        idleUntil { names(list).takeIf { it == listOf("Axe", "Saw") } }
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
        val sent = idleUntil { server.requests().firstOrNull { it.contains(".asmx/AssignToUser ") } }
        assertTrue(sent, sent.contains("\"toolIds\":[1]"))
    }
}
