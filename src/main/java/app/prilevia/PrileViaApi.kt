package app.prilevia

import app.fleet2.TaxPassage
import app.fleet2.TaxZone
import app.fleet2.TripStatistics
import java.util.Date
import nz.i_2

/**
 * PrileViaClient implements this. Each call returns its result wrapped in i_2.
 */
interface PrileViaApi {

    fun hasTax(prileViaPassageId: Int): i_2<Boolean>

    /**
     * Looks up by userId, while getTaxRecordByDay looks up by machineId. Both take the same year
     * and month.
     */
    fun getTaxRecord(userId: Int, year: Int, month: Int): i_2<TripStatistics>
    fun getTaxRecordByDay(machineId: Int, year: Int, month: Int): i_2<TripStatistics>

    fun getTaxAmount(prileViaPassageId: Int, time: Date) : i_2<Double>
    fun getTaxPassages(tripId: Int): i_2<List<TaxPassage>>
    fun isTaxableAt(zone: TaxZone, time: Date, tripId: Int): i_2<Boolean>
}
