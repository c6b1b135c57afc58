package machine.navigation

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.fleet2.MachineWithPosition
import com.tortevio.unified.mvvm.machinesmodule.machinedetails.MachineDetailsActivity
import com.google.gson.Gson

class MachineNavigator {

    companion object {
        private const val EXTRA_MACHINE_KEY = "EXTRA_MACHINE_KEY"

        /**
         * This reverses putMachine. The extra holds the machine as Gson JSON under
         * EXTRA_MACHINE_KEY; without the extra or an intent the result is null.
         */
        fun parseMachine(data: Intent?): MachineWithPosition? {
            return Gson().fromJson(data?.getStringExtra(EXTRA_MACHINE_KEY), MachineWithPosition::class.java)
        }

        fun openMachineDetails(context: Context?, fragment: Fragment, machine: MachineWithPosition) {
            val intent = Intent(context, MachineDetailsActivity::class.java)
            putMachine(intent, machine)
            fragment.startActivity(intent)
        }

        fun putMachine(data: Intent, selectedMachine: MachineWithPosition?) {
            // A null machine leaves the intent without the extra.
            selectedMachine?.let {
                data.putExtra(EXTRA_MACHINE_KEY, Gson().toJson(selectedMachine))
            }
        }
    }

}
