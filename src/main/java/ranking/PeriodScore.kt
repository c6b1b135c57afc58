package ranking

import java.util.Date
import ww.c_2

/**
 * Only score can be read outside this class.
 */
class PeriodScore {
    @c_2("Date")
    private var date: Date? = null

    @c_2("Year")
    private var year: Int? = null

    @c_2("WeekNr")
    private var weekNr: Int? = null

    @c_2("Score")
    var score: Int? = null
        private set
}
