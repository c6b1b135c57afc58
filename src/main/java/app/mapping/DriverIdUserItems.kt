/*
 * Turns a DriverProfile into a selectable list item. Its text shows the driver name with a count
 * of driver identities, and its label names the latest reported machine. findLatestJourney
 * collects the machine of each identity and picks the one with the newest last communication time.
 */
package app.mapping

import app.i18n.normalize
import app.machines3.SelectableItem
import app.model5.DriverProfile
import app.machine.ReportedMachine as Journey

fun DriverProfile.driverIdUserItem(selected: Boolean): SelectableItem {
    return object : SelectableItem {
        override var isSelected: Boolean = selected

        override val text: String get() {
            var text = driverName.orEmpty()
            // A null or empty name falls back to the localized placeholder.
            if (text.isEmpty()) text = "no_user_name".normalize()
            driverIdentities
                ?.takeIf { it.isNotEmpty() }
                ?.let { cards ->
                    val count = cards.size
                    // The localized unit serves as a format pattern that receives the count, so it
                    // needs one integer placeholder. The filled result is appended in parentheses.
                    val unit = if (count == 1) "driver_id_users_driver_id_count".normalize() else "driver_id_users_driver_ids_count".normalize()
                    text += " (${String.format(unit, count)})"
                }
            return text
        }

        override val label: String? get() {
            // The label is null when no journey exists or its name summary is empty.
            val vehicle = findLatestJourney()?.nameSummary().orEmpty()
            return if (vehicle.isNotEmpty()) {
                "${"driver_id_users_last_driven_vehicle".normalize()}: $vehicle"
            } else {
                null
            }
        }

        /**
         * The position is the driver's id, which the view model looks the driver up by.
         */
        override val position: Int get() = id
    }
}

fun DriverProfile.findLatestJourney(): Journey? {
    val journeys = mutableListOf<Journey>()
    // Identities without a last reported machine are skipped, and if none remain the result is
    // null.
    driverIdentities?.forEach { identity ->
        identity.lastReportedMachine?.let { journey -> journeys.add(journey) }
    }
    journeys.sortByDescending { journey -> journey.lastCommunicationTime }
    return journeys.firstOrNull()
}
