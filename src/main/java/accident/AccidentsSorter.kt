package accident

import accidentdata.Accident
import app.fleet2.WorkOrderStatus

/**
 * A utility class for sorting lists of accidents. Instances are stateless.
 */
class AccidentsSorter {
    /**
     * Get a [List] of [Accident] sorted by status and ID.
     * New status accidents, in descending ID order, are returned first, followed by all others, also in
     * descending ID order.
     *
     * @param machineAccidentsList the unsorted list to sort
     * @return the sorted list
     */
    fun sortAccidents(machineAccidentsList: List<Accident>): List<Accident> {
        val newStatusComparator = NewStatusComparator()
        // sortedWith returns a new list and leaves the input unchanged. Equal elements keep their
        // input order.
        return machineAccidentsList.sortedWith(ThenByComparator(newStatusComparator))
    }

    class NewStatusComparator : Comparator<Accident> {
        override fun compare(o1: Accident, o2: Accident): Int {
            // The operands are swapped, so compareValues(false, true) = -1 puts a new-status o1
            // ahead of a non-new o2.
            val oneIsNew = o2.status == WorkOrderStatus.newStatus
            val twoIsNew = o1.status == WorkOrderStatus.newStatus
            return compareValues(oneIsNew, twoIsNew)
        }
    }

    class ThenByComparator(private val comparator: NewStatusComparator) : Comparator<Accident> {
        override fun compare(o1: Accident, o2: Accident): Int {
            val comparison = comparator.compare(o1, o2)
            return if (comparison != 0) {
                comparison
            } else compareValues(o2.id, o1.id)
        }
    }

}
