/*
 * Timestamped KPI value that Gson fills; both fields stay null if absent, and callers cannot set
 * them.
 */
package app.fleet2

import java.util.Date
import com.google.gson.annotations.SerializedName

 class KpiSample {
     @SerializedName("Timestamp")
     var timestamp: Date? = null
         private set

     @SerializedName("KpiValue")
     var kpiValue: Double? = null
         private set
}
