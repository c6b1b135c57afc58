package app.fleet2

import ww.c_2

 enum class VehicleProperty(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    registrationNumber(0),

    @c_2("1")
    odometer(1),

    @c_2("2")
    engineHours(2),

    @c_2("3")
    productionHours(3),

    @c_2("4")
    fuelType(4),

    @c_2("5")
    vehicleName(5),

    @c_2("6")
    manufacturer(6),

    @c_2("7")
    model(7),

    @c_2("8")
    productionYear(8),

    @c_2("9")
    serialNumber(9);

    companion object {
        /**
         * Returns null for any unlisted number, such as 10 or -2, and scans all entries on each
         * call.
         */
        infix fun fromValue(value: Int): VehicleProperty? = values().find { it.value == value }
    }
}
