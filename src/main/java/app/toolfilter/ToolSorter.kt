/*
 * Returns a new list of tools ordered by ToolNameComparator.
 */
package app.toolfilter

import app.tool.Tool

class ToolSorter {
    fun sortByName(toolsList: List<Tool>): List<Tool> {
        val sortedTools = toolsList.sortedWith(ToolNameComparator)

        return sortedTools
    }
}
