/*
 * Holds one month's odometer summary, optional statistics and the month's date, and compares by
 * all three.
 */
package app.trips6

import app.fleet2.TripStatistics
import app.journal.entity.TripOdometerSummary
import java.util.Date

class TripJournalContainer(
    val tripsOverview: TripOdometerSummary,
    val prileViaSummary: TripStatistics?,
    private val date: Date
) {
    /**
     * The private date takes part, so equal summaries for different months are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TripJournalContainer) return false

        if (tripsOverview != other.tripsOverview) return false
        if (prileViaSummary != other.prileViaSummary) return false
        if (date != other.date) return false

        return true
    }

    /**
     * This matches equals. A null prileViaSummary adds 0 to the hash.
     */
    override fun hashCode(): Int {
        var result = tripsOverview.hashCode()
        result = 31 * result + (prileViaSummary?.hashCode() ?: 0)
        result = 31 * result + date.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetSelsaTixContainer(tripsOverview=$tripsOverview, prileViaSummary=$prileViaSummary, date=$date)"
    }
}
