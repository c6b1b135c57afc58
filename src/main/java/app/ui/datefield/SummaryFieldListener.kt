package app.ui.datefield

import java.util.Date

/*
 Interface:      SummaryFieldListener
 Purpose:        Listener for date field changes.
 Used:           SummaryFieldItem
*/
interface SummaryFieldListener {
    /**
     * Fired only from the checkbox listener, and only while the item is editable.
     */
    fun onExpandedChanged(item: SummaryFieldItem, expanded: Boolean)
    /**
     * The date is the value after clamping, or null when no calendar exists.
     */
    fun onDateChanged(item: SummaryFieldItem, date: Date?)

}
