/*
 * Abstract base screen that shows groups of selectable options in a RecyclerView, with select-all,
 * deselect-all and clear buttons plus a bottom action button. Data comes in through groupsLiveData
 * and is kept in optionItemsGroups. The bulk buttons change the selection flags on those items and
 * then push the same list back to the adapter. The action button hands the list, with any local
 * edits, to viewModel.updateGroups. onViewCreated must build the adapter before observeViewModel
 * runs, because every observer uses the lateinit adapter.
 */
package com.tortevio.unified.mvvm.common.selectmultipleoptions

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.i18n.normalize
import app.list.items.CellStyles
import app.machines3.ExpandableGroup
import app.machines3.SelectableItem
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import multipleoptions.ButtonMode
import multipleoptions.MultipleOptionsAdapter
import multipleoptions.MultipleOptionsListener
import multipleoptions.MultipleOptionsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModelForClass
import kotlin.reflect.KClass

/**
 * Subclasses pass the KClass of their view model, and Koin resolves that class through
 * viewModelForClass.
 */
abstract class SelectMultipleOptionsListFragment<T : MultipleOptionsViewModel>(aClass: KClass<T>):
    BaseFragment(), MultipleOptionsListener {

    val viewModel: T by viewModelForClass(aClass)

    private val viewModelClass: KClass<T> = aClass

    /**
     * It is assigned only in setupRecyclerView, and only when activity is non-null. Any use before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var selectMultipleOptionsListAdapter: MultipleOptionsAdapter

    /**
     * It holds the latest list from groupsLiveData. The select and deselect helpers set isSelected
     * on these same item objects before they refresh the adapter.
     */
    private var optionItemsGroups : List<ExpandableGroup> = emptyList()

    /**
     * It drives the vertical padding in CellStyles calls. onViewCreated reads it before the
     * observers run, so on a first view it is still false.
     */
    private var selectAllActive : Boolean = false

    /**
     * Until buttonModeLiveData emits, noButton keeps all three selection buttons hidden.
     */
    private var selectButtonMode: ButtonMode = ButtonMode.noButton

    /**
     * MultipleOptionsListener interface
     * */


    override fun onGroupToggled(optionItemsGroup: ExpandableGroup) {
        // The list is not touched here. It changes only when the view model emits new groups.
        viewModel.onGroupClicked(optionItemsGroup)
    }

    override fun onOptionToggled(optionItem: SelectableItem) {
        // It re-renders from optionItemsGroups and recomputes which bulk button fits the new
        // selection state.
        refreshOptions()
    }

    /**
     * Fragment lifecycle
     * */

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.select_multiple_options_list_layout, viewGroup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        setHasOptionsMenu(true)

        // The order matters here: setupRecyclerView creates the adapter that observeViewModel and
        // updateListAppearance later rely on.
        setSelectionButtonTexts()
        setupRecyclerView()
        setupActionButtonStyle()
        CellStyles.applyBackground(
            context = requireContext(),
            root = view,
            recyclerView = requireView().findViewById(ViewIds.selectMutlipleOptionsListRecyclerView),
            paddingVertical = selectAllActive
        )


        setupClickListeners()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * UI setup
     * */

    private fun setSelectionButtonTexts(){
        // Labels are keys passed through the normalize extension from app.i18n rather than literal
        // display text.
        requireView().findViewById<Button>(ViewIds.selectAllButton).text = "selectAll".normalize()
        requireView().findViewById<Button>(ViewIds.deselectAllButton).text = "deselectAll".normalize()
        requireView().findViewById<Button>(ViewIds.clearButton).text = "clear".normalize()
    }

    private fun setupRecyclerView(){
        // If the fragment has no activity, neither the adapter nor the layout manager is set.
        activity?.let { activity ->
            selectMultipleOptionsListAdapter = MultipleOptionsAdapter(activity, this)
            requireView().findViewById<RecyclerView>(ViewIds.selectMutlipleOptionsListRecyclerView).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(ViewIds.selectMutlipleOptionsListRecyclerView).adapter = selectMultipleOptionsListAdapter
        }
    }

    private fun setupActionButtonStyle() {
        val context = requireContext()
        val button = requireView().findViewById<Button>(ViewIds.actionButton)
        ActionButtonStyler.styleButtonType(
            context = context,
            actionButton = button,
            actionButtonType = ActionButtonType.normal,
        )
    }

    private fun setupClickListeners() {

        requireView().findViewById<Button>(ViewIds.selectAllButton).setOnClickListener { selectAllOptions() }
        requireView().findViewById<Button>(ViewIds.deselectAllButton).setOnClickListener { deselectAllOptions() }
        // The clear button runs the same deselect path as the deselect-all button.
        requireView().findViewById<Button>(ViewIds.clearButton).setOnClickListener { deselectAllOptions() }
        // The view model receives the fragment's current list, including selections changed here
        // but not yet emitted back.
        requireView().findViewById<Button>(ViewIds.actionButton).setOnClickListener { viewModel.updateGroups(optionItemsGroups) }

    }

    private fun refreshOptions(){
        selectMultipleOptionsListAdapter.setGroups(optionItemsGroups)
        selectMultipleOptionsListAdapter.refresh()
        updateSelectButtons()
        // The view model is notified after every local re-render, whether it came from a single
        // toggle or a bulk change.
        viewModel.onButtonClicked()
    }

    /**
     * Options management
     * */

    private fun selectAllOptions(){
        // Groups whose items list is null are skipped.
        optionItemsGroups.forEach { it -> it.items?.forEach { it.isSelected = true } }
        refreshOptions()
    }

    private fun deselectAllOptions(){
        optionItemsGroups.forEach { it.items?.forEach { it.isSelected = false } }
        // viewModel.refresh is called before the local re-render, and only on the deselect path.
        viewModel.refresh()
        refreshOptions()
    }

    /**
     * Select button management
     * */

    private fun updateSelectButtons() {
        // With no button mode, the item scan is skipped entirely.
        if (selectButtonMode == ButtonMode.noButton) {
            hideSelectionButtons()
            return
        }

        // For example, one group holding one selected and one unselected item sets all three flags
        // to true.
        var hasAnyOption = false
        var hasSelectedOption = false
        var hasUnselectedOption = false

        optionItemsGroups.forEach { group ->
            group.items?.forEach { option ->
                hasAnyOption = true

                if (option.isSelected) {
                    hasSelectedOption = true
                } else {
                    hasUnselectedOption = true
                }
            }
        }

        when (selectButtonMode) {
            // This case is already handled by the early return above.
            ButtonMode.noButton -> hideSelectionButtons()
            ButtonMode.selectDeselectButton -> {
                when {
                    !hasAnyOption -> {
                        hideSelectionButtons()
                    }
                    // A partly selected list still shows select all. For example, with 2 of 3
                    // items selected, hasUnselectedOption is true, so only select all is visible.
                    hasUnselectedOption -> {
                        showSelectAllButtonOnly()
                    }
                    else -> {
                        // It is reached only when every item is selected.
                        showDeselectAllButtonOnly()
                    }
                }
            }
            ButtonMode.clearButton -> {
                // The clear button shows once at least one item is selected. hasSelectedOption
                // alone already implies hasAnyOption.
                if (hasAnyOption && hasSelectedOption) {
                    showClearButtonOnly()
                } else {
                    hideSelectionButtons()
                }
            }
        }
    }

    /**
     * GONE, not INVISIBLE, so hidden buttons take no layout space.
     */
    private fun hideSelectionButtons() {
        requireView().findViewById<Button>(ViewIds.selectAllButton).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.deselectAllButton).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.clearButton).visibility = View.GONE
    }

    private fun showClearButtonOnly() {
        requireView().findViewById<Button>(ViewIds.selectAllButton).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.deselectAllButton).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.clearButton).visibility = View.VISIBLE
    }

    private fun showDeselectAllButtonOnly() {
        requireView().findViewById<Button>(ViewIds.selectAllButton).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.deselectAllButton).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.clearButton).visibility = View.GONE
    }

    private fun showSelectAllButtonOnly() {
        requireView().findViewById<Button>(ViewIds.selectAllButton).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.deselectAllButton).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.clearButton).visibility = View.GONE
    }

    /**
     * Event management
     * */

    private fun observeViewModel() {
        // A true value switches the adapter into selectable mode and turns on vertical padding.
        viewModel.selectAllLiveData.observe(viewLifecycleOwner) { isAdvancedDesign ->
            if (isAdvancedDesign) enableAdvancedDesign() else disableAdvancedDesign()
        }

        // Each emission replaces the local list, so earlier local selections are kept only if the
        // view model's list carries them.
        viewModel.groupsLiveData.observe(viewLifecycleOwner, Observer { entities ->
            optionItemsGroups = entities
            selectMultipleOptionsListAdapter.setGroups(optionItemsGroups)
            selectMultipleOptionsListAdapter.refresh()
            updateSelectButtons()
        })

        // Events carry no data used here and only trigger a rebind of the current groups.
        viewModel.eventsLiveData.observe(viewLifecycleOwner, Observer {
            selectMultipleOptionsListAdapter.refresh()
        })

        viewModel.buttonModeLiveData.observe(viewLifecycleOwner, Observer { mode ->
            selectButtonMode = mode
            updateSelectButtons()
        })

        // The message becomes the action bar title.
        viewModel.messageLiveData.observe(viewLifecycleOwner, Observer { message ->
            setActionBarTitle(message)
        })

        // The title is shown by the adapter through its setDescription method, not in the toolbar.
        viewModel.titleLiveData.observe(viewLifecycleOwner, Observer { title ->
            selectMultipleOptionsListAdapter.setDescription(title)
            selectMultipleOptionsListAdapter.refresh()
        })

        // Text from this stream becomes the action button label. An empty string hides the whole
        // button container instead.
        viewModel.descriptionLiveData.observe(viewLifecycleOwner, Observer { description ->
            if (description.isNotEmpty()) {
                showActionButton(description)
            } else {
                hideActionButton()
            }
        })

        viewModel.loadingLiveData.observe(viewLifecycleOwner, Observer { isLoading ->
            if(isLoading == true) {
                enableHomeButton()
            } else {
                disableHomeButton()
            }
        })
    }

    /**
     * UI state management
     * */

    private fun enableAdvancedDesign() {
        selectAllActive = true
        selectMultipleOptionsListAdapter.setSelectable(true)
        // Selectable mode affects every row, so the whole adapter is rebound.
        selectMultipleOptionsListAdapter.notifyDataSetChanged()
        updateListAppearance()
    }

    private fun disableAdvancedDesign() {
        selectAllActive = false
        selectMultipleOptionsListAdapter.setSelectable(false)
        selectMultipleOptionsListAdapter.notifyDataSetChanged()
        updateListAppearance()
    }

    private fun showActionButton(title : String) {
        requireView().findViewById<Button>(ViewIds.actionButton).text = title
        // The visibility must be set before updateListAppearance, because that method reads the
        // container's visibility to decide the bottom padding.
        requireView().findViewById<RelativeLayout>(ViewIds.actionButtonContainer).visibility = View.VISIBLE
        updateListAppearance()
    }

    private fun hideActionButton() {
        requireView().findViewById<RelativeLayout>(ViewIds.actionButtonContainer).visibility = View.GONE
        updateListAppearance()
    }

    /**
     * The padding is recomputed from two things: selectAllActive, and whether the action button
     * container is visible at call time.
     */
    private fun updateListAppearance() {
        val context = requireContext()
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.selectMutlipleOptionsListRecyclerView)

        CellStyles.applyRecyclerPadding(
            context = context,
            recyclerView = recyclerView,
            paddingVertical = selectAllActive,
            hasBottomButton = requireView().findViewById<RelativeLayout>(ViewIds.actionButtonContainer).visibility == View.VISIBLE
        )
    }
}
