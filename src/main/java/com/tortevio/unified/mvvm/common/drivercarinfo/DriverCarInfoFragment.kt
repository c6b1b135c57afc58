package com.tortevio.unified.mvvm.common.drivercarinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.errorhandling.ErrorHandler
import app.fleet2.TripSummary2
import app.format.DistanceFormatter
import app.telbeno.FragmentArgumentsHelper
import app.trips.ReportApi
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.vallevel.R
import i18n.normalize
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject

/**
 * The driver's car: its name, today's distance, the odometer and the last trip, from the car's
 * trips overview (Trips.asmx/GetLastTripsOverview). The tab activities create it through
 * newInstance with the title and the car's machine id, and point it at another car with
 * updateCarId / refreshVehicle.
 */
class DriverCarInfoFragment : BaseFragment() {

    private val tripsService: ReportApi by inject()
    private val errorHandler: ErrorHandler by inject()
    private var disposable: Disposable? = null
    private var machineId = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.driver_car_info_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(ViewIds.titleText).text = FragmentArgumentsHelper.getTitle(arguments).orEmpty()
        machineId = FragmentArgumentsHelper.getMachineId(arguments) ?: -1
        refreshData()
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    /** Loads the overview of the car again; without a car (id -1) it says so. */
    fun refreshData() {
        val view = view ?: return
        disposable?.dispose()
        if (machineId < 0) {
            view.findViewById<TextView>(ViewIds.noCarLabel).visibility = View.VISIBLE
            return
        }
        view.findViewById<TextView>(ViewIds.noCarLabel).visibility = View.GONE
        disposable = tripsService.getDetails(machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showOverview(it) }, { error -> context?.let { errorHandler.handleError(it, error, null) } })
    }

    fun refreshCarInfo() = refreshData()

    /** Shows another car: the one with the given machine id. */
    fun updateCarId(carId: Int) {
        machineId = carId
        refreshData()
    }

    fun refreshVehicle(selectedId: Int) = updateCarId(selectedId)

    /** The screen shows no coach marks of its own, so the tab's hints end here. */
    fun continueCoachMarks() {
    }

    private fun showOverview(summary: TripSummary2) {
        val view = view ?: return
        val lastTrip = summary.lastTrip
        view.findViewById<TextView>(ViewIds.machineNameText).text = lastTrip?.machineName.orEmpty()
        view.findViewById<TextView>(ViewIds.todayDistanceText).text =
            "${normalize("today_distance")}: ${DistanceFormatter.formatKilometers(summary.todayDistance)}"
        view.findViewById<TextView>(ViewIds.odometerText).text =
            "${normalize("odometer")}: ${DistanceFormatter.formatKilometers(summary.odometer)}"
        view.findViewById<TextView>(ViewIds.lastTripText).text = lastTrip?.let {
            "${normalize("last_trip")}: ${it.startAddress.orEmpty()} – ${it.endAddress.orEmpty()}"
        }.orEmpty()
    }

    companion object {
        /**
         * The car and trip switcher, trips list, overview and tab flags belong to the fuller car
         * screen; this one shows the title only when showTitle is set.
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
