/*
 * Shows a searchable list of companies and their projects, lets the user pick one, and returns
 * that choice to the calling activity through SelectProjectNavigator. The fragment only renders
 * and forwards input: menu taps, the button, search text and list selections go to
 * WorkOrderProjectsViewModel, and each LiveData it exposes is mapped to one view change or
 * navigation step. onViewCreated must create the adapter and search controller before observers
 * are registered, because the observer handlers write to both lateinit fields. The header config
 * is read from the activity's intent and applied after observing starts, followed by resetView.
 */
package com.tortevio.unified.mvvm.workordermodule.selectproject

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.companies.CompaniesAdapter
import app.companies.CompaniesDataContainer
import app.companies.SelectProjectNavigator
import app.companies.SelectionListener
import app.companies.WorkOrderProjectsViewModel

import app.errorhandling.ErrorHandler
import app.fleet2.Company2
import app.ticket.ProjectSummary
import app.util.KeyboardUtils

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import search.SearchViewController

/**
 * Acts as the adapter's SelectionListener, so taps on list rows come back here and go on to the
 * view model.
 */
class SelectProjectFragment : BaseFragment(), SelectionListener {
    lateinit var searchViewController: SearchViewController
    lateinit var selectProjectAdapter: CompaniesAdapter

    val errorHandler: ErrorHandler by inject()
    val viewModel: WorkOrderProjectsViewModel by viewModel()

    /**
     * Each observer is bound to viewLifecycleOwner, so updates stop when the view is destroyed,
     * even if the fragment instance stays alive.
     */
    private fun observeViewModel() {
        viewModel.resultState.observe(viewLifecycleOwner) {
            applyProjectList(it)
        }
        viewModel.titleState.observe(viewLifecycleOwner) { title ->
            setToolbarTitle(title)
        }
        viewModel.subtitleState.observe(viewLifecycleOwner) { subtitle ->
            showEmptyMessage(subtitle)
        }
        // backEvent makes the selection bar and divider visible and enables selection in the
        // adapter, and closeEvent reverses this.
        viewModel.backEvent.observe(viewLifecycleOwner) {
            showProgressLayout(it)
        }
        viewModel.closeEvent.observe(viewLifecycleOwner) {
            hideProgressLayout(it)
        }
        viewModel.loadingState.observe(viewLifecycleOwner) {
            handleLoadingState(it)
        }
        viewModel.favoritesState.observe(viewLifecycleOwner) {
            handleSearchState(it)
        }
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            handleError(it)
        }
        viewModel.goBackEvent.observe(viewLifecycleOwner) {
            handleClose(it)
        }
        viewModel.ticketProjectEvent.observe(viewLifecycleOwner) {
            handleTicketNavigation(it)
        }
        viewModel.ticketEmptyEvent.observe(viewLifecycleOwner) {
            handleEmptyNavigation(it)
        }
    }

    /**
     * A null container is ignored and the list stays as it was. All three adapter settings are
     * applied before one notifyDataSetChanged, so the list redraws once with a consistent state.
     */
    private fun applyProjectList(container: CompaniesDataContainer?) {
        container?.let {
            selectProjectAdapter.setCompanies(it.parentCompaniesList)
            selectProjectAdapter.setShowChildCompanies(it.shouldDisplayChildCompanies)
            selectProjectAdapter.setCollapsible(it.shouldDisplayCollapseOption)
            selectProjectAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A null title is shown as an empty title, not skipped, so any earlier title is cleared.
     */
    private fun setToolbarTitle(title: String?) {
        setActionBarTitle((title ?: ""))
    }

    private fun handleTicketNavigation(ticketProject: ProjectSummary?) {
        SelectProjectNavigator.returnResult(requireActivity(), ticketProject)
    }

    /**
     * Ends the screen with a null result, unlike handleTicketNavigation, which returns the chosen
     * project.
     */
    private fun handleEmptyNavigation(void: Void?) {
        SelectProjectNavigator.returnResult(requireActivity(), null)
    }

    /**
     * Only null hides the subtitle bar. An empty string still shows the bar, with no text in it.
     */
    private fun showEmptyMessage(subtitle: String?) {
        if (subtitle != null) {
            requireView().findViewById<RelativeLayout>(ViewIds.subtitleLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.subtitleTextView).text = subtitle
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.subtitleLayout).visibility = View.GONE
        }
    }

    private fun showProgressLayout(void: Void?) {
        requireView().findViewById<RelativeLayout>(ViewIds.selectionLayout).visibility = View.VISIBLE
        requireView().findViewById<View>(ViewIds.selectionDivider).visibility = View.VISIBLE
        selectProjectAdapter.setSelectionEnabled(true)
        selectProjectAdapter.notifyDataSetChanged()
    }

    private fun hideProgressLayout(void: Void?) {
        requireView().findViewById<RelativeLayout>(ViewIds.selectionLayout).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.selectionDivider).visibility = View.GONE
        selectProjectAdapter.setSelectionEnabled(false)
        selectProjectAdapter.notifyDataSetChanged()
    }

    /**
     * Null is treated like false, so a missing value shows the list instead of the spinner.
     */
    private fun handleLoadingState(isLoading: Boolean?) {
        if (isLoading == true) showProgressBar() else showRecyclerView()
    }

    /**
     * favoritesState drives only the search controller's loading indicator. The button handler and
     * the search menu item turn it off and on through the view model.
     */
    private fun handleSearchState(isFavorites: Boolean?) {
        if (isFavorites == true) searchViewController.showLoading() else searchViewController.hideLoading()
    }

    private fun handleError(error: Throwable?) {
        // Runs only while the fragment is attached. After detach there is no activity, and the
        // error is dropped.
        activity?.let { errorHandler.handleError(it, error, null) }
    }

    private fun handleClose(void: Void?) {
        // The keyboard is closed before the back press, while the fragment's context is still
        // valid.
        KeyboardUtils.closeKeyboard(requireContext(), null)
        requireActivity().onBackPressed()
    }

    /**
     * Hides the progress bar with GONE, while showProgressBar hides the list with INVISIBLE, so
     * the list keeps its space while loading.
     */
    private fun showRecyclerView() {
        requireView().findViewById<RecyclerView>(ViewIds.projectsRecyclerView).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.projectsProgressBar).visibility = View.GONE
    }

    private fun setupButtonListener() {
        requireView().findViewById<Button>(ViewIds.selectionButton).setOnClickListener {
            onButtonClick(it)
        }
    }

    private fun onButtonClick(view: View) {
        viewModel.disableFavorites()
    }

    /**
     * Must run before observeViewModel, because the favoritesState observer uses
     * searchViewController.
     */
    private fun setupSearchView() {
        val activity = activity
        val searchView = requireView().findViewById<SearchView>(ViewIds.searchView)
        val toolbarProjectSearch = requireView().findViewById<TextView>(ViewIds.searchMatchesTextView)
        val titleConstraintLayout = requireView().findViewById<MotionLayout>(ViewIds.titleMotionLayout)
        searchViewController = SearchViewController(activity, searchView, toolbarProjectSearch, titleConstraintLayout)
        val placeholder = getString(R.string.work_order_company_project_name_search_placeholder)
        searchViewController.setPlaceholder(placeholder)
        // The match-count text starts hidden. Any later visibility changes are left to the
        // controller, which was given this view.
        this.requireView().findViewById<TextView>(ViewIds.searchMatchesTextView).visibility = View.GONE
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            // Every change in the query is sent straight to the view model. Returning true marks
            // the event as handled.
            override fun onQueryChanged(query: String): Boolean {
                viewModel.setSearchKeyword(query)
                return true
            }
        })
    }

    /**
     * The adapter is only created when the fragment has an activity. Observers and the selection
     * handlers assume selectProjectAdapter has been assigned here.
     */
    private fun setupRecyclerView() {
        val activity = activity
        if (activity != null) {
            selectProjectAdapter = CompaniesAdapter(activity, this)
            requireView().findViewById<RecyclerView>(ViewIds.projectsRecyclerView).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(ViewIds.projectsRecyclerView).adapter = selectProjectAdapter
        }
    }

    private fun showProgressBar() {
        requireView().findViewById<RecyclerView>(ViewIds.projectsRecyclerView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.projectsProgressBar).visibility = View.VISIBLE
    }

    // SelectionListener
    override fun onProjectSelected(ticketProject: ProjectSummary) {
        viewModel.selectTicketProject(ticketProject)
    }

    override fun onCompanySelected(company: Company2) {
        viewModel.selectCompany(company)
    }

    /**
     * The search item inflated here is the R.id.toolbar_button_search that onOptionsItemSelected
     * handles.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_search, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.select_project_layout, container, false)
    }

    /**
     * Returns true for every item, including ids not matched below, so no menu event reaches other
     * handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow does not pop the screen directly. It asks the view model, which
            // answers through goBackEvent and handleClose.
            android.R.id.home -> viewModel.goBack()
            R.id.toolbar_button_search -> viewModel.enableFavorites()
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        enableHomeButton()
        // Needed for onCreateOptionsMenu to be called, so the search item appears.
        setHasOptionsMenu(true)
        // The order matters: the adapter and search controller must exist before the observers are
        // registered next, because the handlers use both.
        setupRecyclerView()
        setupSearchView()
        setupButtonListener()
        observeViewModel()
        // The intent may be absent when there is no activity, and in that case getInputData
        // receives null.
        val inputDataContainer = SelectProjectNavigator.getInputData(activity?.intent)
        viewModel.applyHeaderConfig(inputDataContainer)
        // Runs after the header config so the view model starts its reset with that config already
        // applied.
        viewModel.resetView()
    }
}
