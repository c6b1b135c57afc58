/*
 * Forwards each PrileViaApi call to one PrileViaService endpoint and adds no caching, retry or
 * error handling, so every result and every error comes from the service's Single. The endpoints
 * reached do not always match the method names, so each service call shows what the request really
 * does.
 */
package app.prilevia

import app.api2.PrileViaService
import app.fleet2.TaxPassage
import app.fleet2.TaxZone
import app.fleet2.TripStatistics
import app.json.DateUtils2
import java.util.Date
import io.reactivex.Single

/**
 * Every method wraps its arguments in the matching PrileViaService body class and returns
 * that service's result directly.
 */
class PrileViaClient(private val apiPrileVia: PrileViaService) : PrileViaApi {

    /**
     * Sends the passage id to the removePassage endpoint and returns its Boolean result.
     */
    override fun hasTax(prileViaPassageId: Int): Single<Boolean> =
            apiPrileVia.removePassage(PrileViaService.RemovePassageBody(prileViaPassageId))

    override fun getTaxRecord(userId: Int, year: Int, month: Int): Single<TripStatistics> =
            apiPrileVia.getPrileViaSummaryForUser(PrileViaService.GetPrileViaSummaryForUserBody(userId, year, month))

    override fun getTaxRecordByDay(machineId: Int, year: Int, month: Int): Single<TripStatistics> =
            apiPrileVia.getPrileViaSummary(PrileViaService.GetPrileViaSummaryBody(machineId, year, month))

    /**
     * Formats the time as text with millisecond digits and a literal T and Z, then sends it with
     * the passage id to updatePassageTime and returns the Double that comes back.
     */
    override fun getTaxAmount(prileViaPassageId: Int, time: Date): Single<Double> {
        val date = DateUtils2.formatDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        return apiPrileVia.updatePassageTime(PrileViaService.UpdatePassageTimeBody(prileViaPassageId, date))
    }

    override fun getTaxPassages(tripId: Int): Single<List<TaxPassage>> =
            apiPrileVia.getPassagesForTrip(PrileViaService.GetPassagesForTripBody(tripId))

    /**
     * Uses the same date pattern as getTaxAmount, so a change to one pattern should also be made
     * in the other. The zone, the formatted time and the trip id go to addPrileViaPassageForZone.
     */
    override fun isTaxableAt(zone: TaxZone, time: Date, tripId: Int): Single<Boolean> {
        val date = DateUtils2.formatDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        return apiPrileVia.addPrileViaPassageForZone(PrileViaService.AddPrileViaPassageForZoneBody(zone, date, tripId))
    }
}
