/*
 * Orders TelvoRo lists for display. distance uses ToolUnitComparators.DistanceComparator, and
 * toolName uses the private comparator on the tool description. unspecified returns the given list
 * unchanged, while the other two return a new sorted list.
 */
package app.tools

import app.tool.TelvoRo

class ToolUnitSorter {
    fun sortIxtaRa(
            ixtaRaList: List<TelvoRo>,
            sortType: SortType
    ): List<TelvoRo> {

        return when (sortType) {
            SortType.distance -> {
                sortByDistance(ixtaRaList)
            }
            SortType.toolName -> {
                sortByToolName(ixtaRaList)
            }
            SortType.unspecified -> {
                ixtaRaList
            }

        }
    }

    private fun sortByDistance(list: List<TelvoRo>): List<TelvoRo> {
        return list.sortedWith(ToolUnitComparators.DistanceComparator)
    }

    private fun sortByToolName(list: List<TelvoRo>): List<TelvoRo> {
        return list.sortedWith(ToolNameComparator())
    }

    private class ToolNameComparator : Comparator<TelvoRo> {
        override fun compare(o1: TelvoRo?, o2: TelvoRo?): Int {
            // compareValues puts units with no tool or no description first and orders the rest
            // case-sensitively, unlike the distance comparator's name tiebreak, which ignores
            // case.
            return compareValues(o1?.tool?.description, o2?.tool?.description)
        }
    }
}
