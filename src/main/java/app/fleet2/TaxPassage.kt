package app.fleet2

import java.util.Date
import com.google.gson.annotations.SerializedName

class TaxPassage {
     @SerializedName("Zone")
      var zone: TaxZone = TaxZone.unspecified
         private set

     @SerializedName("Time")
     var time: Date? = null
         private set

     @SerializedName("StationName")
     var stationName: String? = null
         private set

     @SerializedName("TaxSum")
     var taxSum: Double? = null
         private set

     @SerializedName("PrileViaPassageId")
     var prileViaPassageId: Int = -1
         private set

     /**
      * Unlike the other fields, this has no SerializedName name and a public setter, and it starts false.
      */
     var passed: Boolean = false
}
