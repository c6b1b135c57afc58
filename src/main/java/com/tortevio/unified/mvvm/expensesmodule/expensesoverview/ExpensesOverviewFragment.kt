/*
 * Shows expenses in tabs: a view pager whose pages are list fragments picked by each tab's
 * approval status, a total cost line and a toolbar whose add button follows view model state. Once
 * the view exists it sets up the toolbar, the pager and the observers, then asks the
 * activity-scoped ApprovalViewModel to update its state. From then on the view model's LiveData
 * drive the tab list, the cost text and its visibility, the title, the menu and navigation to
 * detail and type-list screens. The update helpers are extensions in the companion object, so they
 * act on the fragment instance.
 */
package com.tortevio.unified.mvvm.expensesmodule.expensesoverview

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import approval.ApprovalViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.expensesmodule.expenseslist.ExpensesListApprovedFragment
import com.tortevio.unified.mvvm.expensesmodule.expenseslist.ExpensesListAttestedFragment
import com.tortevio.unified.mvvm.expensesmodule.expenseslist.ExpensesListFragment
import com.tortevio.unified.mvvm.expensesmodule.expenseslist.ExpensesListNotApprovedFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import app.allowancesummary.AllowanceDetailsSummaryViewModel
import app.expenses.AllowanceTypeInput
import app.expenses.ApprovalStatus
import app.expenses.ExpenseNavigator
import app.expenses.ExpenseTypeInput
import app.expenses.ApprovalInput
import app.machines3.Measurement
import app.format.CostFormatter
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem
import app.i18n.notifyWhenShownInFragmentsStack

class ExpensesOverviewFragment : BaseFragment(), FragmentProvider {

    /**
     * Assigned only in setupViewPager, and only when the fragment has an activity; updateTabs
     * reads it, so tab updates must not arrive before setupViewPager has run.
     */
    private lateinit var expensesTabPagerAdapter: PagingAdapter

    /**
     * Activity-scoped through Koin, so fragments in the same activity that ask for this type share
     * its state and events.
     */
    val viewModel: ApprovalViewModel by activityViewModel()
    private val allowanceViewModel: AllowanceDetailsSummaryViewModel by activityViewModel()

    /**
     * Written by updateOptionsMenu from notApprovedVisible and read by onCreateOptionsMenu; it
     * stays false, with no add item, until the view model reports a value.
     */
    private var showAddButton = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(ViewIds.toolbar)
            .let { this.applyToolbar(it) }
        setHasOptionsMenu(true)
        // Reapplies the toolbar whenever the callback fires, since another fragment in the stack
        // may have set up the toolbar since then.
        notifyWhenShownInFragmentsStack {
            applyToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        }
        enableHomeButton()
        // Pager setup comes before observeViewModel because the approvalOptions observer writes
        // into the pager adapter; updateState runs last, after every observer is registered.
        setupViewPager()
        observeViewModel()
        viewModel.updateState()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.expenses_overview_fragment, container, false)
    }

    override fun createFragment(item: PagingTabItem): Fragment {
        // Anything that is not an ApprovalInput, including null, becomes null here, so it falls to
        // the attested list with a null action type.
        val parent = item.anObject as? ApprovalInput
        // Example: a tab whose ApprovalInput has status approved gets
        // ExpensesListApprovedFragment; any status other than notApproved or approved also gets
        // the attested list.
        val fragment: ExpensesListFragment = when {
            parent?.status == ApprovalStatus.notApproved -> ExpensesListNotApprovedFragment()
            parent?.status == ApprovalStatus.approved -> ExpensesListApprovedFragment()
            else -> ExpensesListAttestedFragment()
        }
        fragment.setActionType(parent?.actionType)
        return fragment
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so callbacks stop once the view is destroyed and their
        // requireView calls never run without a view.
        viewModel.approvalOptions.observe(viewLifecycleOwner) { items -> updateTabs(items) }
        viewModel.totalCosts.observe(viewLifecycleOwner) { cost -> updateTotalCost(cost) }
        // True shows the total cost text and false hides it.
        viewModel.refreshing.observe(viewLifecycleOwner) { updateTotalCostVisibility(it) }
        viewModel.expenseDetailEvent.observe(viewLifecycleOwner) { showExpenseDialog(it) }
        viewModel.expenseItemEvent.observe(viewLifecycleOwner) { showSecondaryDialog(it) }
        viewModel.notApprovedVisible.observe(viewLifecycleOwner) { updateOptionsMenu(it) }
        // The Void payload is ignored: any emission opens the expense type list.
        viewModel.reloadEvent.observe(viewLifecycleOwner) { showConfirmation(it) }
        viewModel.messageEvent.observe(viewLifecycleOwner) { updateTitle(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_button_add -> {
                // The add item only calls reload; any navigation that follows comes from view
                // model events.
                viewModel.reload()
            }
            android.R.id.home -> {
                activity?.onBackPressed()
            }
            else -> {
            }
        }
        // Returns true for every item, matched or not, so selection is never passed on to other
        // handlers.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first means an invalidation with showAddButton false leaves the add item out
        // instead of keeping it from the last inflation.
        menu.clear()
        if (showAddButton) {
            inflater.inflate(R.menu.toolbar_items_add, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setupViewPager() {
        activity?.let { activity ->
            expensesTabPagerAdapter = PagingAdapter(
                activity,
                childFragmentManager,
                this
            )
            with(requireView()) {
                findViewById<ViewPager>(ViewIds.expensesViewPager).adapter = expensesTabPagerAdapter
                findViewById<ViewPager>(ViewIds.expensesViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    // Each page change passes the new page index to the view model.
                    override fun onPageSelected(position: Int) {
                        viewModel.stopRefreshing(position)
                    }
                })
                // The tab strip takes its tabs from the adapter, so it follows each
                // notifyDataSetChanged in updateTabs.
                findViewById<TabLayout>(ViewIds.expensesTabLayout).setupWithViewPager(findViewById(ViewIds.expensesViewPager))
            }
        }
    }

    companion object {
        private fun ExpensesOverviewFragment.applyToolbar(toolbar: Toolbar) {
            this.setupToolbar(toolbar)
        }

        private fun ExpensesOverviewFragment.updateTabs(items: List<PagingTabItem>?) {
            // A null list leaves the pages and the tab strip as they are.
            items?.run {
                expensesTabPagerAdapter.items = items
                expensesTabPagerAdapter.notifyDataSetChanged()
                // One page or none hides the tab strip; for example 1 item gives GONE and 3 items
                // give VISIBLE.
                if (items.size > 1) {
                    requireView().findViewById<TabLayout>(ViewIds.expensesTabLayout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TabLayout>(ViewIds.expensesTabLayout).visibility = View.GONE
                }
            }
        }

        private fun ExpensesOverviewFragment.updateTotalCost(costs: List<Measurement>) {
            // An empty list shows a dash; otherwise CostFormatter renders every measurement into
            // one string.
            if (costs.isEmpty()) {
                requireView().findViewById<TextView>(ViewIds.totalCostText).text = "-"
            } else {
                requireView().findViewById<TextView>(ViewIds.totalCostText).apply {
                    text = CostFormatter.formatCostsList(costs)
                }
            }
        }

        private fun ExpensesOverviewFragment.updateTotalCostVisibility(isShowTotalCost: Boolean) {
            if (isShowTotalCost) {
                requireView().findViewById<TextView>(ViewIds.totalCostText).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(ViewIds.totalCostText).visibility = View.GONE
            }
        }

        private fun ExpensesOverviewFragment.updateTitle(messageSource: String) {
            setActionBarTitle(messageSource)
        }

        private fun ExpensesOverviewFragment.showExpenseDialog(item: ExpenseTypeInput?) {
            // Null events are ignored; otherwise the expense's type, description, id and action
            // type open the expense detail screen, with this fragment passed as the caller.
            item?.let { expenseItem ->
                requireContext().let {
                    ExpenseNavigator.startExpenseDetails(
                        it,
                        this,
                        expenseItem.expenseType,
                        expenseItem.expenseTypeDescription,
                        expenseItem.expenseId,
                        expenseItem.expenseDetailsActionType
                    )
                }
            }
        }

        private fun ExpensesOverviewFragment.showSecondaryDialog(item: AllowanceTypeInput?) {
            // Same flow as showExpenseDialog, but for an allowance, whose fields open the
            // allowance detail screen.
            item?.let { presence ->
                requireContext().let { context ->
                    ExpenseNavigator.startAllowanceDetails(
                        context,
                        this,
                        presence.allowanceType,
                        presence.allowanceTypeDescription,
                        presence.allowanceId,
                        presence.allowanceDetailsActionType
                    )
                }
            }
        }

        private fun ExpensesOverviewFragment.updateOptionsMenu(isNotApprovedTabVisible: Boolean?) {
            // Null is skipped; any value is stored and the activity menu is invalidated, so
            // onCreateOptionsMenu runs again and shows or hides the add item.
            isNotApprovedTabVisible?.let {
                showAddButton = it
                activity?.invalidateOptionsMenu()
            }
        }

        private fun ExpensesOverviewFragment.showConfirmation(event: Void?) {
            requireContext().let {
                ExpenseNavigator.startExpenseTypesList(it, this)
            }
        }
    }

}
