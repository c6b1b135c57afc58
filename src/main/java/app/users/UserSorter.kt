/*
 * Sorts driver profiles with a chain of comparators, where each wrapper only decides ties left by
 * the comparator it wraps.
 */
package app.users

import app.model5.DriverProfile

class UserSorter {

    class TripCountComparator : Comparator<DriverProfile> {
        override fun compare(a: DriverProfile, b: DriverProfile): Int {
            // A null identity list counts as zero, and order is ascending, so profiles with the
            // fewest identities come first.
            return compareValues(a.driverIdentities?.size ?: 0, b.driverIdentities?.size ?: 0)
        }
    }

    class NameCaseInsensitiveComparator(private val comparator: Comparator<DriverProfile>) : Comparator<DriverProfile> {
        override fun compare(a: DriverProfile, b: DriverProfile): Int {
            val result = comparator.compare(a, b)
            return if (result == 0)
                // compareValues puts a null name before any non-null one. Lowercasing uses
                // Kotlin's locale-invariant rules.
                compareValues(a.name?.lowercase(), b.name?.lowercase())
            else result
        }
    }

    class BlankNameLastComparator(private val comparator: Comparator<DriverProfile>) : Comparator<DriverProfile> {
        override fun compare(a: DriverProfile, b: DriverProfile): Int {
            val result = comparator.compare(a, b)
            // For Boolean? values the order is null, false, true. So null names come first, then
            // non-empty names, then empty names.
            return if (result == 0) compareValues(a.name?.isEmpty(), b.name?.isEmpty())
            else result
        }
    }

    // Orders by identity count, then empty names last, then by name ignoring case.
    fun sortUsers(draviTra: List<DriverProfile>) =
        draviTra.sortedWith(NameCaseInsensitiveComparator(BlankNameLastComparator(TripCountComparator())))
}
