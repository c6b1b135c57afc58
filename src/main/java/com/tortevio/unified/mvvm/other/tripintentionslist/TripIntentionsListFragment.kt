/*
 * Shows trip intentions in a list above a free-text field that searches them, and lets the user
 * apply a chosen or typed intention. onViewCreated wires the screen in a fixed order, then passes
 * the intention from the arguments to the IntentionsViewModel and asks it to refresh.
 * IntentionsViewModel LiveData drives the button state, the visibility of each part, the field
 * text and the adapter contents. The field's TextWatcher sends typed text back as searches. The
 * applied intention arrives through searchTextEvent and is forwarded to the activity-scoped
 * TripDetailsViewModel.
 */
package com.tortevio.unified.mvvm.other.tripintentionslist

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import charlimit.CharLimitHelper
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import app.journal.entity.TripIntention
import app.errorhandling.ErrorHandler
import i18n.normalize
import app.model.TextStyler
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.tripdetails.TripDetailsViewModel
import app.tripdetails.TripState
import trip.intention.ui.IntentionsViewModel
import trip.intention.ui.TripIntentionAdapter
import trip.intention.ui.TripIntentionListener
import app.util.KeyboardUtils

/**
 * Implements TripIntentionListener so the adapter, which receives this fragment, can report row
 * taps back to the view model.
 */
class TripIntentionsListFragment : BaseFragment(), TripIntentionListener {

    /**
     * Scoped to this fragment. It holds the list, the search and the selection state.
     */
    val tripViewModel: IntentionsViewModel by viewModel()
    /**
     * Shared at activity scope. It only receives the applied intention here.
     */
    val intentionViewModel: TripDetailsViewModel by activityViewModel()

    private val eventTracker by inject<ErrorHandler>()
    private val borderStyler by inject<TextStyler>()

    /**
     * Assigned in setupRecyclerView, which runs before observeViewModel so the list observers find
     * it set.
     */
    lateinit var tripIntentionsListAdapter: TripIntentionAdapter

    /**
     * Shared by the LengthFilter and the character counter, so the counter's maximum always
     * matches the real input cap.
     */
    private val maxLength = 200

    /**
     * Kept in a field so the label observer can detach it while setting text from code. LiveData
     * delivers only once the view is started, after setListeners has assigned it.
     */
    private var textWatcher: TextWatcher? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.trip_intentions_list_fragment, container, false)

    /**
     * Returns true for every item, so all menu selections are consumed here. Home hides the
     * keyboard before navigating back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            hideKeyboard()
            activity?.onBackPressed()
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(ViewIds.TOOLBAR).let { toolbar ->
            setupToolbar(toolbar)
            setActionBarTitle(normalize("intention"))
            enableHomeButton()
            setHasOptionsMenu(true)
        }

        // Order matters: the adapter must exist before the list observers, and the watcher must
        // exist before the label observer first fires.
        setLocalizedTexts()
        setupRecyclerView()
        observeViewModel()
        setListeners()
        initInputField()
        applyInputLengthLimit()
        // Sets the selection from the arguments before refreshing, so the loaded list can reflect
        // it.
        tripViewModel.setSelectedIntention(TripState.getTripIntention(arguments))
        tripViewModel.refreshIntentions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onIntentionSelected(tripIntention: TripIntention) {
        tripViewModel.selectIntention(tripIntention)
    }

    private fun observeViewModel() {
        // A null value counts as false, so the button stays disabled until the view model says
        // otherwise.
        tripViewModel.selectionVisible.observe(viewLifecycleOwner) { enabled ->
            if (enabled == true) {
                enableActionButton()
            } else {
                disableActionButton()
            }
        }

        // When empty, the static "enter your own" text replaces the editable field.
        tripViewModel.emptyState.observe(viewLifecycleOwner) { isEmpty ->
            if (isEmpty == true) {
                showCustomIntentionText()
            } else {
                showCustomIntentionInput()
            }
        }

        tripViewModel.intentionLabel.observe(viewLifecycleOwner) { label ->
            requireView().findViewById<EditText>(ViewIds.INTENTION_EDIT_TEXT).apply {
                // Detaching first stops this programmatic setText from triggering searchIntentions
                // and the border and counter updates.
                removeTextChangedListener(textWatcher)
                setText(label)
                addTextChangedListener(textWatcher)
            }
        }

        tripViewModel.clearEvent.observe(viewLifecycleOwner) {
            // Runs in this order: hide the keyboard, move the cursor to the end, restore the gold
            // border, then recount from the current text.
            hideKeyboard()

            requireView().findViewById<EditText>(ViewIds.INTENTION_EDIT_TEXT).apply {
                setSelection(length())
            }

            borderStyler.updateView(
                requireView().findViewById<LinearLayout>(ViewIds.INTENTION_CONTAINER_LAYOUT),
                R.color.White,
                R.color.StandardGoldColor,
                R.dimen.edit_text_border_width,
            )

            updateCharacterCount(requireView().findViewById<EditText>(ViewIds.INTENTION_EDIT_TEXT).text.length)
        }

        tripViewModel.loadingState.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading == true) {
                showListLoading()
            } else {
                showIntentionList()
            }
        }

        tripViewModel.intentionsList.observe(viewLifecycleOwner) { list ->
            tripIntentionsListAdapter.intentions = list.orEmpty()
            tripIntentionsListAdapter.notifyDataSetChanged()
        }

        tripViewModel.scrollToTopEvent.observe(viewLifecycleOwner) {
            // Redraws before scrolling so position 0 refers to the current data.
            tripIntentionsListAdapter.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).scrollToPosition(0)
        }

        tripViewModel.searchTextEvent.observe(viewLifecycleOwner) { intention ->
            intention?.let { intentionViewModel.setIntention(it) }
        }

        tripViewModel.errorEvent.observe(viewLifecycleOwner) { errorEvent ->
            activity?.let { context ->
                eventTracker.handleError(context, errorEvent, null)
            }
        }
    }

    private fun disableActionButton() {
        // The enabled flag and the visual style are always changed together, so the button never
        // looks active while disabled.
        requireView().findViewById<Button>(ViewIds.ACTION_BUTTON).apply {
            isEnabled = false
            ActionButtonStyler.styleButtonType(requireContext(), this, ActionButtonType.disabled)
        }
    }

    private fun enableActionButton() {
        requireView().findViewById<Button>(ViewIds.ACTION_BUTTON).apply {
            isEnabled = true
            ActionButtonStyler.styleButtonType(requireContext(), this, ActionButtonType.normal)
        }
    }

    private fun showCustomIntentionInput() {
        requireView().findViewById<TextView>(ViewIds.OWN_INTENTION_TEXT_VIEW).visibility = View.GONE
        requireView().findViewById<EditText>(ViewIds.INTENTION_EDIT_TEXT).visibility = View.VISIBLE
    }

    private fun showKeyboard() {
        KeyboardUtils.showKeyboard(requireContext(), requireView().findViewById(ViewIds.INTENTION_EDIT_TEXT))
    }

    private fun showIntentionList() {
        requireView().findViewById<ProgressBar>(ViewIds.PROGRESS_BAR).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).visibility = View.VISIBLE
    }

    private fun setLocalizedTexts() {
        requireView().findViewById<TextView>(ViewIds.DESCRIPTION_TEXT_VIEW).text = normalize("trip_intention_description")
        requireView().findViewById<TextView>(ViewIds.OWN_INTENTION_TEXT_VIEW).text = normalize("enter_your_own")
        requireView().findViewById<Button>(ViewIds.ACTION_BUTTON).text = normalize("apply")
    }

    private fun applyInputLengthLimit() {
        requireView().findViewById<EditText>(ViewIds.INTENTION_EDIT_TEXT).apply {
            // Replaces any existing filters with a single 200-character cap.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }
    }

    private fun setListeners() {
        // Setting empty text fires the watcher, which searches with "" and hides the clear button.
        requireView().findViewById<ImageButton>(ViewIds.CLEAR_BUTTON).setOnClickListener {
            requireView().findViewById<EditText>(ViewIds.INTENTION_EDIT_TEXT).setText("")
        }

        // Tapping the container swaps the static text for the field and opens the keyboard.
        requireView().findViewById<LinearLayout>(ViewIds.INTENTION_CONTAINER_LAYOUT).setOnClickListener {
            showCustomIntentionInput()
            showKeyboard()
        }

        requireView().findViewById<Button>(ViewIds.ACTION_BUTTON)
            .setOnClickListener {
                showKeyboard()
                // The applied value is not read here; it comes back through searchTextEvent.
                tripViewModel.publishSearchText()
            }

        // Searches use trimmed text, but the counter uses the raw length. For example, "  hike "
        // searches "hike" while the counter shows 7.
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(editableText: Editable) {
                val text = editableText.toString().trim()
                tripViewModel.searchIntentions(text)

                // Set the input field border style
                borderStyler.updateView(
                    requireView().findViewById<LinearLayout>(ViewIds.INTENTION_CONTAINER_LAYOUT),
                    R.color.White,
                    R.color.StandardGoldColor,
                    R.dimen.edit_text_border_width,
                )

                // Update the character limit counter
                updateCharacterCount(editableText.toString().length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on each change, before afterTextChanged, so the clear button tracks whether
                // the field is empty.
                updateClearButtonVisibility()
            }
        }

        requireView().findViewById<EditText>(ViewIds.INTENTION_EDIT_TEXT).addTextChangedListener(textWatcher)
    }

    /**
     * Starts with a light grey border; the first edit or clear event switches it to gold.
     */
    private fun initInputField() {
        // Set the input field border style
        borderStyler.updateView(
            requireView().findViewById<LinearLayout>(ViewIds.INTENTION_CONTAINER_LAYOUT),
            R.color.White,
            R.color.BackgroundLightGrayCardColor,
            R.dimen.edit_text_border_width,
        )

        // Reset the character limit counter
        updateCharacterCount(0)
        // Update the clear button visibility
        updateClearButtonVisibility()

        requireView().findViewById<EditText>(ViewIds.INTENTION_EDIT_TEXT).apply {
            // Sets a Done action and plain-text keyboard class on the field.
            imeOptions = EditorInfo.IME_ACTION_DONE
            setRawInputType(InputType.TYPE_CLASS_TEXT)
        }
    }

    private fun setupRecyclerView() {
        // With no activity attached, the adapter is never created.
        activity?.let { context ->
            tripIntentionsListAdapter = TripIntentionAdapter(context, this)
            requireView().findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = tripIntentionsListAdapter
            }
        }
    }

    private fun showCustomIntentionText() {
        requireView().findViewById<TextView>(ViewIds.OWN_INTENTION_TEXT_VIEW).visibility = View.VISIBLE
        requireView().findViewById<EditText>(ViewIds.INTENTION_EDIT_TEXT).visibility = View.GONE
    }

    private fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(requireContext(), requireView().findViewById(ViewIds.INTENTION_EDIT_TEXT))
    }

    /**
     * Passes the current and maximum lengths, plus the localized "characters" label, to
     * CharLimitHelper for display.
     */
    private fun updateCharacterCount(characterCount: Int) {
        val context = requireContext()
        CharLimitHelper.showLimit(
            context,
            requireView().findViewById(ViewIds.LIMIT_CHARACTERS_TEXT_VIEW),
            characterCount,
            maxLength,
            normalize("characters"),
        )
    }

    private fun showListLoading() {
        // INVISIBLE keeps the list's layout space while the spinner shows, so the screen does not
        // shift when loading ends.
        requireView().findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.PROGRESS_BAR).visibility = View.VISIBLE
    }

    private fun updateClearButtonVisibility() {
        // Reads the live text, so this is correct whether called from the watcher or at setup.
        val inputText: CharSequence = requireView().findViewById<EditText>(ViewIds.INTENTION_EDIT_TEXT).text

        // The clear button and its icon are always shown or hidden together.
        if (inputText.isEmpty()) {
            requireView().findViewById<ImageButton>(ViewIds.CLEAR_BUTTON).visibility = View.GONE
            requireView().findViewById<ImageView>(ViewIds.CLEAR_ICON).visibility = View.GONE
        } else {
            requireView().findViewById<ImageButton>(ViewIds.CLEAR_BUTTON).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.CLEAR_ICON).visibility = View.VISIBLE
        }
    }
}
