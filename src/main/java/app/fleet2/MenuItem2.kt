/*
 * Menu entries identified by integer codes 0 to 20 plus -1 for unspecified; Gson maps them by the
 * code as text, and fromValue maps a Kotlin Int back to a constant.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName
import java.util.NoSuchElementException

enum class MenuItem2(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    mainMenu(0),

    @SerializedName("1")
    driverIdLight(1),

    @SerializedName("2")
    documents(2),

    @SerializedName("3")
    machines(3),

    @SerializedName("4")
    timeFilling(4),

    @SerializedName("5")
    oldValleVel(5),

    @SerializedName("6")
    installation(6),

    @SerializedName("7")
    drivingBehaviour(7),

    @SerializedName("8")
    expenses(8),

    @SerializedName("9")
    myCar(9),

    @SerializedName("10")
    operation(10),

    @SerializedName("11")
    myTrips(11),

    @SerializedName("12")
    manageJournal(12),

    @SerializedName("13")
    vehicleControl(13),

    @SerializedName("14")
    dailyCheck(14),

    @SerializedName("15")
    rental(15),

    @SerializedName("16")
    toolInstallation(16),

    @SerializedName("17")
    myTools(17),

    @SerializedName("18")
    valraLio(18),

    @SerializedName("19")
    temperature(19),

    @SerializedName("20")
    workOrder(20);

    companion object {
        /**
         * Unlike BehaviourType.fromValue this never returns null: it scans the constants by code
         * and throws NoSuchElementException for an unknown code, e.g. 21, so callers must catch it
         * or pass only known codes.
         */
        fun fromValue(value: Int): MenuItem2 {
            MenuItem2.values().forEach {
                if( it.value == value)
                    return it;
            }
            throw NoSuchElementException("Array contains no element matching the predicate.");
        }
    }
}
