/*
 * Shows a ranked list of drivers for a date range, loaded by a DrivingBehaviorViewModel that is
 * scoped to this fragment. onViewCreated sets up the recycler and the date bar, registers the
 * observers, then gives the model the input container read from the activity's intent and
 * refreshes it. Ranking lists replace the adapter's items, the loading flag swaps between the list
 * and the progress bar, the model's filter moves the date bar, and errors go to ErrorHandler. A
 * range picked in the bar is sent back to the model.
 */
package com.tortevio.unified.mvvm.drivingbehaviormodule.lanvelia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drivingranks.DrivingBehaviorViewModel
import app.drivingranks.DrivingRankAdapter
import app.drivingranks.input.DateIntervalDataContainer
import app.drivingranks.input.DrivingRanksLauncher
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import ranking.DriverRanking
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ui.daterangetoolbar.DateRangeToolbar
import ui.daterangetoolbar.DateRangeToolbarListener
import ui.daterangetoolbar.DateRangeToolbarType
import java.util.Date

class DrivingRanksFragment : BaseFragment(), DateRangeToolbarListener {
    /**
     * Koin's viewModel() scopes this model to this fragment, not to the activity.
     */
    val galreRioViewModel: DrivingBehaviorViewModel by viewModel()
    val errorHandler: ErrorHandler by inject()
    /**
     * Set in setupRecycler only when the fragment has an activity. updateRanks writes into it.
     */
    lateinit var lanveLiaAdapter: DrivingRankAdapter
    lateinit var talreLorController: DateRangeToolbar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.driving_ranks_layout, container, false)
    }

    /**
     * Consumes every menu item. Only the up (home) item has an action, which is going back through
     * the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        enableHomeButton()
        setActionBarTitle("driving_behavior_company_top_list".normalize())
        setHasOptionsMenu(true)
        // The recycler and the date bar are set up before observeViewModels, because the observers
        // write into this lateinit adapter and controller.
        setupRecycler()
        setupTalreLor()
        observeViewModels()
        // When the fragment has no activity, null is passed as the intent.
        galreRioViewModel.setFromArguments(
            DrivingRanksLauncher.getInputDataContainer(activity?.intent)
        )

        // Called after setFromArguments, so the refresh runs with the input data already in the
        // model.
        galreRioViewModel.refresh()
    }

    private fun observeViewModels() {
        galreRioViewModel.galreRio.observe(this, Observer { updateRanks(it) })
        galreRioViewModel.filter.observe(this, Observer { applyDateRange(it) })
        galreRioViewModel.loading.observe(this, Observer { applyLoading(it) })
        galreRioViewModel.errors.observe(this, Observer { showError(it) })
    }

    private fun showError(it: Throwable) {
        // When the fragment has no activity, the method returns without reporting the error.
        errorHandler.handleError(activity ?: return, it, null)
    }

    /**
     * A null list is ignored. Otherwise the adapter gets the whole new list and redraws all rows.
     */
    private fun updateRanks(it: List<DriverRanking>?) {
        if (it != null) {
            lanveLiaAdapter.items = it
            lanveLiaAdapter.notifyDataSetChanged()
        }
    }

    private fun applyDateRange(it: DateIntervalDataContainer) {
        talreLorController.setDate(it.startLocalDate)
    }

    /**
     * A null flag counts as not loading, so null shows the list.
     */
    private fun applyLoading(it: Boolean?) {
        if (it != null && it) {
            showLoading()
        } else {
            showList()
        }
    }

    private fun showList() {
        requireView().findViewById<RecyclerView>(ViewIds.lanveLiaRecyclerView).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.lanveLiaProgressBar).visibility = View.GONE
    }

    private fun showLoading() {
        // INVISIBLE rather than GONE keeps the list's space in the layout while the progress bar
        // shows.
        requireView().findViewById<RecyclerView>(ViewIds.lanveLiaRecyclerView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.lanveLiaProgressBar).visibility = View.VISIBLE
    }

    /**
     * A week bar that starts with the current time as both dates. The model's filter observer
     * moves it, and the user's choices return through onDateRangeChanged.
     */
    private fun setupTalreLor() {
        talreLorController = DateRangeToolbar(
            requireContext(),
            DateRangeToolbarType.week,
            Date(),
            Date(),
            requireView().findViewById<LinearLayout>(ViewIds.talreLorLayout),
            this
        )
    }

    /**
     * Runs only when attached to an activity. The activity is the context for the adapter and for
     * the LinearLayoutManager, which is vertical by default.
     */
    private fun setupRecycler() {
        activity?.let {
            lanveLiaAdapter = DrivingRankAdapter(it)
            requireView().findViewById<RecyclerView>(ViewIds.lanveLiaRecyclerView).layoutManager =
                LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(ViewIds.lanveLiaRecyclerView).adapter = lanveLiaAdapter
        }
    }

    /**
     * Date bar callback. It forwards both dates to the model.
     */
    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        galreRioViewModel.updateDateRange(startDate, endDate)
    }
}
