/*
 * Runs the allowance details screen: a toolbar, a paged set of tabs, a total-costs line, an action
 * button and a delete button, all driven by an ExpenseFormViewModel held in the hosting activity's
 * view model store. onViewCreated builds the views and the pager adapter first. It then subscribes
 * to the view model's LiveData and one-shot events, and only after that passes in the intent's
 * allowance details and calls initialize, so the first state it emits already has observers and an
 * adapter to land in. Observers switch visibility and enabled state, show dialogs through the
 * DialogPresenter, and leave the activity through ExpenseNavigator or a back press. The fragment
 * is also the pager's FragmentProvider, choosing the page fragment for each tab item.
 */
package com.tortevio.unified.mvvm.expensesmodule.allowancedetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import app.allowancesummary.AllowanceDetailsSummaryViewModel
import app.dialogs3.DialogPresenter
import app.errorhandling.ErrorHandler
import app.expenses.AllowanceTab
import app.expenses.ExpenseNavigator
import expenses.ExpensesViewModel
import app.format.CostFormatter
import i18n.normalize
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem
import app.util.KeyboardUtils
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.expensesmodule.allowancedetailsdeduction.AllowanceDetailsDeductionFragment
import com.tortevio.unified.mvvm.expensesmodule.allowancedetailssummary.AllowanceDetailsSummaryFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import expense.ui.ExpenseFormViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AllowanceDetailsFragment : BaseFragment(), FragmentProvider {

    /**
     * Dependencies come from the fragment's Koin scope on first access. A synchronized lazy makes
     * that lookup happen once even if it is first touched from more than one thread.
     */
    private val errorHandlerLazy: Lazy<ErrorHandler> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<ErrorHandler>() }
    private val routerLazy: Lazy<DialogPresenter> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<DialogPresenter>() }

    // View models are scoped to the hosting activity, creation extras come from this fragment
    private val viewModelLazy: Lazy<ExpenseFormViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        // Resolving against the activity's view model store gives every caller that resolves this
        // class against the same store one shared instance, so its state outlives this fragment's
        // view. The lazy is unsynchronized, and requireActivity throws if it is first read before
        // the fragment is attached.
        resolveViewModel(
            ExpenseFormViewModel::class,
            requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null
        )
    }
    /**
     * Here the shared summary model is read only to clear the destination after the
     * missing-trip-reason dialog.
     */
    private val sharedModelLazy: Lazy<AllowanceDetailsSummaryViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            AllowanceDetailsSummaryViewModel::class,
            requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null
        )
    }
    private val activityModelLazy: Lazy<ExpensesViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            ExpensesViewModel::class,
            requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null
        )
    }

    private var buttonLabel = ""

    /**
     * Each of these properties delegates to a lazy above, so the first read is what resolves the
     * object.
     */
    val sharedModel by sharedModelLazy
    val allowanceActions by routerLazy
    val errorHandler by errorHandlerLazy
    val viewModel by viewModelLazy

    /**
     * Assigned in setupTabs only when an activity is present. onViewCreated must call setupTabs
     * before observeViewModel, or the summary items observer would hit an uninitialized property.
     */
    private lateinit var allowancesTabPagerAdapter: PagingAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.allowance_details_fragment, container, false)

    /**
     * Every menu item is reported as handled. The toolbar Up arrow does not navigate by itself; it
     * asks the view model to save, and leaving the screen is left to the event observers below.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                viewModel.onSaveClicked()
            }
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        enableHomeButton()
        // Without this the fragment would not receive the home item in onOptionsItemSelected.
        setHasOptionsMenu(true)

        setDeleteLabel()
        setupTabs()
        setClickListeners()

        // Observers are attached before applyArguments and initialize so that nothing those calls
        // emit is missed.
        observeViewModel()
        viewModel.applyArguments(ExpenseNavigator.getAllowanceDetailsFromIntent(activity?.intent))
        viewModel.initialize()
    }

    private fun observeViewModel() {
        viewModel.summaryItemsLiveData.observe(this) {
            it?.let {
                allowancesTabPagerAdapter.items = it
                allowancesTabPagerAdapter.notifyDataSetChanged()

                // The tab strip appears only when there is more than one page. A list holding a
                // summary and a meals item shows it; a single item or an empty list hides it.
                if (it.size > 1) {
                    requireView().findViewById<TabLayout>(ViewIds.tabLayout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TabLayout>(ViewIds.tabLayout).visibility = View.GONE
                }
            }
        }
        viewModel.expenseTypeNameLiveData.observe(this) {
            setActionBarTitle(it)
        }
        viewModel.buttonTextLiveData.observe(this) {
            // A null or empty label hides the whole action button container. Any other text shows
            // the container and becomes the button's label.
            if (it?.isEmpty() == false) {
                requireView().findViewById<RelativeLayout>(ViewIds.actionButtonContainer).visibility = View.VISIBLE
                buttonLabel = it
                requireView().findViewById<Button>(ViewIds.actionButton).text = it
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.actionButtonContainer).visibility = View.GONE
            }
        }

        viewModel.savingLiveData.observe(this) {
            // While saving, the button is set to INVISIBLE rather than GONE, so it keeps its space
            // and the spinner takes its place without the layout shifting.
            if (it == true) showDeleteLoading()
            else showButtonContent()
        }

        // The action button is usable only when changes exist; false or null dims it to 0.25 alpha
        // and disables it.
        viewModel.hasChangesLiveData.observe(this) {
            if (it == true) {
                requireView().findViewById<Button>(ViewIds.actionButton).alpha = 1.0F
                requireView().findViewById<Button>(ViewIds.actionButton).isEnabled = true
            } else {
                requireView().findViewById<Button>(ViewIds.actionButton).alpha = 0.25F
                requireView().findViewById<Button>(ViewIds.actionButton).isEnabled = false
            }
        }

        viewModel.deleteVisibleLiveData.observe(this) {
            if (it == true) {
                requireView().findViewById<RelativeLayout>(ViewIds.deleteButtonContainer).visibility = View.VISIBLE
                // The destructive style is applied again each time the delete button is shown.
                ActionButtonStyler.styleButtonType(requireContext(), requireView().findViewById(ViewIds.deleteButton), ActionButtonType.destructive)
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.deleteButtonContainer).visibility = View.GONE
            }
        }

        // This value is used directly as a non-null Boolean, unlike the null-tolerant checks in
        // the other observers.
        viewModel.deletingLiveData.observe(this) { isDeleteActionLoading ->
            if (isDeleteActionLoading) {
                showDeleteProgress()
            } else {
                showDeleteDone()
            }
        }

        viewModel.loadingLiveData.observe(this) {
            if (it == true) {
                showLoading()
            } else {
                showContent()
            }
        }

        viewModel.deductionItemsLiveData.observe(this) {
            // An empty deduction list shows a plain dash instead of a formatted total.
            if (it.isEmpty()) {
                requireView().findViewById<TextView>(ViewIds.totalCostsText).text = "-"
            } else {
                requireView().findViewById<TextView>(ViewIds.totalCostsText).apply {
                    text = CostFormatter.formatCostsList(it)
                }
            }
        }
        viewModel.invalidDateRangeEvent.observe(this) {
            allowanceActions.showDatesMismatchError(requireContext(), null)
        }

        viewModel.invalidRangeEvent.observe(this) {
            allowanceActions.showNoNightsError(requireContext(), null)
        }

        // The dialog's callback clears the destination on the shared summary model, not on the
        // form view model.
        viewModel.reasonMissingEvent.observe(this) {
            allowanceActions.showNoTripIntentError(requireContext()) {
                sharedModel.clearDestination()
            }
        }

        // The emitted id is captured and passed to deleteAllowance only if the user confirms; no
        // action is given for the second callback.
        viewModel.selectedIdEvent.observe(this) {
            allowanceActions.showDeleteAllowanceConfirmation(requireContext(), {
                viewModel.deleteAllowance(it)
            }, null)
        }

        viewModel.refreshEvent.observe(this) {
            KeyboardUtils.hideKeyboard(requireContext())
        }

        // Both this event and saveSuccessEvent hide the keyboard and then finish the activity
        // through the navigator, each with its own navigator call.
        viewModel.createdEvent.observe(this) {
            KeyboardUtils.dismissKeyboard(requireContext(), null)
            ExpenseNavigator.finishAllowanceDetailsSaved(requireActivity())
        }

        viewModel.saveSuccessEvent.observe(this) {
            KeyboardUtils.dismissKeyboard(requireContext(), null)
            ExpenseNavigator.finishAllowanceDetailsDeleted(requireActivity())
        }

        // If the fragment has no activity, the error is dropped without being handled.
        viewModel.errorEvent.observe(this) {
            activity?.let { a -> errorHandler.handleError(a, it, null) }
        }

        // With no pending changes the screen closes at once; with changes, the observer below asks
        // for confirmation before the same back press.
        viewModel.noChangesEvent.observe(this) {
            KeyboardUtils.dismissKeyboard(requireContext(), null)
            requireActivity().onBackPressed()
        }

        viewModel.changesEvent.observe(this) {
            KeyboardUtils.dismissKeyboard(requireContext(), null)
            allowanceActions.showExitConfirmation(requireContext(), {
                KeyboardUtils.dismissKeyboard(requireContext(), null)
                requireActivity().onBackPressed()
            }, null)
        }
    }

    /**
     * Undoes showDeleteProgress: hides the spinner, puts back the localized label and enables the
     * button again.
     */
    private fun showDeleteDone() {
        requireView().findViewById<ProgressBar>(ViewIds.deleteProgress).visibility = View.GONE

        requireView().findViewById<Button>(ViewIds.deleteButton).text = normalize("delete")
        requireView().findViewById<Button>(ViewIds.deleteButton).isEnabled = true
    }

    private fun showContent() {
        requireView().findViewById<LinearLayout>(ViewIds.contentLayout).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.contentProgress).visibility = View.GONE
    }

    private fun showButtonContent() {
        requireView().findViewById<ProgressBar>(ViewIds.actionButtonProgress).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.actionButton).visibility = View.VISIBLE
    }

    private fun showDeleteLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.actionButtonProgress).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.actionButton).visibility = View.INVISIBLE
    }

    private fun showLoading() {
        requireView().findViewById<LinearLayout>(ViewIds.contentLayout).visibility = View.GONE
        requireView().findViewById<ProgressBar>(ViewIds.contentProgress).visibility = View.VISIBLE
    }

    /**
     * Sets the localized label at setup, before any deleting state has been observed.
     */
    private fun setDeleteLabel() {
        requireView().findViewById<Button>(ViewIds.deleteButton).text = normalize("delete")
    }

    private fun setClickListeners() {
        requireView().findViewById<Button>(ViewIds.deleteButton).setOnClickListener { onDeleteClicked() }
        // The action button's listener goes through onSaveClicked, which hides the keyboard before
        // calling the view model.
        requireView().findViewById<Button>(ViewIds.actionButton).setOnClickListener { onSaveClicked() }
    }

    private fun setupTabs() {
        activity?.let {
            // The child fragment manager keeps the page fragments nested in this fragment, and
            // passing this makes the fragment the adapter's FragmentProvider.
            allowancesTabPagerAdapter = PagingAdapter(it, childFragmentManager, this)

            requireView().findViewById<ViewPager>(ViewIds.pager).adapter = allowancesTabPagerAdapter
            requireView().findViewById<ViewPager>(ViewIds.pager).addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {

                    override fun onPageScrollStateChanged(state: Int) = Unit

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) = Unit

                    // Each page change requests a refresh for the new index; swiping to the second
                    // tab passes 1.
                    override fun onPageSelected(position: Int) {
                        viewModel.onRefreshRequested(position)
                    }
                }
            )
            // This runs after the adapter is attached, so the tab strip is built from the
            // adapter's pages.
            requireView().findViewById<TabLayout>(ViewIds.tabLayout).setupWithViewPager(requireView().findViewById(ViewIds.pager))
        }
    }

    private fun onDeleteClicked() {
        KeyboardUtils.hideKeyboard(requireContext())
        viewModel.onDeleteRequested()
    }

    private fun onSaveClicked() {
        KeyboardUtils.hideKeyboard(requireContext())
        viewModel.onConfirmDelete()
    }

    /**
     * Clearing the label and disabling the button while the spinner shows stops repeated delete
     * taps during a request.
     */
    private fun showDeleteProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.deleteProgress).visibility = View.VISIBLE

        requireView().findViewById<Button>(ViewIds.deleteButton).text = ""
        requireView().findViewById<Button>(ViewIds.deleteButton).isEnabled = false
    }

    /**
     * Maps the tab item's payload to a page. A payload that is not an AllowanceTab, or any tab
     * other than meals, gets the summary page.
     */
    override fun createFragment(item: PagingTabItem): Fragment {
        return when (item.anObject as? AllowanceTab) {
            AllowanceTab.summary -> AllowanceDetailsSummaryFragment()
            AllowanceTab.meals -> AllowanceDetailsDeductionFragment()
            else -> AllowanceDetailsSummaryFragment()
        }
    }
}
