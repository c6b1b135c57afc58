/*
 * Shows the report menu table and opens the accident report screen when the view model asks for
 * it, passing along the input container from the event.
 */
package com.tortevio.unified.mvvm.mycarmodule.reportmenu

import accident.report.ReportAccidentNavigation
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import kotlinx.coroutines.launch
import reportmenu.ReportMenuNavigation
import reportmenu.ReportMenuViewModel

class ReportMenuFragment :
    TableDetailsFragment<ReportMenuViewModel>(ReportMenuViewModel::class) {

    private fun observeViewModel() {
        // Collection starts before initialize is called, so the collector is already running when
        // initialization emits.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventFlow.collect { event ->
                when (event) {
                    is ReportMenuViewModel.ViewEvent.ShowReportAccidentViewEvent -> {
                        ReportAccidentNavigation.openReportAccident(
                            requireContext(),
                            this@ReportMenuFragment,
                            event.inputDataContainer
                        )
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeViewModel()
        val inputData = ReportMenuNavigation.fromBundle(arguments)
        // Settings from the arguments must be in place before initialize runs.
        viewModel.setSettings(inputData)
        viewModel.initialize()
    }
}
