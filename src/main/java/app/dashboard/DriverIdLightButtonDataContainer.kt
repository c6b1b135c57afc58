/*
 * Holds a check-in flag and a title together as one immutable value.
 */
package app.dashboard

data class DriverIdLightButtonDataContainer(
        val isCheckedIn: Boolean,
        val title: String
)
