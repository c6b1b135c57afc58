/*
 * Carries fleet manager launch arguments in an Intent's extras and reads them back on the
 * receiving side. Machine and user objects travel as Gson JSON strings and dates as epoch
 * milliseconds, each under its own private key. Each put method skips null values, so a missing
 * extra reads back as null. startFleetManager writes all four values into the given Intent and
 * then starts it from the fragment, so the started screen reads them with the matching get
 * methods.
 */
package app.fleet.machine

import android.content.Intent
import androidx.fragment.app.Fragment
import app.fleet2.Machine
import app.model3.MachineInfo
import com.google.gson.Gson
import java.util.Date

class FleetIntentExtras {
    companion object {
        private const val USER_EXTRA = "EXTRA_FLEET_MANAGER_USER_KEY"
        private const val START_DATE_EXTRA = "EXTRA_FLEET_MANAGER_START_DATE_KEY"
        private const val END_DATE_EXTRA = "EXTRA_FLEET_MANAGER_END_DATE_KEY"
        private const val MACHINE_EXTRA = "EXTRA_FLEET_MANAGER_MACHINE_KEY"

        /**
         * Stored as JSON, so getUser can only rebuild fields that Gson can serialize and
         * deserialize for MachineInfo.
         */
        fun putUser(data: Intent, user: MachineInfo?) {
            if (user != null) {
                data.putExtra(USER_EXTRA, Gson().toJson(user))
            }
        }

        /**
         * Only the millisecond value is stored, for example a date with time 1000 becomes the long
         * 1000.
         */
        fun putStartDate(data: Intent, startDate: Date?) {
            if (startDate != null) {
                data.putExtra(START_DATE_EXTRA, startDate.time)
            }
        }

        fun putEndDate(data: Intent, endDate: Date?) {
            if (endDate != null) {
                data.putExtra(END_DATE_EXTRA, endDate.time)
            }
        }

        fun putMachine(data: Intent, machine: Machine?) {
            if (machine != null) {
                data.putExtra(MACHINE_EXTRA, Gson().toJson(machine))
            }
        }

        /**
         * With no user extra, getStringExtra gives null and Gson's fromJson returns null for null
         * input, so callers get null either way.
         */
        fun getUser(data: Intent?): MachineInfo? {
            if (data == null) return null
            val user = Gson().fromJson(data.getStringExtra(USER_EXTRA), MachineInfo::class.java)
            return user
        }

        fun getStartDate(data: Intent?): Date? {
            if (data == null) return null
            // The hasExtra check tells a missing date apart from a stored 0, which would otherwise
            // read back as the epoch.
            if (!data.hasExtra(START_DATE_EXTRA)) return null
            val startDate = Date()
            startDate.time = data.getLongExtra(START_DATE_EXTRA, 0)
            return startDate
        }

        /**
         * Works the same way as getStartDate but reads the end date key.
         */
        fun getEndDate(data: Intent?): Date? {
            if (data == null) return null
            if (!data.hasExtra(END_DATE_EXTRA)) return null
            val endDate = Date()
            endDate.time = data.getLongExtra(END_DATE_EXTRA, 0)
            return endDate
        }

        /**
         * Like getUser, a missing extra reaches fromJson as null and comes back as null.
         */
        fun getMachine(data: Intent?): Machine? {
            if (data == null) return null
            val machine = Gson().fromJson(data.getStringExtra(MACHINE_EXTRA), Machine::class.java)
            return machine
        }

        /**
         * Null arguments are not written, so the started screen sees null for them; the extras
         * must be in place before startActivity is called.
         */
        fun startFleetManager(
            intent: Intent,
            fragment: Fragment,
            machine: Machine?,
            user: MachineInfo?,
            startDate: Date?,
            endDate: Date?
        ) {
            putMachine(intent, machine)
            putUser(intent, user)
            putStartDate(intent, startDate)
            putEndDate(intent, endDate)
            fragment.startActivity(intent)
        }
    }
}
