/*
 * A fragment showing one tab of rental vehicles, built through newInstance, which stores the
 * office as Gson JSON and the vehicle type as its int value. On view creation it builds the
 * adapter, observes its own RentalMachinesViewModel and the activity-scoped
 * VehicleStatusViewModel, then initialises the view model from those arguments. The shared view
 * model carries the search keyword and the reload and dismiss events in. It carries vehicle counts
 * and open or edit requests out. The visibleToUser flag, driven by userVisibleHint, gates reloads
 * and the count report.
 */
package com.tortevio.unified.mvvm.rentalmodule.rentalmachineslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.errorhandling.ErrorHandler
import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import app.fleet2.ReturnStatus
import app.vehiclestatus.VehicleStatusViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.view.base.BaseFragment
import com.google.gson.Gson
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import rental.machines.RentalMachinesAdapter
import rental.machines.RentalMachinesViewModel
import rental.machines.VehicleClickListener

class RentalMachinesListFragment : BaseFragment(), VehicleClickListener {

    val errorHandler by inject<ErrorHandler>()
    val vehicleStatusViewModel by activityViewModel<VehicleStatusViewModel>()
    val viewModel by viewModel<RentalMachinesViewModel>()

    lateinit var brabeVikListAdapter: RentalMachinesAdapter
    /**
     * Only when true does a list update send its size to the shared view model, so a hidden tab
     * does not overwrite the count the visible one reported.
     */
    private var visibleToUser: Boolean = false

    companion object {
        private const val EXTRA_RENTAL_OFFICE_KEY = "EXTRA_RENTAL_OFFICE_KEY"
        private const val EXTRA_RENTAL_VEHICLE_TYPE_KEY = "EXTRA_RENTAL_VEHICLE_TYPE_KEY"

        fun newInstance(
            fensaFen: OfficeInfo,
            rentalVehicleType: ReturnStatus
        ): RentalMachinesListFragment {
            return RentalMachinesListFragment().apply {
                arguments = Bundle().apply {
                    putString(
                        EXTRA_RENTAL_OFFICE_KEY,
                        Gson().toJson(fensaFen)
                    )
                    putInt(EXTRA_RENTAL_VEHICLE_TYPE_KEY, rentalVehicleType.value)
                }
            }
        }
    }

    private fun observeViewModels() {
        viewModel.vehiclesData.observe(viewLifecycleOwner) {
            it?.let { it1 ->
                brabeVikListAdapter.vehicles = it1.vehiclesList
                // rentalState is read from the view model again on every update, alongside the new
                // list.
                brabeVikListAdapter.rentalState = viewModel.rentalState
                brabeVikListAdapter.notifyDataSetChanged()

                // The list size is what is sent, e.g. 12 vehicles calls selectIndex(12); the
                // overview shows this value as the match count.
                if (visibleToUser) vehicleStatusViewModel.selectIndex(it1.vehiclesList.size)

                if (it1.shouldScrollToTop) {
                    // Offset 0 at position 0 puts the first row flush with the top.
                    val recyclerView = view!!.findViewById<RecyclerView>(R.id.md).layoutManager
                    (recyclerView as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                }
            }
        }


        viewModel.loadingData.observe(viewLifecycleOwner) {
            if (it == true) {
                showLoading()
            } else {
                showList()
            }
        }

        viewModel.errorData.observe(viewLifecycleOwner) { error ->
            activity?.let { nonNullActivity ->
                errorHandler.handleError(
                    nonNullActivity,
                    error,
                    null
                )
            }
        }

        // Search text flows from the shared view model into this tab; reload events call
        // refreshVehicles and dismiss events call reloadVehicles.
        vehicleStatusViewModel.searchKeyword().observe(viewLifecycleOwner, viewModel::setSearchQuery)
        vehicleStatusViewModel.reloadEvents().observe(viewLifecycleOwner) { viewModel.refreshVehicles() }
        vehicleStatusViewModel.dismissEvents().observe(viewLifecycleOwner) { viewModel.reloadVehicles() }
    }

    private fun showList() {
        view!!.findViewById<RecyclerView>(R.id.md).visibility = View.VISIBLE
        view!!.findViewById<ProgressBar>(R.id.wj).visibility = View.GONE
    }

    private fun setUpRecyclerView() {
        activity?.let {
            brabeVikListAdapter = RentalMachinesAdapter(it, this)
            view!!.findViewById<RecyclerView>(R.id.md).layoutManager =
                LinearLayoutManager(it)
            view!!.findViewById<RecyclerView>(R.id.md).adapter =
                brabeVikListAdapter
        }
    }

    private fun showLoading() {
        view!!.findViewById<RecyclerView>(R.id.md).visibility = View.INVISIBLE
        view!!.findViewById<ProgressBar>(R.id.wj).visibility = View.VISIBLE
    }

    fun loadVehiclesIfVisible() {
        // A hidden tab clears its flag and skips the reload.
        if (!userVisibleHint) {
            visibleToUser = false
            return
        }

        visibleToUser = true
        viewModel.reloadVehiclesWithoutScroll()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rental_machine_list_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Covers a tab that resumes while already visible, since setUserVisibleHint only reloads
        // once the fragment is resumed.
        loadVehiclesIfVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpRecyclerView()
        observeViewModels()

        // Gson returns null for a null string, so fensaFen is null when no office argument was
        // stored.
        val fensaFen = Gson().fromJson(
            arguments?.getString(EXTRA_RENTAL_OFFICE_KEY),
            OfficeInfo::class.java
        )
        // Bundle.getInt yields 0 for a missing key, so this fallback applies only when arguments
        // itself is null.
        val rentalVehicleType = arguments?.getInt(
            EXTRA_RENTAL_VEHICLE_TYPE_KEY
        ) ?: ReturnStatus.unspecified.value

        viewModel.initialize(fensaFen, rentalVehicleType)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can change before the view exists; reloads then wait for onResume.
        if (isVisible && isResumed) {
            loadVehiclesIfVisible()
        }
    }

    override fun onVehicleSelected(
        rentalVehicleType: ReturnStatus,
        vehicle: TripSummary
    ) {
        // Returned vehicles are opened, ready ones edited; any other type is ignored.
        if (rentalVehicleType == ReturnStatus.returned) {
            vehicleStatusViewModel.openVehicle(vehicle)
        } else if (rentalVehicleType == ReturnStatus.ready) {
            vehicleStatusViewModel.editVehicle(vehicle)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
