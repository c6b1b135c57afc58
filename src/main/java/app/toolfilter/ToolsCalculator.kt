/*
 * Counts active tools in three buckets and collects them in input order. A tool with hasExtraInfo
 * counts as assigned to me when visible and as assigned to others when not; a tool without it
 * counts as unassigned. Inactive tools are left out of both the counts and the list.
 */
package app.toolfilter

import app.mapping.hasExtraInfo
import app.tool.Tool

class ToolsCalculator {
    fun calculate(toolsList: List<Tool>): CalculateToolsResult {
        val selectedToolsList = mutableListOf<Tool>()

        var assignedToMeAmount = 0
        var assignedToOtherAmount = 0
        var unassignedAmount = 0

        for (tool in toolsList) {
            if (tool.active) {
                val toolInfo = tool.hasExtraInfo()

                if (toolInfo) {
                    if (tool.visible) {
                        assignedToMeAmount++
                    } else {
                        ++assignedToOtherAmount
                    }
                } else {
                    ++unassignedAmount
                }

                selectedToolsList.add(tool)
            }
        }

        return CalculateToolsResult(assignedToMeAmount, assignedToOtherAmount, unassignedAmount, selectedToolsList)
    }
}
