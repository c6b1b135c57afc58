/*
 * Callback that receives the refueling record of a tapped row.
 */
package refueling2

import model.RefuelingRecord

interface RefuelingClickListener {
    fun onRefuelingClick(refueling: RefuelingRecord)
}
