package model

import app.fleet2.Machine
import java.util.Date
import com.google.gson.annotations.SerializedName

/**
 * One refuelling of a machine (Refueling.asmx/GetRefuelingHistory and GetRefueling). Its callers name it
 * under refueling, refuelings, refueling.model, refueling.entities and app.refueling as well; they all
 * read this one class.
 */
class RefuelingRecord {
    @SerializedName("RefuelingId")
    val id: Int = -1

    @SerializedName("Machine")
    val machine: Machine? = null

    @SerializedName("Date")
    val date: Date? = null

    @SerializedName("Liters")
    val liters: Double? = null

    @SerializedName("TotalPrice")
    val totalPrice: Double? = null

    @SerializedName("Vat")
    val vat: Double? = null

    @SerializedName("IsFullTank")
    val fullTank: Boolean? = null

    /** The odometer reading at this refuelling. */
    @SerializedName("Odometer")
    val reading: Double? = null

    /** The reading of the refuelling before this one; the history fills it in from its neighbour. */
    @SerializedName("PreviousOdometer")
    var previousReading: Double? = null

    @SerializedName("LastFuelFill")
    val lastFuelFill: Double? = null

    @SerializedName("Driver")
    val driver: Driver? = null

    /** The driver who refuelled. */
    class Driver {
        @SerializedName("Name")
        val name: String? = null
    }
}
