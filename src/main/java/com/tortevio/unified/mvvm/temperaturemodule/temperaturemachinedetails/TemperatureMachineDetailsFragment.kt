/*
 * Displays one machine's temperature sensors in a list, with a calendar to pick the date and a
 * toolbar to filter and refresh. onViewCreated sets up the toolbar, list adapter and calendar,
 * subscribes to the TemperatureSensorViewModel's LiveData, and then passes the machine from the
 * activity's intent to the view model and resets its state. User actions go to the view model:
 * date taps, sensor taps, menu items and filter results. Its events come back as UI updates, a
 * rename dialog, navigation or a local broadcast. Loading starts from onResume and from visibility
 * changes through loadIfVisible, but only while the fragment is marked visible to the user.
 */
package com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinedetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.calendar.CalendarHelper
import app.errorhandling.ErrorHandler
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import app.sensor.naming.NameDialogLauncher
import app.fleet2.SensorValue
import device.info.IntentExtras
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.sensors.TemperatureSensorViewModel
import app.sensors.TemperatureSensorsAdapter
import app.sensors.TemperatureSensorsListener
import temperature2.TemperatureNavigation

class TemperatureMachineDetailsFragment: BaseFragment(), TemperatureSensorsListener {

    /**
     * Set to true when loadIfVisible asks the view model to load, and to false when it skips
     * because the fragment is hidden.
     */
    private var loadRequested = false
    /**
     * Starts as MONTHS, so the first tap on the calendar title switches the calendar to WEEKS.
     */
    private var calendarMode = CalendarMode.MONTHS

    val viewModel by viewModel<TemperatureSensorViewModel>()

    private val navigator by inject<NameDialogLauncher>()

    private val errorHandler by inject<ErrorHandler>()

    lateinit var temperatureSensorsGraphAdapter: TemperatureSensorsAdapter

    /**
     * Each observer is bound to the view lifecycle owner, so it stops when the view is destroyed
     * and is added again on each onViewCreated.
     */
    private fun observeViewModel() {
        viewModel.machineName.observe(viewLifecycleOwner) { selectedMachineName ->
            setActionBarTitle(selectedMachineName.orEmpty())
        }
        viewModel.selectedSensors.observe(viewLifecycleOwner) {
            // Replaces the adapter's whole list and redraws every row.
            temperatureSensorsGraphAdapter.sensors = it
            temperatureSensorsGraphAdapter.notifyDataSetChanged()
        }
        // Redraws the rows but leaves the adapter's sensor list as it is.
        viewModel.refreshEvent.observe(viewLifecycleOwner) {
            temperatureSensorsGraphAdapter.notifyDataSetChanged()
        }
        viewModel.date.observe(viewLifecycleOwner) {
            // A null date is ignored; any other date moves the calendar's selection to match the
            // view model.
            it?.let {
                view!!.findViewById<MaterialCalendarView>(ViewIds.machine_details_calendar).selectedDate =
                    CalendarHelper.toCalendarDay(it)
            }
        }
        viewModel.loading.observe(viewLifecycleOwner) {
            // Only an explicit true shows the spinner, while false or null shows the list.
            if (it == true) showLoading() else showContent()
        }
        viewModel.sensorSavedEvent.observe(viewLifecycleOwner) { sensorsValue ->
            broadcastSensorUpdate(sensorsValue)
        }
        viewModel.errorEvent.observe(viewLifecycleOwner) { errorHandler.handleError(requireContext(), it, null) }
        viewModel.summaryEvent.observe(viewLifecycleOwner) {
            if (it != null) {
                TemperatureNavigation.openSensorsFilter(requireContext(), this, it)
            }
        }
        // A sensor tap opens a name dialog prefilled with the sensor's current description, and
        // the entered name is submitted for that machine and sensor.
        viewModel.sensorSelectEvent.observe(viewLifecycleOwner) { temperatureUpdateSensorData ->
            navigator.showNameDialog(requireContext(), temperatureUpdateSensorData.sensor.description, { newSensorDescription ->
                viewModel.submitSensor(temperatureUpdateSensorData.machine, temperatureUpdateSensorData.sensor, newSensorDescription)
            }, null)
        }
    }

    private fun showContent() {
        requireView().findViewById<ProgressBar>(ViewIds.machine_details_progress).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.machine_details_sensors).visibility = View.VISIBLE
    }

    private fun broadcastSensorUpdate(sensorsValue: SensorValue) {
        // The action string is the only key receivers can match on. LocalBroadcastManager keeps
        // the broadcast inside this app's process.
        val intent = Intent("MachineSensorDescriptionUpdated")
        IntentExtras.putSensor(intent, sensorsValue)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    private fun setupCalendar() {
        val calendar = requireView().findViewById<MaterialCalendarView>(ViewIds.machine_details_calendar)
        // Every date change is forwarded as year, month and day, and the selected flag is not
        // checked.
        calendar.setOnDateChangedListener { widget, date, selected ->
            viewModel.setDate(date.year, date.month, date.day)
        }
        // Tapping the title toggles between week and month display
        calendar.setOnTitleClickListener {
            // The served calendar (1.4.3) has no getter for its mode, so the fragment keeps it.
            calendarMode = if (calendarMode == CalendarMode.WEEKS) CalendarMode.MONTHS else CalendarMode.WEEKS
            // Applies the new mode by editing and committing the calendar's state.
            calendar.state().edit().setCalendarDisplayMode(calendarMode).commit()
        }
    }

    private fun setupRecycler() {
        val context = activity
        // If no activity is attached, neither the adapter nor the list is set up.
        if (context != null) {
            // The fragment acts as the listener, so sensor taps arrive in onSensorSelected and
            // data changes arrive in onDataChanged.
            temperatureSensorsGraphAdapter = TemperatureSensorsAdapter(context, this)
            requireView().findViewById<RecyclerView>(ViewIds.machine_details_sensors).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(ViewIds.machine_details_sensors).adapter = temperatureSensorsGraphAdapter
        }
    }

    private fun showLoading() {
        // INVISIBLE rather than GONE keeps the list's layout space while the spinner shows.
        requireView().findViewById<RecyclerView>(ViewIds.machine_details_sensors).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.machine_details_progress).visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.temperature_machine_details_fragment, container,false)
    }

    /**
     * Called through the adapter listener. Ending loading in the view model makes the loading
     * observer call showContent.
     */
    override fun onDataChanged() {
        viewModel.hideLoading()
    }

    fun loadIfVisible() {
        // Loads only while the fragment is marked visible to the user. Whether data is fetched
        // again is decided by loadIfNeeded.
        if (!userVisibleHint) {
            loadRequested =  false
            return
        } else loadRequested = true
        viewModel.loadIfNeeded()
    }

    override fun onSensorSelected(sensorsValue: SensorValue) {
        viewModel.selectSensor(sensorsValue)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Only an OK result with this request code is handled: the sensor list from the
                // returned intent becomes the view model's selection. Other codes and results that
                // are not OK are ignored.
                321 -> {
                    viewModel.setSelectedSensors(TemperatureNavigation.getSensorsList(data))
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_filter_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_button_filter -> viewModel.publishSummary()
            R.id.toolbar_button_refresh -> viewModel.reloadKpis()
            android.R.id.home -> activity?.onBackPressed()
        }
        // Returns true for every item, including ids not listed above, so the menu event always
        // counts as consumed.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Resuming checks visibility again, so a fragment that is already visible loads here.
        loadIfVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.machine_details_toolbar))
        enableHomeButton()
        setHasOptionsMenu(true)

        setupRecycler()
        setupCalendar()
        observeViewModel()

        // The machine comes from the hosting activity's intent. With no activity, null extras are
        // passed to getTemperatureMachine.
        val extras = activity?.intent
        viewModel.setMachine(TemperatureNavigation.getTemperatureMachine(extras))
        // The reset runs after the machine is set and after the observers are attached, so the
        // observers see the state it produces.
        viewModel.resetState()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can change before the view exists or before the fragment resumes. In that case
        // loading waits for onResume.
        if (isVisible && isResumed) {
            loadIfVisible()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
