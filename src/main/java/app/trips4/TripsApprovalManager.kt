/*
 * Chooses which dialog, if any, comes before the caller's approve action for a list of trips, and
 * checks how far trips are approved. Every path that approves goes through allowAction, which
 * first logs an event when any trip is ongoing. Callbacks that cancel are empty lambdas.
 */
package app.trips4

import android.content.Context
import app.analytics.AnalyticsApi
import partner.PartnerManager
import app.partnerreport.PartnerReportNotifier
import dialogs.DialogHost
import app.push.token.SettingsStorage
import app.journal.entity.Trip
import app.fleet2.UsageType
import app.machines3.TripAssignment
import app.mapping.TripFormatting
import app.i18n.normalize

class TripsApprovalManager(
    private val braroVelManager: PartnerManager,
    private val braroVelMessageManager: PartnerReportNotifier,
    private val tripMessageManager: DialogHost,
    private val settingsManager: SettingsStorage,
    private val analytics: AnalyticsApi
) {

    fun approveTrips(context: Context?,
                     trips: List<Trip>,
                     userCanBeSelfAssigned: UsageType?,
                     selectedMachine: TripAssignment?,
                     onAllow: (() -> Unit)?) {
        if (context == null) {
            return
        }

        val hasOngoingTrips = trips.any { it.isOngoing }

        val allowAction = {
            if (hasOngoingTrips) {
                analytics.logEvent("TripApproveOngoing", null)
            }
            onAllow?.invoke()
        }

        // Ongoing trips with any supported company type stop here. The offer dialog gets an empty
        // callback, so onAllow is not run on this path.
        if (hasOngoingTrips && braroVelManager.getSupportedCompanyTypes().isNotEmpty()) {
            tripMessageManager.showOfferDialog(context, { })
            return
        }

        // Each locked company type may give a warning. Null and empty texts are dropped, and the
        // rest are joined with blank lines between them.
        val tripWarnings = braroVelManager.getLockedCompanyTypes()
                .mapNotNull { companyType ->
                    braroVelManager.getApprovalWarningFor(companyType, trips, userCanBeSelfAssigned, selectedMachine)
                }
                .filter { it.isNotEmpty() }

        val integrationMessage = tripWarnings.joinToString("\n\n")
        // The continue dialog appears only when there is at least one warning and the stored
        // setting allows it. With ongoing trips, the localized ongoing-trip warning is put in
        // front.
        if (integrationMessage.isNotEmpty() && settingsManager.shouldShowFenviLioAndLockTripsConfirmationMessage()) {
            val preparedMessage = if (hasOngoingTrips) {
                normalize("trip_approve_ongoing_trip_warning_message") + "\n\n" + integrationMessage
            } else {
                integrationMessage
            }

            this.braroVelMessageManager.showContinueDialog(
                    context,
                    preparedMessage,
                    { allowAction() },
                    {
                        // Turns the setting off before approving, so later calls skip this dialog
                        // and go to the subscribe dialog or straight to the action.
                        settingsManager.setShouldShowFenviLioAndLockTripsConfirmationMessage(false)
                        allowAction()
                    },
                    { }
            )
        } else if (hasOngoingTrips) {
            // Ongoing trips without shown warnings still go through the subscribe dialog; its
            // second callback does nothing.
            tripMessageManager.showSubscribeDialog(context, { allowAction() }, { })
        } else {
            allowAction()
        }
    }

    /**
     * True if any trip is protected but neither approved nor attested; an empty list gives false.
     */
    fun hasTripsPendingApproval(trips: List<Trip>) = trips.any { TripFormatting.isProtected(it) && !TripFormatting.isApprovedOrAttested(it) }

    /**
     * True only if every trip is protected and approved or attested; an empty list gives true.
     */
    fun areAllTripsApproved(trips: List<Trip>) = trips.all { TripFormatting.isProtected(it) && TripFormatting.isApprovedOrAttested(it) }

}
