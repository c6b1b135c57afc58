/*
 * Shows a searchable list of companies with cancel and done buttons, and binds these widgets to
 * LiveData from a view model of type T resolved through Koin. User input (menu items, list taps,
 * search text, buttons) goes to the view model. Its LiveData sets the title, button states, list
 * content, progress bar and search panel, and its events trigger error handling, back navigation
 * or forwarding a clicked company to the shared SelectedCompanyViewModel. While the fragment is
 * resumed, a connection-state subscription hides or shows the activity's coordinator layout. That
 * state and the view model's bottom-offset flag together decide the content's bottom margin.
 */
package com.tortevio.unified.mvvm.common.organizationslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import kotlin.reflect.KClass
import connection.ConnectionState
import connection.ConnectionMonitor
import search.SearchViewController
import organizations.CompaniesAdapter
import organizations.CompanySelectionListener
import organizations.OrganizationsViewModel
import organizations.SelectedCompanyViewModel
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import app.errorhandling.ErrorHandler
import app.fleet2.Company2
import app.util.KeyboardUtils
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModelForClass
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Generic over the view model so that each subclass picks the concrete type by passing its KClass,
 * which viewModelForClass resolves.
 */
abstract class OrganizationsListFragment<T : OrganizationsViewModel>(
    aClass: KClass<T>
) : BaseFragment(), CompanySelectionListener {

    val errorHandler: ErrorHandler by inject()
    /**
     * viewModel is scoped to this fragment, while router comes from sharedViewModel and is scoped
     * to the activity, so a selection sent to it can be read outside this fragment.
     */
    val viewModel: T by viewModelForClass(aClass)
    val router: SelectedCompanyViewModel by sharedViewModel()

    /**
     * Assigned in setupRecyclerView, which onViewCreated runs before observeViewModel starts
     * reading it.
     */
    lateinit var organizationsListAdapter : CompaniesAdapter
    lateinit var searchViewController: SearchViewController
    /**
     * Holds the connection subscription from onResume until onPause disposes it.
     */
    private var stateDisposable: Disposable? = null
    /**
     * True only while the last connection state was OPEN; updateBottomMargin combines it with
     * shouldAddBottomOffset.
     */
    private var isOpenState = false
    private var shouldAddBottomOffset = false

    override fun onPause() {
        super.onPause()
        // Disposing here means connection updates are not handled while paused; onResume builds a
        // fresh monitor and subscription each time.
        disposeStateSubscription()
    }

    override fun onResume() {
        super.onResume()
        subscribeToStatus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        enableHomeButton()
        setHasOptionsMenu(true)

        // The adapter and search controller must be created before observeViewModel, because its
        // observers call into both.
        setupRecyclerView()
        initSearchView()
        setupCancelButton()
        setupClickListeners()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_search, menu);
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.organizations_list_layout, container, false)
    }

    /**
     * Returns true for every item, including unmatched ones, so the selection is always reported
     * as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                viewModel.navigateBack()
            }
            R.id.toolbar_button_search -> {
                viewModel.startSearch()
            }
        }
        return true
    }

    /**
     * Expanding a row navigates into that company as a parent, while a plain tap only toggles its
     * selection.
     */
    override fun onExpand(company: Company2) {
        viewModel.selectParent(company)
    }

    override fun onCompanySelected(company: Company2) {
        viewModel.toggleCompanySelection(company)
    }

    private fun initSearchView() {
        val searchView = SearchViewController(
            this.activity,
            requireView().findViewById<SearchView>(ViewIds.searchView),
            requireView().findViewById<TextView>(ViewIds.searchMatchesTextView),
            requireView().findViewById<MotionLayout>(ViewIds.searchMotionLayout)
        )

        searchViewController = searchView
        val queryHint = getString(R.string.company_name_search_placeholder)
        searchViewController.setPlaceholder(queryHint)
        // Each text change pushes the keyword to the view model; the list and matches count change
        // only when the view model later emits new companies.
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean {
                viewModel.updateSearchKeyword( query)
                return true
            }
        })
    }
    /**
     * Both isEnabled and the style are set so the button looks the same as its enabled state.
     */
    private fun disableDoneButton() {
        requireView().findViewById<Button>(ViewIds.doneButton).isEnabled = false
        ActionButtonStyler.styleButtonType(
            requireContext(),
            requireView().findViewById<Button>(ViewIds.doneButton),
            ActionButtonType.disabled
        )
    }

    private fun enableDoneButton() {
        requireView().findViewById<Button>(ViewIds.doneButton).isEnabled = true
        ActionButtonStyler.styleButtonType(
            requireContext(),
            requireView().findViewById<Button>(ViewIds.doneButton),
            ActionButtonType.normal
        )
    }

    private fun showLoading() {
        enableHomeButton()
    }

    private fun hideLoading() {
        disableHomeButton()
    }

    private fun showCoordinatorContent() {
        // The coordinator layout is looked up in the activity rather than the fragment's view; if
        // it is absent the method returns without change.
        val coordinatorLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return
        with (coordinatorLayout) {
            alpha = 1F
            visibility = View.VISIBLE
        }
    }

    private fun hideCoordinatorContent() {
        val coordinatorLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return
        with (coordinatorLayout) {
            alpha = 0F
            visibility = View.GONE
        }
    }

    private fun showCancelButton() {
        requireView().findViewById<Button>(ViewIds.cancelButton).visibility = View.VISIBLE
    }

    private fun hideCancelButton() {
        requireView().findViewById<Button>(ViewIds.cancelButton).visibility = View.GONE
    }

    private fun observeViewModel() {
        // A null title is shown as an empty string.
        viewModel.title.observe(viewLifecycleOwner) { this.setActionBarTitle(it ?: "")}
        // True enables the home button through showLoading; false or null disables it through
        // hideLoading.
        viewModel.backButtonVisible.observe(viewLifecycleOwner) { if (it == true) showLoading() else hideLoading() }
        viewModel.cancelButtonVisible.observe(viewLifecycleOwner) { if (it == true) showCancelButton() else hideCancelButton() }
        viewModel.actionButtonTitle.observe(viewLifecycleOwner) { requireView().findViewById<Button>(ViewIds.doneButton).text = it }
        // A null list is ignored; otherwise the adapter is fully refreshed, the list scrolls back
        // to the top, and the matches count becomes the list size, so 12 companies show 12.
        viewModel.companies.observe(viewLifecycleOwner) { companies ->
            if (companies != null) {
                organizationsListAdapter.setCompanies(companies)
                organizationsListAdapter.notifyDataSetChanged()
                (requireView().findViewById<RecyclerView>(ViewIds.organizationsRecyclerView).layoutManager as?
                        LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                searchViewController.setMatchesCount(companies.size)
            }
        }
        // Null is treated as not busy, so the list stays visible.
        viewModel.loadingVisible.observe(viewLifecycleOwner) { isBusy ->
            if (isBusy == true) showProgressBar() else hideProgressBar()
        }

        viewModel.selectedCompany.observe(viewLifecycleOwner) {
            organizationsListAdapter.setSelectedCompany(it)
            organizationsListAdapter.notifyDataSetChanged()
        }

        viewModel.searchActiveState.observe(viewLifecycleOwner) {
            if (it == true) {
                searchViewController.show()
            } else {
                searchViewController.hide()
            }
        }

        viewModel.confirmEnabled.observe(viewLifecycleOwner) {
            if (it == true) {
                enableDoneButton()
            } else {
                disableDoneButton()
            }
        }

        // The flag is stored and the margin recomputed here, as connection updates also do, so a
        // change from either side re-evaluates the margin.
        viewModel.bottomOffsetVisible.observe(viewLifecycleOwner) {
            shouldAddBottomOffset = it
            updateBottomMargin()
        }

        // An error is only handled while the fragment is attached to an activity; otherwise it is
        // dropped.
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            activity?.let { activity ->
                errorHandler.handleError(activity, it, null)
            }
        }

        // The keyboard is hidden first, then a back press is triggered to leave the screen.
        viewModel.refreshEvent.observe(viewLifecycleOwner) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            requireActivity().onBackPressed()
        }

        // The clicked company is forwarded to the activity-scoped router.
        viewModel.companyClickEvent.observe(viewLifecycleOwner) {
            router.selectCompany(it)
        }
    }

    private fun setupClickListeners() {
        requireView().findViewById<Button>(ViewIds.stopSearchButton).setOnClickListener {
            viewModel.stopSearch()
        }

        // Cancel and done hide the keyboard before handing the action to the view model.
        requireView().findViewById<Button>(ViewIds.cancelButton).setOnClickListener {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            viewModel.refresh()
        }

        requireView().findViewById<Button>(ViewIds.doneButton).setOnClickListener {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            viewModel.confirmSelection()
        }
    }

    /**
     * Cancel is styled as destructive, and done starts disabled until confirmEnabled emits true.
     */
    private fun setupCancelButton() {
        ActionButtonStyler.styleButtonType(
            requireContext(),
                requireView().findViewById<Button>(ViewIds.cancelButton),
        ActionButtonType.destructive
        )
        disableDoneButton()
    }

    private fun setupRecyclerView() {
        // The adapter is only created when an activity is attached; it gets this fragment as its
        // CompanySelectionListener, so row events reach onExpand and onCompanySelected.
        activity?.let {
            organizationsListAdapter = CompaniesAdapter(it, this)
            requireView().findViewById<RecyclerView>(ViewIds.organizationsRecyclerView).layoutManager = LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(ViewIds.organizationsRecyclerView).adapter = organizationsListAdapter
        }
    }

    private fun showProgressBar() {
        // INVISIBLE keeps the list's layout space while the progress bar is shown; hideProgressBar
        // restores it.
        requireView().findViewById<RecyclerView>(ViewIds.organizationsRecyclerView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        requireView().findViewById<RecyclerView>(ViewIds.organizationsRecyclerView).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
    }

    private fun subscribeToStatus() {
        // A new monitor is created on every resume, paired with the disposal in onPause.
        val connectionMonitor = ConnectionMonitor(requireActivity())

        // Observed on a background scheduler, delivered on the main thread
        stateDisposable = connectionMonitor.observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // OPEN hides the coordinator content and marks the open state; any other state
                // shows it again.
                when (it.state) {
                    ConnectionState.OPEN -> {
                        isOpenState = true
                        hideCoordinatorContent()
                    }
                    else -> {
                        isOpenState = false
                        showCoordinatorContent()
                    }
                }
                // Recomputed after every state change, because the margin depends on isOpenState.
                updateBottomMargin()
            }
    }

    private fun disposeStateSubscription() {
        stateDisposable?.dispose()
    }

    private fun updateBottomMargin() {
        val container = requireView().findViewById<LinearLayout>(ViewIds.contentLayout)

        val layoutParams = container.layoutParams as LinearLayout.LayoutParams
        // The offset applies only when the view model asks for it and the state is not OPEN; for
        // example, offset true with OPEN gives 0, offset true with another state gives the
        // dimension, and offset false always gives 0.
        val bottomMargin = if (shouldAddBottomOffset && !isOpenState) {
            resources.getDimensionPixelSize(R.dimen.content_offset_bottom_with_quick_action_button)
        } else {
            0
        }
        layoutParams.setMargins(
            layoutParams.leftMargin,
            layoutParams.topMargin,
            layoutParams.rightMargin,
            bottomMargin
        )
        // Assigning layoutParams back requests a new layout, so the changed margin takes effect.
        requireView().findViewById<LinearLayout>(ViewIds.contentLayout).layoutParams = layoutParams
    }
}
