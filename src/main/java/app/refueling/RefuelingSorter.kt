/*
 * Orders refueling records newest first by date.
 */
package app.refueling

import model.RefuelingRecord

class RefuelingSorter {
    fun sortByDateDesc(refuelingList: List<RefuelingRecord>) : List<RefuelingRecord> {
        return refuelingList.sortedByDescending { it.date }
    }
}
