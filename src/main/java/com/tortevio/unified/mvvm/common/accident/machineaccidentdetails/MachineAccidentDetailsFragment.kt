/*
 * Runs the machine accident details screen. It passes the launching intent's input data to
 * MachineAccidentViewModel and relays button clicks, photo results and vehicle state choices to
 * it. LiveData events coming back from the view model become screen actions: location selection,
 * the image gallery, editing, the service book, or finishing the activity with output. Flags for
 * work in progress swap the "book service" and "skip" labels for progress bars. An injected
 * ImagePicker gets the fragment's activity and permission results and is released in onDestroy.
 */
package com.tortevio.unified.mvvm.common.accident.machineaccidentdetails

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.accident.MachineAccidentDetailsNavigator
import app.accident.MachineAccidentViewModel
import app.fleet2.NoteType
import app.fleet2.OperationalState2
import app.i18n.normalize
import app.i18n.replaceFragment
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import app.photo.ImagePicker
import app.photo.ImageResultListener
import app.accidentvehiclestates.AccidentVehicleStatesListCallbacks
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import selectlocation.SelectLocationContract
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.accident.accidentvehiclestateslist.AccidentVehicleStatesListFragment
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import java.util.Date
import kotlinx.android.synthetic.main.machine_accident_details_fragment.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class MachineAccidentDetailsFragment :
    TableDetailsFragment<MachineAccidentViewModel>(MachineAccidentViewModel::class),
    ImageResultListener,
    AccidentVehicleStatesListCallbacks {

    /**
     * Scoped to the host activity rather than this fragment, so it is shared with other fragments
     * of that activity; each of its inspection report events triggers viewModel.resolve() in
     * observeViewModel.
     */
    val inputDataViewModel: InspectionViewModel by activityViewModel()
    /**
     * Built with this fragment as its parameter; onActivityResult and onRequestPermissionsResult
     * below forward to it.
     */
    private val permissionHelper: ImagePicker by inject { parametersOf(this) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.machine_accident_details_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableHomeButton()
        setButtonLabels()
        applyButtonStyles()
        bindClickListeners()
        observeViewModel()

        // Runs after every observer is registered. The view model is given the intent's input data
        // and the image picker before startAccidentReport is called.
        viewModel.restoreState(MachineAccidentDetailsNavigator.readInputData(activity?.intent))
        viewModel.setImagePicker(permissionHelper)
        viewModel.startAccidentReport()
    }

    private fun setButtonLabels() {
        addServiceButton.text = normalize("book_service")
        skipButton.text = normalize("skip")
    }

    private fun applyButtonStyles() {
        ActionButtonStyler.styleButtonType(requireContext(), addServiceButton, ActionButtonType.normal)
        ActionButtonStyler.styleButtonType(requireContext(), skipButton, ActionButtonType.advancedNeutral)
    }

    private fun bindClickListeners() {
        addServiceButton.setOnClickListener {
            viewModel.reportUnplanned()
        }
        skipButton.setOnClickListener {
            viewModel.skip()
        }
    }

    private fun observeViewModel() {
        // Each observer below uses viewLifecycleOwner, so it is removed when the view is
        // destroyed, even if the fragment instance stays alive.
        viewModel.detailsEvent.observe(viewLifecycleOwner) {
            SelectLocationContract.launch(requireContext(), this, it)
        }
        viewModel.photoSelectionEvent.observe(viewLifecycleOwner) {
            // A null selection is ignored, so no gallery is opened for it.
            if (it != null)
                replaceFragment(this, ImageGalleryFragment.newInstance(it, NoteType.machineAccident))
        }
        viewModel.resolveEnabled.observe(viewLifecycleOwner) {
            // Both null and false hide the bar and reset the padding.
            if (it == true) {
                actionButtonsLayout.visibility = View.VISIBLE
                // Padding matches the button bar's height once it has been laid out, so the last
                // rows are not hidden behind it.
                val buttons = actionButtonsLayout
                // post defers the measurement until after layout; before that the height would not
                // yet reflect the bar.
                buttons.post {
                    // The posted block runs later, so it checks again that the view still exists
                    // and the bar was not hidden in the meantime.
                    if (view != null && buttons.visibility == View.VISIBLE)
                        updateRecyclerViewContentPaddingWithActionButtonLayoutHeight(buttons.height)
                }
            } else {
                actionButtonsLayout.visibility = View.GONE
                // Called without a height once the bar is gone.
                updateRecyclerViewContentPaddingWithActionButtonLayoutHeight()
            }
        }
        viewModel.resolveInProgress.observe(viewLifecycleOwner) {
            if (it == true) {
                lockAddServiceButton()
            } else {
                resetAddServiceButton()
            }
        }
        viewModel.skipInProgress.observe(viewLifecycleOwner) {
            if (it == true) {
                lockSkipButton()
            } else {
                resetSkipButton()
            }
        }
        viewModel.editRequestEvent.observe(viewLifecycleOwner) {
            MachineAccidentDetailsNavigator.openMachineAccidentDetails(requireContext(), this, it)
        }
        viewModel.vehicleStateEvent.observe(viewLifecycleOwner) {
            MachineAccidentDetailsNavigator.showGalreToList(requireActivity(), it, this)
        }
        viewModel.unplannedEvent.observe(viewLifecycleOwner) { output ->
            VehicleControlNavigation.openServiceBookFragment(this, output)
        }
        viewModel.navigationEvent.observe(viewLifecycleOwner) {
            MachineAccidentDetailsNavigator.finishWithOutput(requireActivity(), it)
        }

        // The event's value is ignored; any emission starts a resolve.
        inputDataViewModel.inspectionReportEvents.observe(viewLifecycleOwner) {
            viewModel.resolve()
        }
    }

    private fun resetAddServiceButton() {
        addServiceProgressBar.visibility = View.GONE
        // getDimension returns pixels, so the unit is COMPLEX_UNIT_PX; this undoes the zero text
        // size set by lockAddServiceButton.
        addServiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
        addServiceButton.isEnabled = true
    }

    private fun resetSkipButton() {
        skipProgressBar.visibility = View.GONE
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
        skipButton.isEnabled = true
    }

    private fun lockAddServiceButton() {
        addServiceProgressBar.visibility = View.VISIBLE
        // A zero text size hides the label while the progress bar shows in its place; disabling
        // the button blocks repeat clicks until resolveInProgress turns false.
        addServiceButton.textSize = 0f
        addServiceButton.isEnabled = false
    }

    private fun lockSkipButton() {
        skipProgressBar.visibility = View.VISIBLE
        // Same locking as for the service button, driven by skipInProgress.
        skipButton.textSize = 0f
        skipButton.isEnabled = false
    }

    override fun onVehicleStateSelected(
        fragment: AccidentVehicleStatesListFragment,
        vehicleOperationalState: OperationalState2
    ) {
        viewModel.onVehicleStateChanged(vehicleOperationalState)
    }

    override fun onImageResult(portfolio: Bitmap?, thumbnail: Bitmap?, photoDate: Date?) {
        // Only the two bitmaps are passed on; photoDate is not forwarded.
        viewModel.addPhotoBitmaps(portfolio, thumbnail)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The super call runs first, then the picker gets the same result to handle its own
        // requests.
        permissionHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tied to onDestroy rather than onDestroyView, so the picker lives as long as the fragment
        // instance.
        permissionHelper.release()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStatesListClosed(fragment: AccidentVehicleStatesListFragment) {
        // Nothing to do when the states list closes.
    }
}
