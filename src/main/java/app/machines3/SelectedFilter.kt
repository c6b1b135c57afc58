/*
 * Mutable holder of the current ToolFilterType, starting at all.
 */
package app.machines3

import app.toolfilter.ToolFilterType

class SelectedFilter {
    var filter: ToolFilterType = ToolFilterType.all
}
