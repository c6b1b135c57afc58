package model

import app.fleet2.Machine
import java.util.Date
import ww.c_2

/**
 * One refuelling of a machine (Refueling.asmx/GetRefuelingHistory and GetRefueling). Its callers name it
 * under refueling, refuelings, refueling.model, refueling.entities and app.refueling as well; they all
 * read this one class.
 */
class RefuelingRecord {
    @c_2("RefuelingId")
    val id: Int = -1

    @c_2("Machine")
    val machine: Machine? = null

    @c_2("Date")
    val date: Date? = null

    @c_2("Liters")
    val liters: Double? = null

    @c_2("TotalPrice")
    val totalPrice: Double? = null

    @c_2("Vat")
    val vat: Double? = null

    @c_2("IsFullTank")
    val fullTank: Boolean? = null

    /** The odometer reading at this refuelling. */
    @c_2("Odometer")
    val reading: Double? = null

    /** The reading of the refuelling before this one; the history fills it in from its neighbour. */
    @c_2("PreviousOdometer")
    var previousReading: Double? = null

    @c_2("LastFuelFill")
    val lastFuelFill: Double? = null

    @c_2("Driver")
    val driver: Driver? = null

    /** The driver who refuelled. */
    class Driver {
        @c_2("Name")
        val name: String? = null
    }
}
