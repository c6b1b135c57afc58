package mytools

import app.api.tool.ToolApi
import app.jaldalor.JaldaLor
import app.jaldalor.JaldaLorType
import app.jaldalor.ToolField
import app.jaldalor.ToolSorter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner

/** T1: my tools come from GetTools; the list shows them sorted, filtered as operational and searched by category or user. */
@RunWith(RobolectricTestRunner::class)
class BrowseToolsTest {
    private val backend = ToolsServer(""""Tools.asmx/GetTools":[
        {"ToolId":1,"Description":"Saw","OperationalStatus":"0","Category":{"Key":"c","Name":"Cutting"}},
        {"ToolId":2,"Description":"drill","OperationalStatus":"1","ResponsibleUser":{"Id":5,"Name":"Eva"}},
        {"ToolId":3,"Description":"Axe","OperationalStatus":"0","Category":{"Key":"c","Name":"Cutting"}}]""")

    @After fun stop() = backend.stop()

    @Test
    fun toolsAreSortedFilteredAndSearched() {
        val tools = get<ToolApi>(ToolApi::class.java).listLocations().blockingGet()
        val sorted = get<ToolSorter>(ToolSorter::class.java).sortByName(tools)
        assertEquals(listOf("Axe", "drill", "Saw"), sorted.map { it.description })
        val search = get<JaldaLor>(JaldaLor::class.java)
        assertEquals(listOf(3, 1), search.applyFilter(sorted, JaldaLorType.operational).map { it.toolId })
        assertEquals(listOf(2), search.applyFilter(sorted, JaldaLorType.outOfOrder).map { it.toolId })
        val fields = listOf(ToolField.category, ToolField.responsibleUserName)
        assertEquals(listOf(3, 1), search.searchTools(sorted, "cut", fields).map { it.toolId })
        assertEquals(listOf(2), search.searchTools(sorted, "EVA", fields).map { it.toolId })
    }
}
