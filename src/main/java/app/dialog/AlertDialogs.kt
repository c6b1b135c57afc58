/*
 * Shows the app's prompts, either as platform AlertDialogs built on the spot or as bottom-sheet
 * fragments. Many entry points funnel into one path: showListDetailsMessage, showListOkMessage,
 * showListChoiceMessage and the customer-support message go through showPickerMessage, which wraps
 * the texts in a TipInputDataContainer for a TipFragment shown by showBottomSheetMessage. Each
 * button or cancel listener hands off to a small private helper that only invokes the caller's
 * optional callback, so a null callback just closes the dialog. The only state is the injected
 * DeviceLocaleInfo, read to decide whether a call button is offered. Nothing is kept between
 * calls, so each call builds a new dialog.
 */
package app.dialog

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import actionbutton.ActionButtonType
import app.i18n.normalize
import app.locale2.DeviceLocaleInfo
import app.model.HighlightedText
import app.machines3.VehicleControlOverviewItem2
import app.support2.SupportContactProvider
import app.tipinput.TipEditTextInputDataContainer
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.quickactionmenu.QuickActionMenuFragment
import com.tortevio.unified.mvvm.common.tip.TipFragment
import com.tortevio.unified.mvvm.common.tipedittext.TipEditTextFragment
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import org.koin.core.component.KoinComponent
import tipinput.TipInputDataContainer
import tipinput.TipInputMessageDataContainer

/**
 * deviceSettingsManager is read only for hasTelephony(), which controls whether the call variants
 * offer a call action.
 */
class AlertDialogs(private val deviceSettingsManager: DeviceLocaleInfo) : MessageManager, KoinComponent {
	override fun showMessageWithIconAndActions(context: Context, title: String?, message: String?, messageHighlights: List<HighlightedText>, imageId: Int?, yesButtonType: ActionButtonType, yesAction: (() -> Unit)?, noButtonType: ActionButtonType, noAction: (() -> Unit)?, dismissAction: (() -> Unit)?) {
		// The button titles are fixed to the yes/no texts, while their visual types come from the
		// caller. The result is a TipFragment bottom sheet, not an AlertDialog.
		showPickerMessage(context, title, message, messageHighlights, imageId, normalize("alert_dialog_yes"), yesButtonType, normalize("alert_dialog_no"), noButtonType, yesAction, noAction, dismissAction)
	}

	/**
	 * A plain item list: tapping an item runs that item's action, and the platform dismisses the
	 * dialog.
	 */
	override fun showActionItemsMessage(context: Context, title: String, actionItemsList: List<MessageActionItem>, showIcon: Boolean, onCancel: (() -> Unit)?) {
		val builder = AlertDialog.Builder(context, R.style.AppTheme_AlertDialog).setTitle(title)
		val itemsArray = ArrayList<CharSequence>()
		// The titles are copied in list order, so the index `which` that the platform reports
		// matches the same index in actionItemsList.
		actionItemsList.forEach { itemsArray.add(it.title) }
		// A Cancel tap dismisses the dialog without firing the cancel listener. Back or an outside
		// touch fires only the cancel listener. onCancel therefore runs once on either route.
		builder.setNegativeButton(normalize("alert_dialog_cancel")) { dialog, which -> runListCancelAction(onCancel, dialog, which) }
				// Handle item selection
				.setItems(itemsArray.toTypedArray()) { _, which -> actionItemsList[which].action?.invoke() }
				// Cancelling the dialog also runs the cancel action
				.setOnCancelListener { dialog -> runListDismissAction(onCancel, dialog) }
		if (showIcon) {
			builder.setIcon(android.R.drawable.ic_dialog_alert)
		}
		builder.show()
	}

	/**
	 * OK sits in the neutral slot and go-to-settings in the positive slot. cancelAction runs only
	 * on back or an outside touch, not after either button.
	 */
	override fun showOkSettingsMessage(context: Context, title: String, message: String, okAction: (() -> Unit)?, settingsAction: (() -> Unit)?, cancelAction: (() -> Unit)?) {
		AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(normalize("alert_dialog_ok")) { dialog, which -> runOkAction(okAction, dialog, which) }
				.setPositiveButton(normalize("go_to_settings")) { dialog, which -> runGoToSettingsAction(settingsAction, dialog, which) }
				.setOnCancelListener { runCancelAction(cancelAction, it) }
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show()
	}

	/**
	 * The dialog and which arguments are ignored here, as in every run/submit/dial helper below;
	 * each only forwards to the callback.
	 */
	private fun runGoToSettingsAction(settingsAction: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		settingsAction?.invoke()
	}

	private fun runCancelAction(cancelAction: (() -> Unit)?, dialog: DialogInterface?) {
		cancelAction?.invoke()
	}

	fun showListChoiceMessage(context: Context, title: String?, message: String?, messageHighlights: List<HighlightedText>, imageId: Int?, positiveAction: (() -> Unit)?, negativeAction: (() -> Unit)?, dismissAction: (() -> Unit)?) {
		// The positive action gets the normal button type and the negative action the neutral
		// type. The yes/no titles come from showMessageWithIconAndActions.
		showMessageWithIconAndActions(context, title, message, messageHighlights, imageId, ActionButtonType.normal, positiveAction, ActionButtonType.neutral, negativeAction, dismissAction)
	}

	/**
	 * cancelAction is wired both to the neutral Cancel button and to the cancel listener, so it
	 * runs on a button tap as well as on back or an outside touch.
	 */
	override fun showConfirmMessage(context: Context, title: String, message: String, appStoreUrlString: String, cancelAction: (() -> Unit)?, onAppStoreOpened: (() -> Unit)?) {
		AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(normalize("cancel")) { dialog, which -> runCancelButtonAction(cancelAction, dialog, which) }
				.setPositiveButton(normalize("go_to_app_store")) { dialog, which -> openAppStore(context, appStoreUrlString, onAppStoreOpened, dialog, which) }
				.setOnCancelListener { runAppStoreCancelAction(cancelAction, it) }
				.setIcon(android.R.drawable.ic_dialog_info)
				.show()
	}

	override fun showVehicleChoiceMessage(
			context: Context,
			menuItems: List<VehicleControlOverviewItem2>,
			onMenuItemSelected: ((VehicleControlOverviewItem2) -> Unit)?) {
		// The vehicle items go to a QuickActionMenuFragment bottom sheet. If the context gives no
		// fragment manager, nothing is shown and no callback runs.
		showBottomSheetMessage(context, QuickActionMenuFragment(menuItems, onMenuItemSelected))
	}

	override fun showSelectableMessage(context: Context, message: String, initialText: String?, editTextPlaceholder: String, inputType: Int, actionButtonTitle: String, onTextSubmitted: ((String) -> Unit)?, neutralButtonTitle: String?, neutralAction: (() -> Unit)?, cancelAction: (() -> Unit)?) {
		// The EditText is built in code. inputType and hint come straight from the caller, and
		// setSingleLine keeps it to one line.
		val input = EditText(context)
		input.inputType = inputType
		input.hint = editTextPlaceholder
		input.setSingleLine()
		// A null initialText becomes an empty field.
		input.setText(initialText ?: "")
		// The FrameLayout wrapper is needed because the margins set below are
		// FrameLayout.LayoutParams, which only a FrameLayout parent applies. This gives the input
		// horizontal insets from the dimen resources.
		val container = FrameLayout(context)
		val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
		params.marginStart = context.resources.getDimensionPixelSize(R.dimen.dialog_margin_left)
		params.marginEnd = context.resources.getDimensionPixelSize(R.dimen.dialog_margin_right)
		input.layoutParams = params
		container.addView(input)
		// Unlike the other AlertDialogs here, this builder passes no theme style, so it uses the
		// context's default dialog theme.
		val alertDialogBuilder = AlertDialog.Builder(context)
				.setMessage(message)
				.setView(container)
				.setIcon(android.R.drawable.ic_dialog_info)
		// The neutral button is added only for a non-null, non-empty title. For example, "" or
		// null leaves just the positive and Cancel buttons.
		neutralButtonTitle?.takeIf { it.isNotEmpty() }?.let {
			alertDialogBuilder.setNeutralButton(it) { dialog, which -> runExtraNeutralAction(neutralAction, dialog, which) }
		}
		// The positive button reads the text at tap time. Cancel and back or an outside touch both
		// lead to cancelAction.
		alertDialogBuilder.setPositiveButton(actionButtonTitle) { dialog, which -> submitInputText(input, onTextSubmitted, dialog, which) }
				.setNegativeButton(normalize("alert_dialog_cancel")) { dialog, which -> runEditCancelAction(cancelAction, dialog, which) }
				.setOnCancelListener { runEditDismissAction(cancelAction, it) }
		// create() is used instead of show() on the builder so the window can be changed and focus
		// requested after the dialog appears.
		val alertDialog = alertDialogBuilder.create()
		alertDialog.show()
		// Clearing these two window flags lets the soft keyboard attach to the EditText inside the
		// dialog window. The next line asks for the keyboard to stay visible.
		alertDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
		alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
		input.requestFocus()
	}

	override fun showCustomerSupportMessage(context: Context, title: String?, message: String?, messageHighlights: List<HighlightedText>, imageId: Int?, customerSupportManager: SupportContactProvider, okAction: (() -> Unit)?, onCallNumber: ((String) -> Unit)?, dismissAction: (() -> Unit)?) {
		// The support manager appends its call text to the message. The raw phone number is then
		// added as a bold highlight after the caller's highlights, which are copied so the
		// caller's list is left unchanged.
		val finalMessage = customerSupportManager.appendSupportCallText(message)
		val finalHighlights = ArrayList<HighlightedText>()
		finalHighlights.addAll(messageHighlights)
		finalHighlights.add(HighlightedText(customerSupportManager.phoneNumber, shouldBold = true))
		// The compact form of the number is what onCallNumber receives. The full phoneNumber is
		// used only for the highlight.
		val formattedPhoneNumber = customerSupportManager.compactPhoneNumber
		val callTitle: String?
		val callAction: (() -> Unit)?
		if (deviceSettingsManager.hasTelephony()) {
			callTitle = normalize("call")
			callAction = {
				onCallNumber?.invoke(formattedPhoneNumber)
			}
		} else {
			callTitle = null
			callAction = null
		}
		// OK fills the positive slot, and the optional call fills the negative slot.
		showListDetailsMessage(context, title, finalMessage, finalHighlights, imageId, normalize("alert_dialog_ok"), callTitle, okAction, callAction, dismissAction)
	}

	/**
	 * Three buttons plus the cancel listener: OK is neutral, not-ask-again is positive, and
	 * go-to-settings is negative. dismissAction runs only on back or an outside touch.
	 */
	override fun showFourButtonMessage(context: Context, title: String, message: String, okAction: (() -> Unit)?, notAskAgainAction: (() -> Unit)?, settingsAction: (() -> Unit)?, dismissAction: (() -> Unit)?) {
		AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(normalize("alert_dialog_ok")) { dialog, which -> runOkNeutralAction(okAction, dialog, which) }
				.setPositiveButton(normalize("not_ask_again")) { dialog, which -> runNotAskAgainAction(notAskAgainAction, dialog, which) }
				.setNegativeButton(normalize("go_to_settings")) { dialog, which -> runSettingsNegativeAction(settingsAction, dialog, which) }
				.setOnCancelListener { dialog -> runFourthCancelAction(dismissAction, dialog) }
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show()
	}

	override fun showPickerMessage(context: Context, title: String?, message: String?, messageHighlights: List<HighlightedText>, imageId: Int?, positiveButtonTitle: String?, positiveButtonType: ActionButtonType, negativeButtonTitle: String?, negativeButtonType: ActionButtonType, positiveAction: (() -> Unit)?, negativeAction: (() -> Unit)?, dismissAction: (() -> Unit)?) {
		// All texts, highlights, the image and both button titles and types are bundled into one
		// TipInputDataContainer. The three callbacks go straight to the TipFragment.
		val tipInputData = TipInputDataContainer(title, TipInputMessageDataContainer(message, messageHighlights), imageId, positiveButtonTitle, negativeButtonTitle, positiveButtonType, negativeButtonType)
		showBottomSheetMessage(context, TipFragment(tipInputData, positiveAction, negativeAction, dismissAction))
	}

	override fun showSingleChoiceAlertMessage(context: Context, title: String, actionItemsList: List<MessageActionItem>, checkedItem: Int, showIcon: Boolean, onCancel: (() -> Unit)?) {
		val builder = AlertDialog.Builder(context, R.style.AppTheme_AlertDialog).setTitle(title)
		val itemsArray = ArrayList<CharSequence>()
		actionItemsList.forEach { itemsArray.add(it.title) }
		// runAction reads the list's checked position instead of `which`. This lets the OK button,
		// whose `which` is a button constant and not an item index, run the item currently
		// checked.
		val runAction = { dialog: DialogInterface?, which: Int ->
			val d = dialog as AlertDialog
			val position = d.listView.checkedItemPosition
			if (position in 0..<actionItemsList.size) actionItemsList[position].action?.invoke()
		}
		// Picking an item runs its action at once and closes the dialog. The OK button therefore
		// only matters when the user confirms the item that was already checked.
		builder.setSingleChoiceItems(itemsArray.toTypedArray(), checkedItem) { dialog, which -> onChoiceSelectedAndDismissed(runAction, dialog, which) }
		builder.setPositiveButton(R.string.alert_dialog_ok) { dialog, which -> onChoiceActionPerformed(runAction, dialog, which) }
		// A null listener means Cancel only dismisses. onCancel is not called on that route, only
		// on back or an outside touch.
		builder.setNegativeButton(R.string.alert_dialog_cancel, null)
		builder.setOnCancelListener { dialog -> runChoiceCancelAction(onCancel, dialog) }
		if (showIcon) {
			builder.setIcon(android.R.drawable.ic_dialog_alert)
		}
		builder.show()
	}

	override fun showListDetailsMessage(context: Context, title: String?, message: String?, messageHighlights: List<HighlightedText>, imageId: Int?, positiveButtonTitle: String?, negativeButtonTitle: String?, positiveAction: (() -> Unit)?, negativeAction: (() -> Unit)?, dismissAction: (() -> Unit)?) {
		showPickerMessage(context, title, message, messageHighlights, imageId, positiveButtonTitle, ActionButtonType.normal, negativeButtonTitle, ActionButtonType.neutral, positiveAction, negativeAction, dismissAction)
	}

	override fun showBottomSheetMessage(context: Context, fragment: CustomBottomSheetDialogFragment) {
		// Checked as Any because Context and Fragment are unrelated types
		val anyContext: Any = context
		// A FragmentActivity gives its own manager. A Fragment uses its activity's manager, and
		// requireActivity throws if that fragment is not attached. Any other context yields null.
		val manager = when {
			context is FragmentActivity -> context.supportFragmentManager
			anyContext is Fragment -> anyContext.requireActivity().supportFragmentManager
			else -> null
		}
		// With no manager the sheet is silently not shown. Every bottom sheet is added under the
		// same tag.
		manager?.let { fragment.show(it, "BottomSheetView") }
	}

	/**
	 * negativeAction runs both for the Cancel button and for back or an outside touch, so the
	 * caller cannot tell those routes apart.
	 */
	override fun showConfirmDialogMessage(context: Context, title: String, message: String, buttonTitle: String, positiveAction: (() -> Unit)?, negativeAction: (() -> Unit)?) {
		AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(buttonTitle) { dialog, which -> runConfirmAction(positiveAction, dialog, which) }
				.setNegativeButton(normalize("alert_dialog_cancel")) { dialog, which -> runNegativeButtonAction(negativeAction, dialog, which) }
				.setOnCancelListener { runNegativeCancelAction(negativeAction, it) }
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show()
	}

	override fun showStyledEditTextBottomSheetMessage(
			context: Context,
			title: String?,
			message: String?,
			messageHighlights: List<HighlightedText>,
			imageId: Int?,
			placeholder: String?,
			literal: String?,
			inputText: String?,
			positiveButtonTitle: String?,
			negativeButtonTitle: String?,
			onTextSubmitted: ((String) -> Unit)?,
			onDismiss: (() -> Unit)?,
			onCancel: (() -> Unit)?) {
		// A null positive title falls back to the "apply" text and a null negative title to the
		// "cancel" text. The placeholder, literal and initial input text are passed through
		// unchanged.
		val tipInputData = TipEditTextInputDataContainer(title, TipInputMessageDataContainer(message, messageHighlights), imageId, placeholder, literal, inputText, positiveButtonTitle
				?: normalize("apply"), negativeButtonTitle
				?: normalize("cancel"))
		showBottomSheetMessage(context, TipEditTextFragment(tipInputData, onTextSubmitted, onDismiss, onCancel))
	}

	override fun showOkCallMessage(context: Context, title: String, message: String, phoneNumber: String, okAction: (() -> Unit)?, onCallNumber: ((String) -> Unit)?, cancelAction: (() -> Unit)?) {
		// Without telephony this becomes a plain OK message. cancelAction and onCallNumber are not
		// passed on in that case, so back or an outside touch runs no caller callback.
		if (!deviceSettingsManager.hasTelephony()) {
			showOkMessage(context, title, message, okAction)
			return
		}
		AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(normalize("call")) { dialog, which -> dialPhoneNumber(onCallNumber, phoneNumber, dialog, which) }
				.setNeutralButton(normalize("alert_dialog_ok")) { dialog, which -> runCallNeutralAction(okAction, dialog, which) }
				.setOnCancelListener { runCallCancelAction(cancelAction, it) }
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show()
	}

	override fun showPositiveNeutralNegativeMessage(context: Context, title: String, message: String, positiveButtonTitle: String?, positiveAction: (() -> Unit)?, neutralButtonTitle: String?, neutralAction: (() -> Unit)?, negativeButtonTitle: String?, negativeAction: (() -> Unit)?, dismissAction: (() -> Unit)?) {
		val builder = AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
				.setTitle(title)
				.setMessage(message)
		// Each button is added only when its title is non-null and non-empty. If all three are
		// missing, the dialog can be closed only by back or an outside touch, which runs
		// dismissAction.
		negativeButtonTitle?.takeIf { it.isNotEmpty() }?.let {
			builder.setNegativeButton(it) { dialog, which -> runNegativeAction(negativeAction, dialog, which) }
		}
		positiveButtonTitle?.takeIf { it.isNotEmpty() }?.let {
			builder.setPositiveButton(it) { dialog, which -> runPositiveAction(positiveAction, dialog, which) }
		}
		neutralButtonTitle?.takeIf { it.isNotEmpty() }?.let {
			builder.setNeutralButton(it) { dialog, which -> runNeutralAction(neutralAction, dialog, which) }
		}
		builder.setOnCancelListener { dialog -> runDismissAction(dismissAction, dialog) }
		builder.setIcon(android.R.drawable.ic_dialog_alert)
		builder.show()
	}

	/**
	 * dismissAction runs only on back or an outside touch. Yes and No run only their own
	 * callbacks.
	 */
	override fun showYesNoMessage(context: Context, title: String, message: String, yesAction: (() -> Unit)?, noAction: (() -> Unit)?, dismissAction: (() -> Unit)?) {
		AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(normalize("alert_dialog_yes")) { dialog, which -> runYesAction(yesAction, dialog, which) }
				.setNegativeButton(normalize("alert_dialog_no")) { dialog, which -> runNoAction(noAction, dialog, which) }
				.setOnCancelListener { runYesCancelAction(dismissAction, it) }
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show()
	}

	/**
	 * A single OK button in the neutral slot.
	 */
	override fun showOkMessage(context: Context, title: String, message: String, okAction: (() -> Unit)?, dismissAction: (() -> Unit)?) {
		AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(normalize("alert_dialog_ok")) { dialog, which -> runOkAction(okAction, dialog, which) }
				.setOnCancelListener { runOkCancelAction(dismissAction, it) }
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show()
	}

	override fun showListOkMessage(context: Context, title: String?, message: String?, messageHighlights: List<HighlightedText>, imageId: Int?, okAction: (() -> Unit)?, dismissAction: (() -> Unit)?) {
		// The negative title and action are null, so the bottom sheet carries only the OK title.
		showListDetailsMessage(context, title, message, messageHighlights, imageId, normalize("alert_dialog_ok"), null, okAction, null, dismissAction)
	}

	override fun showListOkCancelMessage(context: Context, title: String?, description: String?, subtitleItems: List<HighlightedText>, iconId: Int?, confirmAction: (() -> Unit)?, cancelAction: (() -> Unit)?, backAction: (() -> Unit)?) {
		// The caller's names map as follows: description is the message, subtitleItems are the
		// highlights, iconId is the image, and backAction is the dismiss callback.
		showListDetailsMessage(context, title, description, subtitleItems, iconId, normalize("alert_dialog_ok"), normalize("alert_dialog_cancel"), confirmAction, cancelAction, backAction)
	}

	/**
	 * Single-choice items do not close the dialog on their own, so the dismiss is called after the
	 * action runs.
	 */
	private fun onChoiceSelectedAndDismissed(runAction: (DialogInterface?, Int) -> Unit, dialog: DialogInterface?, which: Int) {
		runAction.invoke(dialog, which)
		dialog?.dismiss()
	}

	/**
	 * Unlike an item tap, a positive button closes the dialog by itself, so no dismiss is needed
	 * here.
	 */
	private fun onChoiceActionPerformed(runAction: (DialogInterface?, Int) -> Unit, dialog: DialogInterface?, which: Int) {
		runAction.invoke(dialog, which)
	}

	private fun runChoiceCancelAction(onCancel: (() -> Unit)?, dialog: DialogInterface?) {
		onCancel?.invoke()
	}

	private fun runYesCancelAction(dismissAction: (() -> Unit)?, dialog: DialogInterface?) {
		dismissAction?.invoke()
	}

	private fun runYesAction(yesAction: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		yesAction?.invoke()
	}

	private fun runNoAction(noAction: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		noAction?.invoke()
	}

	private fun runListCancelAction(cancel: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		cancel?.invoke()
	}

	private fun runListDismissAction(cancel: (() -> Unit)?, dialog: DialogInterface?) {
		cancel?.invoke()
	}

	private fun runCancelButtonAction(cancel: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		cancel?.invoke()
	}

	private fun openAppStore(context: Context, appStoreUrlString: String, onAppStoreOpened: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		var storeIntent: Intent? = null
		try { // Opening android market
			// getLaunchIntentForPackage returns null when the named store package is not
			// installed. The elvis throw below then moves control into the fallback branch.
			storeIntent = context.packageManager.getLaunchIntentForPackage("com.android.vending")
			val cn = ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity")
			// The component is changed to the store's URL handler so the intent opens the given
			// URL instead of the store's main screen. The safe calls skip every step when the
			// intent is null.
			storeIntent?.component = cn
			storeIntent?.data = Uri.parse(appStoreUrlString)
			// NEW_TASK is needed because the context may not be an Activity, and starting an
			// activity from such a context requires it.
			storeIntent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			// Starting the activity can also throw ActivityNotFoundException if the named
			// component does not exist. That lands in the same fallback.
			context.startActivity(storeIntent ?: throw ActivityNotFoundException())
		} catch (exp: ActivityNotFoundException) { // Android market not found, open in your explorer
			storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.app"))
			storeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			// An exception from this second start is not caught and propagates to the click
			// dispatch.
			context.startActivity(storeIntent)
		}
		// This callback runs after whichever start succeeded, but it is skipped if the fallback
		// start throws.
		onAppStoreOpened?.invoke()
	}

	private fun runAppStoreCancelAction(cancel: (() -> Unit)?, dialog: DialogInterface?) {
		cancel?.invoke()
	}

	private fun runConfirmAction(confirm: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		confirm?.invoke()
	}

	private fun runNegativeButtonAction(negativeAction: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		negativeAction?.invoke()
	}

	private fun runNegativeCancelAction(negativeAction: (() -> Unit)?, dialog: DialogInterface?) {
		negativeAction?.invoke()
	}

	private fun runExtraNeutralAction(neutralAction: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		neutralAction?.invoke()
	}

	private fun submitInputText(input: EditText, onTextSubmitted: ((String) -> Unit)?, dialog: DialogInterface?, which: Int) {
		// The current text is converted to a String without trimming, so an empty field is
		// submitted as an empty string.
		onTextSubmitted?.invoke(input.text.toString())
	}

	private fun runEditCancelAction(cancelAction: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		cancelAction?.invoke()
	}

	private fun runEditDismissAction(cancelAction: (() -> Unit)?, dialog: DialogInterface?) {
		cancelAction?.invoke()
	}

	private fun dialPhoneNumber(onCallNumber: ((String) -> Unit)?, phoneNumber: String, dialog: DialogInterface?, which: Int) {
		// The number passed in is forwarded without any change to its format.
		onCallNumber?.invoke(phoneNumber)
	}

	private fun runCallNeutralAction(okAction: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		okAction?.invoke()
	}

	private fun runCallCancelAction(cancelAction: (() -> Unit)?, dialog: DialogInterface?) {
		cancelAction?.invoke()
	}

	private fun runOkAction(okAction: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		okAction?.invoke()
	}

	private fun runOkCancelAction(dismissAction: (() -> Unit)?, dialog: DialogInterface?) {
		dismissAction?.invoke()
	}

	private fun runOkNeutralAction(okAction: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		okAction?.invoke()
	}

	private fun runNotAskAgainAction(notAskAgainAction: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		notAskAgainAction?.invoke()
	}

	private fun runSettingsNegativeAction(settingsAction: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		settingsAction?.invoke()
	}

	private fun runFourthCancelAction(dismissAction: (() -> Unit)?, dialog: DialogInterface?) {
		dismissAction?.invoke()
	}

	private fun runNeutralAction(action: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		action?.invoke()
	}

	private fun runPositiveAction(action: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		action?.invoke()
	}

	private fun runNegativeAction(action: (() -> Unit)?, dialog: DialogInterface?, which: Int) {
		action?.invoke()
	}

	private fun runDismissAction(action: (() -> Unit)?, dialog: DialogInterface?) {
		action?.invoke()
	}
}
