/*
 * Holds the options to display and whether the list should scroll back to the top when they are
 * published.
 */
package ui

import app.machines3.SelectableItem

data class ToolUsersListDataContainer(
    val userOptionsList: List<SelectableItem> = emptyList(),
    val shouldScrollToTop: Boolean = false
)
