/*
 * Pairs a daily-check machine response with a chosen check status.
 */
package dailycheck

import app.fleet2.CheckStatus
import app.fleet2.DailyCheckResponse

data class DailyCheckMachineContainer(val machine : DailyCheckResponse, val status: CheckStatus)
