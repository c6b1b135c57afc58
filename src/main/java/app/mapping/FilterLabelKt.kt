package app.mapping

import app.i18n.normalize
import app.jaldalor.JaldaLorType

/**
 * Filters other than all, operational and outOfOrder get null; the list item shows that as empty
 * text.
 */
fun JaldaLorType.getFilterLabel(): String? {
    return when(this) {
        JaldaLorType.all -> normalize("all")
        JaldaLorType.operational -> normalize("tool_filter_operational")
        JaldaLorType.outOfOrder -> normalize("tool_filter_out_of_order")
        else -> null
    }
}
