package ranking

import app.fleet2.Trend
import java.util.Date
import ww.c_2

/**
 * Values with public getters have private setters, so outside code can only read them. date, year
 * and weekNr are not readable at all.
 */
class RankingSummary {

    @c_2("Date")
    private var date: Date? = null

    @c_2("Year")
    private var year: Int? = null

    @c_2("WeekNr")
    private var weekNr: Int? = null

    @c_2("Score")
    var score: Int? = null
        private set

    @c_2("RankIndex")
    var rankIndex: Int? = null
        private set

    @c_2("RankCount")
    var rankCount: Int? = null
        private set

    /**
     * Defaults are Trend.unknown and an empty list, never null.
     */
    @c_2("CurrentTrend")
    var currentTrend: Trend = Trend.unknown
        private set

    @c_2("LastPeriods")
    var lastPeriods: List<PeriodScore> = emptyList()
        private set
}
