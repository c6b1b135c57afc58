package app.toolunits

import app.tool.TelvoRo

/**
 * Both unit lists plus a scroll-to-top flag. Empty lists and false are the defaults.
 */
data class ToolUnitsListDataContainer(
    val beaconIxtaRaList: List<TelvoRo> = emptyList(),
    val labelIxtaRaList: List<TelvoRo> = emptyList(),
    val shouldScrollToTop: Boolean = false
)

/** The name the unit list screen and its view model use for this container. */
typealias ToolUnitsListData = ToolUnitsListDataContainer
