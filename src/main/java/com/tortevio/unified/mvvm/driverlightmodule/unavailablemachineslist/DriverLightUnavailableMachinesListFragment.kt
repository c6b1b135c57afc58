/*
 * Shows a bottom sheet with a list of machines, a count in its title and a progress bar while
 * loading. Machines and the loading flag come from the activity-scoped DriverLightViewModel.
 * Machines pass through the fragment's own MachinesViewModel via updateMachines, and its
 * getMachines data then feeds the adapter. onViewCreated sets up the views before binding the
 * observers, because the observers write to the adapter and views. When the sheet is hidden or
 * swiped away, the optional callback's inject receives this fragment.
 */
package com.tortevio.unified.mvvm.driverlightmodule.unavailablemachineslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import i18n.normalize
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import driverlight.ui.DriverLightViewModel
import display.DisplayMetricsUtils.ScreenMetricsProvider
import gesture.SwipeGestureListener
import app.fleet2.MachineWithPosition
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unavailablemachines.MachinesAdapter
import unavailablemachines.MachinesListInjector
import unavailablemachines.MachinesViewModel

/**
 * The callback can only be set through this constructor; a fragment built without it has none, and
 * every use goes through a null-safe call.
 */
class DriverLightUnavailableMachinesListFragment(private val callback: MachinesListInjector? = null) : CustomBottomSheetDialogFragment(false, true) {

    val viewModel by viewModel<MachinesViewModel>()
    val activityViewModel by activityViewModel<DriverLightViewModel>()
    /**
     * Assigned in setupRecyclerView; reading it earlier throws, which is why observers are bound
     * after that call.
     */
    lateinit var garmeTiaDraraDexListAdapter: MachinesAdapter

    private fun bindObservers() {
        viewModel.getMachines().observe(this) { machines -> updateMachines(machines) }
        activityViewModel.enabled.observe(this) { enabled -> updateLoading(enabled) }
        activityViewModel.machines.observe(this) { machines -> submitSelection(machines) }
    }

    /**
     * Only true shows the spinner; false and null both show the content.
     */
    private fun updateLoading(enabled: Boolean?) = if (enabled == true) showLoading() else showContent()

    private fun updateMachines(machines: List<MachineWithPosition>?) {
        // A null list is ignored; otherwise the adapter's list is replaced, fully redrawn, and the
        // title count updated.
        machines?.let {
            garmeTiaDraraDexListAdapter.machines = machines
            garmeTiaDraraDexListAdapter.notifyDataSetChanged()
            showCount(machines.size)
        }
    }

    /**
     * Does not touch the adapter: the list goes into MachinesViewModel, whose getMachines data
     * then reaches updateMachines.
     */
    private fun submitSelection(machines: List<MachineWithPosition>?) = machines?.let { viewModel.updateMachines(machines) }

    override fun onSheetHidden() {
        callback?.inject(this)
    }

    // Swiping the title closes the sheet
    private fun setupTouchListener() {
        requireView().findViewById<TextView>(ViewIds.titleText).setOnTouchListener(object : SwipeGestureListener(requireContext()) {
            override fun onDismiss() {
                callback?.inject(this@DriverLightUnavailableMachinesListFragment)
                dismiss()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.driver_light_unavailable_machines_list_fragment, container, false)
    }

    // The sheet takes three quarters of the screen height
    private fun setupHeight() {
        // A 2000 px tall display gives 1500.0; toInt truncates, so 1999 px gives 1499.
        val height = ScreenMetricsProvider.displayMetrics(requireContext()).heightPixels.times(0.75)
        requireView().findViewById<RelativeLayout>(ViewIds.rootLayout).layoutParams.height = height.toInt()
    }

    private fun setupRecyclerView() {
        // Without an activity, neither the adapter nor the layout manager is set, and the adapter
        // stays unassigned.
        activity?.let {
            garmeTiaDraraDexListAdapter = MachinesAdapter(it)
            requireView().findViewById<RecyclerView>(ViewIds.machinesRecyclerView).layoutManager = LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(ViewIds.machinesRecyclerView).adapter = garmeTiaDraraDexListAdapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHeight()
        setupRecyclerView()
        setupTouchListener()
        bindObservers()
    }

    private fun showContent() {
        requireView().findViewById<LinearLayout>(ViewIds.contentLayout).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
    }

    private fun showCount(count: Int) {
        // Exactly 1 uses the singular key, while 0 and anything above use the plural key; for
        // example, 3 gives "3 " followed by the plural text.
        val volumnText = (if (count == 1) normalize("vehicle_unavailable_for_selection") else normalize("vehicles_unavailable_for_selection"))
        requireView().findViewById<TextView>(ViewIds.titleText).text = "$count $volumnText"
    }

    private fun showLoading() {
        // INVISIBLE rather than GONE keeps the content's space reserved while the spinner shows.
        requireView().findViewById<LinearLayout>(ViewIds.contentLayout).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
    }

}
