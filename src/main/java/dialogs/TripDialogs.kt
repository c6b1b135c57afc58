/*
 * Builds the trip screens' confirmation, error, information and picker dialogs behind the
 * DialogHost interface and hands each one to a MessageManager to display. Each method gets at
 * least its title or prompt from normalize by key, fills placeholders with String.format where a
 * template needs values, and passes the caller's callbacks through unchanged. What a button does
 * is therefore decided by the caller. SupportContactProvider supplies the support phone number and
 * the appended support text for error dialogs that offer a call. PartnerManager supplies the
 * per-company rows of the partner summary, and the class keeps no state between calls.
 */
package dialogs

import android.content.Context
import android.text.InputType
import app.dialog.MessageActionItem
import app.dialog.MessageManager
import app.fleet2.DistanceType
import app.fleet2.LeasingCompany
import app.fleet2.Machine
import app.i18n.normalize
import app.journal.entity.TripResponse
import app.mapping.nameSummary
import app.support2.SupportContactProvider
import app.trips4.TripFilterMode
import org.koin.core.component.KoinComponent
import partner.PartnerManager

/**
 * The three collaborators are read-only constructor references. Every override builds its texts
 * again on each call, so no string is cached here.
 */
class TripDialogs(
    private val messageManager: MessageManager,
    private val customerSupportManager: SupportContactProvider,
    private val braroVelManager: PartnerManager,
) : DialogHost, KoinComponent {

    /**
     * Shows a single-button error. onOk may be null and is passed on as is, so a null callback
     * still gives a dialog that can be closed.
     */
    override fun showConfirmDialog(
        context: Context,
        onOk: (() -> Unit)?,
    )
    {
        messageManager.showOkMessage(context, normalize("error"),
            normalize("trip_details_split_trip_not_allowed_for_merged_message"),
            onOkClick = onOk)
    }

    override fun showTwoButtonDialog(
        context: Context,
        machineName: String,
        driversDescription: String?,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        // Null and empty descriptions both give an empty suffix. The template's second placeholder
        // is then filled with "", so no empty parentheses appear. For drivers "A, B", the suffix
        // is a space plus the driven_by_drivers text with "A, B" filled in, wrapped in
        // parentheses.
        val driverText = if (driversDescription.isNullOrEmpty()) {
            ""
        } else {
            " (${String.format(normalize("driven_by_drivers"), driversDescription)})"
        }

        // The arguments are positional: machineName fills the first placeholder and driverText the
        // second. The attest_period_for_car_msg template must take them in that order.
        val messageText = String.format(
            normalize("attest_period_for_car_msg"),
            machineName,
            driverText
        )

        // Yes runs onConfirm and No runs onCancel. Either may be null.
        messageManager.showYesNoMessage(
            context,
            normalize("warning"),
            messageText,
            onYesClick = onConfirm,
            onNoClick = onCancel
        )
    }

    /**
     * The support-call wording is appended to the approve-period error text before display. The
     * phone number is passed separately, and the call button hands that number to
     * onCallSupportClick.
     */
    override fun showSelectionDialog(
        context: Context,
        onOk: (() -> Unit)?,
        onCallSupportClick: ((supportNumber: String) -> Unit)?,
    ) {
        val errorText = customerSupportManager.appendSupportCallText(normalize("approve_period_error_message"))

        messageManager.showOkCallMessage(context,
            normalize("error"),
            errorText,
            customerSupportManager.compactPhoneNumber,
            onOkClick = onOk,
            onCallActionClick = onCallSupportClick
        )
    }

    /**
     * Same flow as showSelectionDialog; only the message key differs, using the unapprove-period
     * error.
     */
    override fun showRedeemDialog(
        context: Context,
        onOk: (() -> Unit)?,
        onCallSupportClick: ((supportNumber: String) -> Unit)?,
    ) {
        val errorText = customerSupportManager.appendSupportCallText(normalize("unapprove_period_error_message"))

        messageManager.showOkCallMessage(context,
            normalize("error"),
            errorText,
            customerSupportManager.compactPhoneNumber,
            onOkClick = onOk,
            onCallActionClick = onCallSupportClick
        )
    }

    /**
     * Same driver-suffix logic as showTwoButtonDialog, but it fills the approve_period_for_car_msg
     * template. Any change to the suffix rule has to be made in all three copies.
     */
    override fun showAlertDialog(
        context: Context,
        machineName: String,
        driversDescription: String?,
        onOk: (() -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        val driverText = if (driversDescription.isNullOrEmpty()) {
            ""
        } else {
            " (${String.format(normalize("driven_by_drivers"), driversDescription)})"
        }

        val messageText = String.format(normalize("approve_period_for_car_msg"), machineName, driverText)

        messageManager.showYesNoMessage(context,
            normalize("warning"),
            messageText,
            onYesClick = onOk,
            onNoClick = onCancel)
    }

    /**
     * Third copy of the driver-suffix logic, here for the unapprove_period_for_car_msg template.
     */
    override fun showPromptDialog(
        context: Context,
        machineName: String,
        driversDescription: String?,
        onOk: (() -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        val driverText = if (driversDescription.isNullOrEmpty()) {
            ""
        } else {
            " (${String.format(normalize("driven_by_drivers"), driversDescription)})"
        }

        val messageText =
            String.format(normalize("unapprove_period_for_car_msg"), machineName, driverText)

        messageManager.showYesNoMessage(context,
            normalize("warning"),
            messageText,
            onYesClick = onOk,
            onNoClick = onCancel)
    }

    /**
     * Opens a text-input dialog for creating a project. The String callback receives the value
     * that MessageManager returns when the add button is pressed.
     */
    override fun showInputDialog(
        context: Context,
        onAddSelectedTripTickedItem: ((String) -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        val title = normalize("trip_project_create_title")
        // The description is empty on create, while showLinkDialog puts the current project name
        // in this position.
        val description = ""
        val hint = normalize("project_name_enter_placeholder")
        val button = normalize("add")

        // All arguments are positional, so their order has to match showSelectableMessage's
        // parameter list exactly. The two nulls fill the slots between the add callback and
        // onCancel.
        messageManager.showSelectableMessage(
            context,
            title,
            description,
            hint,
            InputType.TYPE_CLASS_TEXT,
            button,
            onAddSelectedTripTickedItem,
            null,
            null,
            onCancel
        )
    }

    override fun showIndexedDialog(
        context: Context,
        tripIdsCount: Int,
        onOk: (() -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        // The singular key is chosen only when the count is exactly 1. A count of 0 or more than 1
        // uses the plural key, so 0 gives the plural wording and 3 gives the plural wording with 3
        // filled in.
        val messageFormatText = if (tripIdsCount == 1) "approve_trip_count_message" else "approve_trips_count_message"
        // The localized template is filled with the count, and the result is formatted with the count once more
        val messageFormat = String.format(normalize(messageFormatText), tripIdsCount)
        val messageText = String.format(messageFormat, tripIdsCount)

        // onCancel is passed positionally as the last argument, after the named onYesClick.
        messageManager.showYesNoMessage(
            context,
            normalize("approve_trips"),
            messageText,
            onYesClick = onOk,
            onCancel
        )
    }

    /**
     * Same input dialog as showInputDialog, but with the update title and button. The existing
     * project name goes into the description slot.
     */
    override fun showLinkDialog(
        context: Context,
        projectName: String,
        onAddSelectedTripTickedItem: ((String) -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        val title = normalize("trip_project_update_title")
        val description = projectName
        val hint = normalize("project_name_enter_placeholder")
        val button = normalize("update")

        messageManager.showSelectableMessage(
            context,
            title,
            description,
            hint,
            InputType.TYPE_CLASS_TEXT,
            button,
            onAddSelectedTripTickedItem,
            null,
            null,
            onCancel
        )
    }

    /**
     * Mirror of showIndexedDialog for unapproving, with the same rule that only a count of exactly
     * 1 is singular.
     */
    override fun showStatusDialog(
        context: Context,
        tripIdsCount: Int,
        onOk: (() -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        val messageFormatText = if (tripIdsCount == 1) "unapprove_trip_count_message" else "unapprove_trips_count_message"
        // The localized template is filled with the count, and the result is formatted with the count once more
        val messageFormat = String.format(normalize(messageFormatText), tripIdsCount)
        val messageText = String.format(messageFormat, tripIdsCount)

        messageManager.showYesNoMessage(
            context,
            normalize("unapprove_trips"),
            messageText,
            onYesClick = onOk,
            onCancel
        )
    }

    /**
     * Yes runs onOptionOne and No runs noAction when a project name is already taken.
     */
    override fun showOptionsDialog(
        context: Context,
        onOptionOne: (() -> Unit)?,
        noAction: (() -> Unit)?,
    ) {
        messageManager.showYesNoMessage(
            context,
            normalize("trip_project_name_already_exists_title"),
            normalize("trip_project_name_already_exists_message"),
            onYesClick = onOptionOne,
            onNoClick = noAction
        )
    }

    /**
     * Same support-call flow as showSelectionDialog, using the common report-period error text.
     */
    override fun showNoticeDialog(
        context: Context,
        onOk: (() -> Unit)?,
        onCallSupportClick: ((supportNumber: String) -> Unit)?,
    ) {
        val errorTextText = customerSupportManager.appendSupportCallText(normalize("report_period_common_error_message"))

        messageManager.showOkCallMessage(context,
            normalize("error"),
            errorTextText,
            customerSupportManager.compactPhoneNumber,
            onOkClick = onOk,
            onCallActionClick = onCallSupportClick
        )
    }

    override fun showRangeDialog(
        context: Context,
        tripIdsCount: Int,
        onSelectExportType: (() -> Unit)?,
        onOpenExportSettings: (() -> Unit)?,
    ) {
        // The singular/plural choice uses the same "exactly 1" rule. The chosen text is shown
        // without any placeholder being filled.
        val messageFormatText = if (tripIdsCount == 1) "save_trip_asking_for_approving_message" else "save_trips_asking_for_approving_message"
        val messageText = normalize(messageFormatText)

        // The empty title is passed through to MessageManager as is.
        val title = ""
        val message = messageText
        val positive = normalize("save_trip_save_and_approve_button")
        val negative = normalize("alert_dialog_cancel")
        val neutral = normalize("save_trip_save_button")

        // Three buttons are shown. The save-and-approve button runs onOpenExportSettings, the save
        // button runs onSelectExportType, and cancel has a null action, so it only closes the
        // dialog.
        messageManager.showPositiveNeutralNegativeMessage(
            context,
            title,
            message,
            positiveActionTitle = positive,
            positiveAction = onOpenExportSettings,
            negativeActionTitle = negative,
            negativeAction = null,
            neutralActionTitle = neutral,
            neutralAction = onSelectExportType
        )
    }

    /**
     * Shows the trips-without-intent message with one button using the rental wording.
     * showUpdateDialog is identical apart from that button key.
     */
    override fun showRatingDialog(
        context: Context,
        onNeutral: (() -> Unit)?,
    ) {
        val title = normalize("warning")
        val messageText = normalize("trips_without_intent_for_period_msg")
        val neutral = normalize("go_to_rental_trips_without_intent")

        // The trailing null fills MessageManager's last parameter, so only onNeutral is wired.
        messageManager.showConfirmDialogMessage(
            context,
            title,
            messageText,
            neutral,
            onNeutral,
            null
        )
    }

    /**
     * Same message and title as showRatingDialog; only the button text key differs.
     */
    override fun showUpdateDialog(
        context: Context,
        onNeutral: (() -> Unit)?,
    ) {
        val title = normalize("warning")
        val messageText = normalize("trips_without_intent_for_period_msg")
        val neutral = normalize("go_to_trips_without_intent")

        messageManager.showConfirmDialogMessage(
            context,
            title,
            messageText,
            neutral,
            onNeutral,
            null
        )
    }

    /**
     * Information dialog shown while period data is still awaited.
     */
    override fun showLoadingDialog(context: Context, onOk: (() -> Unit)?) {
        val title = normalize("information")
        val messageText = normalize("approve_period_waiting_for_data_explanation_message")

        // onOk is passed for both the confirm and the back action, so closing with back runs the
        // same callback as OK. The list of items is empty.
        messageManager.showListOkMessage(context, title, messageText, emptyList(), null, onOk, onOk)
    }

    /**
     * Partner-integration error with a call option.
     */
    override fun showTextInputDialog(
        context: Context,
        partner: String,
        onOk: (() -> Unit)?,
        onCallSupportClick: ((supportNumber: String) -> Unit)?,
    ) {
        val title = normalize("error")
        // The partner string fills two placeholders in the template. Unlike the other call
        // dialogs, the message is not passed through appendSupportCallText, but the support phone
        // number is still supplied.
        val errorTextText = String.format(normalize("partner_integration_report_error_message"), partner, partner)

        messageManager.showOkCallMessage(context,
            title,
            errorTextText,
            customerSupportManager.compactPhoneNumber,
            onOkClick = onOk,
            onCallActionClick = onCallSupportClick)
    }

    override fun showListDialog(
        context: Context,
        partnerCompanyTypes: List<LeasingCompany>,
        onOk: (() -> Unit)?,
    ) {
        // mapNotNull drops every company for which getSearchLimit returns null, so only companies
        // with a value produce a row. If none do, rows is empty.
        val rows = partnerCompanyTypes.mapNotNull { companyType ->
            braroVelManager.getSearchLimit(companyType)?.let { closedDay ->
                val partnerName = braroVelManager.getSearchHint(companyType)
                // partnerName is passed twice, filling the first and third placeholders, and
                // closedDay fills the second. The template must take them in that order.
                val rowText = String.format(
                    normalize("partner_integration_report_period_closed_message"),
                    partnerName,
                    closedDay,
                    partnerName,
                )
                rowText
            }
        }

        val title = normalize("information")
        // Rows are separated by a blank line. With no rows the message is an empty string, and the
        // dialog is still shown.
        val message = rows.joinToString(separator = "\n\n")

        // As in showLoadingDialog, onOk serves both as the confirm action and as the back action.
        messageManager.showListOkMessage(
            context,
            title,
            message,
            emptyList(),
            null,
            confirmAction = onOk,
            backAction = onOk
        )
    }

    /**
     * The only method that takes its message text from the caller; only the title comes from
     * normalize.
     */
    override fun showMessageDialog(
        context: Context,
        message: String,
        onConfirm: (() -> Unit)?,
    ) {
        val title = normalize("information")

        messageManager.showOkMessage(
            context,
            title,
            message,
            onOkClick = onConfirm
        )
    }

    override fun showProgressDialog(
        context: Context,
        tripCount: Int,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        // Here the plural key is used only when the count is greater than 1, so 0 gets the
        // singular text. This differs from the count methods above, where 0 gets the plural.
        val message = if (tripCount > 1) {
            normalize("set_as_my_trips_message")
        } else {
            normalize("set_as_my_trip_message")
        }

        messageManager.showYesNoMessage(
            context,
            normalize("set_as_my_trip"),
            message,
            onYesClick = onConfirm,
            onNoClick = onCancel
        )
    }

    /**
     * Single-button error for an invalid distance, with the incorrect_data title.
     */
    override fun showFeedbackDialog(
        context: Context,
        onOk: (() -> Unit)?,
    ) {
        val errorText = normalize("rental_trip_details_invalid_distance_message")

        messageManager.showOkMessage(context,
            normalize("incorrect_data"),
            errorText,
            onOkClick = onOk)
    }

    /**
     * Single-button error for an invalid passage time, with the invalid_data title.
     */
    override fun showCancelDialog(context: Context, onOk: (() -> Unit)?) {
        val title = normalize("invalid_data")
        val errorTextText = normalize("passage_time_invalid")

        messageManager.showOkMessage(
            context,
            title,
            errorTextText,
            onOkClick = onOk
        )
    }

    /**
     * Every two-button method from here to showChoiceDialog differs only in its title and message
     * keys. Yes runs onConfirm and No runs onCancel.
     */
    override fun showWarningDialog(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showYesNoMessage(context, normalize("information"),
            normalize("split_edit_ongoing_trip_parts_question_message"), onYesClick = onConfirm, onNoClick = onCancel)
    }

    override fun showShareDialog(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showYesNoMessage(context, normalize("warning"),
            normalize("exit_without_changes"), onYesClick = onConfirm, onNoClick = onCancel)
    }

    override fun showErrorDialog(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showYesNoMessage(context, normalize("warning"),
            normalize("rental_trip_details_confirm_delete"), onYesClick = onConfirm, onNoClick = onCancel)
    }

    override fun showSubscribeDialog(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showYesNoMessage(context, normalize("warning"),
            normalize("trip_approve_ongoing_trip_warning_message"), onYesClick = onConfirm, onNoClick = onCancel)
    }

    override fun showChoiceDialog(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showYesNoMessage(context, normalize("warning"),
            normalize("approved_trip_type_change_message"), onYesClick = onConfirm, onNoClick = onCancel)
    }

    /**
     * The message key is passed exactly as written, so it must match the key in the text source
     * character for character.
     */
    override fun showOfferDialog(context: Context, onOK: (() -> Unit)?) {
        messageManager.showOkMessage(context, normalize("error"),
            normalize("trip_approve_ongoing_trip_not_allowed_messaage"), onOkClick = onOK)
    }

    override fun showPermissionDialog(
        context: Context,
        onConfirm: (() -> Unit)?,
    ) {
        messageManager.showOkMessage(context, normalize("warning"),
            normalize("passage_failed_no_cost"), onOkClick = onConfirm)
    }

    override fun showRetryDialog(context: Context, onOK: (() -> Unit)?) {
        messageManager.showOkMessage(context, normalize("warning"),
            normalize("work_trips_without_intent_msg"), onOkClick = onOK)
    }

    /**
     * Despite its name, this shows a new OK dialog with the common attest-period error; it does
     * not close anything.
     */
    override fun dismissDialog(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(context, normalize("warning"),
            normalize("attest_period_common_error_message"), onOkClick = onOk)
    }

    override fun showExitDialog(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(context, normalize("information"),
            normalize("report_period_already_reported_message"), onOkClick = onOk)
    }

    override fun showRestoreDialog(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(context, normalize("information"),
            normalize("report_period_no_need_to_report_message"), onOkClick = onOk)
    }

    override fun showWelcomeDialog(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(context, normalize("information"),
            normalize("passage_added_msg"), onOkClick = onOk)
    }

    override fun showTermsDialog(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(context, normalize("information"),
            normalize("trip_details_split_trip_helper_message"), onOkClick = onOk)
    }

    /**
     * Chooses the split-trip error text from the error type in the response.
     */
    override fun showPlanDialog(
        context: Context,
        response: TripResponse?,
        onOk: (() -> Unit)?,
    ) {
        // A null response, a null error or a null type all reach the null branch and give the
        // unknown-type message. Because the when is an expression with no else, a new DistanceType
        // value would stop compilation until it gets a branch here.
        val message = when (response?.error?.type) {
            DistanceType.unknown -> normalize("split_trip_error_type_unknown_message")
            DistanceType.smallDistance -> normalize("split_trip_error_type_small_distance_message")
            null -> normalize("split_trip_error_type_unknown_message")
        }

        messageManager.showOkMessage(context, normalize("error"), message, onOkClick = onOk)
    }

    override fun showFormatsDialog(
        context: Context,
        currentFilterType: TripFilterMode,
        onShowAllTripsClick: (() -> Unit)?,
        onShowTripsWithoutIntentionClick: (() -> Unit)?,
        onShowWorkTripsClick: (() -> Unit)?,
        onShowPrivateTripsClick: (() -> Unit)?,
    ) {
        // Each filter option pairs its label with its own callback. The list order below fixes
        // both the display order and the index numbers.
        val allTrips = normalize("all")
        val tripsWithoutIntention = normalize("without_intent")
        val workTrips = normalize("work_trip")
        val privateTrips = normalize("private_trip")

        val allTripsMenuItem = MessageActionItem(allTrips, onShowAllTripsClick)
        val tripsWithoutIntentionMenuItem =
            MessageActionItem(tripsWithoutIntention, onShowTripsWithoutIntentionClick)

        val workTripsMenuItem = MessageActionItem(workTrips, onShowWorkTripsClick)
        val privateTripsMenuItem = MessageActionItem(privateTrips, onShowPrivateTripsClick)

        val listToShow = listOf(
            allTripsMenuItem,
            tripsWithoutIntentionMenuItem,
            workTripsMenuItem,
            privateTripsMenuItem,
        )

        // Stays -1 when the current filter mode matches none of the four branches, and -1 is
        // passed on unchanged.
        var selectedIndex = -1

        // Each branch looks up the item that belongs to the current mode. With the list order
        // above this gives all → 0, without intent → 1, work → 2 and private → 3.
        if (currentFilterType == TripFilterMode.all) {
            selectedIndex = listToShow.indexOf(allTripsMenuItem)
        } else if (currentFilterType == TripFilterMode.onlyWorkWithoutIntention) {
            selectedIndex = listToShow.indexOf(tripsWithoutIntentionMenuItem)
        } else if (currentFilterType == TripFilterMode.onlyWork) {
            selectedIndex = listToShow.indexOf(workTripsMenuItem)
        } else if (currentFilterType == TripFilterMode.onlyPrivate) {
            selectedIndex = listToShow.indexOf(privateTripsMenuItem)
        }

        val message = normalize("choose_filter")

        // No callback is passed here, because each item carries its own click action. The final
        // false is passed through positionally.
        messageManager.showSingleChoiceAlertMessage(
            context,
            message,
            listToShow,
            selectedIndex,
            false
        )
    }

    override fun showDualChoiceDialog(
        context: Context,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        val title = normalize("warning")
        val messageText = normalize("set_as_my_trip_with_changes_message")

        messageManager.showYesNoMessage(
            context,
            title,
            messageText,
            onYesClick = onConfirm,
            onNoClick = onCancel
        )
    }

    /**
     * Uses the "exactly 1" singular rule. The chosen text is shown without filling any count.
     */
    override fun showSuccessDialog(
        context: Context,
        tripIdsCount: Int,
        onConfirmAction: (() -> Unit)?,
        onCancelAction: (() -> Unit)?,
    ) {
        val messageFormatText = if (tripIdsCount == 1) "save_approved_trip_message" else "save_approved_trips_message"
        val messageText = normalize(messageFormatText)

        messageManager.showYesNoMessage(
            context,
            normalize("warning"),
            messageText,
            onYesClick = onConfirmAction,
            onNoClick = onCancelAction
        )
    }

    /**
     * Single-button warning for a trip change that failed.
     */
    override fun showInfoDialog(
        context: Context,
        onConfirm: (() -> Unit)?,
    ) {
        messageManager.showOkMessage(context, normalize("warning"),
            normalize("trip_change_failure"), onOkClick = onConfirm)
    }

    /**
     * Lists the machines and preselects the current one.
     */
    override fun pickItemDialog(
        context: Context,
        machinesList: List<Machine>,
        currentMachine: Machine?,
        onStartInputDialog: ((Machine) -> Unit)?,
    ) {

        // index is set inside the map below. This works because List.map runs immediately, before
        // showSingleChoiceAlertMessage is called. It stays -1 when currentMachine is null or has
        // no match.
        var index = -1
        val dialogItems = machinesList.withIndex().map { (idx, machine) ->
            val title = machine.nameSummary()
            // Machines are matched by machineId, not by object identity. If several entries share
            // the id, the last one wins.
            if (currentMachine != null && machine.machineId == currentMachine.machineId) {
                index = idx
            }
            // Each item captures its own machine, so a click calls onStartInputDialog with that
            // machine. Nothing runs when the callback is null.
            MessageActionItem(title) { onStartInputDialog?.invoke(machine) }

        }

        val message = normalize("select_machine")
        messageManager.showSingleChoiceAlertMessage(
            context,
            message,
            dialogItems,
            index,
            false
        )
    }
}
