/*
 * Shows the screen for editing one location. It inflates a layout, reads the starting data from
 * the host activity's intent and hands it to a view model shared with the activity, then reacts to
 * that view model's LiveData streams. Each stream maps to one UI change: rebuilding the child
 * field fragments, expanding the first child, toggling progress and button states, showing a
 * dialog, or finishing the activity with a result. Button taps and dialog answers go back into the
 * view model, so the view model drives the flow and the fragment renders it. Observers are set up
 * in onViewCreated before the view model gets its initial state.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.other.locations.locationdetails

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.location.LocationDetailsIntents
import app.location.LocationInputDataContainer
import app.location.LocationOutputDataContainer
import app.location3.LocationDialogs
import app.util.KeyboardUtils
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.LockableScrollView
import vallevel.location.LocationEditViewModel
import vallevel.location.SearchField
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import permissions.PermissionRequester

/**
 * Besides the view model, the fragment keeps only the last label and the last field list it drew.
 */
class LocationDetailsFragment : BaseFragment() {

    /**
     * Each collaborator is fetched from the Koin scope on first use, under a lock, and that one
     * instance serves the fragment from then on.
     */
    val errorHandler by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<ErrorHandler>() }
    val locationDialogs by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<LocationDialogs>() }
    val permissionRequester by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<PermissionRequester>() }

    /**
     * Request code sent with the fine location request. Results reach the same requester through
     * onRequestPermissionsResult.
     */
    private val locationPermissionRequestCode = 1000

    /**
     * Scoped to the host activity, so the view model outlives this fragment's view. Any fragment
     * of the same activity that asks for it through activityViewModel gets this instance.
     */
    val viewModel: LocationEditViewModel by activityViewModel()

    private var actionLabel: String = ""

    /**
     * The last field list that was drawn, compared in updateFields. It starts empty, so an empty
     * first list builds nothing.
     */
    private var currentFields: List<SearchField> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.location_details_fragment,
            container,
            false,
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so the requester can match it to the callbacks given in
        // requestLocationPermission.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow calls onSaveClicked on the view model instead of going straight
        // back. What happens next comes from the view model's events.
        if (item.itemId == android.R.id.home) {
            viewModel.onSaveClicked()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // These steps touch views, so they run here; requireView only works after onCreateView has
        // returned a view.
        setupToolbar(view.findViewById(ViewIds.toolbar))
        enableHomeButton()
        setHasOptionsMenu(true)
        setDeleteButtonText()
        setupClickListeners()
        // Observers are attached before applyInitialState and initializeScreen, so they are in
        // place when those calls post values.
        observeViewModel()

        // With no activity the intent is null, and that null goes to getInputDataContainer as is.
        val inputData = LocationDetailsIntents.getInputDataContainer(activity?.intent)
        viewModel.applyInitialState(inputData)
        viewModel.initializeScreen()
    }

    private fun setDeleteButtonText() {
        // The label is the key delete passed through normalize. hideDeleteLoading sets the same
        // text back.
        requireView().findViewById<Button>(ViewIds.actionButton).setText(("delete").normalize())
    }

    private fun setupClickListeners() {
        requireView().findViewById<Button>(ViewIds.actionButton)
            .setOnClickListener { onDeleteClick() }

        requireView().findViewById<Button>(ViewIds.saveButton)
            .setOnClickListener { onSaveClick() }
    }

    private fun onDeleteClick() {
        KeyboardUtils.hideKeyboard(requireContext())
        // Nothing is deleted here. The vehicleIdRequested handler asks for confirmation, and
        // deleteVehicle runs only on confirm.
        viewModel.requestVehicleId()
    }

    private fun onSaveClick() {
        KeyboardUtils.hideKeyboard(requireContext())
        viewModel.saveLocation()
    }

    /**
     * The button's text is cleared and the button is disabled while the spinner shows, so further
     * delete taps are not taken during an update.
     */
    private fun showDeleteLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.deleteProgressBar).setVisibility(VISIBLE)
        requireView().findViewById<Button>(ViewIds.actionButton).let {
            it.setText("")
            it.isEnabled = false
        }
    }

    private fun hideDeleteLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.deleteProgressBar).setVisibility(GONE)
        requireView().findViewById<Button>(ViewIds.actionButton).let {
            it.setText(("delete").normalize())
            it.isEnabled = true
        }
    }

    private fun showActionLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.actionProgressBar).setVisibility(VISIBLE)
        // INVISIBLE rather than GONE keeps the save button's space in the layout while the spinner
        // shows.
        requireView().findViewById<Button>(ViewIds.saveButton).setVisibility(INVISIBLE)
    }

    private fun hideActionLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.actionProgressBar).setVisibility(GONE)
        requireView().findViewById<Button>(ViewIds.saveButton).setVisibility(VISIBLE)
    }

    private fun observeViewModel() {
        viewModel.visibleFields.observe(this) { fields -> updateFields(fields) }
        viewModel.showSelectListToggle.observe(this) { expanded -> applyExpandedState(expanded) }
        viewModel.titleText.observe(this) { title -> onTitleChanged(title) }
        viewModel.actionLabel.observe(this) { label -> onActionLabelChanged(label) }
        viewModel.confirmEnabled.observe(this) { enabled -> onSaveEnabledChanged(enabled) }
        viewModel.progressVisible.observe(this) { visible -> onProgressVisibleChanged(visible) }
        viewModel.showInvalidAction.observe(this) { visible -> onDeleteVisibleChanged(visible) }
        viewModel.isUpdating.observe(this) { isDeleteActionLoading -> onUpdatingChanged(isDeleteActionLoading) }
        // These streams are events. Their values are ignored except where passed on, and each one
        // shows a dialog, moves the keyboard, or leaves the screen.
        viewModel.mapSetupError.observe(this) { onNoLocationEvent() }
        viewModel.invalidMapState.observe(this) { centerPointRepresentation -> onInvalidMapEvent(centerPointRepresentation) }
        viewModel.intentionValidationError.observe(this) { onIntentionEmpty() }
        viewModel.locationNameValidationError.observe(this) { onNameEmpty() }
        viewModel.changesDetected.observe(this) { onSaveEvent() }
        // The value is the id of the location to delete, captured in the dialog's confirm
        // callback.
        viewModel.vehicleIdRequested.observe(this) { locationId -> onVehicleIdEvent(locationId) }
        viewModel.createFailed.observe(this) { onAddressNotFound() }
        viewModel.updateFailed.observe(this) { onEmptyResult() }
        viewModel.addressNotFound.observe(this) { onLocationError() }
        viewModel.noChanges.observe(this) { onNoChanges() }
        viewModel.showToolError.observe(this) { error -> onError(error) }
        viewModel.clearErrorListener.observe(this) { onClearErrors() }
        viewModel.myLocationNotFoundEvent.observe(this) { onNoCurrentLocation() }
        viewModel.launchNextScreen.observe(this) { locationOutputDataContainer -> onCreatedEvent(locationOutputDataContainer) }
        viewModel.notifyNextScreen.observe(this) { locationOutputDataContainer -> onUpdatedEvent(locationOutputDataContainer) }
        viewModel.notifyPreviousScreen.observe(this) { locationOutputDataContainer -> onDeletedEvent(locationOutputDataContainer) }
        viewModel.popBackStackEvent.observe(this) { input -> onLocationSelected(input) }
    }

    private fun updateFields(fields: List<SearchField>?) {
        // A null list is ignored and leaves currentFields as it was.
        val newFields = fields ?: return

        // A list equal to the last one skips the rebuild, so repeated posts do not recreate the
        // field fragments.
        if (newFields != currentFields) {
            val container = requireView().findViewById<LinearLayout>(ViewIds.contentContainer)
            // The views are cleared at once. The fragments are removed and added in one
            // transaction committed afterwards, so the new views appear when that transaction
            // runs.
            container.removeAllViews()

            val fragmentManager = fragmentManager
            // With no fragment manager no transaction is made, and currentFields is still set
            // below.
            val transaction = fragmentManager?.beginTransaction()

            if (transaction != null) {
                // The old field fragments go with their views, so none stays behind to be restored.
                fragmentManager?.fragments.orEmpty().filter { it.id == ViewIds.contentContainer }.forEach { transaction.remove(it) }
                for (field in newFields) {
                    // The when is used as an expression with no else, so it must cover every
                    // SearchField value. A new value will not compile until it gets a fragment
                    // here.
                    val fragment = when (field) {
                        SearchField.separator -> LocationDetailsSeparatorFragment()
                        SearchField.intention -> LocationDetailsIntentionFragment()
                        SearchField.locationName -> LocationDetailsLocationNameFragment()
                        SearchField.map -> LocationDetailsMapFragment()
                    }
                    // Each fragment is tagged with its field's value as text. Two equal fields in
                    // one list give two fragments with the same tag.
                    transaction.add(ViewIds.contentContainer, fragment, field.value.toString())
                }

                // commit is queued, not run at once, and it throws if the fragment manager has
                // already saved its state.
                transaction.commit()
            }
        }

        currentFields = newFields
    }

    // When expanded, the first child fills the scroll view and scrolling is locked.
    private fun applyExpandedState(expanded: Boolean?) {
        // A null value is ignored. With no children yet there is nothing to size.
        val isExpanded = expanded ?: return
        val contentContainer = requireView().findViewById<LinearLayout>(ViewIds.contentContainer)
        if (contentContainer.childCount <= 0) return

        val child = contentContainer.getChildAt(0)
        if (isExpanded) {
            val scrollView = requireView().findViewById<LockableScrollView>(ViewIds.scrollView)
            // Scrolling to the top first lines the first child up with the visible area before
            // scrolling is locked.
            scrollView.fullScroll(View.FOCUS_UP)
            viewModel.clearErrors()
            // The width matches the parent. The height is the scroll view's height at this
            // moment, so the first child fills the visible area.
            child.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollView.height)
            scrollView.scrollable = false
        } else {
            requireView().findViewById<LockableScrollView>(ViewIds.scrollView).scrollable = true
            // Collapsing sets height 0 with weight 1, so the child takes the container's spare
            // height. For example, if it is the only weighted child, it gets all of the leftover
            // space.
            child.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F)
        }
    }

    private fun onTitleChanged(title: String?) {
        // A null title shows as an empty bar title.
        setActionBarTitle(title ?: "")
    }

    private fun onActionLabelChanged(label: String?) {
        // A null or empty label hides the whole action container. The last label stays on the
        // button for when the container shows again.
        if (label == null || label.isEmpty()) {
            requireView().findViewById<RelativeLayout>(ViewIds.actionContainer).setVisibility(GONE)
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.actionContainer).setVisibility(VISIBLE)
            actionLabel = label
            requireView().findViewById<Button>(ViewIds.saveButton).setText(label)
        }
    }

    private fun onSaveEnabledChanged(enabled: Boolean?) {
        if (enabled == true) {
            requireView().findViewById<Button>(ViewIds.saveButton).let {
                // The disabled state is shown both by alpha 0.25 and by isEnabled, so the button
                // dims and also ignores taps.
                it.setAlpha(1.0F)
                it.setEnabled(true)
            }
        } else {
            requireView().findViewById<Button>(ViewIds.saveButton).let {
                it.setAlpha(0.25F)
                it.setEnabled(false)
            }
        }
    }

    private fun onProgressVisibleChanged(visible: Boolean?) {
        if (visible == true) {
            showActionLoading()
        } else {
            hideActionLoading()
        }
    }

    private fun onDeleteVisibleChanged(visible: Boolean?) {
        if (visible == true) {
            requireView().findViewById<RelativeLayout>(ViewIds.deleteContainer).setVisibility(VISIBLE)
            // The destructive style is applied each time the container is shown.
            requireView().findViewById<Button>(ViewIds.actionButton)
                .let { ActionButtonStyler.styleButtonType(requireContext(), it, ActionButtonType.destructive) }
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.deleteContainer).setVisibility(GONE)
        }
    }

    private fun onUpdatingChanged(updating: Boolean) {
        if (updating) {
            showDeleteLoading()
        } else {
            hideDeleteLoading()
        }
    }

    private fun onNoLocationEvent() {
        // The informational dialogs pass onOk = null, so no callback goes with them.
        locationDialogs.showNoGeofenceWarning(
            requireContext(),
            onOk = null,
        )
    }

    private fun onInvalidMapEvent(representation: String) {
        locationDialogs.showCentreOutsideGeofence(
            requireContext(),
            representation,
            onOk = null,
        )
    }

    private fun onIntentionEmpty() {
        // The callback passed to this warning calls onCollapseClicked. The name warning below
        // instead calls onDismissClicked.
        locationDialogs.showNoIntentionWarning(requireContext()) { viewModel.onCollapseClicked() }
    }

    private fun onNameEmpty() {
        locationDialogs.showNoNameWarning(requireContext()) { viewModel.onDismissClicked() }
    }

    private fun onSaveEvent() {
        // Confirming calls showNoChanges on the view model. Cancel passes no callback.
        locationDialogs.confirmExitWithoutChanges(
            requireContext(),
            onConfirm = { viewModel.showNoChanges() },
            onCancel = null,
        )
    }

    private fun onVehicleIdEvent(locationId: Int) {
        locationDialogs.confirmLocationDelete(
            requireContext(),
            onConfirm = { viewModel.deleteVehicle(locationId) },
            onCancel = null,
        )
    }

    private fun onAddressNotFound() {
        locationDialogs.showLocationCreatingFailed(
            requireContext(),
            onOk = null,
        )
    }

    private fun onEmptyResult() {
        locationDialogs.showLocationEditingFailed(
            requireContext(),
            onOk = null,
        )
    }

    private fun onLocationError() {
        locationDialogs.showLocationNotFound(
            requireContext(),
            onOk = null,
        )
    }

    private fun onNoChanges() {
        // Leaves through the activity's back handling instead of finishing with a result code.
        requireActivity().onBackPressed()
    }

    private fun onError(error: Throwable?) {
        // With no activity attached the error is not passed to the handler.
        activity?.let { errorHandler.handleError(it, error, null) }
    }

    private fun onClearErrors() {
        KeyboardUtils.hideKeyboard(requireContext())
    }

    private fun onNoCurrentLocation() {
        requestLocationPermission()
    }

    private fun onCreatedEvent(output: LocationOutputDataContainer) {
        KeyboardUtils.closeKeyboard(requireContext(), null)
        // Result codes 12, 13 and 14 go with created, updated and deleted. onActivityResult maps
        // the same three numbers back to onCreated, onUpdated and onDeleted.
        LocationDetailsIntents.finishWithResultCode12(requireActivity(), output)
    }

    private fun onUpdatedEvent(output: LocationOutputDataContainer) {
        KeyboardUtils.closeKeyboard(requireContext(), null)
        LocationDetailsIntents.finishWithResultCode13(requireActivity(), output)
    }

    private fun onDeletedEvent(output: LocationOutputDataContainer) {
        KeyboardUtils.closeKeyboard(requireContext(), null)
        LocationDetailsIntents.finishWithResultCode14(requireActivity(), output)
    }

    private fun onLocationSelected(input: LocationInputDataContainer?) {
        KeyboardUtils.closeKeyboard(requireContext(), null)
        // The fragment itself is passed along with the context and the input, which may be null.
        LocationDetailsIntents.startLocationDetails(
            requireContext(),
            this,
            input,
        )
    }

    private fun requestLocationPermission() {
        // If the permission is granted, the view model is asked for the current location. A
        // permanent denial and a rationale both only end loading, so no location is read.
        permissionRequester.requestPermissions(
            fragment = this,
            permissionsList = listOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
            REQUEST_CODE = locationPermissionRequestCode,
            onGranted = { viewModel.requestCurrentLocation() },
            onPermanentDenied = { viewModel.onLoadingFinished() },
            onRationale = { viewModel.onLoadingFinished() },
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 9017 is handled. Other request codes and result codes do nothing, and
        // a result whose data yields no output container is ignored.
        if (requestCode == 9017) {
            when (resultCode) {
                12 -> {
                    val output = LocationDetailsIntents.getOutputDataContainer(data)
                    output?.let { viewModel.onCreated(it) }
                }
                13 -> {
                    val output = LocationDetailsIntents.getOutputDataContainer(data)
                    output?.let { viewModel.onUpdated(it) }
                }
                14 -> {
                    val output = LocationDetailsIntents.getOutputDataContainer(data)
                    output?.let { viewModel.onDeleted(it) }
                }
            }
        }
    }
}
