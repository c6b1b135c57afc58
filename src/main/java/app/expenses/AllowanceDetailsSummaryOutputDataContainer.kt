/*
 * Holds a start date and an end date as one value. Equality and hash use both dates through
 * Date.equals, so two instances match only when both instants match or both are null.
 */
package app.expenses

import java.util.Date

class AllowanceDetailsSummaryOutputDataContainer(val startDate: Date?, val endDate: Date?)
{
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is AllowanceDetailsSummaryOutputDataContainer) return false
        val that = o
        if (if (startDate != null) startDate != that.startDate else that.startDate != null) return false
        return if (endDate != null) endDate == that.endDate else that.endDate == null
    }

    override fun hashCode(): Int {
        // Example: with both dates null the hash is 31 * 0 + 0 = 0, and a null date adds 0 at its
        // step.
        var result = if (startDate != null) startDate.hashCode() else 0
        result = 31 * result + if (endDate != null) endDate.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "AllowanceDetailsSummaryOutputDataContainer(" +
                "startDate=" + startDate +
                ", endDate=" + endDate +
                ")"
    }
}
