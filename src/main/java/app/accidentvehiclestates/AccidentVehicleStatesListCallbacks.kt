/*
 * Lets the host of the vehicle states list learn which operational state was picked and when the
 * list closed.
 */
package app.accidentvehiclestates

import app.fleet2.OperationalState2
import com.tortevio.unified.mvvm.common.accident.accidentvehiclestateslist.AccidentVehicleStatesListFragment

interface AccidentVehicleStatesListCallbacks {
    fun onVehicleStateSelected(fragment: AccidentVehicleStatesListFragment, item: OperationalState2)
    fun onStatesListClosed(fragment: AccidentVehicleStatesListFragment)
}
