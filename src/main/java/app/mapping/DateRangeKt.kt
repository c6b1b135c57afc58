/*
 * Derives month-based dates and checks from ApprovalPermissions. The last approved and last
 * attested year and month are parsed into dates and shifted with nextMonth. The results are
 * compared with approvePeriodDate after both sides pass through startOfMonth.
 */
package app.mapping

import app.fleet2.ApprovalPermissions
import app.i18n.nextMonth
import app.i18n.parseDate
import app.i18n.startOfMonth
import java.util.Date

/**
 * Null unless both year and month are set. The "M yyyy" pattern reads the month without zero
 * padding, so month 3 is parsed from "3" followed by a space and the year.
 */
val ApprovalPermissions.startDate: Date?
    get() {
        val year = lastApprovedYear
        val month = lastApprovedMonth
        if (year != null && month != null) {
            return "$month $year".parseDate("M yyyy")
        }
        return null
    }

val ApprovalPermissions.endDate: Date?
    get() {
        val year = lastAttestedYear
        val month = lastAttestedMonth
        if (year != null && month != null) {
            return "$month $year".parseDate("M yyyy")
        }
        return null
    }

val ApprovalPermissions.startDateDay: Date?
    get() = startDate?.nextMonth()

val ApprovalPermissions.endDateDay: Date?
    get() = endDate?.nextMonth()

val ApprovalPermissions.isStartExpired: Boolean
    get() {
        val start = startDate
        return start != null && approvePeriodDate.startOfMonth() <= start.startOfMonth()
    }

val ApprovalPermissions.isEndExpired: Boolean
    get() {
        val end = endDate
        return end != null && approvePeriodDate.startOfMonth() <= end.startOfMonth()
    }

/**
 * Uses the nextMonth-shifted dates from startDateDay and endDateDay, and is false when either one
 * is missing.
 */
val ApprovalPermissions.isInvalidRange: Boolean
    get() {
        val start = startDateDay
        val end = endDateDay
        return end != null && start != null && end < start
    }

val ApprovalPermissions.isStartInFuture: Boolean
    get() {
        val start = startDateDay
        return start != null && start.startOfMonth() < approvePeriodDate.startOfMonth()
    }

val ApprovalPermissions.isEndInFuture: Boolean
    get() {
        val end = endDateDay
        return end != null && end.startOfMonth() < approvePeriodDate.startOfMonth()
    }
