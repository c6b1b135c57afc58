/*
 * Shows a searchable list of users for a tool and hands the picked user to a view model shared
 * across the activity. On view creation it attaches its observers, reads its input from the
 * fragment arguments, and starts the list view model with setInput and then initialize. Each
 * options container it receives replaces the adapter's items and the search match count. Each
 * selected user is posted to the activity-scoped ToolLinkViewModel.
 */
package com.tortevio.unified.mvvm.mytoolsmodule.toolresponsibleuserslist

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import app.model3.MachineWithIds
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.toollink.ToolLinkViewModel
import tools.ToolNavigator
import ui.ToolUsersListDataContainer
import ui.ToolUsersListViewModel

internal class ToolResponsibleUsersListFragment : SelectOptionsListFragment<ToolUsersListViewModel>(
    ToolUsersListViewModel::class
) {

    /**
     * Koin scopes this to the host activity, so other screens of the same activity can observe a
     * selection posted here.
     */
    val drameVoViewModel: ToolLinkViewModel by activityViewModel()

    private fun updateUsersList(dataContainer: ToolUsersListDataContainer?) {
        // A null container leaves the list and the match count as they were.
        if (dataContainer == null) return
        selectOptionsListAdapter.optionItems = dataContainer.userOptionsList
        // The whole item list was swapped, so every row is redrawn rather than updated one by one.
        selectOptionsListAdapter.notifyDataSetChanged()
        // The match count is the size of the new list: for example, 3 user options give a count of
        // 3.
        searchViewController.setMatchesCount(dataContainer.userOptionsList.size)

        // Scrolling to position 0 with offset 0 puts the first row flush with the top edge of the
        // list.
        if (dataContainer.shouldScrollToTop) {
            val recyclerView = view?.findViewById<View>(ViewIds.optionItemsListRecyclerView) as RecyclerView
            (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Passes the selected user on to the activity's view model.
     */
    private fun forwardSelection(selected: MachineWithIds?) {
        drameVoViewModel.postTool(selected)
    }

    /**
     * Observes the user options and the selected user of the option view model.
     */
    private fun observeViewModel() {
        val usersListViewModel = viewModel
        usersListViewModel?.userOptionsState?.observe(viewLifecycleOwner) { updateUsersList(it) }
        usersListViewModel?.selectedUser?.observe(viewLifecycleOwner) { forwardSelection(it) }
    }

    /**
     * Initialize but make sure to call there `setInput` with proper params
     * and then `initialize` to start.
     *
     * @param view View.
     * @param savedInstanceState Bundle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeViewModel()

        val input = ToolNavigator.getToolUsersListInput(arguments)
        val usersListViewModel = viewModel
        usersListViewModel?.setInput(input, isInitialLoad = true)
        usersListViewModel?.initialize()
    }
}
