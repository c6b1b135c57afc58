/*
 * Lets the user pick a server from a list and returns the choice to the calling screen through
 * ServersListContract. On view creation it subscribes to the view model's events, passes it the
 * input read from the activity's intent, then loads the server items. A serverSelectedEvent
 * finishes with that selection; a backEvent finishes with null.
 */
package com.tortevio.unified.mvvm.authentication.serverslist

import android.os.Bundle
import android.view.View
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import app.serverslist.ServerSelectionViewModel
import app.serverslist.ServersListContract
import app.serverslist.ServersListOutputDataContainer

class ServersListFragment : SelectOptionsListFragment<ServerSelectionViewModel>(ServerSelectionViewModel::class) {

    private fun observeViewModel() {
        val serversViewModel = viewModel
        serversViewModel?.serverSelectedEvent?.observe(this) { selectedServerOutput ->
            handleServerSelection(selectedServerOutput)
        }

        serversViewModel?.backEvent?.observe(this) {
            handleEmptySelection()
        }
    }

    private fun handleServerSelection(it: ServersListOutputDataContainer?) {
        ServersListContract.finishWithResult(activity, it)
    }

    private fun handleEmptySelection() {
        ServersListContract.finishWithResult(activity, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before any input is applied or items are loaded.
        observeViewModel()
        val input = ServersListContract.getServersListInput(activity?.intent)
        viewModel.applyInputData(input)
        viewModel.loadServerItems()
    }
}
