/*
 * Carries a machine between screens as a Gson JSON string under a single intent extra, and
 * launches the refueling history screen with it.
 */
package refueling2

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.fleet2.MachineWithPosition
import com.tortevio.unified.mvvm.mycarmodule.refuelinghistory.RefuelingHistoryActivity
import com.google.gson.Gson

class RefuelingHistoryNavigation {
    companion object RefuelingHistoryLauncher {
        /**
         * Returns null for a null intent; a missing extra gives null JSON, which Gson also turns
         * into null.
         */
        fun getMachineFromIntent(intent: Intent?): MachineWithPosition? {
            return intent?.let {
                val refuelingHistoryScreenData =
                    it.getStringExtra("EXTRA_REFUELING_HISTORY_MACHINE_KEY")
                Gson().fromJson(
                    refuelingHistoryScreenData,
                    MachineWithPosition::class.java
                )
            }
        }

        /**
         * A null machine adds no extra, so the receiving side then reads null.
         */
        fun putMachine(data: Intent, machine: MachineWithPosition?) {
            machine?.let {
                data.putExtra(
                    "EXTRA_REFUELING_HISTORY_MACHINE_KEY",
                    Gson().toJson(it)
                )
            }
        }

        fun start(
            context: Context,
            fragment: Fragment,
            machine: MachineWithPosition
        ) {
            // start always receives a non-null machine, so the extra is always set here.
            val intent = Intent(
                context, RefuelingHistoryActivity::class.java
            )
            putMachine(intent, machine)
            fragment.startActivity(intent)
        }
    }
}
