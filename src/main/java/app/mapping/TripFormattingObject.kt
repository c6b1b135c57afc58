/*
 * Gives Java callers static access, through @JvmStatic, to the Trip and UsageType extension
 * properties and functions of this package. Each method only reads or calls the matching extension
 * and returns its result unchanged, so all rules, colours, icons and labels are defined by those
 * extensions. Most members take a Trip. Those that take a UsageType (getTypeColor and the ForType
 * variants) give the same kinds of values for callers that have only a usage type and no trip.
 */
package app.mapping

import app.fleet2.UsageType
import app.journal.entity.Trip

/** The trip helpers of TripFormatting.kt, for callers that name them through TripFormatting. */
object TripFormatting {
    /**
     * Each boolean check below reads the Trip extension property of the same name; changing that
     * property changes the result here as well.
     */
    @JvmStatic
    fun isNotProtected(trip: Trip): Boolean = trip.isNotProtected

    @JvmStatic
    fun isEditable(trip: Trip): Boolean = trip.isEditable

    @JvmStatic
    fun isApprovedOrAttested(trip: Trip): Boolean = trip.isApprovedOrAttested

    @JvmStatic
    fun hasDescription(trip: Trip): Boolean = trip.hasDescription

    @JvmStatic
    fun isLabelBlank(trip: Trip): Boolean = trip.isLabelBlank

    @JvmStatic
    fun hasNonNegativeOdometer(trip: Trip): Boolean = trip.hasNonNegativeOdometer

    @JvmStatic
    fun hasPlaceText(trip: Trip): Boolean = trip.hasPlaceText

    @JvmStatic
    fun hasNoValue(trip: Trip): Boolean = trip.hasNoValue

    @JvmStatic
    fun isPrivate(trip: Trip): Boolean = trip.isPrivate

    @JvmStatic
    fun isProtected(trip: Trip): Boolean = trip.isProtected

    @JvmStatic
    fun isFinalised(trip: Trip): Boolean = trip.isFinalised

    @JvmStatic
    fun hasPositiveDistance(trip: Trip): Boolean = trip.hasPositiveDistance

    @JvmStatic
    fun isWork(trip: Trip): Boolean = trip.isWork

    /**
     * A Long from the trip's sortTimeMillis extension; hasSameSortTime below compares two trips
     * through the extension function of the same name, with trip as receiver and other as
     * argument.
     */
    @JvmStatic
    fun getSortTimeMillis(trip: Trip): Long = trip.sortTimeMillis

    @JvmStatic
    fun hasSameSortTime(trip: Trip, other: Trip): Boolean = trip.hasSameSortTime(other)

    /**
     * Colour and icon getters return Int values from the extensions unchanged; the selected
     * variants come from separate extensions, not from the plain icons.
     */
    @JvmStatic
    fun getTripColor(trip: Trip): Int = trip.tripColor

    @JvmStatic
    fun getTypeColor(type: UsageType): Int = type.typeColor

    @JvmStatic
    fun getOdometerIcon(trip: Trip): Int = trip.odometerIcon

    @JvmStatic
    fun getEndPointIcon(trip: Trip): Int = trip.endPointIcon

    @JvmStatic
    fun getEndPointIconForType(type: UsageType): Int = type.endPointIconForType

    @JvmStatic
    fun getSelectedEndPointIcon(trip: Trip): Int = trip.selectedEndPointIcon

    @JvmStatic
    fun getSelectedEndPointIconForType(type: UsageType): Int = type.selectedEndPointIconForType

    @JvmStatic
    fun getLineIcon(trip: Trip): Int = trip.lineIcon

    @JvmStatic
    fun getLineIconForType(type: UsageType): Int = type.lineIconForType

    @JvmStatic
    fun getLockIcon(trip: Trip): Int = trip.lockIcon

    @JvmStatic
    fun getLockIconPlain(trip: Trip): Int = trip.lockIconPlain

    @JvmStatic
    fun getParkedIcon(trip: Trip): Int = trip.parkedIcon

    @JvmStatic
    fun getPassagesIcon(trip: Trip): Int = trip.passagesIcon

    @JvmStatic
    fun getPassagesIconForType(type: UsageType): Int = type.passagesIconForType

    @JvmStatic
    fun getStartPointIcon(trip: Trip): Int = trip.startPointIcon

    @JvmStatic
    fun getStartPointIconForType(type: UsageType): Int = type.startPointIconForType

    @JvmStatic
    fun getSelectedStartPointIcon(trip: Trip): Int = trip.selectedStartPointIcon

    @JvmStatic
    fun getSelectedStartPointIconForType(type: UsageType): Int = type.selectedStartPointIconForType

    @JvmStatic
    fun getTickIcon(trip: Trip): Int = trip.tickIcon

    @JvmStatic
    fun getSelectedTickIcon(trip: Trip): Int = trip.selectedTickIcon

    /**
     * Labels come either from the trip or from a usage type alone, through two separate
     * extensions.
     */
    @JvmStatic
    fun getTripLabel(trip: Trip): String = trip.tripLabel

    @JvmStatic
    fun getTripLabelForType(type: UsageType): String = type.tripLabelForType

    @JvmStatic
    fun isAdjustment(trip: Trip): Boolean = trip.isAdjustment

    @JvmStatic
    fun isNotProtectedAndActive(trip: Trip): Boolean = trip.isNotProtectedAndActive
}
