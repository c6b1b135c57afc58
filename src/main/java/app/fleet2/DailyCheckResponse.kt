package app.fleet2

import ww.c_2

class DailyCheckResponse: Machine() {
     /**
      * Null when absent, and only this class can set it.
      */
     @c_2("CurrentDailyCheck")
     var currentDailyCheck: DailyCheck? = null
        private set
}
