/*
 * Declares one call per dialog shape: OK, yes/no, call, confirm, pickers, lists, text input,
 * single choice and bottom sheets. Every method takes a Context first and returns nothing, so the
 * user's choice comes back only through the nullable lambdas passed in. Default arguments are
 * declared here, and by Kotlin's rules an implementing class inherits them and may not restate
 * them.
 */
package app.dialog

import android.content.Context
import actionbutton.ActionButtonType
import app.machines3.VehicleControlOverviewItem2
import app.model.HighlightedText
import app.support2.SupportContactProvider
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment

interface MessageManager {
    /**
     * All three actions must be passed, each may be null. There is no default cancel handler.
     */
    fun showMessageWithIconAndActions(
        context: Context,
        title: String?,
        message: String?,
        subtitleItems: List<HighlightedText>,
        iconId: Int?,
        firstButtonType: ActionButtonType,
        firstAction: (() -> Unit)?,
        secondButtonType: ActionButtonType,
        secondAction: (() -> Unit)?,
        negativeAction: (() -> Unit)?
    )

    /**
     * Two button handlers plus cancel; only onCancelClick may be omitted, and it is then null.
     */
    fun showOkSettingsMessage(
        context: Context,
        title: String,
        message: String,
        onOkClick: (() -> Unit)?,
        onSettingsClick: (() -> Unit)?,
        onCancelClick: (() -> Unit)? = null
    )

    /**
     * Callers that omit onCancelClick pass no cancel handler, because its default is null.
     */
    fun showYesNoMessage(
        context: Context,
        title: String,
        message: String,
        onYesClick: (() -> Unit)?,
        onNoClick: (() -> Unit)?,
        onCancelClick: (() -> Unit)? = null
    )

    /**
     * Single-button form; only onOkClick and the optional onCancelClick carry the user's response.
     */
    fun showOkMessage(
        context: Context,
        title: String,
        message: String,
        onOkClick: (() -> Unit)?,
        onCancelClick: (() -> Unit)? = null
    )

    /**
     * Unlike the other handlers, onCallActionClick receives a String; callActionText is passed
     * separately from the message.
     */
    fun showOkCallMessage(
        context: Context,
        title: String,
        message: String,
        callActionText: String,
        onOkClick: (() -> Unit)?,
        onCallActionClick: ((String) -> Unit)?,
        onCancelClick: (() -> Unit)? = null
    )

    /**
     * Both handlers must be passed here, because onCancelClick has no default, unlike the OK and
     * yes/no variants.
     */
    fun showConfirmDialogMessage(
        context: Context,
        title: String,
        message: String,
        confirmButtonTitle: String,
        onConfirmClick: (() -> Unit)?,
        onCancelClick: (() -> Unit)?
    )

    /**
     * Each button gets its own title and ActionButtonType; backAction is a third handler, separate
     * from cancelAction.
     */
    fun showPickerMessage(
        context: Context,
        title: String?,
        message: String?,
        subtitleItems: List<HighlightedText>,
        iconId: Int?,
        cancelActionTitle: String?,
        cancelActionType: ActionButtonType,
        confirmActionTitle: String?,
        confirmActionType: ActionButtonType,
        confirmAction: (() -> Unit)?,
        cancelAction: (() -> Unit)?,
        backAction: (() -> Unit)?
    )

    /**
     * The body text goes in description rather than message, and subtitleItems is required but may
     * be an empty list.
     */
    fun showListOkMessage(
        context: Context,
        title: String?,
        description: String?,
        subtitleItems: List<HighlightedText>,
        iconId: Int?,
        confirmAction: (() -> Unit)?,
        backAction: (() -> Unit)?
    )

    /**
     * Takes the same inputs as showListOkMessage, plus a cancelAction between confirm and back.
     */
    fun showListOkCancelMessage(
        context: Context,
        title: String?,
        description: String?,
        subtitleItems: List<HighlightedText>,
        iconId: Int?,
        confirmAction: (() -> Unit)?,
        cancelAction: (() -> Unit)?,
        backAction: (() -> Unit)?
    )

    /**
     * Two button handlers share one actionButtonTitle and actionButtonMessage pair instead of a
     * title each.
     */
    fun showListDetailsMessage(
        context: Context,
        title: String?,
        description: String?,
        subtitleItems: List<HighlightedText>,
        iconId: Int?,
        actionButtonTitle: String?,
        actionButtonMessage: String?,
        firstButtonAction: (() -> Unit)?,
        secondButtonAction: (() -> Unit)?,
        backAction: (() -> Unit)?
    )

    /**
     * Each MessageActionItem supplies one choice; cancelableOnTouchOutside must be given and
     * onCancelClick has no default.
     */
    fun showActionItemsMessage(
        context: Context,
        title: String,
        actionItems: List<MessageActionItem>,
        cancelableOnTouchOutside: Boolean,
        onCancelClick: (() -> Unit)?
    )

    /**
     * checkedItem is a required Int; onCancelClick defaults to null, unlike
     * showActionItemsMessage.
     */
    fun showSingleChoiceAlertMessage(
        context: Context,
        title: String,
        actionItems: List<MessageActionItem>,
        checkedItem: Int,
        cancelableOnTouchOutside: Boolean,
        onCancelClick: (() -> Unit)? = null
    )

    /**
     * Takes a ready-built bottom sheet fragment, so the caller sets its content and no callback is
     * passed.
     */
    fun showBottomSheetMessage(
        context: Context,
        bottomSheetContent: CustomBottomSheetDialogFragment
    )

    /**
     * resetPinAction, callAction and dismissAction must all be passed, each may be null. callAction
     * is given a String.
     */
    fun showCustomerSupportMessage(
        context: Context,
        title: String?,
        message: String?,
        items: List<HighlightedText>,
        iconId: Int?,
        provider: SupportContactProvider,
        resetPinAction: (() -> Unit)?,
        callAction: ((String) -> Unit)?,
        dismissAction: (() -> Unit)?
    )

    /**
     * onSelected receives the chosen VehicleControlOverviewItem2 itself.
     */
    fun showVehicleChoiceMessage(
        context: Context,
        vehicles: List<VehicleControlOverviewItem2>,
        onSelected: ((VehicleControlOverviewItem2) -> Unit)?
    )

    /**
     * Every parameter after context has a default, so callers name only what they need;
     * inputChangeAction receives a String.
     */
    fun showStyledEditTextBottomSheetMessage(
        context: Context,
        title: String? = null,
        description: String? = null,
        subtitleItems: List<HighlightedText> = emptyList(),
        iconId: Int? = null,
        hint: String? = null,
        text: String? = null,
        confirmButtonTitle: String? = null,
        cancelButtonTitle: String? = null,
        timeoutMinutesButtonTitle: String? = null,
        inputChangeAction: ((String) -> Unit)? = null,
        confirmAction: (() -> Unit)? = null,
        cancelAction: (() -> Unit)? = null
    )

    /**
     * selectableItem and currentSelectedItem are Strings while selectableItems is an Int;
     * onSelectedItemChange receives a String.
     */
    fun showSelectableMessage(
        context: Context,
        title: String,
        description: String?,
        selectableItem: String,
        selectableItems: Int,
        currentSelectedItem: String,
        onSelectedItemChange: ((String) -> Unit)?,
        selectActionTitle: String?,
        selectAction: (() -> Unit)?,
        backAction: (() -> Unit)?
    )

    /**
     * Takes four separate handlers, all required and nullable: confirm, cancel, retry and back.
     */
    fun showFourButtonMessage(
        context: Context,
        title: String,
        description: String,
        confirmAction: (() -> Unit)?,
        cancelAction: (() -> Unit)?,
        retryAction: (() -> Unit)?,
        backAction: (() -> Unit)?
    )

    /**
     * Like showConfirmDialogMessage, but with description and cancelAction, and both handlers are
     * still required.
     */
    fun showConfirmMessage(
        context: Context,
        title: String,
        description: String,
        confirmActionTitle: String,
        confirmAction: (() -> Unit)?,
        cancelAction: (() -> Unit)?
    )

    /**
     * Only backAction has a default. A button whose title is null or empty is left out.
     */
    fun showPositiveNeutralNegativeMessage(
        context: Context,
        title: String,
        description: String,
        positiveActionTitle: String?,
        positiveAction: (() -> Unit)?,
        neutralActionTitle: String?,
        neutralAction: (() -> Unit)?,
        negativeActionTitle: String?,
        negativeAction: (() -> Unit)?,
        backAction: (() -> Unit)? = null
    )
}
