/*
 * Holds a driver's ranking overview read from JSON: the current score, the rank position out of a
 * count, the trend and recent period scores.
 */
package ranking

import app.fleet2.Trend
import java.util.Date
import com.google.gson.annotations.SerializedName

class RankingSummary {

    @SerializedName("Date")
    private var date: Date? = null

    @SerializedName("Year")
    private var year: Int? = null

    @SerializedName("WeekNr")
    private var weekNr: Int? = null

    @SerializedName("Score")
    var score: Int? = null
        private set

    @SerializedName("RankIndex")
    var rankIndex: Int? = null
        private set

    @SerializedName("RankCount")
    var rankCount: Int? = null
        private set

    /**
     * Defaults to Trend.unknown when the key is absent.
     */
    @SerializedName("CurrentTrend")
    var currentTrend: Trend = Trend.unknown
        private set

    /**
     * Defaults to an empty list when the key is absent.
     */
    @SerializedName("LastPeriods")
    var lastPeriods: List<PeriodScore> = emptyList()
        private set
}
