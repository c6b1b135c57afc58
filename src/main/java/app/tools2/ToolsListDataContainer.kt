/*
 * Bundles two tool lists with a scroll-to-top flag; all default to empty or false.
 */
package app.tools2

import app.tool.Tool

data class ToolsListDataContainer(
    val myToolsList: List<Tool> = emptyList(),
    val otherToolsList: List<Tool> = emptyList(),
    val shouldScrollToTop: Boolean = false,
)
