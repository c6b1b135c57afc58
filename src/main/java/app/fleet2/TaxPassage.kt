package app.fleet2

import java.util.Date
import ww.c_2

class TaxPassage {
     @c_2("Zone")
      var zone: TaxZone = TaxZone.unspecified
         private set

     @c_2("Time")
     var time: Date? = null
         private set

     @c_2("StationName")
     var stationName: String? = null
         private set

     @c_2("TaxSum")
     var taxSum: Double? = null
         private set

     @c_2("PrileViaPassageId")
     var prileViaPassageId: Int = -1
         private set

     /**
      * Unlike the other fields, this has no c_2 name and a public setter, and it starts false.
      */
     var passed: Boolean = false
}
