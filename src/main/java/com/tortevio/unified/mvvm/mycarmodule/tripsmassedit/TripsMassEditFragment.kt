/*
 * Connects the outputs of TripAssignmentViewModel to navigation, dialogs and finishing the
 * activity, and passes results from two activity-scoped view models back into it. In onViewCreated
 * the fragment reads an input container from the activity intent, applies it and reloads. The view
 * model's LiveData then drives what happens next: it opens the project, intention and partner
 * assignment screens, shows dialogs whose callbacks call the submit methods, and finishes the
 * activity with the assignment list. Observers are registered in onCreate, so they are in place
 * before onViewCreated runs the reload.
 */
package com.tortevio.unified.mvvm.mycarmodule.tripsmassedit

import android.os.Bundle
import android.view.View
import app.trips4.TripsApprovalManager
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import dialogs.DialogHost
import app.journal.entity.ProjectInfo
import app.trips.massedit.TripAssignmentViewModel
import app.i18n.popBackStack
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.partnerreport.PartnerReportNotifier
import tripdetails.TripDetailsNavigator
import app.tripdetails.TripDetailsViewModel
import app.driver.trips.DriverHandleApproveTripsContainer
import app.driver.trips.TripsMassEditLauncher
import app.trippartner.TripPartnerAssignmentDataContainer
import app.trippartner.TripPartnerAssignmentNavigation
import app.trippartner.TripPartnerAssignmentViewModel
import app.util.KeyboardUtils

class TripsMassEditFragment :
    TableDetailsFragment<TripAssignmentViewModel>(TripAssignmentViewModel::class) {

    /**
     * Resolved lazily from Koin when first used, so each of the three injected helpers is created
     * only when an observer first calls it.
     */
    val massEditManager: DialogHost by inject()

    val errorDialogHelper: PartnerReportNotifier by inject()

    val documentLauncher: TripsApprovalManager by inject()

    /**
     * Scoped to the activity, so other fragments in the same activity see this same instance; this
     * fragment only reads its trip and intention results.
     */
    val assignmentViewModel: TripDetailsViewModel by activityViewModel()

    val tripAssignmentViewModel: TripPartnerAssignmentViewModel by activityViewModel()

    private fun observeViewModel() {
        // A non-null assignment list ends the flow by passing it, with the activity, to
        // finishWithTrips; null values are ignored.
        viewModel.assignmentsLiveData.observe(this) {
            it?.let {
                TripsMassEditLauncher.finishWithTrips(requireActivity(), it)
            }
        }
        viewModel.tripLiveData.observe(this, ::onStatusResult)
        viewModel.projectLiveData.observe(this, ::onErrorReceived)
        viewModel.intentionTextLiveData.observe(this, ::onMessageReceived)
        viewModel.buttonVisible.observe(this, ::onLoadingFinished)
        viewModel.summaryLiveData.observe(this, ::onPendingTripsChanged)
        // For a non-null count, the confirm callback calls submitWork; the last argument is null,
        // so no second callback is passed.
        viewModel.workCountLiveData.observe(this) { id ->
            id?.let {
                massEditManager.showSuccessDialog(
                    requireContext(),
                    it,
                    { viewModel.submitWork() },
                    null
                )
            }
        }
        // Two callbacks are passed here: the first calls submitPrivate and the second calls
        // submitMixed.
        viewModel.privateCountLiveData.observe(this) { id ->
            id?.let {
                massEditManager.showRangeDialog(
                    requireContext(),
                    it, { viewModel.submitPrivate() },
                    { viewModel.submitMixed() })
            }
        }
        viewModel.conflictLiveData.observe(this) {
            // The dialog only tells of the missing intention; nothing is saved.
            massEditManager.showRetryDialog(requireContext()) { viewModel.noop() }
        }
        // The trailing lambda is empty, so closing the error report does not call back into the
        // view model.
        viewModel.errorLiveData.observe(this) { error ->
            errorDialogHelper.showReportError(requireContext(), error) {}
        }

        // Each result is stored with setProject before popBackStack is called; the two observers
        // below follow the same store-then-pop order.
        assignmentViewModel.getTrip().observe(this) {
            viewModel.setProject(it)
            popBackStack()
        }
        assignmentViewModel.getIntention().observe(this) {
            viewModel.setIntention(it)
            popBackStack()
        }

        tripAssignmentViewModel.assignmentLiveData.observe(this) { tripAssignment ->
            viewModel.setTripAssignment(tripAssignment)
            popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
    }

    /**
     * Hides the keyboard first, then opens the trip projects screen with the current project's id,
     * or with null when no project is set.
     */
    private fun onStatusResult(project:ProjectInfo?) {
        KeyboardUtils.hideKeyboard(requireContext())
        TripDetailsNavigator.openTripProjects(this, project?.id)
    }

    /**
     * Opens the partner assignment screen with the container's company type and trip assignment.
     */
    private fun onErrorReceived(container:TripPartnerAssignmentDataContainer) {
        KeyboardUtils.hideKeyboard(requireContext())
        TripPartnerAssignmentNavigation.openAssignmentScreen(this, container.partnerCompanyType, container.tripAssignment)
    }

    private fun onMessageReceived(text:String) {
        KeyboardUtils.hideKeyboard(requireContext())
        TripDetailsNavigator.openTripIntentions(this, text)
    }

    /**
     * Only hides the keyboard; the Void argument carries no data.
     */
    private fun onLoadingFinished(done: Void?) {
        KeyboardUtils.hideKeyboard(requireContext())
    }

    /**
     * A non-null container starts approval of its trips with the new type and assignment, and the
     * completion callback calls submitWorkSelection.
     */
    private fun onPendingTripsChanged(pendingTrips:DriverHandleApproveTripsContainer?) {
        pendingTrips?.let {
            documentLauncher.approveTrips(
                requireContext(),
                it.tripsList, it.newTripType, it.newTripAssignment
            ) { viewModel.submitWorkSelection() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        // Observers are attached once in onCreate, before reload, so any result the reload
        // publishes reaches its handlers.
        // The input container is applied before reload so that the first load works on the trips
        // passed in through the activity intent.
        val inputContainer = TripsMassEditLauncher.readInputContainer(activity?.intent)
        // viewModel is treated as nullable here; when it is null, neither applyInitialState nor
        // reload runs.
        val massEditViewModel = viewModel
        massEditViewModel?.applyInitialState(inputContainer)
        massEditViewModel?.reload()
    }


}
