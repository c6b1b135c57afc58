/*
 * Shows the error-code option list and hands the picked code back to the calling screen. On view
 * creation it first attaches the selection observer, then seeds the view model with the error code
 * taken from the host activity's intent and resets it. Each selection event finishes the activity
 * through WorkOrderNavigation.Launcher with that selection. Cached views are cleared when the view
 * is destroyed.
 */
package com.tortevio.unified.mvvm.workordermodule.workorderselecterrorcode

import android.os.Bundle
import android.view.View
import app.filter2.OptionPickerViewModel
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import workorder.SelectTicketErrorCodeDataContainer
import workorder.WorkOrderNavigation

class WorkOrderSelectErrorCodeFragment : SelectOptionsListFragment<OptionPickerViewModel>(OptionPickerViewModel::class) {

    private fun showErrorCodeSelection(selection: SelectTicketErrorCodeDataContainer) {
        WorkOrderNavigation.Launcher.finishWithErrorCode(requireActivity(), selection)
    }

    private fun observeSelection() {
        // Bound to viewLifecycleOwner, so events stop reaching this fragment once its view is
        // destroyed.
        viewModel.selectionEvents.observe(viewLifecycleOwner) {
            showErrorCodeSelection(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeSelection()

        // activity is nullable here, so a null intent can reach getErrorCodeExtra.
        val errorCode = WorkOrderNavigation.Launcher.getErrorCodeExtra(activity?.intent)
        viewModel.loadState(errorCode)
        viewModel.reset()
    }

    fun findCachedView(id: Int): View? {
        // Ids with no matching view, or lookups made while there is no view, return null and are
        // not cached.
        return viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Cached views belong to the destroyed hierarchy, so they are dropped rather than reused by
     * the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
