/*
 * Shows partner reporting dialogs through MessageManager, with every title and text given as a key
 * passed through normalize. The not-found and partner-service notices use a single OK button, and
 * the continue prompt offers three choices. showReportError builds a long message from the error
 * type; for partner errors it lists trips grouped by PartnerTripGrouper and collects the parts to
 * render bold. The partner's name comes from PartnerManager's search hint, with a generic
 * fallback.
 */
package app.partnerreport

import android.content.Context
import app.dialog.MessageManager
import app.fleet2.ErrorCode
import app.fleet2.LeasingCompany
import app.format.DistanceFormatter
import app.i18n.formatDate
import app.i18n.normalize
import app.model.HighlightedText
import app.model.reporting.ErrorResponse
import app.partner.PartnerTripGrouper
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent
import partner.PartnerManager

class PartnerReportNotifierImpl(
    private val messageManager: MessageManager,
    private val braroVelManager: PartnerManager,
    private val createFenviLioErrorTripRepresentationContainerUseCase: PartnerTripGrouper
) : PartnerReportNotifier, KoinComponent {

    /**
     * Null and empty hints both fall back to the generic external-service text, through orEmpty
     * and then ifEmpty.
     */
    private fun partnerDisplayName(partnerCompanyType: LeasingCompany): String {
        val hint = braroVelManager.getSearchHint(partnerCompanyType)
        return hint.orEmpty().ifEmpty { "partner_integration_report_error_external_service".normalize() }
    }

    override fun showPartnerTicketNotFound(context: Context, onOk: () -> Unit) {
        messageManager.showOkMessage(
            context = context,
            title = "error".normalize(),
            message = "partner_integration_partner_ticket_not_found".normalize(),
            onOkClick = onOk
        )
    }

    /**
     * The partner name fills the format placeholder of the partner-service message.
     */
    override fun showPartnerServiceError(context: Context, partnerCompanyType: LeasingCompany, onOk: () -> Unit) {
        val partnerName = partnerDisplayName(partnerCompanyType)
        messageManager.showOkMessage(
            context = context,
            title = "error".normalize(),
            message = String.format("partner_integration_report_error_partner_service_message".normalize(), partnerName),
            onOkClick = onOk
        )
    }

    override fun showLorveNorNotFound(context: Context, onOk: () -> Unit) {
        messageManager.showOkMessage(
            context = context,
            title = "error".normalize(),
            message = "partner_integration_partner_project_not_found".normalize(),
            onOkClick = onOk
        )
    }

    override fun showContinueDialog(
        context: Context,
        message: String,
        onContinue: () -> Unit,
        onNeverAskAgain: () -> Unit,
        onCancel: () -> Unit
    ) {
        // Continue is the positive action, cancel the negative and never-ask-again the neutral
        // one; back also calls onCancel, so leaving with back counts as cancel.
        messageManager.showPositiveNeutralNegativeMessage(
            context = context,
            title = "information".normalize(),
            description = message,
            positiveActionTitle = "continue_title".normalize(),
            positiveAction = onContinue,
            negativeActionTitle = "cancel".normalize(),
            negativeAction = onCancel,
            neutralActionTitle = "continue_and_never_ask_again".normalize(),
            neutralAction = onNeverAskAgain,
            backAction = onCancel
        )
    }

    override fun showReportError(context: Context, fenviLioError: ErrorResponse, onOk: () -> Unit) {
        val title = "partner_integration_report_error_title".normalize()

        val errorList = mutableListOf<HighlightedText>()
        // Picks the body text by error type, and only the partnerError branch fills errorList.
        // ErrorCode.unknown and a missing type share the unknown text, while any code not listed
        // leaves the message empty.
        var errorMessage = when (fenviLioError.error?.type) {
            ErrorCode.partnerError -> {
                val trips = fenviLioError.error?.data?.trips
                if (trips.isNullOrEmpty()) {
                    // No trip details available: fall back to the generic partner service message
                    String.format(
                        "partner_integration_report_error_partner_service_message".normalize(),
                        partnerDisplayName(fenviLioError.error?.partnerType ?: LeasingCompany.none)
                    )
                } else {
                    val partnerErrorList = "partner_integration_report_error_trip_beginning_message".normalize()
                    val tripBuilder = StringBuilder()
                    val groupedTrips = createFenviLioErrorTripRepresentationContainerUseCase.groupTripErrors(trips)
                    val containerMessages = mutableListOf<String>()
                    // Groups whose errorMessage is null or empty are dropped, so their trips
                    // appear neither in the text nor in the bold list.
                    groupedTrips.filter { !it.errorMessage.isNullOrEmpty() }.forEach {
                        val rowText = mutableListOf<String>()
                        it.trips.forEach { trip ->
                            val distance = DistanceFormatter.formatKilometers(trip.distance)
                            // The start shows date and time and the end only the time. A missing
                            // date becomes an empty string, which is still added to errorList.
                            val startDate = trip.startDate?.formatDate("dd/MM/yyyy, HH:mm") ?: ""
                            val endDate = trip.endDate?.formatDate("HH:mm") ?: ""
                            val message = String.format(
                                "partner_integration_report_error_trip_representation_message".normalize(),
                                distance,
                                startDate,
                                endDate
                            )
                            rowText.add(message)

                            // Each trip adds three bold entries in distance, start, end order,
                            // matching the values put into its row text.
                            errorList.add(HighlightedText(distance, shouldBold = true))
                            errorList.add(HighlightedText(startDate, shouldBold = true))
                            errorList.add(HighlightedText(endDate, shouldBold = true))
                        }
                        val rowRows = rowText.joinToString("\n")
                        // A group reads as its trip rows one per line, a blank line, then its
                        // error message, for example row1, newline, row2, blank line, message.
                        val containerMessage = "${rowRows}\n\n${it.errorMessage}"
                        containerMessages.add(containerMessage)
                    }
                    // Groups are separated by two blank lines, and the listing follows the intro
                    // after one blank line; if every group was dropped, only the intro and that
                    // separator remain.
                    tripBuilder.append(containerMessages.joinToString("\n\n\n"))
                    "${partnerErrorList}\n\n${tripBuilder}"
                }
            }
            ErrorCode.invalidEmployeeNumber -> "partner_integration_report_error_invalid_employee_number".normalize()
            ErrorCode.invalidCostCenter -> "partner_integration_report_error_invalid_cost_center".normalize()
            ErrorCode.invalidRegistrationNumber -> "partner_integration_report_error_invalid_registration_number".normalize()
            ErrorCode.invalidCatalogNumber -> "partner_integration_report_error_invalid_catalog_number".normalize()
            ErrorCode.unknown,
            null -> "partner_integration_report_error_unknown".normalize()
            else -> ""
        }
        // The same onOk is given for both trailing callback parameters.
        messageManager.showListOkMessage(context, title, errorMessage, errorList, R.drawable.icon_fail, onOk, onOk)
    }
}
