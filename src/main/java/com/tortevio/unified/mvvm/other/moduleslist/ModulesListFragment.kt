/*
 * Lets the user pick a default module from a list, then closes the hosting activity. The fragment
 * inflates its layout, sets localized labels and button styles, and attaches a SelectOptionAdapter
 * to the recycler view. It then subscribes to ModulesListViewModel and asks it to load the current
 * selection. Row taps go to selectOption, and the two action buttons call clearSelectionAndDismiss
 * or applySelectionAndClose. The view model answers through LiveData, which refills the list,
 * toggles the set-default button and ends the activity through ModulesListNavigator.
 */
package com.tortevio.unified.mvvm.other.moduleslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.machines3.SelectableItem
import app.modules.ModulesListNavigator
import app.modules.ModulesListViewModel
import app.selectoption.SelectOptionAdapter
import app.selectoption.SelectOptionListener
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModulesListFragment: BaseFragment(), SelectOptionListener {
    /**
     * Assigned only in setupRecyclerView, and the option-items observer writes to it, so it must
     * be set before observeViewModel runs.
     */
    lateinit var modulesListAdapter: SelectOptionAdapter
    private val viewModel by viewModel<ModulesListViewModel>()
    private val errorHandler: ErrorHandler by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.modules_list_fragment, container, false)
    }

    /**
     * Returns true for every item, so every menu item counts as handled here, but only the home
     * item does anything.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        setActionBarTitle(normalize("choose_default_module"))
        setHasOptionsMenu(true)
        // The home button is enabled only when the navigator's flag is exactly true; a false or
        // null result leaves it off.
        if (ModulesListNavigator.getShowBackButton(activity?.intent) == true) {
            enableHomeButton()
        }
        setLabels()
        styleActionButtons()
        // The adapter must exist before the observers are attached, and loadSelection comes last
        // so its results reach observers that are already registered.
        setupRecyclerView()
        bindClickListeners()
        observeViewModel()
        viewModel.loadSelection()
    }

    private fun observeViewModel() {
        viewModel.getOptionItems().observe(this) { items ->
            if (items != null) {
                modulesListAdapter.optionItems = items
                modulesListAdapter.notifyDataSetChanged()
            }
        }

        viewModel.getHasSelection().observe(this) { hasSelection ->
            if (hasSelection == true) {
                enableDefaultButton()
            } else {
                disableDefaultButton()
            }
        }

        // The apply and dismiss events end the screen through the same navigator call, and neither
        // reads its event value.
        viewModel.getApplyEvent().observe(this) {
            ModulesListNavigator.finishWithResult(requireActivity())
        }

        viewModel.getDismissEvent().observe(this) {
            ModulesListNavigator.finishWithResult(requireActivity())
        }
    }

    /**
     * Sets the enabled flag and the style together so the button's look matches its state;
     * enableDefaultButton is the mirror of this.
     */
    private fun disableDefaultButton() {
        requireView().findViewById<Button>(ViewIds.setDefaultModuleActionButton).isEnabled = false
        ActionButtonStyler.styleButtonType(requireContext(), requireView().findViewById(ViewIds.setDefaultModuleActionButton), ActionButtonType.disabled)
    }

    private fun enableDefaultButton() {
        requireView().findViewById<Button>(ViewIds.setDefaultModuleActionButton).isEnabled = true
        ActionButtonStyler.styleButtonType(requireContext(), requireView().findViewById(ViewIds.setDefaultModuleActionButton), ActionButtonType.normal)
    }

    private fun setLabels() {
        requireView().findViewById<TextView>(ViewIds.messageTextView).text = normalize("choose_default_module_msg")
        requireView().findViewById<Button>(ViewIds.noneActionButton).text = normalize("none")
        requireView().findViewById<Button>(ViewIds.setDefaultModuleActionButton).text = normalize("choose_default_module")
    }

    private fun bindClickListeners() {
        requireView().findViewById<Button>(ViewIds.noneActionButton).setOnClickListener {
            viewModel.clearSelectionAndDismiss()
        }

        requireView().findViewById<Button>(ViewIds.setDefaultModuleActionButton).setOnClickListener {
            viewModel.applySelectionAndClose()
        }
    }

    /**
     * These are the starting styles, and the selection observer later restyles the set-default
     * button.
     */
    private fun styleActionButtons() {
        ActionButtonStyler.styleButtonType(requireContext(), requireView().findViewById(
            ViewIds.noneActionButton), ActionButtonType.destructive)
        ActionButtonStyler.styleButtonType(requireContext(), requireView().findViewById(
            ViewIds.setDefaultModuleActionButton), ActionButtonType.normal)
    }

    private fun setupRecyclerView() {
        val activityContext = activity ?: return

        // The fragment itself is the listener, so row taps arrive in onOptionSelected.
        modulesListAdapter = SelectOptionAdapter(activityContext, this)
        requireView().findViewById<RecyclerView>(ViewIds.modulesRecyclerView).layoutManager = LinearLayoutManager(activityContext)
        requireView().findViewById<RecyclerView>(ViewIds.modulesRecyclerView).adapter = modulesListAdapter
    }

    override fun onOptionSelected(item: SelectableItem) {
        viewModel.selectOption(item)
    }

    override fun onActionClick(item: SelectableItem) {
    }
}
