package navigation

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.fleet2.CheckStatus
import app.fleet2.DailyCheck
import app.fleet2.DailyCheckResponse
import app.i18n.replaceFragment
import com.google.gson.Gson
import com.tortevio.unified.mvvm.dailycheckmodule.dailycheckinstructions.DailyCheckInstructionsActivity
import com.tortevio.unified.mvvm.dailycheckmodule.dailycheckremark.DailyCheckRemarkFragment

/** Request codes of the daily check screens. */
enum class DailyCheckRequestCode(val resultCode: Int) {
    SetDailyCheckStatus(9001)
}

/**
 * The daily check flow: the machines list opens a machine's instructions for a result; a pass or fail
 * with a remark goes on to the remark screen; the checked machine comes back to the list.
 */
object DailyCheckNavigation {
    private const val EXTRA_MACHINE = "EXTRA_DAILY_CHECK_MACHINE_KEY"

    fun openSetStatus(activity: Activity?, fragment: Fragment, machine: DailyCheckResponse) {
        val intent = Intent(activity, DailyCheckInstructionsActivity::class.java)
        intent.putExtra(EXTRA_MACHINE, Gson().toJson(machine))
        fragment.startActivityForResult(intent, DailyCheckRequestCode.SetDailyCheckStatus.resultCode)
    }

    fun fromIntent(intent: Intent?): DailyCheckResponse =
        Gson().fromJson(intent?.getStringExtra(EXTRA_MACHINE), DailyCheckResponse::class.java) ?: DailyCheckResponse()

    fun openCheck(fragment: Fragment, machine: DailyCheckResponse, status: CheckStatus) {
        fragment.replaceFragment(DailyCheckRemarkFragment.newInstance(machine, status))
    }

    /** Hands the checked machine back to the list; a null check is no result. */
    fun finishCheck(activity: Activity?, dailyCheck: DailyCheckResponse?) {
        activity ?: return
        if (dailyCheck != null) {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_MACHINE, Gson().toJson(dailyCheck)))
        }
        activity.finish()
    }

    fun getResponse(data: Intent?): DailyCheckResponse? =
        Gson().fromJson(data?.getStringExtra(EXTRA_MACHINE), DailyCheckResponse::class.java)
}
