/*
 * Holds the three bucket counts and the active tools that ToolsCalculator produces.
 */
package app.toolfilter

import app.tool.Tool

data class CalculateToolsResult(
    val assignedToMeAmount: Int,
    val assignedToOtherAmount: Int,
    val unassignedAmount: Int,
    val selectedToolsList: List<Tool>
)
