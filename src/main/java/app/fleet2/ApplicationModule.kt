/*
 * Enumerates application modules, each with an Int value. Gson maps each constant to and from the
 * string form of its number, for example "3" for economy.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class ApplicationModule(val value: Int) {
    @SerializedName("0")
    valleVel(0),
    @SerializedName("1")
    operation(1),
    @SerializedName("2")
    security(2),
    @SerializedName("3")
    economy(3),
    @SerializedName("4")
    admin(4),
    @SerializedName("5")
    vehicleControl(5),
    @SerializedName("6")
    resellerPortal(6),
    @SerializedName("7")
    driverId(7),
    @SerializedName("8")
    rental(8),
    @SerializedName("9")
    autoSense(9),
    @SerializedName("10")
    vehicleBooking(10),
    @SerializedName("11")
    tools(11),
    @SerializedName("12")
    myCar(12),
    @SerializedName("13")
    myTrips(13),
    @SerializedName("14")
    installation(14),
    @SerializedName("15")
    vehicleBenefit(15),
    @SerializedName("16")
    vehicleDirectory(16),
    @SerializedName("17")
    marketPlace(17),
    /**
     * The numbers jump from 17 to 254, so value is not a contiguous index, and for start and
     * unknown it differs from the ordinal.
     */
    @SerializedName("254")
    start(254),
    @SerializedName("255")
    unknown(255);

    companion object
}
