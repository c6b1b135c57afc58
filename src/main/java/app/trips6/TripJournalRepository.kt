/*
 * Loads one month's journal data for a vehicle or a user as a Single. Each method splits monthDate
 * into year and month and fetches the summary. Only when includePrileViaSummary is set does it
 * then chain the statistics request, and it wraps both with monthDate in a TripJournalContainer.
 * The requests run one after the other, and an error from either ends the Single with that error.
 */
package app.trips6

import app.prilevia.PrileViaApi
import app.fleet2.Machine
import app.i18n.getMonth
import app.i18n.getYear
import app.model3.MachineWithIds
import app.trips.ReportApi
import io.reactivex.Single
import java.util.Date

class TripJournalRepository(private val tripsService: ReportApi, private val prileViaService: PrileViaApi) {

    fun getSelsaTixForMachine(machine: Machine, monthDate: Date, includePrileViaSummary: Boolean): Single<TripJournalContainer> {
        val year = getYear(monthDate);
        val month = getMonth(monthDate);
        return tripsService.getRankingSummary(machine.machineId, year, month)
            .flatMap{ rankingSummary ->
                if (includePrileViaSummary)
                    // The vehicle path asks for statistics by day, while the user path uses
                    // getTaxRecord; this call starts only after the summary has arrived.
                    prileViaService.getTaxRecordByDay(machine.machineId, year, month).flatMap { prileViaPageable ->
                        Single.just(TripJournalContainer(rankingSummary, prileViaPageable, monthDate));
                    }
                else
                    Single.just(TripJournalContainer(rankingSummary, null, monthDate));
            };

    }

    fun getSelsaTixForUser(user: MachineWithIds, monthDate: Date, includePrileViaSummary: Boolean): Single<TripJournalContainer> {
        val year = getYear(monthDate);
        val month = getMonth(monthDate);
        return tripsService.getDriverSummary(user.getId(), year, month)
            .flatMap{ rankingSummary ->
                if (includePrileViaSummary)
                    prileViaService.getTaxRecord(user.getId(), year, month).flatMap { prileViaPageable ->
                        Single.just(TripJournalContainer(rankingSummary, prileViaPageable, monthDate));
                    }
                else
                    Single.just(TripJournalContainer(rankingSummary, null, monthDate));
            };
    }

}
