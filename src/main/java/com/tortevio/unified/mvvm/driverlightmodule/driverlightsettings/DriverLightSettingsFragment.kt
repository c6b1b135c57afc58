/*
 * Shows the driver light settings screen, which has a list of tagged rows and three action panels:
 * stay checked in, check out and check in, each with a button and a progress bar. onViewCreated
 * builds the layout and registers observers. It then reads the pool vehicle values from the
 * activity intent into the view model and only then calls initialize. Every screen change comes
 * from a LiveData in DriverLightViewModel: for each panel, one stream sets its visibility and
 * another its loading state. Button clicks only call the matching view model action, and any
 * tripCountLive emission ends the activity through DriverLightNavigator.
 */
package com.tortevio.unified.mvvm.driverlightmodule.driverlightsettings

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import app.errorhandling.ErrorHandler
import i18n.normalize
import app.list.items.ListItemModel
import app.list.items.ModelAdapter
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import driverlight.DriverLightViewModel
import driverlight.ui.CheckoutDescription
import driverlight.ui.DriverLightNavigator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DriverLightSettingsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.driver_light_settings_fragment, container, false)
        return rootView
    }

    // region LifeCycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initializeLayout must run first so the adapter and observers exist before the view model
        // receives its parameters and initializes.
        initializeLayout()
        fetchParameters()
        viewModel.initialize()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // endregion

    // region injections

    private val descriptionRenderer: TextStyler by inject()

    val errorHandler: ErrorHandler by inject()

    // endregion

    //region UI

    internal lateinit var tableDetailsAdapter: ModelAdapter

    // endregion

    //region Data

    val viewModel: DriverLightViewModel by viewModel()

    // endregion

    // region LifeCycle

    private fun initializeLayout() {
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        setHasOptionsMenu(true)
        enableHomeButton()
        setupButtonText()
        // setupRecyclerView comes before observeViewStates because submitTableDetails and
        // refreshTable use the lateinit tableDetailsAdapter, which throws if read before it is
        // set.
        setupRecyclerView()
        setUpButtonListeners()
        observeViewStates()
    }

    private fun fetchParameters() {
        // Both values come from the hosting activity's intent, not from fragment arguments, and
        // reach the view model through setDriver before initialize runs.
        val poolVehicle = DriverLightNavigator.getPoolVehicle(activity?.intent)
        val loggedInToPoolVehicle = DriverLightNavigator.getLoggedInToPoolVehicle(activity?.intent)
        viewModel.setDriver(poolVehicle, loggedInToPoolVehicle)
    }

    private fun observeViewStates() {
        // The panels map to these streams: showUpdateOption drives stay checked, showCheckInOption
        // drives check out and showDateOption drives check in. Their loading states come from
        // checkInLoading, checkOutLoading and checkInRetryLoading respectively. The fragment
        // itself is the lifecycle owner here.
        viewModel.actionLabelLive.observe(this) { label ->
            applyTitle(label)
        }
        viewModel.tagsLive.observe(this) { tags ->
            submitTableDetails(tags)
        }
        viewModel.refreshEvent.observe(this) {
            refreshTable(it)
        }
        viewModel.tripCountLive.observe(this) { tripCount ->
            openSettings(tripCount)
        }
        viewModel.showUpdateOption.observe(this) { option ->
            applyStayCheckedVisibility(option)
        }
        viewModel.checkInLoading.observe(this) { isStayCheckedButtonActionLoading ->
            applyStayCheckedLoading(isStayCheckedButtonActionLoading)
        }
        viewModel.showCheckInOption.observe(this) { option ->
            applyCheckOutVisibility(option)
        }
        viewModel.checkOutLoading.observe(this) { isCheckOutButtonActionLoading ->
            applyCheckOutLoading(isCheckOutButtonActionLoading)
        }
        viewModel.showDateOption.observe(this) {option ->
            applyCheckInVisibility(option)
        }
        viewModel.checkInRetryLoading.observe(this) {isCheckInButtonActionLoading ->
            applyCheckInLoading(isCheckInButtonActionLoading)
        }
        viewModel.checkOutSummaryLive.observe(this) { checkoutSummary ->
            bindCheckoutDescription(checkoutSummary)
        }
        viewModel.selectedTripCountLive.observe(this) { tripCount ->
            scrollToPosition(tripCount)
        }
        viewModel.errorLive.observe(this) { error ->
            showError(error)
        }

    }

    private fun applyTitle(title: String?) {
        // A null label becomes an empty title rather than leaving the previous one in place.
        val saveButtonTitle = title ?: ""
        setActionBarTitle(saveButtonTitle)
    }

    private fun applyStayCheckedVisibility(visible: Boolean?) {
        // Only true shows a panel; false and null both hide it, here and in the other two
        // visibility handlers.
        if (visible == true) {
            showStayCheckedPanel()
        } else {
            hideStayCheckedPanel()
        }
    }

    private fun applyStayCheckedLoading(showLoading: Boolean) {
        // Loading and idle are mirror images: loading shows the progress bar, disables the button
        // and shrinks its text to zero, and the reset restores all three.
        if (showLoading) {
            showStayCheckedLoading()
        } else {
            resetStayCheckedButton()
        }
    }

    private fun applyCheckOutVisibility(visible: Boolean?) {
        if (visible == true) {
            showCheckOutPanel()
        } else {
            hideCheckOutPanel()
        }
    }

    private fun applyCheckOutLoading(showLoading: Boolean) {
        if (showLoading) {
            showCheckOutLoading()
        } else {
            resetCheckOutButton()
        }
    }

    private fun applyCheckInVisibility(visible: Boolean?) {
        if (visible == true) {
            showCheckInPanel()
        } else {
            hideCheckInPanel()
        }
    }

    private fun applyCheckInLoading(showLoading: Boolean) {
        if (showLoading) {
            showCheckInLoading()
        } else {
            resetCheckInButton()
        }
    }

    private fun bindCheckoutDescription(checkoutDescription: CheckoutDescription) {
        // text is the full sentence, and highlightedText is the part that showCheckoutDescription
        // marks in black.
        showCheckoutDescription(checkoutDescription.text, checkoutDescription.highlightedText)
    }

    private fun scrollToPosition(tripCount: Int?) {
        // tripCount is 1-based: a count of 3 scrolls to index 2 with offset 0, which puts that row
        // at the top. Nothing scrolls when the layout manager is not a LinearLayoutManager.
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.rv_tag_details_settings)
        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(tripCount!! - 1, 0)
    }

    private fun showError(error: Throwable?) {
        // The error is passed on only while an activity is attached; otherwise it is dropped.
        activity?.let { context -> errorHandler.handleError(context, error, null) }
    }

    private fun submitTableDetails(tableDetails: List<ListItemModel>?) {
        // A null list is ignored, and the current rows stay.
        tableDetails?.let { list ->
            tableDetailsAdapter.updateItems(list, true)
        }
    }

    private fun refreshTable(unit: Void?) {
        // Redraws every row without changing the data; the event carries no payload.
        tableDetailsAdapter.notifyDataSetChanged()
    }

    private fun openSettings(tripCount: Int?) {
        // The trip count is not read; any emission finishes the activity with a result.
        DriverLightNavigator.finishWithResult(requireActivity())
    }

    private fun setupButtonText() {
        requireView().findViewById<Button>(ViewIds.stayCheckedButton).text = normalize("driver_light_stay_checked_in")
        requireView().findViewById<Button>(ViewIds.checkOutButton).text = normalize("driver_light_check_out_right_now")
        requireView().findViewById<Button>(ViewIds.checkInButton).text = normalize("driver_light_check_in_now")
    }

    private fun setUpButtonListeners() {
        // Each click only forwards to one view model action, and stay checked calls retryCheckIn.
        requireView().findViewById<Button>(ViewIds.stayCheckedButton).setOnClickListener(this::onStayCheckedClick)
        requireView().findViewById<Button>(ViewIds.checkOutButton).setOnClickListener(this::onCheckOutClick)
        requireView().findViewById<Button>(ViewIds.checkInButton).setOnClickListener(this::onCheckInClick)
    }

    private fun onStayCheckedClick(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.retryCheckIn()
    }

    private fun onCheckOutClick(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.checkOut()
    }

    private fun onCheckInClick(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.checkIn()
    }

    // region BaseFragment

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item is reported as handled, including items other than home, which do nothing.
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return true
    }

    // endregion

    // region RecyclerView

    private fun setupRecyclerView() {
        // The adapter is built only when an activity is attached, and highlightEnabled is set
        // before the adapter is attached to the list.
        activity?.let { activity ->
            tableDetailsAdapter = ModelAdapter(activity)
            tableDetailsAdapter.highlightEnabled = true
            with(requireView().findViewById<RecyclerView>(ViewIds.rv_tag_details_settings)) {
                layoutManager = LinearLayoutManager(activity)
                adapter = tableDetailsAdapter
            }
        }

    }

    // endregion
    private fun showCheckInLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.pb_check_in).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.checkInButton).apply {
            isEnabled = false
            // A text size of 0 hides the label while the progress bar is visible, without changing
            // the button's text.
            setTextSize(0f)
        }
    }

    private fun showCheckInPanel() {
        requireView().findViewById<RelativeLayout>(ViewIds.rr_check_in).visibility = View.VISIBLE
        // apply style after showing view
        val checkInButton = requireView().findViewById<Button>(ViewIds.checkInButton)
        ActionButtonStyler.styleButtonType(requireContext(), checkInButton, ActionButtonType.normal)
    }

    private fun showCheckOutLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.pb_check_out).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.checkOutButton).apply {
            isEnabled = false
            setTextSize(0f)
        }
    }

    private fun showCheckOutPanel() {
        requireView().findViewById<RelativeLayout>(ViewIds.rr_check_out).visibility = View.VISIBLE
        // apply style after showing view
        val checkOutButton = requireView().findViewById<Button>(ViewIds.checkOutButton)
        // Check out is the only button styled destructive; stay checked and check in use the
        // normal type.
        ActionButtonStyler.styleButtonType(requireContext(), checkOutButton, ActionButtonType.destructive)
    }

    private fun showStayCheckedLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.pb_stay_checked).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.stayCheckedButton).apply {
            isEnabled = false
            setTextSize(0f)
        }
    }

    private fun showStayCheckedPanel() {
        requireView().findViewById<RelativeLayout>(ViewIds.rr_stay_checked).visibility = View.VISIBLE
        // apply style after showing view
        val stayCheckedButton = requireView().findViewById<Button>(ViewIds.stayCheckedButton)
        ActionButtonStyler.styleButtonType(requireContext(), stayCheckedButton, ActionButtonType.normal)
    }

    private fun hideStayCheckedPanel() {
        // GONE removes the hidden panel from layout, so it takes no space.
        requireView().findViewById<RelativeLayout>(ViewIds.rr_stay_checked).visibility = View.GONE
    }

    private fun resetStayCheckedButton() {
        requireView().findViewById<ProgressBar>(ViewIds.pb_stay_checked).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.stayCheckedButton).apply {
            isEnabled = true
            // getDimension returns a value already converted to pixels, so it is passed with
            // COMPLEX_UNIT_PX; the one-argument setTextSize would treat it as sp and scale it
            // again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this@DriverLightSettingsFragment.resources.getDimension(R.dimen.standard_button_text_size))
        }
    }

    private fun hideCheckOutPanel() {
        requireView().findViewById<RelativeLayout>(ViewIds.rr_check_out).visibility = View.GONE
    }

    private fun resetCheckOutButton() {
        requireView().findViewById<ProgressBar>(ViewIds.pb_check_out).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.checkOutButton).apply {
            isEnabled = true
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this@DriverLightSettingsFragment.resources.getDimension(R.dimen.standard_button_text_size))
        }
    }

    private fun hideCheckInPanel() {
        requireView().findViewById<RelativeLayout>(ViewIds.rr_check_in).visibility = View.GONE
    }

    private fun resetCheckInButton() {
        requireView().findViewById<ProgressBar>(ViewIds.pb_check_in).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.checkInButton).apply {
            isEnabled = true
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this@DriverLightSettingsFragment.resources.getDimension(R.dimen.standard_button_text_size))
        }
    }

    // region CheckoutDescription

    private fun showCheckoutDescription(description: String, checkoutDateTime: String) {
        // The whole description is rendered in TextStyle.text, with one HighlightedText entry for
        // checkoutDateTime in R.color.Black.
        descriptionRenderer.updateTextView(requireView().findViewById<TextView>(ViewIds.checkoutDescriptionTextView),
            TextStyle.text, description, listOf(HighlightedText(checkoutDateTime, R.color.Black, true)))
    }

    // endregion
}
