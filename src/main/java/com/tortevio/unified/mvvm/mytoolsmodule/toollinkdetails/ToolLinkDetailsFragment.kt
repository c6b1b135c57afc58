/*
 * Runs the tool link details form on top of TableDetailsFragment. ToolLinkDetailsViewModel emits
 * signal events that close the screen, hide the action button or show error dialogs whose
 * callbacks reset fields. A finished link result is posted to the activity-shared
 * ToolLinkViewModel. Separately, a connection monitor toggles a no-connection layout. Observers
 * are attached before the input from the fragment arguments is set and initialize is called.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.mytoolsmodule.toollinkdetails

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import app.tools.dialogs.ToolDialogs
import app.toollink.ToolLinkViewModel
import app.util.KeyboardUtils
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import connection.ConnectionMonitor
import connection.ConnectionState
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tools.ToolNavigator
import toollink.ToolLinkDetailsViewModel
import toollink.ToolLinkResultDataContainer

class ToolLinkDetailsFragment : TableDetailsFragment<ToolLinkDetailsViewModel>(ToolLinkDetailsViewModel::class) {

    /**
     * sharedViewModel scopes the instance to the hosting activity, so other fragments of that
     * activity see the same ToolLinkViewModel.
     */
    private val viewModelDelegate = sharedViewModel<ToolLinkViewModel>()
    val drameVoViewModel by viewModelDelegate
    private val navigatorDelegate =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<ToolDialogs>() }
    val dialogHelper by navigatorDelegate
    /**
     * Holds the connectivity subscription, which is disposed in both onDestroyView and onDestroy.
     */
    private var disposable: Disposable? = null

    private fun observeViewModel() {
        // The Void events carry no data; only their arrival matters.
        viewModel.closeEvent5.observe(viewLifecycleOwner, { onNavigateBack(it) })
        viewModel.nameEmptyEvent.observe(viewLifecycleOwner, { showConfirmDialog(it) })
        viewModel.addressEmptyEvent.observe(viewLifecycleOwner, { showInfoDialog(it) })
        viewModel.invalidAddressEvent.observe(viewLifecycleOwner, { showWarningDialog(it) })
        viewModel.actionEvent.observe(viewLifecycleOwner, { onLinkSelected(it) })
        viewModel.dismissEvent.observe(viewLifecycleOwner, { hideActionButton(it) })
    }

    private fun onNavigateBack(v: Void?) {
        // The keyboard is hidden before back navigation leaves the screen.
        KeyboardUtils.hideKeyboard(requireContext(), null)
        requireActivity().onBackPressed()
    }

    private fun showConfirmDialog(v: Void?) {
        val context = requireContext()
        // Each error dialog gets a callback that clears the matching field in the view model.
        dialogHelper.showMissingNameError(context) {
            viewModel.resetName()
        }
    }

    private fun showInfoDialog(v: Void?) {
        val context = requireContext()
        dialogHelper.showMissingAddressError(context) {
            viewModel.resetAddress()
        }
    }

    private fun showWarningDialog(v: Void?) {
        val context = requireContext()
        dialogHelper.showIncorrectAddressError(context) {
            viewModel.clearAddress()
        }
    }

    private fun onLinkSelected(it: ToolLinkResultDataContainer) {
        // Handing the result to the shared view model is how it leaves this fragment.
        drameVoViewModel.postDrameVoResult(it)
    }

    private fun hideActionButton(v: Void?) {
        val root: View = requireView()
        val actionButton: Button =
            root.findViewById(ViewIds.actionButton)
        actionButton.visibility = View.GONE
    }

    private fun observeConnectivity() {
        val context = requireActivity()
        val connectivitySubscriber = ConnectionMonitor(context).observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The no-connection layout is shown only while the connection is not open
        disposable = connectivitySubscriber.subscribe {
            // requireView throws once the view is gone, so the subscription must be disposed in
            // onDestroyView.
            val root = requireView()
            if (it.state == ConnectionState.OPEN) {
                root.findViewById<RelativeLayout>(ViewIds.noConnectionLayout).visibility =
                    View.GONE
            } else {
                root.findViewById<RelativeLayout>(ViewIds.noConnectionLayout).visibility =
                    View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home goes through the view model instead of popping the screen here, and is reported
            // as handled.
            viewModel.closeDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        observeConnectivity()
        observeViewModel()

        val input = ToolNavigator.getDrameVoDetailsInput(arguments)
        viewModel.setDrameVoInput(input)
        viewModel.initialize()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }
}
