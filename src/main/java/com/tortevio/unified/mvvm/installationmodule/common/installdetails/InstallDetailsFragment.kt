/*
 * Abstract base fragment for an installation details screen. It inflates a layout with a toolbar,
 * a step indicator, a device list and one action button, and drives them all from LiveData on a
 * view model whose class the subclass supplies. onViewCreated sets up the toolbar, menu, button
 * and RecyclerView before observeViewModel, because the observers write into the adapter and the
 * button. The button's text and style are cached in fields so the loading and ready states can
 * restore them. The refresh menu item appears only after the view model's loading value emits
 * true.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.installationmodule.common.installdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType

import app.errorhandling.ErrorHandler
import app.list.items.ModelAdapter
import app.steps.StepItemsContainer
import app.steps.StepsViews
import app.util.KeyboardUtils

import basescreen.BaseViewModel

import com.tortevio.vallevel.R
import com.tortevio.unified.view.base.BaseFragment

import kotlin.reflect.KClass

import kotlinx.android.synthetic.main.install_details_fragment.*

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModelForClass

abstract class InstallDetailsFragment<T : BaseViewModel>(aClass: KClass<T>) : BaseFragment() {

    /**
     * Assigned in setupRecyclerView only when an activity is attached. The devices and dismiss
     * observers read it, so it must be set before they fire.
     */
    internal lateinit var tableDetailsAdapter: ModelAdapter

    /**
     * Read by onCreateOptionsMenu and set from viewModel.loading. Starting false means no refresh
     * item is shown until loading emits true.
     */
    private var refreshEnabled: Boolean = false

    private val viewModelClass: KClass<T> = aClass
    /**
     * Resolved lazily for the class passed to the constructor, so the first access is in
     * observeViewModel.
     */
    val viewModel: T by viewModelForClass(viewModelClass)
    val errorHandler: ErrorHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<ErrorHandler>() }

    /**
     * Cached because showButtonLoading blanks the button text and showActionButtonReady puts it
     * back from here.
     */
    private var actionButtonText = ""
    /**
     * Reset to normal on every message emission and applied whenever the button is enabled.
     */
    private var actionButtonType = ActionButtonType.normal

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.install_details_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(toolbar)
        setHasOptionsMenu(true)
        setupActionButton()
        setupRecyclerView()
        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first stops the refresh item from being added twice. It also removes the item
        // when invalidateOptionsMenu runs with refreshEnabled now false.
        menu.clear()

        if (refreshEnabled) {
            inflater.inflate(R.menu.toolbar_items_refresh, menu)
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The toolbar refresh calls start, while the action button calls refresh.
            R.id.toolbar_button_refresh -> viewModel.start()

            android.R.id.home -> {
                KeyboardUtils.hideKeyboard(requireContext())
                activity?.onBackPressed()
            }
        }

        // Returns true for every id, including ones not handled above, so every selection counts
        // as consumed.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun observeViewModel() {

        viewModel.devices.observe(viewLifecycleOwner) { devices ->
            devices?.let {
                // A null list is ignored, so the adapter keeps showing its previous items.
                tableDetailsAdapter.updateItems(devices, true)
            }
        }

        viewModel.dismissEvent.observe(viewLifecycleOwner) {
            tableDetailsAdapter.notifyDataSetChanged()
        }

        // True hides the content (INVISIBLE keeps its space) and shows the step spinner. False or
        // null shows the content.
        viewModel.enabled.observe(viewLifecycleOwner) { enabled ->
            if (enabled == true) {
                showStepsLoading()
            } else {
                showContentLayout()
            }
        }

        // While busy, the spinner replaces the button text and the button cannot be clicked. When
        // busy clears, the text is restored from actionButtonText.
        viewModel.busy.observe(viewLifecycleOwner) { busy ->
            if (busy == true) {
                showButtonLoading()
            } else {
                showActionButtonReady()
            }
        }

        viewModel.title.observe(viewLifecycleOwner) { title ->
            setActionBarTitle(title ?: "")
        }

        viewModel.message.observe(viewLifecycleOwner) { message ->
            actionButtonText = message ?: ""
            actionButtonType = ActionButtonType.normal
            // Each message reveals the details panel and reapplies the normal style, whatever
            // confirmed last emitted.
            showDetailsLayout()
            updateButtonStyle()
        }

        viewModel.confirmed.observe(viewLifecycleOwner) { confirmed ->
            if (confirmed == true) {
                enableActionButton()
            } else {
                disableActionButton()
            }
        }

        viewModel.errorEvent.observe(viewLifecycleOwner) { error ->
            activity?.let {
                // Errors arriving while no activity is attached are dropped.
                errorHandler.handleError(it, error, null)
            }
        }

        viewModel.retryEvent.observe(viewLifecycleOwner) {
            KeyboardUtils.hideKeyboard(requireContext())
        }

        viewModel.retryEvent.observe(viewLifecycleOwner) {
            KeyboardUtils.hideKeyboard(requireContext())
        }

        viewModel.state.observe(viewLifecycleOwner) { state ->
            renderSteps(state)
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            it?.let{
                // invalidateOptionsMenu makes onCreateOptionsMenu run again with the new flag.
                refreshEnabled = it
                activity?.invalidateOptionsMenu()
            }
        }
    }

    private fun disableActionButton() {
        actionButton.isEnabled = false
        ActionButtonStyler.styleButtonType(requireContext(), actionButton, ActionButtonType.disabled)
    }

    private fun enableActionButton() {
        actionButton.isEnabled = true
        updateButtonStyle()
    }

    private fun showActionButtonReady() {
        buttonProgressBar.visibility = View.GONE
        actionButton.text = actionButtonText
        // Only an explicit false disables the button. For example, before confirmed has emitted,
        // its value is null, so the button is enabled.
        actionButton.isEnabled = viewModel.confirmed.value != false
    }

    private fun showContentLayout() {
        stepsProgressBar.visibility = View.GONE
        contentLayout.visibility = View.VISIBLE
    }

    private fun setupActionButton() {
        actionButton.setOnClickListener {
            KeyboardUtils.hideKeyboard(requireContext())
            viewModel.refresh()
        }
    }

    private fun setupRecyclerView() {
        activity?.let {
            tableDetailsAdapter = ModelAdapter(it)

            recyclerView.layoutManager = LinearLayoutManager(it)
            recyclerView.adapter = tableDetailsAdapter
        }
    }

    private fun showButtonLoading() {
        buttonProgressBar.visibility = View.VISIBLE
        actionButton.text = ""
        actionButton.isEnabled = false
    }

    private fun showStepsLoading() {
        contentLayout.visibility = View.INVISIBLE
        stepsProgressBar.visibility = View.VISIBLE
    }

    private fun updateButtonStyle() {
        ActionButtonStyler.styleButtonType(requireContext(), actionButton, actionButtonType)
    }

    private fun showDetailsLayout() {
        actionButton.text = actionButtonText
        detailsLayout.visibility = View.VISIBLE
        // Keeps the left, top and right padding and sets the bottom padding to the action button
        // layout height.
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            resources.getDimension(R.dimen.info_action_button_layout_height).toInt()
        )
    }

    /**
     * Because matching is by title, every step whose title equals the current one is marked
     * current.
     */
    private fun renderSteps(stepItemsContainer: StepItemsContainer) {
        // a step counts as current when its title matches the container's current step
        StepsViews.populateSteps(
            requireContext(),
            stepsContainerLayout,
            stepItemsContainer.stepItemsList
        ) { stepItem -> stepItem.title == stepItemsContainer.currentStepItem?.title }
    }
}
