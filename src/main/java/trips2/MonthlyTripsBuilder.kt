/*
 * Builds month or week groupings of trips as nested containers. The trips are first split into
 * adjustment and other trips, and the adjustment trips get one summary container at the front. The
 * other trips are then walked in order and cut into a new day container whenever the end date
 * changes. Day totals collect in the day fields, flushDay writes them into a SubGroup,
 * accumulateMonthTotals adds them to the month fields, and flushMonth or flushWeek writes those
 * into a MachineGroup2. All of this is shared instance state, so each build call resets it first,
 * and two builds on one instance must not overlap.
 */
package trips2

import app.i18n.formatDate
import app.i18n.getWeekOfYear
import app.i18n.isSameDay
import app.i18n.isSameWeek
import app.i18n.isWeekend
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.MachineGroup2
import app.machines3.SubGroup
import app.mapping.TripFormatting
import java.util.Date

class MonthlyTripsBuilder {

    /**
     * Result list of the current build; flushMonth and flushWeek append to it, and each build
     * method replaces it at its start.
     */
    private lateinit var monthContainers: MutableList<MachineGroup2>

    private lateinit var monthContainer: MachineGroup2
    /**
     * Month or week totals: work time, distance and count end up in offset, amount and count, the
     * non-work ones in size, score and limit.
     */
    private var tripTimeSec = 0
    private var stopTimeSec = 0
    private var distanceTotal = 0.0
    private var distanceSum = 0.0
    private var tripCount = 0
    private var stopCount = 0

    private lateinit var dayContainers: MutableList<SubGroup>

    /**
     * End date of the day being filled; null until the first trip with an end time is seen.
     */
    private var lastDate: Date? = null
    private lateinit var dayContainer: SubGroup
    /**
     * Totals of the open day, first* for work trips and second* for all other trips; flushDay
     * copies them out and accumulateMonthTotals adds them to the month fields.
     */
    private var firstTripTimeSec = 0
    private var secondTripTimeSec = 0
    private var firstDistance = 0.0
    private var secondDistance = 0.0
    private var firstTripCount = 0
    private var secondTripCount = 0
    private lateinit var dayTrips: MutableList<Trip>


    /**
     * Creates a new MachineGroup2 and a new day list, so containers already flushed keep their own
     * list and numbers.
     */
    private fun resetMonthTotals() {
        monthContainer = MachineGroup2()
        dayContainers = mutableListOf()
        tripTimeSec = 0
        stopTimeSec = 0
        distanceTotal = 0.0
        distanceSum = 0.0
        tripCount = 0
        stopCount = 0
    }

    /**
     * Runs after each flushDay, so the flushed SubGroup keeps its trip list and the next day
     * starts from zero.
     */
    private fun resetDayTotals() {
        dayContainer = SubGroup()
        dayTrips = mutableListOf()
        firstTripTimeSec = 0
        secondTripTimeSec = 0
        firstDistance = 0.0
        secondDistance = 0.0
        firstTripCount = 0
        secondTripCount = 0
    }

    /**
     * Push the current day container and its trips to the day containers list.
     */
    private fun flushDay(trip: Trip) {
        // Filled from lastDate and the day fields; visible marks a weekend day, and an unset
        // lastDate gives an empty title.
        dayContainer.let {
            it.text = lastDate?.formatDate("d MMM yyyy, EEE") ?: ""
            it.visible = lastDate?.isWeekend() ?: false
            it.subItems = dayTrips
            it.offset = firstTripTimeSec
            it.amount = firstDistance
            it.count = firstTripCount
            it.size = secondTripTimeSec
            it.score = secondDistance
            it.limit = secondTripCount
            dayContainers.add(it)
        }
    }

    /**
     * Titles the container with the capitalized month and year of the given date and attaches
     * every day container collected so far.
     */
    private fun flushMonth(month: Date) {
        monthContainer.let {
            it.text = month.formatDate("MMMM yyyy").capitalize()
            it.groups = dayContainers
            it.offset = tripTimeSec
            it.amount = distanceTotal
            it.count = tripCount
            it.size = stopTimeSec
            it.score = distanceSum
            it.limit = stopCount
            monthContainers.add(it)
        }
    }

    /**
     * Same as flushMonth, but titled with the localized week label and the week number of the
     * given date; callers pass the last date of the week being closed.
     */
    private fun flushWeek(month: Date) {
        monthContainer.let {
            it.text = normalize("week_title") + " " + month.getWeekOfYear()
            it.groups = dayContainers
            it.offset = tripTimeSec
            it.amount = distanceTotal
            it.count = tripCount
            it.size = stopTimeSec
            it.score = distanceSum
            it.limit = stopCount
            monthContainers.add(it)
        }
    }

    /**
     * Must run after flushDay and before resetDayTotals, or the finished day would be missing from
     * the month totals.
     */
    private fun accumulateMonthTotals() {
        tripTimeSec += firstTripTimeSec
        stopTimeSec += secondTripTimeSec
        distanceTotal += firstDistance
        distanceSum += secondDistance
        tripCount += firstTripCount
        stopCount += secondTripCount
    }

    /**
     * Sums the adjustment trips into one SubGroup, or returns null when there are none. Work trips
     * feed offset, amount and count, private trips feed size, score and limit, and a trip that is
     * neither is listed but not counted. Missing values count as 0.
     */
    private fun buildAdjustmentContainer(trips: MutableList<Trip>): SubGroup? {

        if (trips.isEmpty()) return null

        var distanceTotal = 0.0
        var distanceSum = 0.0
        var tripTimeSec = 0
        var tripCount = 0
        var stopTimeSec = 0
        var stopCount = 0

        for (trip in trips) {
            if (TripFormatting.isWork(trip)) {
                tripTimeSec += trip.prileViaPassageCount ?: 0
                distanceTotal += trip.tripDistanceKm ?: 0.0
                tripCount++
            } else if (TripFormatting.isPrivate(trip)) {
                stopTimeSec += trip.prileViaPassageCount ?: 0
                distanceSum += trip.tripDistanceKm ?: 0.0
                stopCount++
            }
        }

        return SubGroup().also {
            it.subItems = trips
            it.offset = tripTimeSec
            it.amount = distanceTotal
            it.count = tripCount
            it.size = stopTimeSec
            it.score = distanceSum
            it.limit = stopCount
        }
    }

    /**
     * One pass; each output list keeps the input order.
     */
    private fun splitAdjustmentTrips(trips: MutableList<Trip>): AdjustmentTripsListContainer {
        val adjustmentTrips = mutableListOf<Trip>()
        val excludingAdjustmentTrips = mutableListOf<Trip>()
        for (trip in trips) {
            if (TripFormatting.isAdjustment(trip)) {
                adjustmentTrips.add(trip)
            } else {
                excludingAdjustmentTrips.add(trip)
            }
        }
        return AdjustmentTripsListContainer(
            adjustmentTrips,
            excludingAdjustmentTrips
        )
    }

    /**
     * Groups a list of trips by month
     * (It is assumed that the input list is sorted on date (ascending) already.)
     */
    fun buildMonthContainers(monthDate: Date, tripsList: MutableList<Trip>): MutableList<MachineGroup2> {
        // Reset order matters: resetMonthTotals creates the dayContainers list that the adjustment
        // container is added to below.
        monthContainers = mutableListOf()
        lastDate = null
        resetMonthTotals()
        resetDayTotals()
        val adjustmentTripsListContainer = splitAdjustmentTrips(tripsList)

        val adjustmentContainer = buildAdjustmentContainer(adjustmentTripsListContainer.adjustmentTripsList)
        // The adjustment container goes first in the month's day list, and its totals seed the
        // month totals, so the month figures include the adjustment trips.
        adjustmentContainer?.let {
            adjustmentContainer.text = normalize("adjustment_trips")
            tripTimeSec = adjustmentContainer.offset
            distanceTotal = adjustmentContainer.amount
            tripCount = adjustmentContainer.count
            stopTimeSec = adjustmentContainer.size
            distanceSum = adjustmentContainer.score
            stopCount = adjustmentContainer.limit
            dayContainers.add(it)
        }
        // Example: trips ending Mon, Mon, Tue give a Mon day with two trips, flushed when the Tue
        // trip arrives, and a Tue day, flushed at the last index. A trip without an end time joins
        // no day, but it still triggers the final flush if it is last.
        adjustmentTripsListContainer.excludingAdjustmentTripsList.forEachIndexed { index, trip ->

            trip.endTime?.let { endDate ->
                if (lastDate == null) {
                    lastDate = endDate
                    resetDayTotals()
                }
                // A change of calendar day closes the previous day: flush it, add its totals to
                // the month, then open the new day.
                if (lastDate != null && !lastDate!!.isSameDay(endDate)) {
                    flushDay(trip)
                    accumulateMonthTotals()
                    lastDate = endDate
                    resetDayTotals()
                }
                dayTrips.add(trip)
                // Every non-work trip counts in the second totals here, while the adjustment sum
                // counts only private trips.
                if (TripFormatting.isWork(trip)) {
                    firstTripTimeSec += trip.prileViaPassageCount ?: 0
                    firstDistance += trip.tripDistanceKm ?: 0.0
                    firstTripCount++
                } else {
                    secondTripTimeSec += trip.prileViaPassageCount ?: 0
                    secondDistance += trip.tripDistanceKm ?: 0.0
                    secondTripCount++
                }
            }
            // flush the last remaining group
            if (index == adjustmentTripsListContainer.excludingAdjustmentTripsList.size - 1) {
                flushDay(trip)
                accumulateMonthTotals()
            }
        }
        // Runs once even for an empty list, so the result always holds exactly one month
        // container.
        flushMonth(monthDate)
        return monthContainers
    }

    /**
     * Groups a list of trips by week
     * (It is assumed that the input list is sorted on date (ascending) already.)
     */
    fun buildWeekContainers(monthDate: Date, tripsList: MutableList<Trip>): MutableList<MachineGroup2> {
        monthContainers = mutableListOf()
        lastDate = null
        resetMonthTotals()
        resetDayTotals()

        val adjustmentTripsListContainer = splitAdjustmentTrips(tripsList)
        val adjustmentContainer = buildAdjustmentContainer(adjustmentTripsListContainer.adjustmentTripsList)

        // In week mode the adjustment trips become their own top container ahead of the weeks,
        // holding one untitled SubGroup; the week totals are not seeded from it.
        adjustmentContainer?.let {
            adjustmentContainer.text = ""

            val monthContainer = MachineGroup2().also {
                it.text = normalize("adjustment_trips")
                it.groups = listOf(adjustmentContainer)
                it.offset = adjustmentContainer.offset
                it.amount = adjustmentContainer.amount
                it.count = adjustmentContainer.count
                it.size = adjustmentContainer.size
                it.score = adjustmentContainer.score
                it.limit = adjustmentContainer.limit
            }
            monthContainers.add(monthContainer)
        }

        adjustmentTripsListContainer.excludingAdjustmentTripsList.forEachIndexed { index, trip ->

            trip.endTime?.let { endDate ->
                if (lastDate == null) {
                    lastDate = endDate
                    resetDayTotals()
                }
                if (lastDate != null && !lastDate!!.isSameDay(endDate)) {
                    flushDay(trip)
                    accumulateMonthTotals()
                    // A new day in another week closes the old week under lastDate's week number,
                    // and resetMonthTotals then starts an empty day list for the new week. This
                    // runs after accumulateMonthTotals, so the closed day still counts in its own
                    // week.
                    if (!lastDate!!.isSameWeek(endDate)) { // push the old week container
                        flushWeek(lastDate!!)
                        resetMonthTotals()
                    }
                    lastDate = endDate
                    resetDayTotals()
                }
                dayTrips.add(trip)
                if (TripFormatting.isWork(trip)) {
                    firstTripTimeSec += trip.prileViaPassageCount ?: 0
                    firstDistance += trip.tripDistanceKm ?: 0.0
                    firstTripCount++
                } else {
                    secondTripTimeSec += trip.prileViaPassageCount ?: 0
                    secondDistance += trip.tripDistanceKm ?: 0.0
                    secondTripCount++
                }
            }
            // flush the last remaining group
            if (index == adjustmentTripsListContainer.excludingAdjustmentTripsList.size - 1 && lastDate != null) {
                flushDay(trip)
                accumulateMonthTotals()
                flushWeek(lastDate!!)
            }
        }
        return monthContainers
    }
}
