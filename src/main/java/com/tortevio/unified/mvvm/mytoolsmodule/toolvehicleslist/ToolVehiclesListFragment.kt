/*
 * Lists vehicles as selectable options in a tab and links them to ToolHomeLocationsViewModel,
 * which is shared through the activity's view model store. The shared model supplies the search
 * keyword. It receives the selected tab position and the chosen vehicle's home location.
 * Visibility is tracked through userVisibleHint, so the list is reloaded through retryLoad
 * whenever the tab becomes visible while resumed.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.mytoolsmodule.toolvehicleslist

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import app.fleet2.Machine
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import app.tools.home.ToolHomeLocationsViewModel
import tools.ToolNavigator
import app.toolvehicles.ToolVehiclesListDataContainer
import app.toolvehicles.ToolVehiclesListViewModel

class ToolVehiclesListFragment : SelectOptionsListFragment<ToolVehiclesListViewModel>(ToolVehiclesListViewModel::class) {

    // Shared view model scoped to the hosting activity
    private val viewModelDelegate = lazy(LazyThreadSafetyMode.NONE) {
        // Created on first access of sharedViewModel. Because of requireActivity, that first
        // access needs an attached fragment.
        resolveViewModel(
            vmClass = ToolHomeLocationsViewModel::class,
            viewModelStore = requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null
        )
    }
    private var userVisible: Boolean = false

    private fun handleVehiclesUpdate(data: ToolVehiclesListDataContainer?) {
        data ?: return
        selectOptionsListAdapter.apply { optionItems = data.vehicleOptionsList; notifyDataSetChanged() }
        // The position passed is the option count, and it is set only while the tab is visible.
        // With 5 vehicles, the tab position is set to 5.
        if (userVisible) sharedViewModel.setSelectedTabPosition(data.vehicleOptionsList.size)
        // Scrolls to the first row with no offset. A layout manager that is not a
        // LinearLayoutManager is left alone.
        if (data.shouldScrollToTop) (requireView().findViewById<RecyclerView>(ViewIds.optionItemsListRecyclerView).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
    }

    private fun handleStatusUpdate(vehicle: Machine?) = vehicle?.let {
        sharedViewModel.updateVehicleHomeLocation(it)
    }

    private fun handleSearchKeyword(searchKeyword: String) {
        viewModel.onSearchChanged(searchKeyword)

    }

    /**
     * Caches the hint for handleVehiclesUpdate and reloads only when the tab is visible.
     */
    private fun refreshVisibility() = userVisibleHint.let {
        userVisible = it
        if (it) viewModel.retryLoad()
    }

    val sharedViewModel: ToolHomeLocationsViewModel
        get() = viewModelDelegate.value

    private fun observeLiveData() {
        val t = viewModel
        t?.optionsLiveData?.observe(viewLifecycleOwner) { handleVehiclesUpdate(it) }
        t?.selectedVehicleLiveData?.observe(viewLifecycleOwner) { handleStatusUpdate(it) }
        sharedViewModel.searchKeyword.observe(viewLifecycleOwner) { handleSearchKeyword(it) }
    }

    override fun onResume() {
        super.onResume()
        refreshVisibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)

        observeLiveData()

        val i = ToolNavigator.getSolvoTorListInput(arguments)
        val t = viewModel
        t?.setVehicleSelection(i)
        t?.reloadVehicles()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Acts only on a shown, resumed fragment; otherwise onResume performs the same refresh
        // later.
        if (isVisible && isResumed()) refreshVisibility()
    }

    val isSearchEnabled: Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
