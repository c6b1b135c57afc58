/*
 * Drives the rental trip details screen on top of TableDetailsFragment by reacting to
 * RentalTripViewModel events and passing results to activity-scoped view models. onViewCreated
 * starts a connection subscription that toggles the status layout and registers the LiveData
 * observers. It then hands the navigation arguments to the view model and asks it to load.
 * Created, updated and deleted dates are published to the shared DateEventViewModel before the
 * screen pops back, and isLoading adds or removes a lock icon in the lock icon container.
 */
package com.tortevio.unified.mvvm.common.rentaltripdetails

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import connection.ConnectionMonitor
import connection.ConnectionState
import dialogs.DialogHost
import app.rentaltrip.navigation.DateEventViewModel
import app.rentaltrip.navigation.RentalTripNavigation
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import io.reactivex.disposables.Disposable
import app.rentaltrip.RentalTripViewModel
import app.tripdetails.TripDetailsViewModel
import app.tripdetails.TripState
import app.util.DensityUtils
import app.util.KeyboardUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class RentalTripDetailsFragment : TableDetailsFragment<RentalTripViewModel>(RentalTripViewModel::class) {

    val tripDateViewModel: DateEventViewModel by activityViewModel()
    val intentionViewModel: TripDetailsViewModel by activityViewModel()
    val dialogHelper: DialogHost by inject()

    /**
     * Holds the view added by addLockIcon so removeLockIcon can take that same view out of the
     * container; each add builds a new ImageView.
     */
    private var lockIcon: ImageView? = null

    private var disposable: Disposable? = null

    /**
     * Only calls KeyboardUtils.hideKeyboard; it runs before leaving the screen or opening trip
     * intentions.
     */
    private fun showMessage() {
        KeyboardUtils.hideKeyboard(requireContext())
    }

    private fun removeLockIcon() {
        lockIcon?.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.lockIconContainer).removeView(lockIcon)
    }

    private fun addLockIcon() {
        lockIcon = ImageView(requireContext()).also {
            it.setImageResource(R.drawable.icon_lock)
            // Pins the icon to the end edge, vertically centred, with an end margin of
            // DensityUtils.dpToPx(20.0) truncated to whole pixels by toInt.
            it.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { params ->
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                params.setMargins(0, 0, DensityUtils.dpToPx(20.0).toInt(), 0)
            }
            it.visibility = View.VISIBLE
        }

        requireView().findViewById<RelativeLayout>(ViewIds.lockIconContainer).addView(lockIcon)
    }

    private fun observeNetworkState() {
        // Stored so onDestroyView can dispose it; a null value means the view was never created.
        disposable = ConnectionMonitor(requireActivity()).observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only ConnectionState.OPEN hides the status layout; every other state shows it.
                // Results are observed on the main thread because the callback changes view
                // visibility.
                if (it.state == ConnectionState.OPEN) {
                    requireView().findViewById<RelativeLayout>(ViewIds.statusLayout).visibility = View.GONE
                } else {
                    requireView().findViewById<RelativeLayout>(ViewIds.statusLayout).visibility = View.VISIBLE
                }
            }
    }

    private fun observeViewModel() {

        // The toolbar home button reaches this path through emitClose, so every exit hides the
        // keyboard before the back press.
        viewModel.closeEvent.observe(viewLifecycleOwner) {
            showMessage()
            requireActivity().onBackPressed()
        }

        viewModel.invalidRateEvent.observe(viewLifecycleOwner) {
            dialogHelper.showFeedbackDialog(requireContext()) { viewModel.refreshDistanceField() }
        }

        viewModel.resetEvent.observe(viewLifecycleOwner) {
            requireView().findViewById<Button>(ViewIds.resetButton).visibility = View.GONE
        }

        viewModel.intentEvent.observe(viewLifecycleOwner) {
            showMessage()
            TripState.openTripIntentions(this, it)
        }

        // The date goes to the activity-scoped DateEventViewModel, which outlives this fragment,
        // before the screen pops back; updated and deleted dates follow the same path.
        viewModel.createdDate.observe(viewLifecycleOwner) { date ->
            tripDateViewModel.setDateEvent(date)
            requireActivity().onBackPressed()
        }

        viewModel.updatedDate.observe(viewLifecycleOwner) { date ->
            tripDateViewModel.setDateEvent(date)
            requireActivity().onBackPressed()
        }

        viewModel.deletedDate.observe(viewLifecycleOwner) { date ->
            tripDateViewModel.setDateEvent(date)
            requireActivity().onBackPressed()
        }

        viewModel.vehicleId.observe(viewLifecycleOwner) { tripId ->
            dialogHelper.showErrorDialog(requireContext(), {
                // The value is passed on as tripId, and requestDelete runs only when the dialog's
                // first callback fires.
                viewModel.requestDelete(tripId)
            }, null)
        }

        // Only true adds the icon; false and null both remove it.
        viewModel.isLoading.observe(viewLifecycleOwner) { locked ->
            if (locked == true) addLockIcon() else removeLockIcon()
        }

        intentionViewModel.getIntention().observe(viewLifecycleOwner) { intention ->
            viewModel.setIntention(intention)
            requireActivity().onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onDestroyView() {
        // Disposed before super so the connection callback, which calls requireView, stops before
        // the view is torn down.
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == android.R.id.home) {
            viewModel.emitClose()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        enableHomeButton()
        setHasOptionsMenu(true)
        observeNetworkState()
        observeViewModel()
        // The observers are attached before the navigation input is set and loadScreen starts.
        viewModel.setNavigationArgs(RentalTripNavigation.getMeldeLorDetailsInput(arguments))
        viewModel.loadScreen()
    }
}
