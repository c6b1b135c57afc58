package ui.talrelor

import java.util.Date

/**
 * Called after every previous or next press with the new range start and end.
 */
interface TalreLorListener {
    fun onDateRangeChanged(from: Date, to: Date)
}
