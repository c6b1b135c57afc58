/*
 * An abstract fragment that inflates table_details_fragment and shows a list through a
 * ModelAdapter in a RecyclerView. It also drives a primary action button, a secondary action
 * button and two header text views from LiveData on a view model looked up for the KClass passed
 * to the constructor. onViewCreated binds clicks, padding, the recycler and the background before
 * it subscribes to the view model. That order matters because many observers write to
 * tableDetailsAdapter. Three streams set the primary button text, and each one picks the
 * actionState that ActionButtonStyler applies. The advancedDesign flag feeds both the adapter's
 * highlight mode and the recycler padding.
 */
package com.tortevio.unified.mvvm.common.tabledetails

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import app.errorhandling.ErrorHandler
import app.list.items.CellStyles
import app.list.items.ModelAdapter
import app.model.TextStyle
import app.model.TextStyler
import app.util.KeyboardUtils
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import tabledetails2.TableDetailsViewModel
import kotlin.reflect.KClass
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModelForClass

/**
 * Subclasses supply the KClass of their view model; viewModel resolves it through a delegate on
 * first access, so it is only read from view callbacks onward.
 */
abstract class EmbeddedTableDetailsFragment<T : TableDetailsViewModel>(aClass: KClass<T>) :
    BaseFragment() {

    /**
     * Created in setupDetailsRecyclerView; the item and refresh observers all read it, so it must
     * exist before observeViewModel registers them.
     */
    internal lateinit var tableDetailsAdapter: ModelAdapter
    /**
     * Mirrors the latest loadData value and is passed to the CellStyles padding and background
     * helpers.
     */
    private var advancedDesign = false
    /**
     * Set by whichever text stream last wrote the button label; refreshActionButtonState
     * re-applies it, which is how enabling restores the label's normal, positive or destructive
     * look.
     */
    protected var actionState: ActionButtonType = ActionButtonType.normal
    private val errorHandler: ErrorHandler by inject()
    private val textRenderer: TextStyler by inject()
    /**
     * Holds the most recent non-empty navigateBack text.
     */
    private var secondaryActionText: String = ""

    /**
     * Update the state of the action button to its default state
     * */

    private fun resetActionButtonStyle() {
        // Centers the label and clears all four compound drawables (0 means none), undoing what
        // applyActionButtonIcon sets.
        requireView().findViewById<Button>(ViewIds.actionButton).gravity = Gravity.CENTER
        requireView().findViewById<Button>(ViewIds.actionButton).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    private fun finishLoadingAction() {
        // Reverses startLoadingAction: hides the spinner, re-adds the icon if messageText has a
        // value and restores the text size that was set to zero.
        requireView().findViewById<ProgressBar>(ViewIds.actionButtonProgressBar).visibility = GONE
        applyActionButtonIcon()
        requireView().findViewById<Button>(ViewIds.actionButton).setTextSize(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.standard_button_text_size))
        // The comparison treats null as enabled; only an explicit false from dialogVisible leaves
        // the button disabled after loading ends.
        requireView().findViewById<Button>(ViewIds.actionButton).isEnabled = viewModel.dialogVisible.value != false
    }

    private fun showContentPanel() {
        requireView().findViewById<ProgressBar>(ViewIds.contentProgressBar).visibility = GONE
        requireView().findViewById<RelativeLayout>(ViewIds.contentLayout).visibility = VISIBLE
    }

    private fun showSecondaryAction() {
        requireView().findViewById<ProgressBar>(ViewIds.secondaryActionProgressBar).visibility = GONE
        requireView().findViewById<Button>(ViewIds.secondaryActionButton).visibility = VISIBLE
    }
    /**
     * Enable the action button
     */

    private fun applyEnabledActionState() {
        // Styling must follow enabling because applyDisabledActionState overwrote the style with
        // the disabled type.
        requireView().findViewById<Button>(ViewIds.actionButton).isEnabled = true
        refreshActionButtonState()
    }

    private fun bindClickListeners() {
        // The primary button triggers loadExpenses and the secondary one triggers onRefresh, and
        // each hides the keyboard first.
        requireView().findViewById<Button>(ViewIds.actionButton).setOnClickListener {
            KeyboardUtils.hideKeyboard(requireContext())
            viewModel.loadExpenses()
        }

        requireView().findViewById<Button>(ViewIds.secondaryActionButton).setOnClickListener {
            KeyboardUtils.hideKeyboard(requireContext())
            viewModel.onRefresh()
        }
    }
    /**
     * Disable the action button
     * */

    private fun applyDisabledActionState() {
        // actionState is left untouched here, so a later enable restores whatever type the text
        // streams last chose.
        requireView().findViewById<Button>(ViewIds.actionButton).isEnabled = false
        val context = requireContext()
        val button = requireView().findViewById<Button>(ViewIds.actionButton)
        ActionButtonStyler.styleButtonType(context, button, ActionButtonType.disabled)
    }

    private fun applyActionButtonPadding() {
        // Only horizontal padding comes from dimensions; top and bottom are forced to 0.
        requireView().findViewById<Button>(ViewIds.actionButton).setPadding(
            requireContext().resources.getDimension(R.dimen.action_button_padding_left).toInt(),
            0,
            requireContext().resources.getDimension(R.dimen.action_button_padding_right).toInt(),
            0,
        )
    }

    private fun setupDetailsRecyclerView() {
        // The adapter and layout manager both take the host activity; when no activity is
        // attached, nothing is created here.
        activity?.let {
            tableDetailsAdapter = ModelAdapter(it)
            requireView().findViewById<RecyclerView>(ViewIds.detailsRecyclerView).setLayoutManager(LinearLayoutManager(it))
            requireView().findViewById<RecyclerView>(ViewIds.detailsRecyclerView).setAdapter(tableDetailsAdapter)
        }
    }

    /**
     * Set the action button icon to the given resource
     * */

    private fun applyActionButtonIcon() = viewModel.messageText.value?.let {
        requireView().findViewById<Button>(ViewIds.actionButton).gravity = Gravity.START or Gravity.CENTER_VERTICAL
        requireView().findViewById<Button>(ViewIds.actionButton).setCompoundDrawablesWithIntrinsicBounds(0, 0, it, 0)
    }

    /**
     * Update the state of the action button to the loading state
     * */

    private fun startLoadingAction() {
        // Zero text size hides the label while the button keeps its size, and disabling blocks
        // repeat taps during the load.
        requireView().findViewById<ProgressBar>(ViewIds.actionButtonProgressBar).visibility = VISIBLE
        resetActionButtonStyle()
        requireView().findViewById<Button>(ViewIds.actionButton).setTextSize(0f)
        requireView().findViewById<Button>(ViewIds.actionButton).isEnabled = false
    }

    private fun showLoadingContent() {
        // INVISIBLE keeps the content's layout space, so the spinner swap does not shift
        // surrounding views.
        requireView().findViewById<RelativeLayout>(ViewIds.contentLayout).visibility = INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.contentProgressBar).visibility = VISIBLE
    }

    private fun showSecondaryLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.secondaryActionProgressBar).visibility = VISIBLE
        requireView().findViewById<Button>(ViewIds.secondaryActionButton).visibility = INVISIBLE
    }
    /**
     * Update the style of the action button using the correct ActionButtonType
     * */

    private fun refreshActionButtonState() {
        val context = requireContext()
        val button = requireView().findViewById<Button>(ViewIds.actionButton)
        ActionButtonStyler.styleButtonType(context, button, actionState)
    }

    private fun refreshActionButtonVisibility() {
        // The whole action area follows the button label: any text shows it, while an empty label
        // removes it (GONE), after which the recycler padding is recomputed.
        if (requireView().findViewById<Button>(ViewIds.actionButton).text.isNotEmpty()) {
            requireView().findViewById<RelativeLayout>(ViewIds.actionButtonLayout).visibility = VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.actionButtonLayout).visibility = GONE
        }
        notifyAdvancedState()
    }

    private fun notifyAdvancedState() {
        val context = requireContext()
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.detailsRecyclerView)
        val hasText = requireView().findViewById<Button>(ViewIds.actionButton).text.isNotEmpty()
        // Padding depends on both the design flag and whether the action area is showing; for
        // example, empty text with advancedDesign true gives the padding for that pair.
        CellStyles.applyRecyclerPadding(context, recyclerView, advancedDesign, hasText)
    }

    /**
     * Available to subclasses; extraPadding defaults to 0 and is passed through with the current
     * design flag.
     */
    protected fun updateRecyclerViewContentPaddingWithActionButtonLayoutHeight(extraPadding: Int = 0) {
        val context = requireContext()
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.detailsRecyclerView)
        CellStyles.setRecyclerPadding(context, recyclerView, advancedDesign, extraPadding)
    }

    private fun enableAdvancedDesign() {
        // The flag, the adapter highlight and the padding change together; notifyDataSetChanged
        // rebinds every row so existing cells pick up the new highlight.
        advancedDesign = true
        tableDetailsAdapter.highlightEnabled = true
        tableDetailsAdapter.notifyDataSetChanged()
        notifyAdvancedState()
    }

    private fun disableAdvancedDesign() {
        advancedDesign = false
        tableDetailsAdapter.highlightEnabled = false
        tableDetailsAdapter.notifyDataSetChanged()
        notifyAdvancedState()
    }

    private fun observeViewModel() {
        // errorEvents and toastMessage both replace the adapter items, differ only in the boolean
        // passed to updateItems, and ignore null values.
        viewModel.errorEvents.observe(viewLifecycleOwner) {
            if (it != null) {
                tableDetailsAdapter.updateItems(it, true)
            }
        }

        viewModel.toastMessage.observe(viewLifecycleOwner) {
            if (it != null) {
                tableDetailsAdapter.updateItems(it, false)
            }
        }

        viewModel.refreshing.observe(viewLifecycleOwner) {
            // The emitted value is ignored; any emission rebinds all rows.
            tableDetailsAdapter.notifyDataSetChanged()
        }


        //Content panel loading
        viewModel.onStart.observe(viewLifecycleOwner) {
            // Only true shows the content spinner; false or null shows the content layout.
            if (it == true) {
                showLoadingContent()
            } else {
                showContentPanel()
            }
        }

        //Action button loading
        viewModel.loading.observe(viewLifecycleOwner) {
            // Only true enters the loading look; false or null runs finishLoadingAction, which
            // also re-evaluates the enabled state.
            if (it == true) {
                startLoadingAction()
            } else {
                finishLoadingAction()
            }
        }

        viewModel.optionChecked.observe(viewLifecycleOwner) {
            // A null title becomes an empty string, which clears the title rather than leaving the
            // old one.
            setActionBarTitle(it ?: "")
        }

        viewModel.footerVisible.observe(viewLifecycleOwner) { text ->
            if (text != null && text.isNotEmpty()) {
                textRenderer.updateTextView(requireView().findViewById<TextView>(ViewIds.headerTitleTextView), TextStyle.subtitle, text, listOf())
                requireView().findViewById<TextView>(ViewIds.headerTitleTextView).visibility = VISIBLE
            } else {
                requireView().findViewById<TextView>(ViewIds.headerTitleTextView).visibility = GONE
            }
        }

        viewModel.heading.observe(viewLifecycleOwner) {
            val headerDescription = it.headerDescription
            // Only the description of the heading value is used, styled as plain text with its own
            // highlight list.
            if (headerDescription != null && headerDescription.isNotEmpty()) {
                textRenderer.updateTextView(requireView().findViewById<TextView>(ViewIds.headerDescriptionTextView), TextStyle.text, headerDescription, it.headerDescriptionHighlights)
                requireView().findViewById<TextView>(ViewIds.headerDescriptionTextView).visibility = VISIBLE
            } else {
                requireView().findViewById<TextView>(ViewIds.headerDescriptionTextView).visibility = GONE
            }
        }

        viewModel.optionItems.observe(viewLifecycleOwner) {
            // optionItems, progressVisible and selectedId all write this same label and differ
            // only in actionState (normal, positive, destructive); the last stream to emit decides
            // both text and style.
            requireView().findViewById<Button>(ViewIds.actionButton).text = it ?: ""
            actionState = ActionButtonType.normal
            refreshActionButtonVisibility()
            refreshActionButtonState()
        }

        viewModel.messageText.observe(viewLifecycleOwner) {
            // A non-null value adds the icon and null resets the button to centered with no
            // drawables.
            if (it != null) {
                applyActionButtonIcon()
            } else {
                resetActionButtonStyle()
            }
        }

        viewModel.progressVisible.observe(viewLifecycleOwner) {
            requireView().findViewById<Button>(ViewIds.actionButton).text = it ?: ""
            actionState = ActionButtonType.positive
            refreshActionButtonVisibility()
            refreshActionButtonState()
        }

        viewModel.selectedId.observe(viewLifecycleOwner) {
            requireView().findViewById<Button>(ViewIds.actionButton).text = it ?: ""
            actionState = ActionButtonType.destructive
            refreshActionButtonVisibility()
            refreshActionButtonState()
        }

        viewModel.dialogVisible.observe(viewLifecycleOwner) { buttonActive ->
            if (buttonActive == true) {
                applyEnabledActionState()
            } else {
                applyDisabledActionState()
            }
        }

        viewModel.navigateBack.observe(viewLifecycleOwner) {
            // Non-empty text shows the secondary area and labels its button; null or empty hides
            // the area without clearing the stored text.
            if (it != null && it.isNotEmpty()) {
                requireView().findViewById<RelativeLayout>(ViewIds.secondaryActionLayout).visibility = VISIBLE
                secondaryActionText = it
                requireView().findViewById<Button>(ViewIds.secondaryActionButton).text = it
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.secondaryActionLayout).visibility = GONE
            }
        }

        viewModel.showLoading.observe(viewLifecycleOwner) {
            // Anything but true dims the secondary button to a quarter of its opacity and disables
            // it.
            if (it == true) {
                requireView().findViewById<Button>(ViewIds.secondaryActionButton).alpha = 1f
               requireView().findViewById<Button>(ViewIds.secondaryActionButton).isEnabled = true
            } else {
                requireView().findViewById<Button>(ViewIds.secondaryActionButton).alpha = 0.25f
                requireView().findViewById<Button>(ViewIds.secondaryActionButton).isEnabled = false
            }
        }

        viewModel.hideLoading.observe(viewLifecycleOwner) {
            // True swaps the secondary button for its spinner; the button is made INVISIBLE so the
            // area keeps its size.
            if (it == true) {
                showSecondaryLoading()
            } else {
                showSecondaryAction()
            }
        }

        // The emitted value is handed to errorHandler with the host activity, and it is dropped
        // when the fragment is detached.
        viewModel.emptyVisible.observe(viewLifecycleOwner) { error ->
            activity?.let { errorHandler.handleError(it, error, null) }
        }

        viewModel.buttonVisible.observe(viewLifecycleOwner) {
            // The value is ignored; each emission only hides the keyboard.
            KeyboardUtils.hideKeyboard(requireContext())
        }

        viewModel.loadData.observe(viewLifecycleOwner) {
            if(it) enableAdvancedDesign() else disableAdvancedDesign()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears any items already in the menu before the superclass handles it, so this screen
        // shows no inherited options.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Home hides the keyboard and then goes back; every item returns true, so all selections count
     * as handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
       when (item.itemId) {
           android.R.id.home -> {
               KeyboardUtils.hideKeyboard(requireContext())
               activity?.onBackPressed()
           }
       }
       return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        applyActionButtonPadding()
        setupDetailsRecyclerView()
        // The background uses the current flag; on first creation it is still false because
        // loadData is observed only afterwards, and later changes do not re-apply it.
        CellStyles.applyBackground(requireContext(), view, requireView().findViewById<RecyclerView>(ViewIds.detailsRecyclerView), advancedDesign)
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.table_details_fragment, container, false)
    }

    protected val viewModel: T by viewModelForClass(aClass)
}
