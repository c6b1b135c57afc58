/*
 * Shows the work-order settings table, and WorkOrderViewModel events decide how the screen ends.
 * The back event opens a project selection screen from this fragment. That screen's result comes
 * back through onActivityResult and is set on the view model as a project filter. Each state
 * emission finishes the activity with the settings it carries, and the clear event finishes it as
 * cancelled. On view creation the observers are attached first, then the view model is restored
 * from the settings extra of the host intent and initialised.
 */
package com.tortevio.unified.mvvm.workordermodule.workordersettings

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.companies.SelectProjectNavigator
import app.i18n.normalize
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import workorder.WorkOrderNavigation
import workorder.WorkOrderSettingsDataContainer
import workorder2.WorkOrderViewModel

class WorkOrderSettingsFragment : TableDetailsFragment<WorkOrderViewModel>(WorkOrderViewModel::class) {

    private fun openCustomerSelection(v: Void?) {
        // Started from this fragment so that the result is delivered to onActivityResult below.
        SelectProjectNavigator.startFromFragment(requireContext(),
                this,
                normalize("work_order_customers"),
                null,
                true,
                true,
                false)
    }

    private fun showSettingsState(settings: WorkOrderSettingsDataContainer?) {
        WorkOrderNavigation.Launcher.finishWithSettings(requireActivity(), settings)
    }

    private fun openSettingsAction(v: Void?) {
        // Despite its name, this ends the screen as cancelled and returns no settings.
        WorkOrderNavigation.Launcher.finishCancelled(requireActivity())
    }

    private fun observeViewModel() {
        viewModel.getBackEvent().observe(viewLifecycleOwner) { openCustomerSelection(it) }
        // Every value finishes the activity, a null one included, so an emission during
        // restoreState or initView would close the screen at once.
        viewModel.getStateLiveData().observe(viewLifecycleOwner) { showSettingsState(it) }
        viewModel.getClearEvent().observe(viewLifecycleOwner) { openSettingsAction(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the selection screen opened in openCustomerSelection
        if (requestCode == 8001 && resultCode == 8002) {
            val summary = SelectProjectNavigator.getTicketProject(data)
            viewModel.setProjectFilter(summary)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        observeViewModel()

        // activity is nullable here, so a null intent can reach getSettingsExtra.
        val settings = WorkOrderNavigation.Launcher.getSettingsExtra(activity?.intent)
        viewModel.restoreState(settings)
        viewModel.initView()

    }

    override fun getCachedView(id: Int): View? {
        // Lookups that find no view return null and are not cached, so they are retried later.
        return viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        // Cached views belong to the destroyed hierarchy, so they are dropped before a new view is
        // created.
        super.onDestroyView()
        clearViewCache()
    }
}
