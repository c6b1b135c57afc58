/*
 * Hosts the tool-replacement screen: tabbed unit lists, a search bar, a progress bar and a
 * connection banner, all driven by the ToolReplacementViewModel that the activity shares.
 * onViewCreated sets up the search view, the pager and the click listeners before it attaches the
 * LiveData observers. It then hands the pending replacement from the activity intent to the view
 * model. Emissions from the view model decide the tabs, loading state, search visibility, dialogs
 * and navigation. Dialog confirmations and results from started screens go back into the view
 * model. Between onResume and onPause the fragment watches the connection state, and the view
 * model listens for beacons.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.toolsinstallationmodule.toolunitsoverview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.toolsinstallationmodule.toolunitslist.ToolUnitsListFragment
import com.tortevio.unified.view.base.BaseFragment
import connection.ConnectionMonitor
import connection.ConnectionState
import app.tools.dialogs.ToolDialogs
import app.errorhandling.ErrorHandler
import app.tools.FilterType
import i18n.normalize
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.tool_units_overview_layout.*
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem
import tools.replacement.ToolReplacementViewModel
import search.SearchViewController
import app.tool.TelvoRo
import toolinstallation.ToolInstallationDataContainer
import toolinstallation.ToolInstallationNavigator
import tools.ToolDetailsInputDataContainer
import tools.ToolNavigator

class ToolUnitsOverviewFragment : BaseFragment(), FragmentProvider {
    /**
     * Replaced on every resume by subscribeToStatus and disposed on every pause.
     */
    private var subscription: Disposable? = null
    /**
     * Assigned in setupViewPager only when an activity is present; updateSetupSteps reads it.
     */
    lateinit var ixtaRaTabPagerAdapter: PagingAdapter
    lateinit var searchViewController: SearchViewController

    val ixtaRaController: ToolDialogs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Resolved from this fragment's Koin scope on first access, then reused.
        getKoinScope().get<ToolDialogs>()
    }

    val errorHandler: ErrorHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<ErrorHandler>()
    }

    // Shared with the hosting activity: store of the activity, extras and scope of this fragment
    val viewModel: ToolReplacementViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val owner = requireActivity()
        // The activity's ViewModelStore is used, which is the same store the list pages use when
        // they request this class.
        resolveViewModel(
            ToolReplacementViewModel::class,
            owner.viewModelStore,
            extras = defaultViewModelCreationExtras,
            scope = getKoinScope()
        )
    }

    private fun observeViewModel() {
        // Every observer is bound to viewLifecycleOwner, so they detach when the view is destroyed
        // and are attached again on the next onViewCreated.
        viewModel.replacementSelected.observe(viewLifecycleOwner) { showRefresh(it) }
        viewModel.setupSteps.observe(viewLifecycleOwner) { updateSetupSteps(it) }
        viewModel.loading.observe(viewLifecycleOwner) { showLoading(it) }
        viewModel.replacementActive.observe(viewLifecycleOwner) { showReplacement(it) }
        viewModel.resultCount.observe(viewLifecycleOwner) { storeSelectedTab(it) }
        viewModel.installRequest.observe(viewLifecycleOwner) { openToolNavigation(it) }
        viewModel.unitOpenEvent.observe(viewLifecycleOwner) { openSelectedReplacementUnit(it) }
        viewModel.unitEditEvent.observe(viewLifecycleOwner) { editReplacementUnit(it) }
        viewModel.unitRemoveEvent.observe(viewLifecycleOwner) { removeReplacementUnit(it) }
        viewModel.replacementRequestEvent.observe(viewLifecycleOwner) { requestReplacement(it) }
        viewModel.refreshEvent.observe(viewLifecycleOwner) { openInstalledReplacements(it) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { showError(it) }
    }

    private fun removeReplacementUnit(unit: TelvoRo) {
        // The unit is removed only after the user confirms; cancelling does nothing.
        ixtaRaController.showReplacementTelvoRoDialog(requireContext(),
            onConfirm = { viewModel.requestRemoveUnit(unit) },
            onCancel = {})
    }

    private fun editReplacementUnit(unit: TelvoRo) {
        ToolInstallationNavigator.startToolInstallation(requireContext(), this, unit)
    }

    private fun openInstalledReplacements(meta: Void?) {
        // The event has no value; every emission finishes the installation flow on the activity.
        ToolInstallationNavigator.finishToolInstallation(requireActivity())
    }

    private fun requestReplacement(meta: ToolInstallationDataContainer) {
        // The name is empty when the current unit has no tool or no description. replaceTelvoRo
        // takes the replacement first and the current unit second.
        val toolName = meta.currentTelvoRo.tool?.description ?: ""
        ixtaRaController.showReplaceTelvoRoConfirmation(requireContext(), toolName,
            onConfirm = {
                viewModel.replaceTelvoRo(meta.replacementTelvoRo, meta.currentTelvoRo)
            },
            onCancel = {}
        )
    }

    private fun openSelectedReplacementUnit(unit: TelvoRo) {
        ToolNavigator.openRegisterTool(requireContext(), this, unit)
    }

    private fun openToolNavigation(telvoRo: ToolDetailsInputDataContainer?) {
        // A null container opens nothing.
        telvoRo?.let {
            ToolNavigator.openToolDetails(requireContext(), this, telvoRo)
        }
    }

    private fun storeSelectedTab(it: Int?) {
        // The result count becomes the search bar's match count; null is skipped.
        it?.let {
            searchViewController.setMatchesCount(it)
        }
    }

    private fun showReplacement(replacement: Boolean?) {
        // Only true shows the search bar; false and null both hide it.
        if (replacement == true) {
            searchViewController.show()
        } else {
            searchViewController.hide()
        }
    }

    private fun showLoading(loading: Boolean?) {
        // Only true shows progress; false and null show the tabs.
        if (loading == true) {
            showProgress()
        } else {
            showTabs()
        }
    }

    private fun updateSetupSteps(tabs: List<PagingTabItem>?) {
        tabs?.let {
            // Each emission replaces all tabs. With 0 or 1 tab the tab strip is hidden, so 1 tab
            // gives GONE and 2 give VISIBLE.
            ixtaRaTabPagerAdapter.items = it
            ixtaRaTabPagerAdapter.notifyDataSetChanged()

            if (it.size <= 1) {
                tabLayout.visibility = View.GONE
            } else {
                tabLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun showRefresh(replacement: Boolean?) {
        // Only true enables the home button; other values leave it as it is.
        if (replacement == true) {
            enableHomeButton()
        }
    }

    private fun showError(error: Throwable?) {
        // Errors are dropped while no activity is attached. A null error is passed on unchanged.
        activity?.run {
            errorHandler.handleError(this, error, null)
        }
    }

    private fun setupClickListeners() {
        refreshButton.setOnClickListener { onRefreshClicked(it) }
    }

    private fun onRefreshClicked(view: View) {
        // The layout's refresh button only leaves the active replacement state; the toolbar
        // refresh item calls reloadUnits instead.
        viewModel.hideReplacementActive()
    }

    private fun setupSearchView() {

        searchViewController = SearchViewController(
            activity = activity,
            searchView = searchView,
            matchesTextView = searchMatchesTextView,
            container = searchMotionLayout
        )
        searchViewController.setPlaceholder(getString(R.string.tool_units_search_placeholder))
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            // Every text change is sent to searchUnits2; returning true marks the query as
            // handled.
            override fun onQueryChanged(query: String): Boolean {
                viewModel.searchUnits2(query)
                return true
            }
        })
    }

    private fun setupViewPager() {
        // With no activity, nothing here is set up and the pager adapter stays unassigned.
        activity?.let { context ->
            ixtaRaTabPagerAdapter =
                PagingAdapter(
                    context,
                    childFragmentManager,
                    dataSource = this
                )
            tabViewPager.adapter = ixtaRaTabPagerAdapter
            tabViewPager.addOnPageChangeListener(object :
                androidx.viewpager.widget.ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Only page selection is forwarded, as the tab position.
                    viewModel.onSetupStepSelected(position)
                }
            })
            // Binds the tab strip to the pager so its tabs follow the adapter's pages.
            tabLayout.setupWithViewPager(tabViewPager)
        }
    }

    override fun createFragment(step: PagingTabItem): Fragment {
        // Only a FilterType.notConfigured object gives a not-configured page. A null object, any
        // other FilterType or a non-FilterType value all fall through to a configured page.
        step.anObject?.let {
            if (it as? FilterType == FilterType.notConfigured) {
                return ToolUnitsListFragment.FACTORY.newInstance(FilterType.notConfigured)
            }
        }
        return ToolUnitsListFragment.FACTORY.newInstance(FilterType.configured)
    }

    private fun showTabs() {
        tabViewPager.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    private fun showProgress() {
        // INVISIBLE keeps the pager's layout space while the progress bar shows.
        tabViewPager.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
    }

    private fun subscribeToStatus() {
        requireActivity().let { context ->
            subscription = ConnectionMonitor(context)
                .observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // OPEN hides the activity's coordinator layout; every other state shows it.
                    if (it.state == ConnectionState.OPEN) {
                        hideCoordinatorLayout()
                    } else {
                        showCoordinatorLayout()
                    }
                }
        }
    }

    private fun disposeSubscription() {
        subscription?.dispose()
    }

    private fun hideCoordinatorLayout() {
        // Returns quietly when the activity has no such view; alpha is set together with
        // visibility.
        val coordinatorLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return

        coordinatorLayout.alpha = 0f
        coordinatorLayout.visibility = View.GONE
    }

    private fun showCoordinatorLayout() {
        val coordinatorLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return

        coordinatorLayout.alpha = 1f
        coordinatorLayout.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1001 with RESULT_OK carries tool details output; 1002 with RESULT_OK carries a
        // registered unit; 9015 with result code 10 reloads the units. Null results and all other
        // combinations are ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val result = ToolNavigator.getToolDetailsOutput(data)
            result?.run {
                viewModel.onOutputReceived(result)
            }
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            val result = ToolNavigator.getRegisterTelvoRo(data)
            result?.run {
                viewModel.onTelvoRoChanged(result)
            }
        } else if (requestCode == 9015 && resultCode == 10) {
                viewModel.reloadUnits()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        inflater.inflate(R.menu.toolbar_items_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tool_units_overview_layout, container, false)
    }

    /**
     * Returns true for every item, unknown ones included, so items are never passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }
            R.id.toolbar_button_refresh -> {
                viewModel.reloadUnits()
            }
            R.id.toolbar_button_search -> {
                viewModel.showReplacementActive()
            }
        }

        return true
    }

    override fun onPause() {
        super.onPause()
        // The connection subscription and beacon listening stop here and are started again in
        // onResume.
        disposeSubscription()
        viewModel.stopBeaconListening()
    }

    override fun onResume() {
        super.onResume()
        subscribeToStatus()
        viewModel.startBeaconListening()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(toolbar)
        enableHomeButton()
        setActionBarTitle(normalize("select_tool_unit"))
        setHasOptionsMenu(true)

        setupSearchView()
        // Order matters here. The observers below use searchViewController and
        // ixtaRaTabPagerAdapter, which are lateinit and are only assigned by these setup calls.
        // The view model calls after that come last, so their emissions find the observers already
        // attached.
        setupViewPager()
        setupClickListeners()
        observeViewModel()

        // Both values come from the activity intent, or from null when no activity is attached.
        val pendingReplacement = ToolInstallationNavigator.getTelvoRo(activity?.intent)
        val shouldShowSkip = ToolInstallationNavigator.getShouldShowBackButton(activity?.intent)

        // The pending replacement is set before updateSetupState, so the setup state is built with
        // it.
        viewModel.setPendingReplacement(pendingReplacement, shouldShowSkip)
        viewModel.updateSetupState()
    }
}
