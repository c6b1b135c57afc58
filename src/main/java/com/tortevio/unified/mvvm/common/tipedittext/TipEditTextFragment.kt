/*
 * Shows a bottom sheet that collects one line of text, configured from the
 * TipEditTextInputDataContainer passed in and reported through the constructor callbacks. Once the
 * view exists, onViewCreated styles the container, wires the click and editor listeners,
 * subscribes to the view model's LiveData, and then hands the container to populateFields. The
 * view model turns it into title, message, keyboard type, hint, text, label and button captions,
 * and each observer pushes its value into one view. Pressing the positive button or the keyboard's
 * Done action hides the keyboard, dismisses the sheet and passes the typed text to
 * onInputSubmitted. dismissAction runs from onSheetHidden.
 */
package com.tortevio.unified.mvvm.common.tipedittext

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import app.errorhandling.ErrorHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tipinput.TipInputMessageDataContainer
import app.model.TextStyle
import app.model.TextStyler
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.tipinput.TipEditTextInputDataContainer
import app.tipinput.TipEditTextInputViewModel
import app.util.KeyboardUtils

class TipEditTextFragment(private val inputDataContainer: TipEditTextInputDataContainer,
                          private val onInputSubmitted: ((String) -> Unit)?,
                          private val positiveAction: (() -> Unit)?,
                          private val dismissAction: (() -> Unit)?) : CustomBottomSheetDialogFragment() {

    /**
     * Scoped to the host activity through ownerProducer, so this instance outlives the fragment
     * and is shared with anything else that asks that activity for a TipEditTextInputViewModel.
     */
    val tipViewModel: TipEditTextInputViewModel by viewModel(ownerProducer = { requireActivity() })
    private val settingsViewModel: ErrorHandler by inject()
    private val viewStyler: TextStyler by inject()

    private fun observeViewModel() {
        // The fragment is the lifecycle owner, so updates arrive only while it is at least
        // started, and each LiveData feeds exactly one setter below.
        tipViewModel.title.observe(this) {
            showTitle(it)
        }
        tipViewModel.messageData.observe(this) {
            showMessage(it)
        }
        tipViewModel.keyboardType.observe(this) {
            applyInputType(it)
        }
        tipViewModel.placeholder.observe(this) {
            setHintText(it)
        }
        tipViewModel.inputText.observe(this) {
            setInputText(it)
        }
        tipViewModel.literal.observe(this) {
            setLabelText(it)
        }
        tipViewModel.positiveButtonTitle.observe(this) {
            setPositiveButtonText(it)
        }
        tipViewModel.negativeButtonTitle.observe(this) {
            setNegativeButtonText(it)
        }
    }

    private fun showTitle(title: String?) {
        // A null or empty title sets the view to GONE, so it takes no space in the layout;
        // otherwise the text is styled as TextStyle.title.
        if (!title.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.titleTextView).visibility = View.VISIBLE
            viewStyler.updateTextView(requireView().findViewById(ViewIds.titleTextView), TextStyle.title, title)
        } else {
            requireView().findViewById<TextView>(ViewIds.titleTextView).visibility = View.GONE
        }
    }

    private fun showMessage(messageData: TipInputMessageDataContainer?) {
        // The safe call makes the check fail when messageData itself is null, and orEmpty supplies
        // an empty highlight list when none is given.
        if (!messageData?.message.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.messageTextView).visibility = View.VISIBLE
            viewStyler.updateTextView(requireView().findViewById(ViewIds.messageTextView), TextStyle.text, messageData?.message.orEmpty(), messageData?.messageHighlights.orEmpty())
        } else {
            requireView().findViewById<TextView>(ViewIds.messageTextView).visibility = View.GONE
        }
    }

    private fun applyInputType(value: Int?) {
        // A null keyboard type falls back to TYPE_CLASS_TEXT, which is plain single-line text
        // input.
        requireView().findViewById<EditText>(ViewIds.tipEditText).inputType = value ?: InputType.TYPE_CLASS_TEXT
    }

    private fun setHintText(value: String?) {
        requireView().findViewById<EditText>(ViewIds.tipEditText).hint = value
    }

    private fun setInputText(value: String?) {
        // Each new inputText value replaces whatever the user has already typed.
        requireView().findViewById<EditText>(ViewIds.tipEditText).setText(value)
    }

    private fun setLabelText(value: String?) {
        requireView().findViewById<TextView>(ViewIds.literalTextView).text = value
    }

    private fun setPositiveButtonText(value: String?) {
        requireView().findViewById<Button>(ViewIds.positiveButton).text = value
    }

    private fun setNegativeButtonText(value: String?) {
        requireView().findViewById<Button>(ViewIds.negativeButton).text = value
    }

    private fun hideKeyboard() {
        // Uses view?. rather than requireView, so this still runs and passes a null field when the
        // view is gone.
        KeyboardUtils.hideKeyboard(context, view?.findViewById<EditText>(ViewIds.tipEditText))
    }

    private fun showKeyboard() {
        KeyboardUtils.showKeyboard(context, view?.findViewById<EditText>(ViewIds.tipEditText))
    }

    private fun showOverlay() {
        // This is the only place the overlay changes visibility, and nothing in this class hides
        // it again.
        requireView().findViewById<RelativeLayout>(ViewIds.overlayLayout).visibility = View.VISIBLE
    }

    private fun setupListeners() {
        requireView().findViewById<Button>(ViewIds.positiveButton).setOnClickListener {
            onPositiveClick(it)
        }
        requireView().findViewById<Button>(ViewIds.negativeButton).setOnClickListener {
            onNegativeClick(it)
        }
        requireView().findViewById<RelativeLayout>(ViewIds.tipEditTextContainerLayout).setOnClickListener {
            onContainerClick(it)
        }
        // Only IME_ACTION_DONE is consumed by returning true. Any other action returns false, so
        // the EditText's default handling still applies.
        requireView().findViewById<EditText>(ViewIds.tipEditText).setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    hideKeyboard()
                    dismiss()
                    // This follows the same hide, dismiss and submit order as onPositiveClick, so
                    // Done and the positive button behave the same.
                    onInputSubmitted?.invoke(requireView().findViewById<EditText>(ViewIds.tipEditText).text.toString())
                    true
                }
                else -> false
            }
        }
    }

    private fun onContainerClick(view: View) {
        // Tapping the container shows the overlay and brings the keyboard back, for example after
        // the user has closed it.
        showOverlay()
        showKeyboard()
    }

    private fun onPositiveClick(view: View) {
        hideKeyboard()
        dismiss()
        // toString gives "" for an empty field, so the callback receives a String and never null.
        onInputSubmitted?.invoke(requireView().findViewById<EditText>(ViewIds.tipEditText).text.toString())
    }

    private fun onNegativeClick(view: View) {
        hideKeyboard()
        dismiss()
        positiveAction?.invoke()
    }

    override fun onSheetHidden() {
        // This runs whenever the base sheet reports it is hidden, not only after a button press.
        dismissAction?.invoke()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.tip_edit_text_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Opens the keyboard half a second after the sheet resumes
        GlobalScope.launch(Dispatchers.Main) {
            // showKeyboard looks up the field through view?., so if the view is destroyed during
            // the delay it receives null.
            delay(500)
            showKeyboard()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyContainerStyle()
        setupListeners()
        observeViewModel()
        // This is called after the observers are registered, so each value the view model
        // publishes from the container is routed to its view.
        tipViewModel.populateFields(inputDataContainer)
    }

    private fun applyContainerStyle() {
        // Two color resources are passed to the styler for the tappable container.
        viewStyler.updateView(requireView().findViewById<RelativeLayout>(ViewIds.tipEditTextContainerLayout), R.color.Transparent, R.color.primary_color)
    }
}
