/*
 * Shows a list of selectable options driven by a view model of type T, which Koin resolves from
 * the class passed in. onViewCreated sets up the toolbar, action button, list and search view,
 * then subscribes to the view model's LiveData streams. Each stream's observer turns a value into
 * a view change: list contents, spinner, expansion, menus, and the action button's text, enabled
 * state and loading state. User input goes the other way: row callbacks, search queries, button
 * clicks and menu items each call a view model method. Between onResume and onPause a connection
 * monitor shows or hides the activity's coordinator layout.
 */
package com.tortevio.unified.mvvm.common.selectoption

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import android.os.Bundle
import android.util.TypedValue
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
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.errorhandling.ErrorHandler
import app.list.items.CellStyles
import app.machines3.SelectableItem
import app.selectoption.SelectOptionAdapter
import app.selectoption.SelectOptionListener
import app.selectoption.SelectOptionViewModel
import app.util.KeyboardUtils
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import connection.ConnectionEvent
import connection.ConnectionMonitor
import connection.ConnectionState
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModelForClass
import search.SearchViewController
import io.reactivex.disposables.Disposable
import kotlin.reflect.KClass
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Subclasses pass the KClass of their view model here; viewModelForClass uses it to resolve the
 * matching instance.
 */
abstract class SelectOptionsListFragment<T : SelectOptionViewModel>(
    private val aClass: KClass<T>
) : BaseFragment(), SelectOptionListener {

    val errorHandler: ErrorHandler by inject()
    /**
     * Resolved lazily by Koin on first access, so nothing touches it before onViewCreated.
     */
    val viewModel: T by viewModelForClass(aClass)
    /**
     * Mirrors the last value of viewModel.refreshing and feeds the padding in updateOptionsList;
     * at onViewCreated it holds any value from an earlier view of this fragment instance,
     * otherwise false.
     */
    private var expanded = false
    /**
     * Holds the connection subscription from subscribeOpenState; each onResume replaces it and
     * onPause disposes it.
     */
    private var disposable: Disposable? = null
    /**
     * Assigned in initRecyclerView and used by most observers, so it must be set before
     * observeExpenseTypes runs.
     */
    lateinit var selectOptionsListAdapter: SelectOptionAdapter
    lateinit var searchViewController: SearchViewController
    /**
     * Set by the emptyVisible and progressVisible observers and read by onCreateOptionsMenu, where
     * the add menu wins when both are true.
     */
    private var showSearchMenu = false
    private var showAddMenu = false

    /**
     * Starts in the normal style; the optionChecked observer later restyles the button as enabled
     * or disabled.
     */
    private fun initActionButton() {
        val context = requireContext()
        val button = requireView().findViewById<Button>(ViewIds.actionButton)
        ActionButtonStyler.styleButtonType(context, button, ActionButtonType.normal)
    }

    private fun initRecyclerView() {
        // The adapter is created only while an activity is attached; if none is, the lateinit
        // adapter stays unset and later access throws.
        activity?.let { activity ->
            selectOptionsListAdapter = SelectOptionAdapter(activity, this)
            requireView().findViewById<RecyclerView>(ViewIds.optionItemsListRecyclerView).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(ViewIds.optionItemsListRecyclerView).adapter = selectOptionsListAdapter
        }
    }

    private fun initSearchView() {
        val activity = activity
        val searchView = requireView().findViewById<SearchView>(ViewIds.searchView)
        val searchMatchesTextView = requireView().findViewById<TextView>(ViewIds.searchMatchesTextView)
        val motionLayout = requireView().findViewById<MotionLayout>(ViewIds.searchMotionLayout)
        searchViewController = SearchViewController(activity, searchView, searchMatchesTextView, motionLayout)
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            // Each query change goes straight to the view model; returning true marks the query as
            // handled.
            override fun onQueryChanged(query: String): Boolean {
                viewModel.onSearchChanged(query)
                return true
            }
        })
    }

    private fun showToolbar() {
        requireView().findViewById<Toolbar>(ViewIds.toolbar).visibility = View.VISIBLE
        requireView().findViewById<View>(ViewIds.toolbarDivider).visibility = View.VISIBLE
    }

    private fun showActionButton(text: String) {
        requireView().findViewById<Button>(ViewIds.actionButton).text = text
        requireView().findViewById<RelativeLayout>(ViewIds.actionButtonContainer).visibility = View.VISIBLE
        // Padding depends on whether the button container is visible, so it is recomputed after
        // the container is shown.
        updateOptionsList()
    }

    private fun showButtonLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.actionButtonProgressBar).visibility = View.VISIBLE
        // Setting the text size to 0 hides the label behind the spinner; hideButtonLoading
        // restores the size from the dimension resource.
        requireView().findViewById<Button>(ViewIds.actionButton).textSize = 0f
        requireView().findViewById<Button>(ViewIds.actionButton).isEnabled = false
    }

    private fun showCoordinatorLayout() {
        // Returns silently when the activity layout has no coordinator layout.
        val coordinatorLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return
        coordinatorLayout.alpha = 1f
        coordinatorLayout.visibility = View.VISIBLE
    }

    private fun showLoadingIndicator() {
        requireView().findViewById<RelativeLayout>(ViewIds.optionItemsContainer).visibility = View.GONE
        requireView().findViewById<ProgressBar>(ViewIds.optionItemsProgressBar).visibility = View.VISIBLE
    }

    // Hides the activity's coordinator layout while the monitored state is open.
    private fun subscribeOpenState() {
        // A new monitor is built on each resume; events are observed on the main thread so the
        // view changes happen there.
        disposable = ConnectionMonitor(requireActivity())
            .observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { value: ConnectionEvent ->
                if (value.state == ConnectionState.OPEN) {
                    hideCoordinatorLayout()
                } else {
                    showCoordinatorLayout()
                }
            }
    }

    private fun disposeSubscription() {
        // The reference is kept after disposal; the next onResume overwrites it.
        disposable?.dispose()
    }

    private fun updateOptionsList() {
        // Call this after either expanded or the container's visibility changes; vertical padding
        // follows expanded, and bottom space is added only while the button container is visible.
        CellStyles.applyRecyclerPadding(
            context = requireContext(),
            recyclerView = requireView().findViewById<RecyclerView>(ViewIds.optionItemsListRecyclerView),
            paddingVertical = expanded,
            hasBottomButton = requireView().findViewById<RelativeLayout>(ViewIds.actionButtonContainer).visibility == View.VISIBLE
        )
    }

    private fun expandList() {
        expanded = true
        // Rows become touchable only when expanded; notifyDataSetChanged rebinds every row so the
        // flag takes effect.
        selectOptionsListAdapter.touchEnabled = true
        selectOptionsListAdapter.notifyDataSetChanged()
        updateOptionsList()
    }

    private fun collapseList() {
        expanded = false
        selectOptionsListAdapter.touchEnabled = false
        selectOptionsListAdapter.notifyDataSetChanged()
        updateOptionsList()
    }

    private fun observeExpenseTypes() {
        // Null lists are ignored; otherwise the match count shown by the search view equals the
        // list size, for example 3 for three items.
        viewModel.optionItems.observe(viewLifecycleOwner, { optionItems ->
            optionItems?.let {
                selectOptionsListAdapter.optionItems = it
                selectOptionsListAdapter.notifyDataSetChanged()
                searchViewController.setMatchesCount(it.size)
            }
        })
        // True swaps the item container for the progress bar; false or null restores it.
        viewModel.dialogVisible.observe(viewLifecycleOwner, { visible ->
            if (visible == true) {
                showLoadingIndicator()
            } else {
                hideLoadingIndicator()
            }
        })
        // True expands the list and enables touch; false collapses it and disables touch.
        viewModel.refreshing.observe(viewLifecycleOwner, { isAdvancedDesign ->
            if (isAdvancedDesign) {
                expandList()
            } else {
                collapseList()
            }
        })
        viewModel.errorEvents.observe(viewLifecycleOwner, { error ->
            activity?.let {
                errorHandler.handleError(it, error, null)
            }
        })
        // True shows the search view and calls onConfirm; false or null hides it and calls
        // onRefresh, so the first delivered value already triggers one of these calls.
        viewModel.loading.observe(viewLifecycleOwner, { isLoading ->
            if (isLoading == true) {
                searchViewController.show()
                viewModel.onConfirm()
            } else {
                searchViewController.hide()
                viewModel.onRefresh()
            }
        })
        viewModel.heading.observe(viewLifecycleOwner, { searchQuery ->
            searchViewController.setPlaceholder(searchQuery)
        })
        viewModel.toastMessage.observe(viewLifecycleOwner, { title ->
            setActionBarTitle(title ?: "")
        })
        viewModel.footerVisible.observe(viewLifecycleOwner, { visible ->
            if (visible == true) {
                enableHomeButton()
            }
        })
        viewModel.buttonVisible.observe(viewLifecycleOwner, { visible ->
            visible?.let {
                selectOptionsListAdapter.multiSelect = it
                selectOptionsListAdapter.notifyDataSetChanged()
            }
        })
        viewModel.emptyVisible.observe(viewLifecycleOwner, { visible ->
            visible?.let {
                showSearchMenu = it
                activity?.invalidateOptionsMenu()
            }
        })
        viewModel.progressVisible.observe(viewLifecycleOwner, { visible ->
            showAddMenu = visible == true
            activity?.invalidateOptionsMenu()
        })
        viewModel.messageText.observe(viewLifecycleOwner, { messageText ->
            if (!messageText.isNullOrEmpty()) {
                showActionButton(messageText)
            } else {
                hideButtonContainer()
            }
        })
        viewModel.optionChecked.observe(viewLifecycleOwner, { isChecked ->
            if (isChecked == true) {
                enableActionButton()
            } else {
                disableActionButton()
            }
        })
        viewModel.navigateBack.observe(viewLifecycleOwner, { disableButton ->
            if (disableButton == true) {
                showButtonLoading()
            } else {
                hideButtonLoading()
            }
        })
    }

    private fun disableActionButton() {
        requireView().findViewById<Button>(ViewIds.actionButton).isEnabled = false
        val context = requireContext()
        val button = requireView().findViewById<Button>(ViewIds.actionButton)
        ActionButtonStyler.styleButtonType(context, button, ActionButtonType.disabled)
    }

    private fun enableActionButton() {
        requireView().findViewById<Button>(ViewIds.actionButton).isEnabled = true
        val context = requireContext()
        val button = requireView().findViewById<Button>(ViewIds.actionButton)
        ActionButtonStyler.styleButtonType(context, button, ActionButtonType.normal)
    }

    private fun hideToolbar() {
        requireView().findViewById<Toolbar>(ViewIds.toolbar).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.toolbarDivider).visibility = View.GONE
    }

    private fun hideButtonContainer() {
        requireView().findViewById<RelativeLayout>(ViewIds.actionButtonContainer).visibility = View.GONE
        updateOptionsList()
    }

    private fun hideButtonLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.actionButtonProgressBar).visibility = View.GONE
        // COMPLEX_UNIT_PX is used because getDimension returns a pixel value.
        requireView().findViewById<Button>(ViewIds.actionButton).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size)
        )
        // The button is re-enabled unless optionChecked is explicitly false; for example a null
        // value gives null != false, which is true, so the button is enabled.
        requireView().findViewById<Button>(ViewIds.actionButton).isEnabled = viewModel.optionChecked.value != false
    }

    private fun hideCoordinatorLayout() {
        val coordinatorLayout = requireActivity().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout)
            ?: return
        coordinatorLayout.alpha = 0f
        coordinatorLayout.visibility = View.GONE
    }

    private fun hideLoadingIndicator() {
        requireView().findViewById<ProgressBar>(ViewIds.optionItemsProgressBar).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.optionItemsContainer).visibility = View.VISIBLE
    }

    private fun setupClickListeners() {
        requireView().findViewById<Button>(ViewIds.secondaryButton).setOnClickListener {
            viewModel.hideLoading()
        }

        // The keyboard is hidden before loadData so it does not stay over the list while loading.
        requireView().findViewById<Button>(ViewIds.actionButton).setOnClickListener {
            KeyboardUtils.hideKeyboard(context = requireContext())
            viewModel.loadData()
        }
    }

    override fun onOptionSelected(optionItem: SelectableItem) {
        viewModel.onOptionClick(optionItem)
    }

    override fun onActionClick(optionItem: SelectableItem) {
        viewModel.onOptionAction(optionItem)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first stops repeated invalidations from stacking items; when both flags are
        // false the menu stays empty.
        menu.clear()

        when {
            showAddMenu -> inflater.inflate(R.menu.toolbar_items_search_add, menu)
            showSearchMenu -> inflater.inflate(R.menu.toolbar_items_search, menu)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.select_options_list_fragment, container, false)
    }

    /**
     * Every item is consumed and true is returned, including ids not listed, so later handlers
     * never see them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_search -> viewModel.showLoading()
            R.id.toolbar_button_add -> viewModel.onStart()
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Pairs with subscribeOpenState in onResume, so the monitor runs only while the fragment
        // is resumed.
        disposeSubscription()
    }

    override fun onResume() {
        super.onResume()
        subscribeOpenState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a toolbar, setHasOptionsMenu is never called, so the menu flags have no effect.
        if (useToolbar()) {
            showToolbar()
            setupToolbar(requireView().findViewById<View>(ViewIds.toolbar) as Toolbar)
            setHasOptionsMenu(true)
        } else {
            hideToolbar()
        }
        // The init steps must run before observeExpenseTypes, since the observers use the adapter
        // and search controller they create.
        initActionButton()
        initRecyclerView()
        initSearchView()
        CellStyles.applyBackground(
            context = requireContext(),
            root = view,
            recyclerView = requireView().findViewById<RecyclerView>(ViewIds.optionItemsListRecyclerView),
            paddingVertical = expanded
        )
        setupClickListeners()
        observeExpenseTypes()
    }

    /**
     * Override to return false to hide the toolbar and skip the options menu.
     */
    open fun useToolbar(): Boolean = true
}
