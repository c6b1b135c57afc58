/*
 * Orders machine lists for display, either by distance from a given location or by a name field,
 * and returns a new sorted list without touching the input. Each method passes a comparator to
 * sortedWith, which is stable, so entries that compare equal keep their input order. The name
 * sorts first push null or empty values to the end, then compare text lowercased with Locale.ROOT
 * so the result does not depend on the device language.
 */
package app.machines4

import android.location.Location
import app.fleet2.Machine
import app.fleet2.MachineWithPosition
import app.mapping.nameSummary
import app.mapping.toLocation
import java.util.Locale

class MachineSorter {

    /**
     * Both distances are recomputed on every comparison. distanceTo returns metres as a Float, so
     * the nearest machine comes first.
     */
    fun <T : MachineWithPosition> sortByDistance(
        location: Location, machinesList: List<T>
    ) = machinesList.sortedWith(
        Comparator { one, two ->
            val oneDistance = one.toLocation().distanceTo(location)
            val twoDistance = two.toLocation().distanceTo(location)
            compareValues(oneDistance, twoDistance)
        }
    )

    /**
     * Sorts on the Boolean from isNullOrEmpty() first, so null or empty registration numbers come
     * after non-empty ones; ties compare lowercased numbers.
     */
    fun <T : Machine> sortByNameNullsLast(
        machinesList: List<T>
    ) = machinesList.sortedWith(
        Comparator<Machine> { one, two ->
            val isOneEmpty = one.registrationNumber.isNullOrEmpty()
            val isTwoEmpty = two.registrationNumber.isNullOrEmpty()
            var rating = compareValues(isOneEmpty, isTwoEmpty)
            if (rating == 0) {
                val oneName = one.registrationNumber?.lowercase(Locale.ROOT)
                val twoName = two.registrationNumber?.lowercase(Locale.ROOT)
                // Reached only when both numbers are empty or both are non-empty. For two empty
                // values, compareValues puts null before an empty string.
                rating = compareValues(oneName, twoName)
            }
            rating
        }
    )

    fun <T : Machine> sortByName(
        machinesList: List<T>
    ) = machinesList.sortedWith(
        Comparator { one, two ->
            val isNullsLastComparator = Comparator<Machine?> { o1, o2 ->
                val isOneNull = o1?.nameSummary.isNullOrEmpty()
                val isTwoNull = o2?.nameSummary.isNullOrEmpty()
                compareValues(isOneNull, isTwoNull)
            }
            var rating = isNullsLastComparator.compare(one, two)
            if (rating == 0) {
                // nameSummary is used here without a null check, so the final order is an
                // alphabetical comparison of the lowercased summaries.
                val oneName = one.nameSummary.lowercase(Locale.ROOT)
                val twoName = two.nameSummary.lowercase(Locale.ROOT)
                rating = compareValues(oneName, twoName)
            }
            rating
        }
    )
}
