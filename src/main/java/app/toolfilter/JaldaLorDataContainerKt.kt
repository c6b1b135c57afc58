/*
 * True when the type is not all or low-battery filtering is on.
 */
package app.toolfilter

import app.toolfilter.ToolFilterType

fun ToolFilterDataContainer.isFilterActive(): Boolean {
    return jaldaLorType != ToolFilterType.all || isLowBatteryFilterEnabled
}
