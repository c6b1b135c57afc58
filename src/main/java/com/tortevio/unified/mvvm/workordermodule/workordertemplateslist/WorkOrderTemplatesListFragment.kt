/*
 * Lists work-order templates and returns the chosen TicketFieldGroup to the calling screen. The
 * fragment observes the view model's selected template and then resets its state. Each value it
 * receives finishes the activity through WorkOrderNavigation.Launcher.
 */
package com.tortevio.unified.mvvm.workordermodule.workordertemplateslist

import android.os.Bundle
import android.view.View
import app.ticket.TicketFieldGroup
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import workorder.WorkOrderNavigation
import workorder3.WorkOrderTemplateViewModel

class WorkOrderTemplatesListFragment : SelectOptionsListFragment<WorkOrderTemplateViewModel>(WorkOrderTemplateViewModel::class) {

    private fun showTemplateSelection(group: TicketFieldGroup?) {
        // A null group is passed on as it is, so the result may carry no template.
        WorkOrderNavigation.Launcher.finishWithTemplates(requireActivity(), group)
    }

    private fun observeSelection() {
        viewModel.selectedTemplate.observe(viewLifecycleOwner) {
            showTemplateSelection(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeSelection()
        // Runs after the observer is attached, so any value it emits is handled by
        // showTemplateSelection.
        viewModel.resetState()
    }

    fun findCachedView(id: Int): View? {
        // Ids with no matching view, or lookups made while there is no view, return null and are
        // not cached.
        return viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        // Cached views belong to the destroyed hierarchy, so they are cleared after the view is
        // torn down.
        super.onDestroyView()
        clearViewCache()
    }
}
