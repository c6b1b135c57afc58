package app.toolfilter

import app.tool.Tool
import java.util.Locale

/**
 * Orders tools by description, case-insensitively; tools without one come first.
 */
object ToolNameComparator : Comparator<Tool> {
    override fun compare(lhs: Tool, rhs: Tool): Int {
        return compareValues(
            lhs.description?.lowercase(Locale.getDefault()),
            rhs.description?.lowercase(Locale.getDefault())
        )
    }
}
