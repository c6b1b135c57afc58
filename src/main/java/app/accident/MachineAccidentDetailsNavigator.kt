/*
 * Carries data into and out of the machine accident details activity as Gson JSON stored in Intent
 * string extras, and opens the accident vehicle states list. openMachineAccidentDetails writes the
 * input container into the launch Intent and starts the activity from a fragment. readInputData
 * reads that container back. finishWithOutput writes a MachineAccidentDetailsOutput into the
 * result Intent, and readOutputData reads it. Each write and read pair must use the same extra
 * key.
 */
package app.accident

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.fleet2.OperationalState2
import app.accidentvehiclestates.AccidentVehicleStatesListCallbacks
import com.tortevio.unified.mvvm.common.accident.accidentvehiclestateslist.AccidentVehicleStatesListFragment
import com.tortevio.unified.mvvm.common.accident.machineaccidentdetails.MachineAccidentDetailsActivity
import com.google.gson.Gson

class MachineAccidentDetailsNavigator {

    companion object {

        /**
         * Gson's defaults apply, so the actionType enum is written as its constant name, not its
         * Int value.
         */
        private fun putInputData(intent: Intent, inputDataContainer: MachineAccidentDetailsInputDataContainer) {
            intent.putExtra("EXTRA_MACHINE_ACCIDENT_DETAILS_INPUT_DATA_CONTAINER_KEY", Gson().toJson(inputDataContainer))
        }

        private fun putOutputData(intent: Intent, outputDataContainer: MachineAccidentDetailsOutput) {
            intent.putExtra(
                "EXTRA_MACHINE_ACCIDENT_DETAILS_OUTPUT_DATA_CONTAINER_KEY",
                Gson().toJson(outputDataContainer)
            )
        }

        /**
         * Returns null when the intent is null or lacks the extra, because Gson.fromJson gives
         * null for a null string, so callers must handle null.
         */
        fun readInputData(intent: Intent?) = Gson().fromJson(
            intent?.getStringExtra("EXTRA_MACHINE_ACCIDENT_DETAILS_INPUT_DATA_CONTAINER_KEY"),
            MachineAccidentDetailsInputDataContainer::class.java
        )

        fun readOutputData(intent: Intent?) = Gson().fromJson(
            intent?.getStringExtra("EXTRA_MACHINE_ACCIDENT_DETAILS_OUTPUT_DATA_CONTAINER_KEY"),
            MachineAccidentDetailsOutput::class.java
        )

        /**
         * Shows the list fragment through the activity's supportFragmentManager; callbacks may be
         * null.
         */
        fun showGalreToList(
            activity: FragmentActivity,
            vehicleOperationalState: OperationalState2,
            callbacks: AccidentVehicleStatesListCallbacks?
        ) {
            AccidentVehicleStatesListFragment(vehicleOperationalState, callbacks)
                .show(
                    activity.supportFragmentManager,
                    "AccidentGalreToListViewBottomSheet"
                )
        }

        /**
         * setResult runs before finish, so the output Intent reaches the caller's result handling.
         */
        fun finishWithOutput(activity: Activity, outputDataContainer: MachineAccidentDetailsOutput) {
            // result code reported back to the screen that opened the details
            Intent()
                .also { putOutputData(it, outputDataContainer) }
                .also { activity.setResult(10301, it) }
                .run { activity.finish() }
        }

        fun openMachineAccidentDetails(
            context: Context,
            fragment: Fragment,
            inputDataContainer: MachineAccidentDetailsInputDataContainer
        ) {
            // request code of the machine accident details screen
            Intent(context, MachineAccidentDetailsActivity::class.java)
                .also { putInputData(it, inputDataContainer) }
                .run {
                    // Started from the fragment, so the result comes back to that fragment's
                    // onActivityResult; context is used only to build the Intent.
                    fragment.startActivityForResult(
                        this,
                        10300
                    )
                }
        }

    }

}
