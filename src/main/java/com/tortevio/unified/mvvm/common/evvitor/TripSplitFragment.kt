/*
 * Runs the trip split screen: a toolbar, a scrolling column that holds the map and info panels,
 * and one action button, all driven by a TripSplitViewModel shared across the activity.
 * onViewCreated sets up the toolbar, the button and the observers, then passes the activity
 * intent's input data to restoreState and calls reloadTrip. From then on the view model's LiveData
 * drives the panels, the button text, its enabled and busy states, the scroll lock, the dialogs
 * and the errors. The split event ends the activity with the resulting trip, and a click on the
 * action button goes back to the view model through refreshSplit.
 */
package com.tortevio.unified.mvvm.common.evvitor

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.journal.entity.Trip
import app.journal.entity.TripResponse
import app.tripsplit.TripSplitContract
import app.tripsplit.TripSplitViewMode
import app.tripsplit.TripSplitViewModel
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.LockableScrollView
import dialogs.DialogHost
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class TripSplitFragment : BaseFragment() {

    private val errorHandler by inject<ErrorHandler>()

    private val navigator by inject<DialogHost>()

    /**
     * Owned by the activity, so the map and info panels that resolve the view model from that
     * activity's store share this instance and its state.
     */
    private val viewModel by viewModel<TripSplitViewModel>(ownerProducer = { requireActivity() })



    /**
     * The panel list last laid out; a list from tabsLive rebuilds the panels only when it differs
     * from this one.
     */
    private var currentModes: List<TripSplitViewMode> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.split_trip_fragment, container, false)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_info, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Home closes the whole activity; the info item only calls emitRecenter and does nothing else
     * here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            activity?.finish()
            true
        }
        R.id.toolbar_button_info -> {
            viewModel.emitRecenter()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        viewModel.requestLocationIfNeeded()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        enableHomeButton()
        setHasOptionsMenu(true)
        setupToolbarTitle()
        setupActionButton()
        observeViewModel()

        // The input comes from the hosting activity's intent; observers are already attached when
        // restoreState receives it and reloadTrip runs.
        val data = TripSplitContract.helper.getInputData(activity?.intent)
        viewModel.restoreState(data)
        viewModel.reloadTrip()
    }

    private fun observeViewModel() {
        viewModel.tabsLive.observe(this, ::onTripsChanged)
        viewModel.titleLive.observe(this, ::onTitleChanged)
        viewModel.subtitleLive.observe(this, ::onActionTextChanged)
        viewModel.expandedLive.observe(this, ::onScrollLockChanged)
        viewModel.busyLive.observe(this, ::onProgressChanged)
        viewModel.hasRouteLive.observe(this, ::onActionEnabledChanged)
        viewModel.recenterEvent.observe(this, ::onShareRequested)
        viewModel.failureEvent.observe(this, ::onSaveRequested)
        viewModel.errorEvent.observe(this, ::onErrorChanged)
        viewModel.splitEvent.observe(this, ::onMessageChanged)
    }

    private fun onTripsChanged(tabs: List<TripSplitViewMode>?) {
        if (tabs == null) return
        // Equal lists are skipped, so a repeated emission adds no second copy of the panels.
        // Example: [map, info] followed by [map, info] leaves both panels in place, while a later
        // [info] clears the column and adds only the info panel.
        if (currentModes != tabs) {
            requireView().findViewById<LinearLayout>(ViewIds.contentLayout).removeAllViews()
            // Panels are added through this fragment's fragmentManager into the content column, in
            // list order, each tagged with its mode's value as text.
            fragmentManager?.beginTransaction()?.let { transaction ->
                tabs.forEach { tab ->
                    val fragment = when (tab) {
                        TripSplitViewMode.map -> TripSplitMapFragment()
                        TripSplitViewMode.info -> TripSplitInfoFragment()
                    }
                    transaction.add(ViewIds.contentLayout, fragment, tab.value.toString())
                }
                transaction.commit()
            }
        }
        currentModes = tabs
    }

    private fun onErrorChanged(it: Throwable?) {
        activity?.let { host -> errorHandler.handleError(host, it, null) }
    }

    /**
     * The split event finishes the activity with the emitted trip, handing it back through the
     * contract helper.
     */
    private fun onMessageChanged(it: Trip?) = TripSplitContract.helper.finishWithTrip(requireActivity(), it)

    private fun onTitleChanged(it: String) = setActionBarTitle(it)

    private fun onActionTextChanged(textRes: String?) {
        requireView().findViewById<Button>(ViewIds.actionButton).let { it.text = textRes }
    }

    // While locked, the first child fills the scroll view's height and scrolling is disabled.
    private fun onScrollLockChanged(lock: Boolean?) {
        if (lock == null) return
        val container = requireView().findViewById<LinearLayout>(ViewIds.contentLayout)
        if (container.childCount > 0) {
            val child = container.getChildAt(0)
            // Scrolling to the top first keeps the first panel aligned with the visible area
            // before its height is pinned to the scroll view's height.
            if (lock) {
                requireView().findViewById<LockableScrollView>(ViewIds.scrollView).fullScroll(View.FOCUS_UP)
                child.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, requireView().findViewById<LockableScrollView>( ViewIds.scrollView).height)
                requireView().findViewById<LockableScrollView>(ViewIds.scrollView).scrollable = false
            } else {
                requireView().findViewById<LockableScrollView>(ViewIds.scrollView).scrollable = true
                // Once unlocked, the first panel gets zero height with weight 1, so it takes the
                // column's leftover space instead of a fixed height.
                child.layoutParams = LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f  )
            }
        }
    }

    private fun onProgressChanged(it: Boolean?) {
        if (it == true) showProgress() else hideProgress()
    }

    private fun onActionEnabledChanged(enabled: Boolean?) {
        if(enabled == true) enableActionButton() else disableActionButton()
    }

    /**
     * Fired by recenterEvent; its payload carries nothing, and only the firing matters.
     */
    private fun onShareRequested(ignored: Void?) = navigator.showTermsDialog(requireContext(), null)

    private fun onSaveRequested(response: TripResponse?) = navigator.showPlanDialog(requireContext(), response, null)

    private fun disableActionButton() {
        requireView().findViewById<Button>(ViewIds.actionButton).let {
            it.isEnabled = false
            ActionButtonStyler.styleButtonType(requireContext(), it, ActionButtonType.disabled)
        }
    }

    private fun enableActionButton() {
        requireView().findViewById<Button>(ViewIds.actionButton).let {
            it.isEnabled = true
            ActionButtonStyler.styleButtonType(requireContext(), it, ActionButtonType.normal)
        }
    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.actionButton).apply {
            // getDimension returns pixels, so the size is set again in COMPLEX_UNIT_PX to restore
            // the text that showProgress shrank to zero.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
            isEnabled = true
        }
    }

    private fun setupToolbarTitle() {
        // The toolbar title and the button's first label share the same normalized text;
        // subtitleLive later replaces the button label.
        setActionBarTitle("split_trip".normalize())
        requireView().findViewById<Button>(ViewIds.actionButton).text  = "split_trip".normalize()
    }

    private fun setupActionButton() {
        requireView().findViewById<Button>(ViewIds.actionButton).let {
            it.setOnClickListener(::onActionClicked)
        }
    }

    private fun onActionClicked(v: View?) = viewModel.refreshSplit()

    private fun showProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.actionButton).apply {
            // A zero text size hides the label while the progress bar is visible, and disabling
            // the button blocks further refreshSplit clicks during the busy state.
            setTextSize(0f)
            isEnabled = false
        }
    }
}
