/*
 * Declares the PrileVia calls: monthly trip statistics by user or by machine, the passages for a
 * trip, and calls that take a passage id or a tax zone together with a time.
 */
package app.prilevia

import app.fleet2.TaxPassage
import app.fleet2.TaxZone
import app.fleet2.TripStatistics
import java.util.Date
import io.reactivex.Single

/**
 * PrileViaClient implements this. Each call returns its result wrapped in Single.
 */
interface PrileViaApi {

    fun hasTax(prileViaPassageId: Int): Single<Boolean>

    fun getTaxRecord(userId: Int, year: Int, month: Int): Single<TripStatistics>
    fun getTaxRecordByDay(machineId: Int, year: Int, month: Int): Single<TripStatistics>

    fun getTaxAmount(prileViaPassageId: Int, time: Date) : Single<Double>
    fun getTaxPassages(tripId: Int): Single<List<TaxPassage>>
    fun isTaxableAt(zone: TaxZone, time: Date, tripId: Int): Single<Boolean>
}
