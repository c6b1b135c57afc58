package com.tortevio.unified.mvvm.common.drivercarinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.calibration.CalibrateOdometerFlowInputDataContainer
import app.calibration.CalibrateOdometerNavigator
import app.tripsplit.TripSplitContract
import app.tripsplit.TripSplitInputDataContainer
import app.refueling2.RefuelingDetailsActionType
import app.refueling2.RefuelingDetailsNavigator
import app.telbeno.FragmentArgumentsHelper
import app.telbeno.TelbeNoViewModel
import app.tripdetails.TripDetailsInputDataContainer
import app.tripdetails.TripState
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mycarmodule.tripdetails.MyCarTripDetailsActivity
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.vallevel.R
import android.content.Intent
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import refueling2.RefuelingHistoryNavigation

/**
 * The car tab of the my car and my trips tab activities: the car screen (InformationMapFragment) under the tab's
 * title. It hands the car of the tab to the screen's activity-wide TelbeNoViewModel, points it at another car with
 * updateCarId / refreshVehicle, and starts the screens the car screen opens.
 */
class DriverCarInfoFragment : BaseFragment() {

    private val viewModel: TelbeNoViewModel by activityViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.driver_car_info_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = FragmentArgumentsHelper.getTitle(arguments)
        view.findViewById<TextView>(ViewIds.titleText).apply {
            text = title.orEmpty()
            visibility = if (title == null) View.GONE else View.VISIBLE
        }
        if (savedInstanceState == null) {
            // The map screen's "create location" entry shows only with showLocation; no screen here creates one.
            childFragmentManager.beginTransaction()
                .replace(R.id.carInfoMapContainer, InformationMapFragment.newInstance(false))
                .commitNow()
        }
        observeNavigation()
        viewModel.load(FragmentArgumentsHelper.getMachineId(arguments) ?: -1)
    }

    private fun observeNavigation() {
        viewModel.refuelingHistoryEvent.observe(viewLifecycleOwner) { RefuelingHistoryNavigation.start(requireContext(), this, it) }
        viewModel.refuelingAddEvent.observe(viewLifecycleOwner) {
            RefuelingDetailsNavigator.startRefuelingDetails(requireContext(), this, null, it, RefuelingDetailsActionType.add)
        }
        viewModel.tripDetailsEvent.observe(viewLifecycleOwner) { trip ->
            TripState.startTripDetailsForResult(Intent(context, MyCarTripDetailsActivity::class.java), this,
                TripDetailsInputDataContainer(viewModel.tripState.value?.vehicleInfo, trip, false, mutableListOf(trip)))
        }
        viewModel.evviTorEvent.observe(viewLifecycleOwner) { trip ->
            TripSplitContract.helper.startEvviTor(context, this, TripSplitInputDataContainer(trip.machineId, trip))
        }
        viewModel.odometerEvent.observe(viewLifecycleOwner) { car ->
            CalibrateOdometerNavigator.launchCalibrateOdometer(requireActivity(), this,
                CalibrateOdometerFlowInputDataContainer(car.machineId, null, false))
        }
    }

    /** Loads the shown car again. */
    fun refreshData() = viewModel.refresh()

    fun refreshCarInfo() = refreshData()

    /** Shows another car: the one with the given machine id. */
    fun updateCarId(carId: Int) = viewModel.selectMachine(carId)

    fun refreshVehicle(selectedId: Int) = updateCarId(selectedId)

    /** The car screen shows no coach marks of its own, so the tab's hints end here. */
    fun continueCoachMarks() {
    }

    companion object {
        /**
         * The car switcher, trips list, overview and tab flags are the car screen's own panels, which it always
         * shows; the title shows only when showTitle is set.
         */
        fun newInstance(
            title: String,
            machineId: Int,
            includeCarAndTripSwitcher: Boolean,
            showTitle: Boolean,
            showTripsList: Boolean,
            showOverview: Boolean,
            showTab: Boolean,
        ): DriverCarInfoFragment = DriverCarInfoFragment().also {
            FragmentArgumentsHelper.setTitle(it, title.takeIf { showTitle })
            FragmentArgumentsHelper.setMachineId(it, machineId)
        }
    }
}
