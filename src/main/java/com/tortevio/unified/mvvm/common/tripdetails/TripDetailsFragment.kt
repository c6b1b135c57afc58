/*
 * Shows a trip's details as an abstract fragment whose subclasses supply only the parameter object
 * used to build the activity-scoped TripDetailsViewModel2. onViewCreated sets up the toolbar and
 * the two buttons, registers the observers, and then hands the bundle arguments to the view model.
 * From then on the view model drives the screen: which sections are added as child fragments,
 * button progress and enablement, dialogs, navigation to other screens, and finishing the activity
 * with a trip result. Screens opened from here report back either through onActivityResult or
 * through the activity-scoped shared and assignment view models.
 */
package com.tortevio.unified.mvvm.common.tripdetails

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import app.trips4.TripsApprovalManager
import app.di.TripCategory
import dialogs.DialogHost
import app.errorhandling.ErrorHandler
import i18n.normalize
import app.i18n.popBackStack
import app.journal.entity.Trip
import app.location.LocationDetailsIntents
import app.partnerreport.PartnerReportNotifier
import app.tripsplit.TripSplitContract
import app.trippartner.TripPartnerAssignmentNavigation
import app.trippartner.TripPartnerAssignmentViewModel
import app.tripdetails.PassageRouter
import tripdetails.TripDetailsNavigator
import app.tripdetails.TripDetailsSection
import tripdetails.TripDetailsSharedViewModel
import app.tripdetails.TripDetailsViewModel2
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.LockableScrollView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

/**
 * Subclasses implement only createParametersHolder; all UI wiring and observation lives in this
 * class.
 */
abstract class TripDetailsFragment : BaseFragment() {

    /**
     * The four collaborators are resolved lazily by Koin on first use, so none is looked up until
     * an observer or callback needs it.
     */
    val errorDialogHelper: ErrorHandler by inject()
    val dialogManager: DialogHost by inject()
    val reportErrorHandler: PartnerReportNotifier by inject()
    val navigator: TripsApprovalManager by inject()

    /**
     * activityViewModel is lazy and scoped to the host activity. createParametersHolder is
     * therefore read only when the first fragment in that activity creates the instance. Later
     * fragments receive the existing view model, and their parameters are not used.
     */
    val viewModel: TripDetailsViewModel2 by activityViewModel {
        parametersOf(createParametersHolder())
    }

    /**
     * Shared with other fragments of the same activity; project and intention pickers deliver
     * their choices through it.
     */
    val sharedViewModel: TripDetailsSharedViewModel by activityViewModel()

    val assignmentViewModel: TripPartnerAssignmentViewModel by activityViewModel()

    /**
     * Holds the sections currently added as child fragments. It starts empty, so the first
     * non-empty list from tripDetailsParts always triggers a build.
     */
    private var visibleParts = listOf<TripDetailsSection>()

    /**
     * Only the two request codes below are handled. Other request codes and unmatched result codes
     * are ignored, and super is not called.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Result of the location details screen
            9017 -> when (resultCode) {
                // Result codes 12 and 13 take the same path. A missing or unreadable data
                // container is ignored, and a null intention is passed as an empty string.
                12, 13 -> {
                    val result = LocationDetailsIntents.getOutputDataContainer(data)
                    if (result != null) {
                        viewModel.onLocationSelected(
                            locationId = result.locationId,
                            intention = result.intention.orEmpty(),
                        )
                    }
                }
                // Clears the location only when the result carries a data container. Without one,
                // nothing changes.
                14 -> {
                    if (LocationDetailsIntents.getOutputDataContainer(data) != null) {
                        viewModel.clearLocation()
                    }
                }
            }
            // Re-requests the trip only for result code 1; any other result code leaves the screen
            // unchanged.
            10200 -> {
                if (resultCode == 1) {
                    viewModel.requestTrip()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.trip_details_fragment, container, false)

    /**
     * Returns true for every item, so all menu selections count as consumed, but only the home
     * (up) button reaches the view model.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            viewModel.onCloseRequested()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        enableHomeButton()
        // Needed for Android to route options menu callbacks, including the home button, to
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
        setActionBarTitle(normalize("details"))
        setupSetAsMyTripButton()
        setButtonTexts()
        bindClickListeners()
        // Observers are registered before setInputData, so the view model receives its input only
        // after every LiveData here already has an observer.
        observeViewModel()

        // With no arguments, null is passed. Otherwise TripDetailsNavigator extracts the trip
        // details from the bundle.
        viewModel.setInputData(
            arguments?.let {
                TripDetailsNavigator.getTripDetailsFromBundle(it)
            },
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Supplies the parameters for the view model's creation. It is invoked at most once per
     * activity, when the activity-scoped instance is first created.
     */
    protected abstract fun createParametersHolder(): TripCategory

    private fun setupSetAsMyTripButton() {
        val context = requireContext()
        val button = requireView().findViewById<Button>(ViewIds.set_as_my_trip_button)
        ActionButtonStyler.styleButtonType(
            context = context,
            actionButton = button,
            actionButtonType = ActionButtonType.normal,
        )
    }

    private fun setButtonTexts() {
        // Both labels come from normalize with fixed keys. The save button's text is replaced
        // whenever actionLabel emits.
        requireView().findViewById<Button>(ViewIds.save_button).text = normalize("save")
        requireView().findViewById<Button>(ViewIds.set_as_my_trip_button).text = normalize("set_as_my_trip")
    }

    private fun bindClickListeners() {
        requireView().findViewById<Button>(ViewIds.save_button).setOnClickListener {
            onSaveClicked()
        }
        requireView().findViewById<Button>(ViewIds.set_as_my_trip_button).setOnClickListener {
            onSetAsMyTripClicked()
        }
    }

    /**
     * Hides the label by setting the text size to 0 rather than clearing the text, so
     * hideButtonLoading only needs to restore the size. The button is also disabled so it cannot
     * be pressed again while the progress bar shows.
     */
    private fun showButtonLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.set_as_my_trip_progress).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.set_as_my_trip_button).textSize = 0F
        requireView().findViewById<Button>(ViewIds.set_as_my_trip_button).isEnabled = false
    }

    private fun hideButtonLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.set_as_my_trip_progress).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.set_as_my_trip_button).isEnabled = true
        // getDimension returns pixels, so the unit must be COMPLEX_UNIT_PX. With a scaled unit,
        // the pixel value would be scaled a second time.
        requireView().findViewById<Button>(ViewIds.set_as_my_trip_button).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.standard_button_text_size),
        )
    }

    private fun showSubmitProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.save_progress).visibility = View.VISIBLE
        // INVISIBLE keeps the button's space in the layout while the progress bar shows, whereas
        // the progress bar uses GONE when hidden.
        requireView().findViewById<Button>(ViewIds.save_button).visibility = View.INVISIBLE
    }

    private fun hideSubmitProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.save_progress).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.save_button).visibility = View.VISIBLE
    }

    /**
     * Runs for savedTripEvent. A null trip does nothing; otherwise the view model is closed and
     * the activity finishes with an update result carrying the trip.
     */
    private fun onTripSynced(trip: Trip?) {
        trip?.let {
            viewModel.close()
            TripDetailsNavigator.finishWithTripUpdate(
                activity = requireActivity(),
                trip = it,
            )
        }
    }

    /**
     * Runs for tripRequestEvent. A null trip is ignored; otherwise the activity finishes with a
     * delete result for that trip.
     */
    private fun onTripSelected(trip: Trip?) {
        trip?.let {
            viewModel.close()
            TripDetailsNavigator.finishWithTripDelete(
                activity = requireActivity(),
                trip = it,
            )
        }
    }

    /**
     * Runs for tripSubmittedEvent. A null trip is ignored; otherwise the activity finishes with a
     * create result for that trip.
     */
    private fun onTripSaved(trip: Trip?) {
        trip?.let {
            viewModel.close()
            TripDetailsNavigator.finishWithTripCreate(
                activity = requireActivity(),
                trip = it,
            )
        }
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so each one stops when the view is destroyed
     * and is re-registered on the next onViewCreated.
     */
    private fun observeViewModel() {
        viewModel.tripDetailsParts.observe(viewLifecycleOwner) { newParts ->
            if (newParts != null) {
                val currentParts = visibleParts
                // The rebuild happens only when the list changes. For example, [map, info]
                // followed by [map, info] does nothing, while [map, info] followed by [info]
                // removes both old fragments and adds a new info fragment.
                if (currentParts != newParts) {
                    // Views are removed at once, whereas the fragment removals and additions run
                    // when the committed transaction executes.
                    requireView().findViewById<LinearLayout>(ViewIds.parts_layout).removeAllViews()
                    val fragmentTransaction = childFragmentManager.beginTransaction()
                    if (fragmentTransaction != null) {
                        currentParts.forEach { oldPart ->
                            childFragmentManager.findFragmentByTag(oldPart.value.toString())?.let {
                                fragmentTransaction.remove(it)
                            }
                        }
                        newParts.forEach { currentPart ->
                            fragmentTransaction.add(
                                ViewIds.parts_layout,
                                when (currentPart) {
                                    // The when is used as an expression without an else, so each
                                    // TripDetailsSection constant must have a branch here.
                                    TripDetailsSection.map -> TripDetailsMapFragment()
                                    TripDetailsSection.info -> TripDetailsInfoFragment()
                                    TripDetailsSection.tripType -> TripDetailsTripTypeFragment()
                                    TripDetailsSection.location -> TripDetailsLocationFragment()
                                    TripDetailsSection.passages -> TripDetailsPassagesFragment()
                                    TripDetailsSection.assignment -> TripDetailsAssignmentFragment()
                                    TripDetailsSection.intention -> TripDetailsIntentionFragment()
                                    TripDetailsSection.separator -> TripDetailsSeparatorFragment()
                                },
                                currentPart.value.toString(),
                            )
                        }
                        fragmentTransaction.commit()
                    }
                }
                // Recorded even when the list is unchanged, so visibleParts always equals the last
                // non-null list received.
                visibleParts = newParts
            }
        }
        viewModel.title.observe(viewLifecycleOwner) {
            // A null title is shown as an empty title.
            setActionBarTitle(it ?: "")
        }
        // When there is nothing to save, the screen is closed and left through a back press.
        viewModel.noChangesEvent.observe(viewLifecycleOwner) {
            viewModel.close()
            activity?.onBackPressed()
        }
        // Stretches the first part over the whole scroll view and locks scrolling while expanded
        viewModel.expanded.observe(viewLifecycleOwner) { expanded ->
            if (expanded != null) {
                // Acts only on the first child of parts_layout. If no section has been added yet,
                // the emission has no effect.
                val partsLayout = requireView().findViewById<LinearLayout>(ViewIds.parts_layout)
                if (partsLayout.childCount > 0) {
                    val firstPart = partsLayout.getChildAt(0)
                    val scrollView = requireView().findViewById<LockableScrollView>(ViewIds.scroll_view)
                    if (expanded) {
                        scrollView.fullScroll(View.FOCUS_UP)
                        viewModel.close()
                        // When expanded, the first section's height becomes the scroll view's
                        // current height (for example, 1200 px), and scrolling is locked so that
                        // section fills the visible area.
                        firstPart.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            scrollView.height,
                        )
                        scrollView.scrollable = false
                    } else {
                        scrollView.scrollable = true
                        // When collapsed, height 0 with weight 1 lets the first section take the
                        // leftover space of parts_layout, and scrolling is unlocked.
                        firstPart.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0,
                            1.0f,
                        )
                    }
                }
            }
        }
        // Confirming the dialog discards the edits by closing and going back. The second action is
        // null.
        viewModel.unsavedChangesEvent.observe(viewLifecycleOwner) {
            dialogManager.showShareDialog(
                requireContext(),
                {
                    viewModel.close()
                    activity?.onBackPressed()
                },
                null,
            )
        }
        // Confirming the dialog re-enters the submit flow through onSubmitClicked.
        viewModel.unsavedChangesBeforeSubmitEvent.observe(viewLifecycleOwner) {
            dialogManager.showDualChoiceDialog(
                requireContext(),
                { viewModel.onSubmitClicked() },
                null,
            )
        }
        // The dialog's single action opens intention editing.
        viewModel.intentionRequiredEvent.observe(viewLifecycleOwner) {
            dialogManager.showRetryDialog(
                requireContext(),
                { viewModel.editIntention() },
            )
        }
        // One action of this dialog saves and the other confirms the approval.
        viewModel.unsavedChangesBeforeApprovalEvent.observe(viewLifecycleOwner) {
            dialogManager.showRangeDialog(
                requireContext(),
                1,
                { viewModel.save() },
                { viewModel.confirmApprove() },
            )
        }
        viewModel.splitNotAllowedEvent.observe(viewLifecycleOwner) {
            dialogManager.showConfirmDialog(requireContext(), null)
        }
        viewModel.saveFailedEvent.observe(viewLifecycleOwner) {
            dialogManager.showInfoDialog(requireContext(), null)
        }
        viewModel.approveConfirmationEvent.observe(viewLifecycleOwner) {
            dialogManager.showIndexedDialog(
                requireContext(),
                1,
                { viewModel.confirmApprove() },
                null,
            )
        }
        // onOk is empty, so dismissing the error leaves the screen as it is.
        viewModel.saveErrorEvent.observe(viewLifecycleOwner) { errorResponse ->
            reportErrorHandler.showReportError(
                context = requireContext(),
                fenviLioError = errorResponse,
                onOk = {},
            )
        }
        // A null assignment is ignored. newTripType is passed as userCanBeSelfAssigned and
        // newTripAssignment as selectedMachine, and the route is refreshed when onAllow fires.
        viewModel.approveTripsEvent.observe(viewLifecycleOwner) { assignment ->
            assignment?.let {
                navigator.approveTrips(
                    context = requireContext(),
                    trips = it.tripsList,
                    userCanBeSelfAssigned = it.newTripType,
                    selectedMachine = it.newTripAssignment,
                    onAllow = {
                        viewModel.refreshRoute()
                    },
                )
            }
        }
        // A null value counts as false, so the save progress is hidden.
        viewModel.saving.observe(viewLifecycleOwner) { isSaving ->
            if (isSaving == true) {
                showSubmitProgress()
            } else {
                hideSubmitProgress()
            }
        }
        // Like saving, a null value counts as false and restores the button's normal state.
        viewModel.processing.observe(viewLifecycleOwner) { isWorking ->
            if (isWorking == true) {
                showButtonLoading()
            } else {
                hideButtonLoading()
            }
        }
        viewModel.actionLabel.observe(viewLifecycleOwner) { label ->
            requireView().findViewById<Button>(ViewIds.save_button).text = label
        }
        // A disabled save button is drawn at 25% opacity; a true value restores full opacity.
        viewModel.actionEnabled.observe(viewLifecycleOwner) { enabled ->
            if (enabled == true) {
                requireView().findViewById<Button>(ViewIds.save_button).alpha = 1.0f
                requireView().findViewById<Button>(ViewIds.save_button).isEnabled = true
            } else {
                requireView().findViewById<Button>(ViewIds.save_button).alpha = 0.25f
                requireView().findViewById<Button>(ViewIds.save_button).isEnabled = false
            }
        }
        // The options menu is rebuilt on every emission, not only when visibility changes.
        viewModel.snapRoadToggleVisible.observe(viewLifecycleOwner) { visible ->
            if (visible == true) {
                requireView().findViewById<LinearLayout>(ViewIds.route_id_layout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.route_id_layout).visibility = View.GONE
            }
            requireActivity().invalidateOptionsMenu()
        }
        // True shows edit_button, while false or null removes it from the layout.
        viewModel.routeEditable.observe(viewLifecycleOwner) { hidden ->
            if (hidden == true) {
                requireView().findViewById<ImageView>(ViewIds.edit_button).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(ViewIds.edit_button).visibility = View.GONE
            }
        }
        // Skipped when the fragment is not attached to an activity.
        viewModel.errorEvent.observe(viewLifecycleOwner) { throwable ->
            activity?.let { activity ->
                errorDialogHelper.handleError(
                    context = activity,
                    error = throwable,
                    callback = null,
                )
            }
        }
        // The project id is null when no project info was sent. The choice returns through
        // sharedViewModel.getTrip.
        viewModel.selectProjectEvent.observe(viewLifecycleOwner) { projectInfo ->
            viewModel.close()
            TripDetailsNavigator.openTripProjects(this, projectInfo?.id)
        }
        // The chosen assignment returns through assignmentViewModel.assignmentLiveData.
        viewModel.selectPartnerEvent.observe(viewLifecycleOwner) { container ->
            viewModel.close()
            TripPartnerAssignmentNavigation.openAssignmentScreen(this, container.partnerCompanyType, container.tripAssignment)
        }
        viewModel.editIntentionEvent.observe(viewLifecycleOwner) { intention ->
            viewModel.close()
            TripDetailsNavigator.openTripIntentions(
                fromFragment = this,
                selectedIntention = intention,
            )
        }
        // The view model is closed before the screen is started, as in each navigation event
        // below.
        viewModel.evviTorEvent.observe(viewLifecycleOwner) { locationInfo ->
            viewModel.close()
            TripSplitContract.startEvviTor(
                context = requireContext(),
                fragment = this,
                dataContainer = locationInfo,
            )
        }
        // close runs even when the input is null, but the passages screen opens only with non-null
        // input.
        viewModel.passagesEvent.observe(viewLifecycleOwner) { input ->
            viewModel.close()
            if (input != null) {
                PassageRouter.openPassages(this, input)
            }
        }
        // This event and the next two start the same location details screen with their own data
        // container, and the result is handled by the location details branch of onActivityResult.
        viewModel.editPrivateLocationEvent.observe(viewLifecycleOwner) { inputData ->
            viewModel.close()
            LocationDetailsIntents.startLocationDetails(
                context = requireContext(),
                fragment = this,
                dataContainer = inputData,
            )
        }
        viewModel.editWorkLocationEvent.observe(viewLifecycleOwner) { inputData ->
            viewModel.close()
            LocationDetailsIntents.startLocationDetails(
                context = requireContext(),
                fragment = this,
                dataContainer = inputData,
            )
        }
        viewModel.addLocationEvent.observe(viewLifecycleOwner) { inputData ->
            viewModel.close()
            LocationDetailsIntents.startLocationDetails(
                context = requireContext(),
                fragment = this,
                dataContainer = inputData,
            )
        }
        viewModel.savedTripEvent.observe(viewLifecycleOwner) { trip ->
            onTripSynced(trip)
        }
        viewModel.tripRequestEvent.observe(viewLifecycleOwner) { trip ->
            onTripSelected(trip)
        }
        viewModel.tripSubmittedEvent.observe(viewLifecycleOwner) { trip ->
            onTripSaved(trip)
        }
        // Show and hide events for notice_layout simply toggle its visibility, which stays as last
        // set.
        viewModel.showRouteMapEvent.observe(viewLifecycleOwner) {
            requireView().findViewById<LinearLayout>(ViewIds.notice_layout).visibility = View.VISIBLE
        }
        viewModel.hideRouteMapEvent.observe(viewLifecycleOwner) {
            requireView().findViewById<LinearLayout>(ViewIds.notice_layout).visibility = View.GONE
        }
        // The tablet and phone layout events only show or remove progress_background.
        viewModel.showTabletLayoutEvent.observe(viewLifecycleOwner) {
            requireView().findViewById<RelativeLayout>(ViewIds.progress_background).visibility = View.VISIBLE
        }
        viewModel.showPhoneLayoutEvent.observe(viewLifecycleOwner) {
            requireView().findViewById<RelativeLayout>(ViewIds.progress_background).visibility = View.GONE
        }
        // A picked project is forwarded and popBackStack is called. The assignment and intention
        // results below follow the same pattern.
        sharedViewModel.getTrip().observe(viewLifecycleOwner) { projectInfo ->
            viewModel.onProjectSelected(projectInfo)
            popBackStack()
        }
        assignmentViewModel.assignmentLiveData.observe(viewLifecycleOwner) { tripAssignment ->
            viewModel.onTripAssignmentChanged(tripAssignment)
            popBackStack()
        }
        sharedViewModel.getIntention().observe(viewLifecycleOwner) {
            viewModel.updateIntention(it)
            popBackStack()
        }
        // Passage changes are only forwarded, and popBackStack is not called.
        sharedViewModel.getPassagesList().observe(viewLifecycleOwner) {
            viewModel.onPassagesChanged(it)
        }
    }

    private fun onSaveClicked() {
        // close runs before the save request is passed to the view model.
        viewModel.close()
        viewModel.onSaveClicked()
    }

    private fun onSetAsMyTripClicked() {
        // With unsaved changes it asks for confirmation first, and the dialog saves, then sets the
        // trip as the user's.
        viewModel.onSubmitRequested()
    }
}
