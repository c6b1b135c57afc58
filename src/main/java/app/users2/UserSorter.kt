/*
 * Orders registration and machine lists by name and returns new lists. Lowercasing uses the
 * default locale, so the order can vary with the device language. The overview sort chains three
 * steps: validity first, then name emptiness, then alphabetical order.
 */
package app.users2

import app.mapping.isValidValue
import app.model3.MachineRegistration
import app.model3.MachineWithIds
import java.util.Locale

class UserSorter {

    fun sortOverviews(usersList: List<MachineRegistration>): List<MachineRegistration> {
        // Entries that fail isValidValue go last, because false sorts before true.
        val isInvalidComparator = Comparator<MachineRegistration> { one, two ->
            val isOneInvalid = !one.isValidValue()
            val isTwoInvalid = !two.isValidValue()
            compareValues(isOneInvalid, isTwoInvalid)
        }
        val isEmptyComparator = Comparator<MachineRegistration> { one, two ->
            var rating = isInvalidComparator.compare(one, two)
            if (rating == 0) {
                // isEmpty on a null name gives null, and compareValues puts null first. So null
                // names come first, then non-empty names, then empty names.
                val isOneEmpty = one.name?.isEmpty()
                val isTwoEmpty = two.name?.isEmpty()
                compareValues(isOneEmpty, isTwoEmpty)
            } else {
                rating
            }
        }
        return usersList.sortedWith { one, two ->
            var rating = isEmptyComparator.compare(one, two)
            // Ties fall through to lowercased names, with null sorting before any string.
            if (rating == 0) {
                val oneName = one.name?.lowercase(Locale.getDefault())
                val twoName = two.name?.lowercase(Locale.getDefault())
                rating = compareValues(oneName, twoName)
            }
            rating
        }
    }

    fun sortUsers(usersList: List<MachineWithIds>): List<MachineWithIds> {
        // There is no validity or emptiness step here: null names come first, then empty names,
        // then the rest alphabetically.
        return usersList.sortedWith { one, two ->
            val oneName = one.name?.lowercase(Locale.getDefault())
            val twoName = two.name?.lowercase(Locale.getDefault())
            compareValues(oneName, twoName)
        }
    }
}
