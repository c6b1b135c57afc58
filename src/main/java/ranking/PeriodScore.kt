/*
 * Holds one period's score read from JSON; only score is readable outside the class.
 */
package ranking

import java.util.Date
import com.google.gson.annotations.SerializedName

class PeriodScore {
    @SerializedName("Date")
    private var date: Date? = null

    @SerializedName("Year")
    private var year: Int? = null

    @SerializedName("WeekNr")
    private var weekNr: Int? = null

    @SerializedName("Score")
    var score: Int? = null
        private set
}
