/*
 * Daily check record that Gson fills from capitalised JSON fields; every field except status may
 * stay null.
 */
package app.fleet2

import java.util.Date
import com.google.gson.annotations.SerializedName

class DailyCheck {
    @SerializedName("TicketId")
     var ticketId: Int? = null
     @SerializedName("Date")
     var date: Date? = null
     /**
      * lateinit: reading status before Gson has set it throws
      * UninitializedPropertyAccessException.
      */
     @SerializedName("Status")
     lateinit var status: CheckStatus
     @SerializedName("Remark")
     var remark: String? = null
}
