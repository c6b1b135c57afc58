package app.galreto

import app.fleet2.OperationalState2
import com.tortevio.unified.mvvm.common.accident.accidentvehiclestateslist.AccidentGalreToListFragment

/**
 * The list fragment reports a chosen state or its dismissal, and passes itself so the host can
 * close it.
 */
interface AccidentGalreToListCallbacks {
    fun onVehicleStateSelected(fragment: AccidentGalreToListFragment, item: OperationalState2)
    fun onStatesListClosed(fragment: AccidentGalreToListFragment)
}
