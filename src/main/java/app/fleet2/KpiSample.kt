package app.fleet2

import java.util.Date
import ww.c_2

 /**
  * Both fields stay null until set inside this class, since the setters are private.
  */
 class KpiSample {
     @c_2("Timestamp")
     var timestamp: Date? = null
         private set

     @c_2("KpiValue")
     var kpiValue: Double? = null
         private set
}
