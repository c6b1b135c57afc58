/*
 * Splits a list of refueling records into month groups, each a FilterState whose name is the
 * capitalized "MMM, yyyy" label of the month and whose items are that month's records. Records are
 * walked in the given order and a new group starts whenever a record's month differs from the open
 * group's month, so the input should already be ordered by date. The fields carry the open group
 * between iterations, and groupByMonth resets them at the start of each call.
 */
package app.refueling

import app.i18n.formatDate
import app.i18n.isSameMonth
import app.machines3.FilterState
import model.RefuelingRecord
import java.util.Date

class MonthlyRefuelingGrouper {
    private var groups = mutableListOf<FilterState>()
    private var currentGroup = FilterState()
    private var currentRefuelings = mutableListOf<RefuelingRecord>()
    /**
     * Month of the open group; null until the first dated record is seen.
     */
    private var monthDate: Date? = null

    private fun resetGroup() {
        currentGroup = FilterState()
        currentRefuelings = mutableListOf()
    }

    /**
     * The label comes from monthDate, the open group's month, and not from the record passed in;
     * an absent month gives an empty name.
     */
    private fun closeGroup(latestRefueling: RefuelingRecord) {
        var title = monthDate?.formatDate("MMM, yyyy")
        title = title?.capitalize() ?: ""

        currentGroup.name = title
        currentGroup.items = currentRefuelings
        groups.add(currentGroup)
    }

    fun groupByMonth(
            refuelingList: List<RefuelingRecord>
    ): List<FilterState> {
        monthDate = null
        groups = mutableListOf<FilterState>()
        val totalItem = refuelingList.size
        var index = 0

        resetGroup()

        // Example: two records from one month and then one from the next. The first two go into
        // one group; the third triggers closeGroup for that group and opens a new one. Records
        // with a null date join no group.
        refuelingList.forEach { refueling ->
            index++

            refueling.date?.let {
                //First refueling
                if (monthDate == null) {
                    monthDate = it
                    resetGroup()
                }

                val isSameMonth = monthDate!!.isSameMonth(it)
                if (!isSameMonth) {
                    closeGroup(refueling)

                    //Update the new start date, reset group
                    monthDate = it
                    resetGroup()
                }

                currentRefuelings.add(refueling)
            }

            //Close group
            if (index == totalItem) {
                closeGroup(refueling)
            }
        }

        return groups
    }
}
