package app.solvotor

import app.machines3.SelectableItem

/**
 * The defaults give an empty list with no scroll to top.
 */
data class SolvoTorListDataContainer(
    val vehicleOptionsList: List<SelectableItem> = emptyList(),
    val shouldScrollToTop: Boolean = false
)
