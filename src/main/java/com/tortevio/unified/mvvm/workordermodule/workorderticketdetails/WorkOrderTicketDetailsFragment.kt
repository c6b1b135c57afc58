/*
 * Shows one work-order ticket with a row of six action buttons (delete, decline, accept, complete,
 * attest, reopen) and turns the view model's LiveData into visibility changes, dialogs and
 * navigation. onViewCreated prepares the buttons, registers a local broadcast receiver, attaches
 * every observer, then hands the activity's intent extra and the image picker to the view model
 * and starts it. A click hides the keyboard and calls one view model method; the model answers
 * only through LiveData, whose confirm callbacks and screen results lead back into the model.
 * Results of launched screens come back through onActivityResult, matched by request and result
 * code pairs, and the single ImagePicker instance also receives activity and permission results
 * until onDestroy releases it.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.workordermodule.workorderticketdetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType

import app.companies.SelectProjectNavigator
import device.info.IntentExtras
import app.dialogs2.WorkOrderDialogs
import app.fleet2.NoteType
import app.i18n.replaceFragment
import i18n.normalize
import app.json.GsonFactory
import app.machines3.TripAssignmentList
import app.photo.ImagePicker
import app.ticket.Ticket
import app.ticket.TicketField
import app.ticket.TicketWork
import ticket.TicketFieldMetaData
import app.ticket.form.TicketDetailsViewModel
import app.util.KeyboardUtils

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

import selectlocation.SelectLocationContract
import selectlocation.SelectLocationInputDataContainer

import workorder.ReportStandstillOnTicketDataContainer
import workorder.TicketErrorCodeDataContainer
import workorder.WorkOrderConfirmationData
import workorder.WorkOrderFilterViewModel
import workorder.WorkOrderMultiSelectTicketFieldDataContainer
import workorder.WorkOrderNavigation
import workorder.WorkOrderTicketTripDetailsDataContainer

/**
 * The type argument binds the base TableDetailsFragment to TicketDetailsViewModel, and the
 * `viewModel` used throughout this class is inherited from that base rather than declared here.
 */
class WorkOrderTicketDetailsFragment : TableDetailsFragment<TicketDetailsViewModel>(TicketDetailsViewModel::class) {

    /**
     * Resolved lazily from the Koin scope, so nothing is looked up until the first dialog is
     * shown.
     */
    private val dialogHelper: WorkOrderDialogs by lazy { getKoinScope().get() }
    /**
     * The ImagePicker is built with this fragment as its parameter, once, on first access; that
     * same instance is given to the view model, receives forwarded activity and permission
     * results, and is released in onDestroy.
     */
    private val permissionHelper: ImagePicker by lazy { getKoinScope().get { parametersOf(this)} }
    /**
     * Scoped to the hosting activity, so this model is shared with the activity and not owned by
     * this fragment; only its ticketFieldsList is read here.
     */
    private val ticketViewModel: WorkOrderFilterViewModel by activityViewModel()

    /**
     * Handles local "MapTypeUpdated" broadcasts, registered in onViewCreated and unregistered in
     * onDestroyView, and passes the map type read from the intent to the view model.
     */
    private val mapTypeReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val mapType = IntentExtras.getMapType(intent)
            viewModel.setPriorityIndex(mapType)
        }
    }

    /**
     * Null and false both hide the reopen container, and GONE rather than INVISIBLE lets the
     * remaining buttons take up the freed space; it is driven by isPauseLoadingState.
     */
    private fun setUdOverlayVisible(isVisible: Boolean?) {
        if (isVisible == true) {
            requireView().findViewById<RelativeLayout>(ViewIds.reopenButtonLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.reopenButtonLayout).visibility = View.GONE
        }
    }

    /**
     * Launches the location selection screen from this fragment; the 1000 branch of
     * onActivityResult parses a SelectLocationContract output and hands it to
     * handleAssignmentChange.
     */
    private fun handleExportRequest(input: SelectLocationInputDataContainer) {
        SelectLocationContract.launch(requireContext(), this, input)
    }

    /**
     * The Void? parameter only makes the method fit the observer of an event LiveData and is
     * ignored; the chosen project is read in onActivityResult's 8001 branch through
     * SelectProjectNavigator.getTicketProject.
     */
    private fun showCustomerSelection(nothing: Void?) {
        SelectProjectNavigator.startFromFragment(requireContext(),
            this,
            normalize("work_order_customers"),
            normalize("work_order_select_customer_description"),
            false,
            false,
            true)
    }

    /**
     * Undoes showAcceptProgress: hides the spinner, restores the label size and re-enables the
     * button; getDimension returns pixels, which is why the unit passed is COMPLEX_UNIT_PX. The
     * five restore methods below repeat this for their own button.
     */
    private fun restoreAcceptButton() {
        requireView().findViewById<ProgressBar>(ViewIds.acceptProgressBar).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.acceptButton).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
        requireView().findViewById<Button>(ViewIds.acceptButton).isEnabled = true
    }

    private fun restoreAttestButton() {
        requireView().findViewById<ProgressBar>(ViewIds.attestProgressBar).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.attestButton).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
        requireView().findViewById<Button>(ViewIds.attestButton).isEnabled = true
    }

    private fun restoreCompleteButton() {
        requireView().findViewById<ProgressBar>(ViewIds.completeProgressBar).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.completeButton).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
        requireView().findViewById<Button>(ViewIds.completeButton).isEnabled = true
    }

    private fun restoreDeclineButton() {
        requireView().findViewById<ProgressBar>(ViewIds.declineProgressBar).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.declineButton).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
        requireView().findViewById<Button>(ViewIds.declineButton).isEnabled = true
    }

    private fun restoreDeleteButton() {
        requireView().findViewById<ProgressBar>(ViewIds.deleteProgressBar).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.deleteButton).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
        requireView().findViewById<Button>(ViewIds.deleteButton).isEnabled = true
    }

    private fun restoreReopenButton() {
        requireView().findViewById<ProgressBar>(ViewIds.reopenProgressBar).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.reopenButton).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
        requireView().findViewById<Button>(ViewIds.reopenButton).isEnabled = true
    }

    /**
     * Labels come from localization keys through normalize; requireView throws if the view is
     * absent, so this can run only after onCreateView, as onViewCreated does.
     */
    private fun setButtonLabels() {
        requireView().findViewById<Button>(ViewIds.deleteButton).text = normalize("work_order_delete")
        requireView().findViewById<Button>(ViewIds.declineButton).text = normalize("work_order_decline")
        requireView().findViewById<Button>(ViewIds.acceptButton).text = normalize("work_order_accept")
        requireView().findViewById<Button>(ViewIds.completeButton).text = normalize("work_order_complete")
        requireView().findViewById<Button>(ViewIds.attestButton).text = normalize("work_order_attest")
        requireView().findViewById<Button>(ViewIds.reopenButton).text = normalize("work_order_reopen")
    }

    /**
     * LocalBroadcastManager delivers only in-process broadcasts whose action is "MapTypeUpdated";
     * each registration here is matched by the unregister in onDestroyView, so a recreated view
     * registers the receiver once again rather than twice.
     */
    private fun registerMapTypeReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mapTypeReceiver,
            IntentFilter("MapTypeUpdated"))
    }

    /**
     * Each handler is a bound method reference taking the clicked View, which the handlers ignore.
     */
    private fun bindClickListeners() {
        requireView().findViewById<Button>(ViewIds.deleteButton).setOnClickListener(this::onDeleteClicked)
        requireView().findViewById<Button>(ViewIds.declineButton).setOnClickListener(this::onDeclineClicked)
        requireView().findViewById<Button>(ViewIds.acceptButton).setOnClickListener(this::onAcceptClicked)
        requireView().findViewById<Button>(ViewIds.completeButton).setOnClickListener(this::onCompleteClicked)
        requireView().findViewById<Button>(ViewIds.attestButton).setOnClickListener(this::onAttestClicked)
        requireView().findViewById<Button>(ViewIds.reopenButton).setOnClickListener(this::onReopenClicked)
    }

    /**
     * Delete and decline get the destructive style; accept, complete, attest and reopen get the
     * normal one.
     */
    private fun styleActionButtons() {
        ActionButtonStyler.styleButtonType(
            requireContext(),
            requireView().findViewById<Button>(ViewIds.deleteButton),
            ActionButtonType.destructive
        )

        ActionButtonStyler.styleButtonType(
            requireContext(),
            requireView().findViewById<Button>(ViewIds.declineButton),
            ActionButtonType.destructive
        )

        ActionButtonStyler.styleButtonType(
            requireContext(),
            requireView().findViewById<Button>(ViewIds.acceptButton),
            ActionButtonType.normal
        )

        ActionButtonStyler.styleButtonType(
            requireContext(),
            requireView().findViewById<Button>(ViewIds.completeButton),
            ActionButtonType.normal
        )

        ActionButtonStyler.styleButtonType(
            requireContext(),
            requireView().findViewById<Button>(ViewIds.attestButton),
            ActionButtonType.normal
        )

        ActionButtonStyler.styleButtonType(
            requireContext(),
            requireView().findViewById<Button>(ViewIds.reopenButton),
            ActionButtonType.normal
        )
    }

    /**
     * Every click handler hides the keyboard first and then calls a single view model method with
     * no return value; any outcome arrives later through the observers set up in observeViewModel.
     * Delete maps to publishFieldId.
     */
    private fun onDeleteClicked(view: View) {
        KeyboardUtils.hideKeyboard(requireContext())
        viewModel.publishFieldId()
    }

    private fun onDeclineClicked(view: View) {
        KeyboardUtils.hideKeyboard(requireContext())
        viewModel.publishTicketIdEvent()
    }

    private fun onAcceptClicked(view: View) {
        KeyboardUtils.hideKeyboard(requireContext())
        viewModel.refreshTicketData()
    }

    private fun onCompleteClicked(view: View) {
        KeyboardUtils.hideKeyboard(requireContext())
        viewModel.submitTicket()
    }

    private fun onAttestClicked(view: View) {
        KeyboardUtils.hideKeyboard(requireContext())
        viewModel.publishTicketId()
    }

    private fun onReopenClicked(view: View) {
        KeyboardUtils.hideKeyboard(requireContext())
        viewModel.refreshAfterSave()
    }
    /**
     * buttonsLayout holds every action button, so this shows or hides the whole row at once; it is
     * driven by isAddingLoading, and null counts as hidden.
     */
    private fun setDetailsVisible(isVisible: Boolean?) {
        if (isVisible == true) {
            requireView().findViewById<LinearLayout>(ViewIds.buttonsLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.buttonsLayout).visibility = View.GONE
        }
    }
    // The label is hidden while the progress bar is shown on the button
    private fun showAcceptProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.acceptProgressBar).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.acceptButton).setTextSize(0f)
        // Disabled so the accept action can't be started again while it runs;
        // onAcceptLoadingChanged(false) calls restoreAcceptButton, which re-enables it. The other
        // show methods follow the same pattern.
        requireView().findViewById<Button>(ViewIds.acceptButton).isEnabled = false
    }
    private fun setSecondaryPanelVisible(isVisible: Boolean?) {
        if (isVisible == true) {
            requireView().findViewById<RelativeLayout>(ViewIds.deleteButtonLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.deleteButtonLayout).visibility = View.GONE
        }
    }
    private fun showAttestProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.attestProgressBar).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.attestButton).setTextSize(0f)
        requireView().findViewById<Button>(ViewIds.attestButton).isEnabled = false
    }
    /**
     * A null emission does nothing; otherwise the current fragment is replaced by a gallery of the
     * given files using the maintenanceReport note type.
     */
    private fun openImageGallery(linkedFiles: TripAssignmentList?) {
        if (linkedFiles == null) {
            return
        } else {
            replaceFragment(ImageGalleryFragment.newInstance(linkedFiles, NoteType.maintenanceReport))
        }
    }

    private fun showCompleteProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.completeProgressBar).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.completeButton).setTextSize(0f)
        requireView().findViewById<Button>(ViewIds.completeButton).isEnabled = false
    }
    /**
     * Null is ignored; the selected error code comes back in onActivityResult's 1005 branch with
     * result 2006 and reaches handleFieldSelection.
     */
    private fun openTicketScreen(selectOptionsFields: TicketErrorCodeDataContainer?) {
        if (selectOptionsFields == null) {
            return
        } else {
            WorkOrderNavigation
                .openSelectErrorCodeActivity(requireContext(), this, selectOptionsFields)
        }
    }
    private fun showDeclineProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.declineProgressBar).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.declineButton).setTextSize(0f)
        requireView().findViewById<Button>(ViewIds.declineButton).isEnabled = false
    }
    /**
     * Null is ignored; the selection comes back in onActivityResult's 1006 branch with result 2007
     * and reaches setSelectedFieldHelper.
     */
    private fun openReportScreen(multiSelectFields: WorkOrderMultiSelectTicketFieldDataContainer?) {
        if (multiSelectFields == null) {
            return
        } else {
            WorkOrderNavigation
                .openMultiSelectTicketFieldActivity(requireContext(), this, multiSelectFields)
        }
    }
    private fun showDeleteProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.deleteProgressBar).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.deleteButton).setTextSize(0f)
        requireView().findViewById<Button>(ViewIds.deleteButton).isEnabled = false
    }
    /**
     * Fired by refreshEvent; the dialog shown is showMissingData, and only its confirm callback
     * clears the ticket fields.
     */
    private fun showDeleteConfirmation(nothing: Void?) {
        dialogHelper.showMissingData(requireContext()) {
            viewModel.clearTicketFields()
        }
    }
    private fun showReopenProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.reopenProgressBar).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.reopenButton).setTextSize(0f)
        requireView().findViewById<Button>(ViewIds.reopenButton).isEnabled = false
    }
    /**
     * Fired by idLiveData with a ticket id; confirming deletes that ticket, and the empty second
     * callback makes cancelling do nothing beyond closing the dialog.
     */
    private fun showStatusDialog(ticketId: Int) {
        dialogHelper.showDeleteConfirmation(requireContext(), {
            viewModel.deleteTicket(ticketId)
        }, {})
    }
    private fun unregisterMapTypeReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapTypeReceiver)
    }
    /**
     * Fired by statusEventData; confirming the decline dialog calls applyHours with the same
     * ticket id, and cancelling does nothing.
     */
    private fun showHoursDialog(ticketId: Int) {
        dialogHelper.showDeclineConfirmation(requireContext(), {
            viewModel.applyHours(ticketId)
        }, {})
    }

    /**
     * Title, message and button text all come from the emitted WorkOrderConfirmationData;
     * confirming calls retryLoadTicket, and cancelling does nothing.
     */
    private fun showTicketFieldDialog(statusConfirmation: WorkOrderConfirmationData) {
        dialogHelper.showCompleteConfirmation(requireContext(),
            statusConfirmation.title,
            statusConfirmation.message,
            statusConfirmation.buttonText,
            { viewModel.retryLoadTicket() },
            {})
    }

    /**
     * orEmpty turns a null summary into an empty string so the dialog always receives text;
     * confirming passes the same ticket to setTicketSaved.
     */
    private fun showNoteDialog(ticket: Ticket) {
        dialogHelper.showAssignedToOtherUser(requireContext(), ticket.summary.orEmpty(), {
            viewModel.setTicketSaved(ticket)
        })
    }

    /**
     * Controls the decline container from hasRequiredFields; null hides it like false.
     */
    private fun setEditPanelVisible(isVisible: Boolean?) {
        if (isVisible == true) {
            requireView().findViewById<RelativeLayout>(ViewIds.declineButtonLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.declineButtonLayout).visibility = View.GONE
        }
    }
    /**
     * Confirming the change-hours dialog calls loadStatusFromId with the emitted id, and
     * cancelling does nothing.
     */
    private fun showTimeDialog(ticketId: Int) {
        dialogHelper.showChangeHoursConfirmation(requireContext(), {
            viewModel.loadStatusFromId(ticketId)
        }, {})
    }
    /**
     * The entered text goes to setStandstillHours unparsed, together with the container that
     * triggered the dialog, so any validation of the hours is left to the view model.
     */
    private fun showCheckboxDialog(reportStandstillOnTicketDataContainer: ReportStandstillOnTicketDataContainer) {
        dialogHelper.showEnterHours(requireContext(), { newHoursText ->
            viewModel.setStandstillHours(newHoursText, reportStandstillOnTicketDataContainer)
        }, {})
    }

    /**
     * The field's name is parsed as JSON into TicketFieldMetaData only to get a caption for the
     * dialog; a name that isn't valid JSON makes Gson throw before any dialog appears. Confirming
     * passes the original field on to onTicketFieldSelected.
     */
    private fun showFieldEditDialog(ticketField: TicketField) {
        val fieldDef = GsonFactory().create().fromJson(ticketField.name, TicketFieldMetaData::class.java)
        dialogHelper.showInvalidFieldValue(requireContext(), fieldDef.caption) {
            viewModel.onTicketFieldSelected(ticketField)
        }
    }

    /**
     * The three finish methods close the activity with a result: this one with a ticket id, the
     * next with no data, the third with a whole Ticket; each hides the keyboard first.
     */
    private fun openTicketDetails(ticketId: Int) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        WorkOrderNavigation.finishWithTicketId(requireActivity(), ticketId)
    }

    private fun openTicketList(nothing: Void?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        WorkOrderNavigation.finishWithEmptyResult(requireActivity())
    }

    private fun openTicketRecord(ticket: Ticket) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        WorkOrderNavigation.finishWithTicket(requireActivity(), ticket)
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so all of them detach when the view is
     * destroyed and are attached again by the next onViewCreated. The streams fall into four
     * groups: container visibility flags, one-off events that open dialogs or screens, per-button
     * loading flags, and the shared activity model's list.
     */
    private fun observeViewModel() {
        // Containers: isAddingLoading covers the whole button row, canEdit the delete button,
        // hasRequiredFields decline, isAssignedState accept, isSavingState complete,
        // isCompletedLoading attest and isPauseLoadingState reopen.
        viewModel.isAddingLoading.observe(viewLifecycleOwner, this::setDetailsVisible)
        viewModel.canEdit.observe(viewLifecycleOwner, this::setSecondaryPanelVisible)
        viewModel.hasRequiredFields.observe(viewLifecycleOwner, this::setEditPanelVisible)
        viewModel.isAssignedState.observe(viewLifecycleOwner, this::setCancelPanelVisible)
        viewModel.isSavingState.observe(viewLifecycleOwner, this::setListPanelVisible)
        viewModel.isCompletedLoading.observe(viewLifecycleOwner, this::setFilterPanelVisible)
        viewModel.isPauseLoadingState.observe(viewLifecycleOwner, this::setUdOverlayVisible)
        viewModel.ticketDetailsLiveData.observe(viewLifecycleOwner, this::handleExportRequest)
        viewModel.finishEvent.observe(viewLifecycleOwner, this::showCustomerSelection)
        viewModel.fileItemsLiveData.observe(viewLifecycleOwner, this::openImageGallery)
        viewModel.functionGroupLiveData.observe(viewLifecycleOwner, this::openTicketScreen)
        viewModel.multiSelectLiveData.observe(viewLifecycleOwner, this::openReportScreen)
        viewModel.refreshEvent.observe(viewLifecycleOwner, this::showDeleteConfirmation)
        viewModel.idLiveData.observe(viewLifecycleOwner, this::showStatusDialog)
        viewModel.statusEventData.observe(viewLifecycleOwner, this::showHoursDialog)
        viewModel.statusLiveData.observe(viewLifecycleOwner, this::showTicketFieldDialog)
        viewModel.ticketUpdatedLiveData.observe(viewLifecycleOwner, this::showNoteDialog)
        viewModel.statusIdLiveData.observe(viewLifecycleOwner, this::showTimeDialog)
        viewModel.fieldsLiveData.observe(
            viewLifecycleOwner,
            this::showCheckboxDialog
        )
        viewModel.fieldEventLiveData.observe(viewLifecycleOwner, this::showFieldEditDialog)
        viewModel.hoursLiveData.observe(viewLifecycleOwner, this::openTicketDetails)
        viewModel.closeEvent.observe(viewLifecycleOwner, this::openTicketList)
        viewModel.ticketLiveData.observe(viewLifecycleOwner, this::openTicketRecord)
        // Loading flags: isStatusLoading drives delete, isPauseState decline, isAddingState
        // accept, isSuccess complete, isArrivedState attest and isStandstillLoading reopen; true
        // shows the spinner and disables the button, false restores it.
        viewModel.isStatusLoading.observe(viewLifecycleOwner, this::onDeleteLoadingChanged)
        viewModel.isPauseState.observe(viewLifecycleOwner, this::onDeclineLoadingChanged)
        viewModel.isAddingState.observe(viewLifecycleOwner, this::onAcceptLoadingChanged)
        viewModel.isSuccess.observe(viewLifecycleOwner, this::onCompleteLoadingChanged)
        viewModel.isArrivedState.observe(viewLifecycleOwner, this::onAttestLoadingChanged)
        viewModel.isStandstillLoading.observe(viewLifecycleOwner, this::onReopenLoadingChanged)
        viewModel.navigateBackEvent.observe(viewLifecycleOwner, this::navigateBack)
        viewModel.ticketSelectedLiveData.observe(viewLifecycleOwner, this::openTicketEditor)
        viewModel.openTicketLiveData.observe(viewLifecycleOwner, this::openAttachment)
        viewModel.showSaveEvent.observe(viewLifecycleOwner, this::showRetryDialog)
        // The only observer on the activity-scoped model; each non-null list is copied into this
        // fragment's view model through setTicketTrips.
        ticketViewModel.ticketFieldsList.observe(viewLifecycleOwner, this::updateTicketItems)
    }

    /**
     * The parameter is non-null, so `if (x)` here and `x == true` in the handlers below behave the
     * same; for example an emission of true from isStatusLoading calls showDeleteProgress, and
     * false calls restoreDeleteButton.
     */
    private fun onDeleteLoadingChanged(isDeleteActionLoading: Boolean) {
        if (isDeleteActionLoading) showDeleteProgress() else restoreDeleteButton()
    }

    private fun onDeclineLoadingChanged(isDeclineActionLoading: Boolean) {
        if (isDeclineActionLoading) showDeclineProgress() else restoreDeclineButton()
    }

    private fun onAcceptLoadingChanged(isAcceptActionLoading: Boolean) {
        if (isAcceptActionLoading == true) showAcceptProgress() else restoreAcceptButton()
    }

    private fun onCompleteLoadingChanged(isCompleteActionLoading: Boolean) {
        if (isCompleteActionLoading == true) showCompleteProgress() else restoreCompleteButton()
    }

    /**
     * Controls the accept container from isAssignedState; null hides it.
     */
    private fun setCancelPanelVisible(isVisible: Boolean?) {
        if (isVisible == true) {
            requireView().findViewById<RelativeLayout>(ViewIds.acceptButtonLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.acceptButtonLayout).visibility = View.GONE
        }
    }

    private fun onAttestLoadingChanged(isAttestActionLoading: Boolean) {
        if (isAttestActionLoading == true) showAttestProgress() else restoreAttestButton()
    }

    private fun onReopenLoadingChanged(isReopenActionLoading: Boolean) {
        if (isReopenActionLoading == true) showReopenProgress() else restoreReopenButton()
    }

    /**
     * Passes the nullable `activity` rather than requireActivity, so nothing is thrown here if the
     * fragment is already detached.
     */
    private fun navigateBack(nothing: Void?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        WorkOrderNavigation.navigateBackSafely(activity)
    }

    /**
     * Null emissions are skipped, and the keyboard is hidden only when a ticket is actually
     * opened.
     */
    private fun openTicketEditor(ticket: Ticket?) {
        if (ticket != null) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            WorkOrderNavigation.openTicketTripsListFragment(this, ticket)
        }
    }

    /**
     * Same null rule as openTicketEditor, but opens the trip details screen with the emitted
     * container.
     */
    private fun openAttachment(attachmentTrip: WorkOrderTicketTripDetailsDataContainer?) {
        if (attachmentTrip != null) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            WorkOrderNavigation.openTicketTripDetailsFragment(this, attachmentTrip)
        }
    }

    /**
     * Hides the keyboard before the exit dialog; confirming navigates back, and cancelling leaves
     * the user on this screen.
     */
    private fun showRetryDialog(nothing: Void?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        dialogHelper.showExitWithoutChanges(requireContext(), {
            WorkOrderNavigation.navigateBackSafely(activity)
        }, {})
    }

    /**
     * A null list is ignored, so the view model keeps whatever trips it had.
     */
    private fun updateTicketItems(ticketFieldsList: List<TicketWork>?) {
        if (ticketFieldsList != null) {
            viewModel.setTicketTrips(ticketFieldsList)
        }
    }
    /**
     * Controls the complete container from isSavingState; the next method controls the attest
     * container from isCompletedLoading.
     */
    private fun setListPanelVisible(isVisible: Boolean?) {
        if (isVisible == true) {
            requireView().findViewById<RelativeLayout>(ViewIds.completeButtonLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.completeButtonLayout).visibility = View.GONE
        }
    }
    private fun setFilterPanelVisible(isVisible: Boolean?) {
        if (isVisible == true) {
            requireView().findViewById<RelativeLayout>(ViewIds.attestButtonLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.attestButtonLayout).visibility = View.GONE
        }
    }

    /**
     * super runs first, then the image picker sees every result whatever its code; after that each
     * request code acts only when its paired result code matches. For example, request 1005 with
     * result 2006 reads the error code extra and calls handleFieldSelection, while 1005 with any
     * other result code, or any unlisted request code, does nothing here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        permissionHelper.onActivityResult(requestCode, resultCode, data)
        // Request and result codes of the screens launched from this fragment
        when (requestCode) {
            1000 -> {
                if (resultCode == 2000) {
                    val result = SelectLocationContract.parseOutput(data)
                    viewModel.handleAssignmentChange(result)
                }
            }
            1006 -> {
                if (resultCode == 2007) {
                    val multiSelect = WorkOrderNavigation.getSelectMultiSelectTicketFieldExtra(data)
                    viewModel.setSelectedFieldHelper(multiSelect)
                }
            }
            1005 -> {
                if (resultCode == 2006) {
                    val selected = WorkOrderNavigation.getSelectTicketErrorCodeExtra(data)
                    viewModel.handleFieldSelection(selected)
                }
            }
            8001 -> {
                if (resultCode == 8002) {
                    val project = SelectProjectNavigator.getTicketProject(data)
                    viewModel.setLocation(project)
                }
            }
        }
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = inflater.inflate(R.layout.work_order_ticket_details_fragment, container, false)

    /**
     * The picker is released here, matching where it was set up; the receiver is unregistered in
     * onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        permissionHelper.release()
    }

    /**
     * Unregistering before super.onDestroyView keeps it paired with the registration in
     * onViewCreated, so each view lifetime holds exactly one registration.
     */
    override fun onDestroyView() {
        unregisterMapTypeReceiver()
        super.onDestroyView()
    }

    /**
     * Up/home is consumed by returning true after navigateToNewTicket, so default up navigation
     * doesn't run; every other item goes to super. onViewCreated calls setHasOptionsMenu(true),
     * which lets this callback receive the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> { viewModel.navigateToNewTicket(); true }
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Permission results are forwarded to the same ImagePicker that receives activity results.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Buttons are labelled, styled and wired before observers attach, so the first emissions find
     * them configured. Observers are attached before setTicketData and initializeTicket run, so
     * the view is already listening when the model starts emitting. The picker is handed over
     * before initializeTicket.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        setButtonLabels()
        styleActionButtons()
        bindClickListeners()
        registerMapTypeReceiver()
        observeViewModel()
        // `activity?.intent` may be null, and that nullable value is what reaches
        // getTicketDetailsExtra and then setTicketData.
        val extra = WorkOrderNavigation.getTicketDetailsExtra(activity?.intent)
        viewModel.setTicketData(extra)
        viewModel.setImagePickerManager(permissionHelper)
        viewModel.initializeTicket()
    }
}
