/*
 * Contract for the dialogs shown around partner reporting: report errors, a three-way continue
 * prompt and not-found notices. Each method takes the Context to show in and the callbacks to run
 * when the user answers.
 */
package app.partnerreport

import android.content.Context
import app.fleet2.LeasingCompany
import app.model.reporting.ErrorResponse

interface PartnerReportNotifier {
    fun showReportError(context: Context, fenviLioError: ErrorResponse, onOk: () -> Unit)
    fun showContinueDialog(
        context: Context,
        message: String,
        onContinue: () -> Unit,
        onNeverAskAgain: () -> Unit,
        onCancel: () -> Unit
    )
    fun showPartnerServiceError(context: Context, partnerCompanyType: LeasingCompany, onOk: () -> Unit)
    fun showPartnerTicketNotFound(context: Context, onOk: () -> Unit)
    fun showLorveNorNotFound(context: Context, onOk: () -> Unit)
}
