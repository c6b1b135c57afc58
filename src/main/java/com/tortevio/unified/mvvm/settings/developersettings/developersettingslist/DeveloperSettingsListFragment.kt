/*
 * Shows developer settings from DeveloperViewModel and turns its events into stub or test-screen
 * navigation, a clipboard copy and a dialog, with observers attached before loadDeveloperState
 * runs.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.settings.developersettings.developersettingslist

import android.os.Bundle
import android.view.View
import app.account.dialogs.AccountDialogs
import app.navigation3.ApiStubNavigator
import app.util.ClipboardUtils
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import developer.DeveloperViewModel
import org.koin.android.ext.android.getKoinScope

class DeveloperSettingsListFragment: TableDetailsFragment<DeveloperViewModel>(DeveloperViewModel::class) {

    /**
     * Resolved from the fragment's Koin scope only on first access, which is the first resetEvent.
     */
    val settingsManager: AccountDialogs by lazy { getKoinScope().get<AccountDialogs>() }

    private fun openSettingsScreen(v: Void?) {
        ApiStubNavigator.navigateToApiStubGroups(this)
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner so each view instance gets its own observers, removed when
        // that view is destroyed.
        viewModel.backendStubsEvent.observe(viewLifecycleOwner, {
            openSettingsScreen(it)
        })
        viewModel.testTvmsEvent.observe(viewLifecycleOwner, {
            ApiStubNavigator.navigateToTestTableViewModels(this)
        })
        viewModel.messageEvent.observe(viewLifecycleOwner, {
            // Null or empty messages are skipped; otherwise the text is copied with the label
            // DeviceToken and triggerReset is called.
            if (it?.isNotEmpty() == true) {
                ClipboardUtils.copyToClipboard(requireContext(), "DeviceToken", it)
                viewModel.triggerReset()
            }
        })
        viewModel.resetEvent.observe(viewLifecycleOwner, {
            settingsManager.showDeveloperCopyPushTokenMessage(requireContext(), null)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeViewModel()
        viewModel.loadDeveloperState()
    }

}
