/*
 * Opens the work schedule screen from a fragment with request code 1001. That screen finishes with
 * result code 10 and an empty Intent that carries no data.
 */
package workschedule2

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.other.workschedule.WorkScheduleActivity

class WorkScheduleLauncher {

    companion object {
        fun startForResult(context: Context, fragment: Fragment) {
            fragment.startActivityForResult(
                Intent(context, WorkScheduleActivity::class.java),
                1001
            )
        }

        fun finishWithResult(activity: Activity) {
            activity.setResult(10, Intent())
            activity.finish()
        }
    }
}
