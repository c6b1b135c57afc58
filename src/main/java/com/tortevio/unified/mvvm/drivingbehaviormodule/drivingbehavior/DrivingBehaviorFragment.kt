/*
 * Shows a list of driving behavior rows for one BehaviourType read from the fragment arguments,
 * following the date range chosen elsewhere. The activity-scoped StatisticsViewModel passes its
 * date range to DrivingBehaviorViewModel and receives the trip picked in the list. setGalreRioType
 * must run before the view is created, because onViewCreated reads the type, refreshes, and sizes
 * the table after layout. Loading on resume or on becoming visible goes through loadIfFirst, and
 * only while userVisibleHint is true.
 */
package com.tortevio.unified.mvvm.drivingbehaviormodule.drivingbehavior

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import drivingbehavior.DrivingBehaviorViewModel
import app.drivingranks.input.DateIntervalDataContainer
import app.drivingranks.input.DrivingRanksInputDataContainer
import app.errorhandling.ErrorHandler
import app.list.items.ListItemModel
import app.list.items.ModelAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import statistics.StatisticsViewModel
import app.fleet2.BehaviourType

class DrivingBehaviorFragment : BaseFragment() {

    /**
     * Key for the BehaviourType value in the arguments bundle; setGalreRioType writes it and
     * refreshOverview reads it.
     */
    private val typeArgumentKey = "EXTRA_DRIVING_BEHAVIOR_TYPE_KEY"

    val overviewViewModel: DrivingBehaviorViewModel by viewModel()
    val errorHandler: ErrorHandler by inject()
    val galreRioViewModel: StatisticsViewModel by activityViewModel()

    /**
     * Set by refreshIfVisible to the last visibility it saw.
     */
    private var visibleToUser = false
    internal lateinit var tableDetailsAdapter: ModelAdapter

    /**
     * Both views are looked up on each access through requireView, so they may only be used while
     * the view exists.
     */
    private val progressBar: ProgressBar
        get() = requireView().findViewById(ViewIds.progressBar)

    private val recyclerView: RecyclerView
        get() = requireView().findViewById(ViewIds.recyclerView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.driving_behavior_fragment, container, false)

    override fun onResume() {
        super.onResume()
        refreshIfVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeViewModels()
        refreshOverview()
    }

    private fun observeViewModels() {
        with(galreRioViewModel) {
            // These observers use the fragment itself as lifecycle owner, so they last until the
            // fragment is destroyed rather than until its view is.
            dateRange.observe(this@DrivingBehaviorFragment) { rangeFrom(it) }
        }
        with(overviewViewModel) {
            navigationEvent.observe(this@DrivingBehaviorFragment) { startTripInList(it) }
            items.observe(this@DrivingBehaviorFragment) { setInTableRows(it) }
            loading.observe(this@DrivingBehaviorFragment) { loading(it) }
            errorEvent.observe(this@DrivingBehaviorFragment) { showError(it) }
        }
    }

    private fun rangeFrom(range: DateIntervalDataContainer) {
        overviewViewModel.setDateRange(range.startLocalDate, range.endLocalDate)
    }

    private fun startTripInList(tripData: DrivingRanksInputDataContainer) {
        galreRioViewModel.selectTrip(tripData)
    }

    /**
     * A null list is skipped; otherwise the adapter receives the rows with true as its second
     * argument.
     */
    private fun setInTableRows(rows: List<ListItemModel>?) {
        if (rows == null) return
        tableDetailsAdapter.updateItems(rows, true)
    }

    /**
     * Does nothing once detached, since the handler is given the activity as its context.
     */
    private fun showError(throwable: Throwable?) {
        val context = activity ?: return
        errorHandler.handleError(context, throwable, null)
    }

    private fun loading(show: Boolean?) {
        // Only true shows loading; false and null both show the table.
        when (show) {
            true -> showLoading()
            else -> showTable()
        }
    }

    private fun showTable() {
        progressBar.setVisibility(View.GONE)
        recyclerView.setVisibility(View.VISIBLE)
    }

    private fun showLoading() {
        recyclerView.setVisibility(View.INVISIBLE)
        progressBar.setVisibility(View.VISIBLE)
    }

    private fun updateTableSize() {
        // Passes the laid-out height of the list, so it must run after layout; before that,
        // measuredHeight is 0.
        overviewViewModel.setChartHeight(resources, recyclerView.measuredHeight)
    }

    private fun refreshOverview() {
        // With no arguments, the type and period are null; with arguments lacking the key, getInt
        // returns 0, and 0 is passed to fromValue.
        val type = arguments?.getInt(typeArgumentKey)
        val behaviorType = type?.let { BehaviourType.fromValue(it) }
        overviewViewModel.period = behaviorType
        overviewViewModel.refresh()
        // Posting defers the size update until the list has been measured and laid out.
        recyclerView.post { updateTableSize() }
    }

    private fun setupRecyclerView() {
        val context = activity ?: return
        tableDetailsAdapter = ModelAdapter(context)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = tableDetailsAdapter
        }
    }

    fun setGalreRioType(type: BehaviourType?) {
        // A null type leaves the arguments untouched; otherwise the whole bundle is replaced,
        // dropping any other arguments.
        type ?: return

        val bundle = Bundle().apply { putInt(typeArgumentKey, type.value) }
        arguments = bundle
    }

    fun refreshIfVisible() {
        // Called from onResume and from setUserVisibleHint; whether a load is actually needed is
        // left to loadIfFirst.
        if (userVisibleHint.not()) {
            visibleToUser = false
            return
        }
        visibleToUser = true
        overviewViewModel.loadIfFirst()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // The hint can change before the fragment is visible and resumed; in that case, onResume
        // runs the check later instead.
        if (isVisible && isResumed) {
            refreshIfVisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
