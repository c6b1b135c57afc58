/*
 * Gives the display text for the all, operational and out-of-order tool filters, and null for any
 * other ToolFilterType.
 */
package app.mapping

import app.i18n.normalize
import app.toolfilter.ToolFilterType

fun ToolFilterType.getFilterLabel(): String? {
    return when(this) {
        ToolFilterType.all -> normalize("all")
        ToolFilterType.operational -> normalize("tool_filter_operational")
        ToolFilterType.outOfOrder -> normalize("tool_filter_out_of_order")
        else -> null
    }
}
