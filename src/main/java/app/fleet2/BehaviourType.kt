/*
 * Driving-behaviour categories with integer codes; Gson maps each constant through the same code
 * written as text.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class BehaviourType(val value: Int) {
    @SerializedName("0")
    total(0),

    @SerializedName("1")
    cornering(1),

    @SerializedName("2")
    acceleration(2),

    @SerializedName("3")
    braking(3),

    @SerializedName("4")
    highSpeed(4);

    companion object {
        /**
         * Scans the constants by code and returns null for an unknown code, so 3 gives braking and
         * 5 gives null.
         */
        fun fromValue(value: Int): BehaviourType? {
            BehaviourType.values().forEach {
                if( it.value == value)
                    return it;
            }
            return null
        }
    }
}
