/*
 * Shows a selectable list of tool users, backed by its own view model and by a view model shared
 * with the hosting activity. Once the view exists, it starts observing live data and then hands
 * the navigation arguments to its view model and initializes it. User-list updates refill the
 * adapter. A selected machine updates the shared home location, and the shared search keyword is
 * forwarded to this fragment's view model. Visibility is read from the user-visible hint on resume
 * and on hint changes, and the list is refreshed only while visible.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.mytoolsmodule.tooluserslist

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import app.model3.MachineWithIds
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import app.tools.home.ToolHomeLocationsViewModel
import ui.ToolUsersListDataContainer
import ui.ToolUsersListViewModel
import tools.ToolNavigator

class ToolUsersListFragment : SelectOptionsListFragment<ToolUsersListViewModel>(ToolUsersListViewModel::class) {

    // Shared view model scoped to the hosting activity
    private val viewModelDelegate = lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            vmClass = ToolHomeLocationsViewModel::class,
            viewModelStore = requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null
        )
    }
    /**
     * Set only by refreshVisibility, and it decides whether list updates push a tab index to the
     * shared model.
     */
    private var userVisible: Boolean = false

    private fun handleUsersUpdate(data: ToolUsersListDataContainer?) {
        // A null container is ignored, so the previously shown list stays.
        data ?: return
        selectOptionsListAdapter.apply { optionItems = data.userOptionsList; notifyDataSetChanged() }
        // The item count is passed as the index: four users gives setSelectedTabIndex(4).
        if (userVisible) sharedViewModel.setSelectedTabIndex(data.userOptionsList.size)
        // If the layout manager is not a LinearLayoutManager, the scroll is skipped.
        if (data.shouldScrollToTop) (requireView().findViewById<RecyclerView>(ViewIds.optionItemsListRecyclerView).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
    }

    private fun handleStatusUpdate(machine: MachineWithIds?) = machine?.let {
        sharedViewModel.updateUserHomeLocation(it)
    }

    private fun handleSearchKeyword(searchKeyword: String) {
        viewModel.onSearchChanged(searchKeyword)

    }

    private fun refreshVisibility() {
        if (userVisibleHint) {
            userVisible = true
            viewModel.refresh()
        } else userVisible = false
    }

    val sharedViewModel: ToolHomeLocationsViewModel
        get() = viewModelDelegate.value

    private fun observeLiveData() {
        val t = viewModel
        t?.userOptionsState?.observe(viewLifecycleOwner) { handleUsersUpdate(it) }
        t?.selectedUser?.observe(viewLifecycleOwner) { handleStatusUpdate(it) }
        sharedViewModel.searchKeyword.observe(viewLifecycleOwner) { handleSearchKeyword(it) }
    }

    override fun onResume() {
        super.onResume()
        refreshVisibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)

        // Observers are attached before the view model receives its input and is initialized.
        observeLiveData()

        val i = ToolNavigator.getToolUsersListInput(arguments)
        val t = viewModel
        t?.setInput(i, isSearchEnabled)
        t?.initialize()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hint changes before the fragment is shown and resumed are handled later by onResume.
        if (isVisible && isResumed) refreshVisibility()
    }

    /**
     * Always false, so setInput always receives false.
     */
    val isSearchEnabled: Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
