/*
 * Derives state flags, sort keys, colors, icons and labels for a trip. A trip is editable only
 * when three conditions hold: it is not locked, it is not approved, attested or exported, and its
 * state is not protectedState. Most icon and color getters test for workType, so any usage type
 * other than workType, not just privateType, gets the private variant. The text label instead
 * returns an empty string for types other than work and private.
 */
package app.mapping

import app.fleet2.ApprovalState2
import app.fleet2.TripType2
import app.fleet2.UsageType
import app.i18n.normalize
import app.journal.entity.Trip
import com.tortevio.vallevel.R

val Trip.isNotProtected: Boolean get() = !isLocked

/**
 * For example, an unlocked trip whose approval is approved is not editable, and an unlocked trip
 * with approval none but tripState protectedState is not editable either.
 */
val Trip.isEditable: Boolean get() = isNotProtected && !isApprovedOrAttested && tripState != TripType2.protectedState

/**
 * Every ApprovalState2 case is listed without an else, so a new approval state must be classified
 * here before this compiles.
 */
val Trip.isApprovedOrAttested: Boolean
    get() = when (approvedState) {
        ApprovalState2.approved, ApprovalState2.attested, ApprovalState2.exported -> true
        ApprovalState2.none, ApprovalState2.unspecified -> false
    }

val Trip.hasDescription: Boolean get() = !driverName.isNullOrBlank()

val Trip.isLabelBlank: Boolean get() = intention.isNullOrBlank()

/**
 * A null or negative locationId gives false; zero counts as true.
 */
val Trip.hasNonNegativeOdometer: Boolean get() = locationId.let { it != null && it >= 0 }

val Trip.hasPlaceText: Boolean get() = !machineName.isNullOrBlank()

/**
 * A tripId of -1 marks the trip as having no value; sortTimeMillis and isFinalised depend on this
 * check.
 */
val Trip.hasNoValue: Boolean get() = tripId == -1

val Trip.isPrivate: Boolean get() = tripType == UsageType.privateType

val Trip.isProtected: Boolean get() = tripState == TripType2.protectedState

/**
 * True for any trip with an id other than -1 whose state is not protectedState.
 */
val Trip.isFinalised: Boolean get() = !hasNoValue && !isProtected

val Trip.hasPositiveDistance: Boolean get() = merged.let { it != null && it > 0 }

val Trip.isWork: Boolean get() = tripType == UsageType.workType

/**
 * Trips with id -1 that have a start time sort by its time value; every other trip sorts by its
 * id. For example, a -1 trip with start time 1000 gets key 1000, and a trip with id 42 gets key
 * 42.
 */
val Trip.sortTimeMillis: Long
    get() {
        val st = startTime
        return if (hasNoValue && st != null) st.time else tripId.toLong()
    }

/**
 * Compares only the derived sort keys, not ids or start times directly.
 */
fun Trip.hasSameSortTime(trip: Trip): Boolean = sortTimeMillis == trip.sortTimeMillis

val Trip.tripColor: Int get() = tripType.typeColor

val UsageType.typeColor: Int
    get() = if (this == UsageType.workType) R.color.StandardWorkColor else R.color.StandardPrivateColor

val Trip.odometerIcon: Int
    get() = if (isWork) R.drawable.trip_odometer_work else R.drawable.trip_odometer_private

val Trip.endPointIcon: Int get() = tripType.endPointIconForType

val UsageType.endPointIconForType: Int
    get() = if (this == UsageType.workType) R.drawable.trip_end_point_work else R.drawable.trip_end_point_private

val Trip.selectedEndPointIcon: Int get() = tripType.selectedEndPointIconForType

val UsageType.selectedEndPointIconForType: Int
    get() = if (this == UsageType.workType) R.drawable.trip_end_point_work_selected else R.drawable.trip_end_point_private_selected

val Trip.lineIcon: Int get() = tripType.lineIconForType

val UsageType.lineIconForType: Int
    get() = if (this == UsageType.workType) R.drawable.trip_line_work else R.drawable.trip_line_private

val Trip.lockIcon: Int
    get() = if (isWork) R.drawable.icon_lock_work else R.drawable.icon_lock_private

/**
 * Returns the same resource whatever the trip type.
 */
val Trip.lockIconPlain: Int get() = R.drawable.icon_lock

val Trip.parkedIcon: Int
    get() = if (isWork) R.drawable.trip_parked_work else R.drawable.trip_parked_private

val Trip.passagesIcon: Int
    get() = if (isWork) R.drawable.trip_passages_work else R.drawable.trip_passages_private

val UsageType.passagesIconForType: Int
    get() = if (this == UsageType.workType) R.drawable.trip_passages_work else R.drawable.trip_passages_private

val Trip.startPointIcon: Int get() = tripType.startPointIconForType

val UsageType.startPointIconForType: Int
    get() = if (this == UsageType.workType) R.drawable.trip_start_point_work else R.drawable.trip_start_point_private

val Trip.selectedStartPointIcon: Int get() = tripType.selectedStartPointIconForType

val UsageType.selectedStartPointIconForType: Int
    get() = if (this == UsageType.workType) R.drawable.trip_start_point_work_selected else R.drawable.trip_start_point_private_selected

val Trip.tickIcon: Int
    get() = if (isWork) R.drawable.trip_tick_work else R.drawable.trip_tick_private

val Trip.selectedTickIcon: Int
    get() = if (isWork) R.drawable.trip_tick_work_selected else R.drawable.trip_tick_private_selected

val Trip.tripLabel: String get() = tripType.tripLabelForType

val UsageType.tripLabelForType: String
    get() = when (this) {
        UsageType.workType -> "work_trip".normalize()
        UsageType.privateType -> "private_trip".normalize()
        else -> ""
    }

val Trip.isAdjustment: Boolean get() = tripState == TripType2.adjustment

val Trip.isNotProtectedAndActive: Boolean get() = isNotProtected && isApproveAllowed
