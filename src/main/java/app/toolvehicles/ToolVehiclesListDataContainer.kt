/*
 * Vehicle options to display, plus whether to scroll the list to the top.
 */
package app.toolvehicles

import app.machines3.SelectableItem

data class ToolVehiclesListDataContainer(
    val vehicleOptionsList: List<SelectableItem> = emptyList(),
    val shouldScrollToTop: Boolean = false
)
