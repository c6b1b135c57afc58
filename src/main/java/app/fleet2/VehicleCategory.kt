/*
 * Vehicle and machine categories mapped to numeric JSON codes, with a nullable lookup by number
 * and a text form used for filtering. The codes run 0 to 24, with unknown at -1 and other at 255,
 * so value cannot serve as an array index.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class VehicleCategory(val value: Int) {

    @SerializedName("-1")
    unknown(-1),
    @SerializedName("0")
    car(0),
    @SerializedName("1")
    van(1),
    @SerializedName("2")
    truck(2),
    @SerializedName("3")
    bus(3),
    @SerializedName("4")
    tractor(4),
    @SerializedName("5")
    trailer(5),
    @SerializedName("6")
    moped(6),
    @SerializedName("7")
    mc(7),
    @SerializedName("8")
    asset(8),
    @SerializedName("9")
    tool(9),
    @SerializedName("10")
    lift(10),
    @SerializedName("11")
    forklift(11),
    @SerializedName("12")
    wheelLoader(12),
    @SerializedName("13")
    lawnmower(13),
    @SerializedName("14")
    excavator(14),
    @SerializedName("15")
    hauler(15),
    @SerializedName("16")
    atv(16),
    @SerializedName("17")
    heavyMachine(17),
    @SerializedName("18")
    motorTools(18),
    @SerializedName("19")
    terrainBike(19),
    @SerializedName("20")
    allTerrainScooter(20),
    @SerializedName("21")
    snowmobile(21),
    @SerializedName("22")
    lightTruck(22),
    @SerializedName("23")
    mobileHome(23),
    @SerializedName("24")
    caravan(24),
    @SerializedName("255")
    other(255);

    companion object{
        /**
         * Returns null for any number not declared, for example 25 or 254.
         */
        fun fromValue(value: Int): VehicleCategory? = values().firstOrNull { it.value == value }
    }

    /**
     * Gives each constant's name with a leading capital, such as wheelLoader to "WheelLoader".
     * Because the when lists every constant, adding a constant will not compile until it gets a
     * mapping here.
     */
    val filterValue: String
        get() {
            return when (this) {
                // unknown is the only constant that maps to an empty string rather than a name.
                unknown -> ""
                car -> "Car"
                van -> "Van"
                truck -> "Truck"
                bus -> "Bus"
                tractor -> "Tractor"
                trailer -> "Trailer"
                moped -> "Moped"
                mc -> "Mc"
                asset -> "Asset"
                tool -> "Tool"
                lift -> "Lift"
                forklift -> "Forklift"
                wheelLoader -> "WheelLoader"
                lawnmower -> "Lawnmower"
                excavator -> "Excavator"
                hauler -> "Hauler"
                atv -> "Atv"
                heavyMachine -> "HeavyMachine"
                motorTools -> "MotorTools"
                terrainBike -> "TerrainBike"
                allTerrainScooter -> "AllTerrainScooter"
                snowmobile -> "Snowmobile"
                lightTruck -> "LightTruck"
                mobileHome -> "MobileHome"
                caravan -> "Caravan"
                other -> "Other"
            }
        }
}
