package app.fleet2

import java.util.Date
import ww.c_2

class DailyCheck {
    @c_2("TicketId")
     var ticketId: Int? = null
     @c_2("Date")
     var date: Date? = null
     /**
      * Reading this before it is assigned throws, because lateinit gives no default, unlike the
      * nullable fields.
      */
     @c_2("Status")
     lateinit var status: CheckStatus
     @c_2("Remark")
     var remark: String? = null
}
