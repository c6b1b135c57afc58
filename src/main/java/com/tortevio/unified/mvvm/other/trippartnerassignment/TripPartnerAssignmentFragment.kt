/*
 * Lets the user choose what a trip is assigned to, using a tabbed pager whose tabs come from the
 * picker view model. Each tab builds a projects list or a tickets list from the partner type and
 * the assignment in the arguments. The picker view model controls whether the tab bar and close
 * button are visible and which page is selected, and page swipes are reported back to it. The
 * close button emits a close event that hides the keyboard and resets the activity-wide assignment
 * view model.
 */
package com.tortevio.unified.mvvm.other.trippartnerassignment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.fleet2.LeasingCompany
import i18n.normalize
import app.machines3.TripAssignment
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem
import app.trippartner.PartnerAssignmentPickerViewModel
import app.trippartner.PartnerItemType
import app.trippartner.TripPartnerAssignmentNavigation
import app.trippartner.TripPartnerAssignmentViewModel
import app.util.KeyboardUtils
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class TripPartnerAssignmentFragment : BaseFragment(), FragmentProvider {

    /**
     * Activity-scoped, so the assignment it holds is shared across the activity. mainViewModel
     * belongs to this fragment only.
     */
    private val assignmentViewModel: TripPartnerAssignmentViewModel by activityViewModel()
    private val mainViewModel: PartnerAssignmentPickerViewModel by viewModel()

    /**
     * Set in setupViewPager, which onViewCreated calls before observeViewModel registers the
     * options observer that uses it.
     */
    private lateinit var pagerAdapter: PagingAdapter

    private fun observeViewModel() {
        // Null options are ignored. With one option or none the tab bar is hidden, so a single
        // page shows without tabs.
        mainViewModel.optionsLiveData.observe(viewLifecycleOwner) { options ->
            options?.let {
                pagerAdapter.items = options
                pagerAdapter.notifyDataSetChanged()

                if (options.size <= 1) {
                    requireView().findViewById<TabLayout>(ViewIds.tabLayout).visibility = View.GONE
                } else {
                    requireView().findViewById<TabLayout>(ViewIds.tabLayout).visibility = View.VISIBLE
                }
            }
        }

        // The close button is shown only when editable is true. A null value counts as not
        // editable.
        mainViewModel.editableLiveData.observe(viewLifecycleOwner) { isEditable ->
            if (isEditable == true) {
                requireView().findViewById<Button>(ViewIds.closeButton).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Button>(ViewIds.closeButton).visibility = View.GONE
            }
        }


        // Changing currentItem to a different page fires onPageSelected, which sends the same
        // index back to the view model.
        mainViewModel.selectedIndexLiveData.observe(viewLifecycleOwner) { index ->
            selectTab(index)
        }

        // The event's value is unused. Every close hides the keyboard and clears the shared
        // assignment.
        mainViewModel.closeEvent.observe(viewLifecycleOwner) { event ->
            showDialog()
            assignmentViewModel.resetAssignment()
        }
    }

    /**
     * Only hides the keyboard, passing null where a view could be given.
     */
    private fun showDialog() {
        KeyboardUtils.hideKeyboard(requireContext(), null)
    }

    private fun bindButtons() {
        requireView().findViewById<Button>(ViewIds.closeButton).setOnClickListener { view ->
            mainViewModel.emitClose()
        }
    }

    private fun setupViewPager() {
        activity?.let {
            // childFragmentManager keeps the pages owned by this fragment. Because this fragment
            // is the provider, the pages come from createFragment.
            pagerAdapter = PagingAdapter(it, childFragmentManager, this)
            val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewPager).apply {
            adapter = pagerAdapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Only page selection is reported. Scroll callbacks are left empty.
                override fun onPageSelected(position: Int) {
                    mainViewModel.onOptionSelected(position)
                }
            })
        }
            // The tabs take their titles from the pager adapter.
            requireView().findViewById<TabLayout>(ViewIds.tabLayout).setupWithViewPager(viewPager)
        }
    }

    private fun selectTab(index: Int) {
        requireView().findViewById<ViewPager>(ViewIds.viewPager).currentItem  = index
    }

    /**
     * An item whose object is not a PartnerItemType, or is any type other than project or ticket,
     * gets an empty Fragment. A missing partner type falls back to LeasingCompany.none, while the
     * assignment can stay null.
     */
    override fun createFragment(pagingTabItem: PagingTabItem): Fragment {
        val option = (pagingTabItem.anObject as? PartnerItemType)

        val partnerCompanyType = TripPartnerAssignmentNavigation.router.getPartnerCompanyType(arguments) ?: LeasingCompany.none
        val assignment: TripAssignment? = TripPartnerAssignmentNavigation.router.getTripAssignment(arguments)

        return when (option) {
            PartnerItemType.project -> TripPartnerAssignmentNavigation.router.createProjectsListFragment(partnerCompanyType, assignment)
            PartnerItemType.ticket -> TripPartnerAssignmentNavigation.router.createTicketsListFragment(partnerCompanyType, assignment)
            else -> {
                Fragment()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.trip_partner_assignment_layout, container, false)
    }

    /**
     * Returns true for every item. Only home hides the keyboard and goes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            showDialog()

            activity?.onBackPressed()
        }

        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        setActionBarTitle(normalize("partner_integration_trip_assignment_select"))
        enableHomeButton()
        setHasOptionsMenu(true)
        setupViewPager()
        bindButtons()
        observeViewModel()

        // Set before loadOptions so the options are loaded for this partner type and assignment.
        // Here the partner type is passed as read, without the LeasingCompany.none fallback used
        // in createFragment.
        mainViewModel.setAssignment(
            TripPartnerAssignmentNavigation.router.getPartnerCompanyType(arguments),
            TripPartnerAssignmentNavigation.router.getTripAssignment(arguments),
        )
        mainViewModel.loadOptions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
