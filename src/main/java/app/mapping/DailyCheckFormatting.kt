/*
 * Turns a daily check's status into display text and a drawable resource. Both getters cover the
 * same four statuses and return null for any other status, so callers must handle null.
 */
package app.mapping

import app.fleet2.CheckStatus
import app.fleet2.DailyCheck
import app.i18n.normalize
import com.tortevio.vallevel.R

val DailyCheck.getDailyCheckStatusText: String?
    get() = when (status) {
        CheckStatus.machineNotStarted -> "vehicle_not_used".normalize()
        CheckStatus.required -> "vehicle_used".normalize()
        CheckStatus.success -> "vehicle_is_ok".normalize()
        CheckStatus.fail -> "vehicle_is_not_ok".normalize()
        else -> null
    }

/**
 * Yields a drawable resource id, not a loaded drawable.
 */
val DailyCheck.getDailyCheckStatusIcon: Int?
    get() = when (status) {
        CheckStatus.success -> R.drawable.daily_check_status_success
        CheckStatus.fail -> R.drawable.daily_check_status_fail
        CheckStatus.required -> R.drawable.daily_check_status_required
        CheckStatus.machineNotStarted -> R.drawable.daily_check_status_not_started
        else -> null
    }
