/*
 * Shows the temperature machines held by an activity-scoped view model in a RecyclerView, and
 * swaps a progress bar for the list while loading. After the view is created, the adapter is built
 * first, and then the machine-list and loading LiveData are observed on the view lifecycle. List
 * data is applied only while visibleToUser is set. checkFragmentVisibility sets that flag from
 * userVisibleHint on resume or on a hint change, and asks for a reload when the fragment is
 * visible. Row taps go to the list view model, and alerts pass the machine id to the signal view
 * model.
 */
package com.tortevio.unified.mvvm.temperaturemodule.temperaturemachineslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MachineWithPosition
import app.machines.list.MachineActionListener
import app.machines.list.MachineAdapter
import app.mapoverlay2.IntSignalViewModel
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import temperature.TemperatureViewModel
import temperature2.TemperatureMachinesDataContainer

class TemperatureMachinesListFragment : BaseFragment(),
    MachineActionListener {

    /**
     * This is assigned only in setupRecyclerView, and only when an activity is attached; reading
     * it before then throws.
     */
    lateinit var temperatureMachinesListAdapter: MachineAdapter
    /**
     * Both view models are scoped to the host activity, so other fragments of the same activity
     * share their state.
     */
    private val listViewModel: TemperatureViewModel by activityViewModel()
    private val detailViewModel: IntSignalViewModel by activityViewModel()
    /**
     * Starts false, so state updates are ignored until checkFragmentVisibility has seen the hint
     * set.
     */
    private var visibleToUser = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            com.tortevio.vallevel.R.layout.temperature_machines_list_layout,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before observing, so the adapter and the layout manager exist when state
        // arrives.
        setupRecyclerView()
        observeViewModels()
    }

    private fun observeViewModels() {
        listViewModel.machineListState.observe(viewLifecycleOwner, ::onStateChanged)
        listViewModel.isLoading.observe(viewLifecycleOwner, ::onLoadingChanged)
    }

    private fun onStateChanged(data: TemperatureMachinesDataContainer?) {
        // A null or hidden update is dropped and not replayed, so the list keeps its previous
        // rows.
        if (data == null || !visibleToUser) return

        temperatureMachinesListAdapter.machines = data.temperatureMachinesList
        // Rebinds every row, since the adapter is given no range of changes.
        temperatureMachinesListAdapter.notifyDataSetChanged()

        if (data.shouldScrollToTop) {
            requireView().findViewById<RecyclerView>(ViewIds.temperatureMachinesList).layoutManager?.let {
                if (it is LinearLayoutManager) {
                    // Position 0 with offset 0 puts the first row flush with the top edge.
                    it.scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }

    private fun onLoadingChanged(isLoading: Boolean?) {
        // Null or false both count as not loading and show the list.
        if (isLoading == true) showLoading() else showList()
    }

    override fun onResume() {
        super.onResume()
        checkFragmentVisibility()
    }

    private fun showList() {
        requireView().findViewById<RecyclerView>(ViewIds.temperatureMachinesList).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.temperatureMachinesProgress).visibility = View.GONE
    }

    private fun setupRecyclerView() {
        activity?.let { activity ->
            temperatureMachinesListAdapter =
                MachineAdapter(activity, this)
            requireView().findViewById<RecyclerView>(ViewIds.temperatureMachinesList).apply {
                layoutManager = LinearLayoutManager(activity)
                adapter = temperatureMachinesListAdapter
            }
        }
    }

    private fun showLoading() {
        requireView().findViewById<RecyclerView>(ViewIds.temperatureMachinesList).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.temperatureMachinesProgress).visibility = View.VISIBLE
    }

    // List updates are only applied while the fragment is visible to the user.
    fun checkFragmentVisibility() {
        if (!userVisibleHint) {
            visibleToUser = false
            return
        }
        visibleToUser = true
        // After 50 ms on the main thread it asks for a reload; GlobalScope means it is not
        // cancelled with this fragment.
        GlobalScope.launch(Dispatchers.Main) {
            delay(50)
            listViewModel.reloadMachines()
        }
    }

    override fun onMachineSelected(machine: MachineWithPosition) {
        listViewModel.selectMachine(machine)
    }

    override fun onMachineAlert(machine: MachineWithPosition) {
        detailViewModel.setFirstCount(machine.machineId)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Before resume, onResume repeats this check, so hint changes arriving earlier are picked
        // up there.
        if (isVisible && isResumed) {
            checkFragmentVisibility()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
