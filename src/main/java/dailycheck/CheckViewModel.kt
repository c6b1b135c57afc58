package dailycheck

import androidx.lifecycle.ViewModel
import app.fleet2.DailyCheckResponse
import app.util.SingleLiveEvent

/**
 * The machine whose daily check is being done, shared by the instructions and remark screens of one
 * activity: a check that is done (passed at once, or with its remark sent) is published once.
 */
class CheckViewModel : ViewModel() {
    val currentDailyCheck = SingleLiveEvent<DailyCheckResponse>()

    fun performCheck(machine: DailyCheckResponse) {
        currentDailyCheck.value = machine
    }

    fun updateItem(machine: DailyCheckResponse) {
        currentDailyCheck.value = machine
    }
}
