/*
 * Lists machines in a RecyclerView, with data, loading state, selection and errors all arriving
 * from MachinesViewModel as LiveData. onViewCreated sets up the toolbar, builds the adapter,
 * attaches observers and then asks for a fetch, so the adapter exists before any list arrives. A
 * row's first action goes through selectMachine and comes back as selectedMachineEvent, which
 * opens machine details. Its second action writes the machine id into an IntSignalViewModel shared
 * with the host activity. The toolbar refresh button calls refresh, and home goes back.
 */
package com.tortevio.unified.mvvm.machinesmodule.machineslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.errorhandling.ErrorHandler
import app.fleet2.MachineWithPosition
import app.i18n.normalize
import app.machines.MachineActionListener
import app.machines.MachineListAdapter
import app.machines.MachinesViewModel
import app.mapoverlay2.IntSignalViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import machine.navigation.MachineNavigator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MachinesListFragment : BaseFragment(), MachineActionListener {

    val machinesViewModel by viewModel<MachinesViewModel>()
    /**
     * sharedViewModel scopes this instance to the activity, so other fragments in the same
     * activity read the same signal.
     */
    val navigationViewModel by sharedViewModel<IntSignalViewModel>()
    val errorHandler by inject<ErrorHandler>()
    /**
     * Assigned in setupRecycler, which onViewCreated runs before machinesLiveData is observed.
     */
    lateinit var machinesListAdapter: MachineListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.machines_list_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        enableHomeButton()
        setActionBarTitle("machines".normalize())
        setHasOptionsMenu(true)
        setupRecycler()
        observeViewModel()
        machinesViewModel.fetchMachines()
    }

    private fun setupRecycler() {
        activity?.let {
            machinesListAdapter = MachineListAdapter(it, this)
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = machinesListAdapter
        }
    }

    private fun observeViewModel() {
        machinesViewModel.apply {
            machinesLiveData.observe(viewLifecycleOwner) { updateMachines(it) }
            loadingLiveData.observe(viewLifecycleOwner) { updateLoadingState(it) }
            selectedMachineEvent.observe(viewLifecycleOwner) { openMachineDetails(it) }
            errorEvent.observe(viewLifecycleOwner) { showError(it) }
        }
    }

    private fun updateMachines(machines: List<MachineWithPosition>?) {
        // A null list leaves the current rows in place; a non-null list replaces them entirely and
        // every row is redrawn.
        if (machines != null) {
            machinesListAdapter.machines = machines
            machinesListAdapter.notifyDataSetChanged()
        }
    }

    private fun updateLoadingState(loading: Boolean?) {
        // Null counts as not loading, so the list is shown unless the value is exactly true.
        if (loading != null && loading) {
            showLoading()
        } else {
            showList()
        }
    }

    private fun openMachineDetails(machine: MachineWithPosition) {
        MachineNavigator.openMachineDetails(requireContext(), this, machine)
    }

    private fun showError(e: Throwable?) {
        activity?.let {
            errorHandler.handleError(it, e, null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops any items already in the menu, so only the refresh item from this
        // layout remains.
        menu.clear()
        inflater.inflate(R.menu.toolbar_items_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_button_refresh -> {
                machinesViewModel.refresh()
            }
            android.R.id.home -> activity?.onBackPressed()
        }
        // Every item id is reported as handled, including ids matched by neither branch.
        return true
    }

    private fun showLoading() {
        // INVISIBLE keeps the hidden view's space in the layout, so swapping between the list and
        // the spinner does not move anything.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
    }

    private fun showList() {
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE
    }

    /**
     * Details are not opened here; the view model re-emits the machine through
     * selectedMachineEvent, whose observer navigates.
     */
    override fun onFirstAction(machine: MachineWithPosition) = machinesViewModel.selectMachine(machine)

    override fun onSecondAction(machine: MachineWithPosition) = navigationViewModel.setFirstCount(machine.machineId)
}
