/*
 * Edits a location's intention text through a view model that the hosting activity also owns.
 * Typed text goes out through a TextWatcher to setIntention. The values intentionText, editMode,
 * dismissAll and collapse come back through LiveData observers bound to the view lifecycle. A
 * length filter caps the input. A counter label is refreshed on every edit and shown or hidden
 * according to the keyboard-visibility listener's boolean. Every helper finds its views through
 * requireView, so none may run before onViewCreated.
 */
package com.tortevio.unified.mvvm.other.locations.locationdetails

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import charlimit.CharLimitHelper
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import vallevel.location.LocationEditViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import keyboard.KeyboardVisibility
import app.i18n.normalize
import app.util.KeyboardUtils

class LocationDetailsIntentionFragment : Fragment() {
    /**
     * The input filter and the counter label both read this value, so they share one limit of 200
     * characters.
     */
    private val maxLength = 200

    /**
     * The view model is scoped to the activity, so every fragment that requests it this way gets
     * the same instance and shares its state.
     */
    val viewModel: LocationEditViewModel by viewModel(ownerProducer = { requireActivity() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.location_details_intention_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTitle()
        // The watcher is registered before the observers start, so a value that onIntentionUpdated
        // writes into the field also passes through afterTextChanged to setIntention.
        setupTextWatcher()
        applyLengthFilter()
        requireView().findViewById<EditText>(ViewIds.intentionEditText).imeOptions = EditorInfo.IME_ACTION_DONE
        // setRawInputType changes only the input class that the keyboard sees, so the IME offers
        // the Done action set on the line above.
        requireView().findViewById<EditText>(ViewIds.intentionEditText).setRawInputType(InputType.TYPE_CLASS_TEXT)
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupTitle() {
        requireView().findViewById<TextView>(ViewIds.intentionTitleTextView).text = normalize("intention_use")
    }

    private fun setupTextWatcher() {
        KeyboardVisibility.setEventListener(requireActivity(), viewLifecycleOwner) { onFocusChanged(it) }
        requireView().findViewById<EditText>(ViewIds.intentionEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The count uses the whole current text, not just the change, so a paste or a
                // multi-character delete updates the label in one step.
                updateLimitLabel(s.toString().length)
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.setIntention(s.toString())
            }
        })
    }

    private fun applyLengthFilter() {
        // Android also applies these filters to setText, so an intention from the view model
        // longer than 200 characters is cut when it is displayed.
        requireView().findViewById<EditText>(ViewIds.intentionEditText).filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }

    fun updateLimitLabel(length: Int) {
        CharLimitHelper.showLimit(requireContext(), requireView().findViewById<TextView>(ViewIds.intentionLimitTextView), length, maxLength)
    }

    fun hideLimitLabel() {
        CharLimitHelper.hideLimit(requireView().findViewById<TextView>(ViewIds.intentionLimitTextView))
    }


    private fun onFocusChanged(isVisible: Boolean) {
        // When the boolean is true, the label is rebuilt from the field's current length, for
        // example 37 against 200. When it is false, the label goes to hideLimit.
        if (isVisible) {
            updateLimitLabel(requireView().findViewById<EditText>(ViewIds.intentionEditText).text.toString().length)
        } else {
            hideLimitLabel()
        }
    }

    private fun observeViewModel() {
        viewModel.dismissAll.observe(viewLifecycleOwner) {
            KeyboardUtils.hideKeyboard(requireContext(),requireView().findViewById<EditText>(ViewIds.intentionEditText))
        }
        viewModel.editMode.observe(viewLifecycleOwner) { updateEditState(it) }
        viewModel.intentionText.observe(viewLifecycleOwner){ onIntentionUpdated(it) }
        viewModel.collapse.observe(viewLifecycleOwner) { onKeyboardRequested(it) }

    }

    /**
     * A null value counts as not editable. The false branch leaves isEnabled unchanged and only
     * removes focusability, the cursor and the container's tap-to-show-keyboard listener.
     */
    private fun updateEditState(it: Boolean?) {
        if (it == true) {
            requireView().findViewById<EditText>(ViewIds.intentionEditText).isEnabled = true
            requireView().findViewById<EditText>(ViewIds.intentionEditText).isFocusable = true
            requireView().findViewById<EditText>(ViewIds.intentionEditText).isFocusableInTouchMode = true
            requireView().findViewById<EditText>(ViewIds.intentionEditText).isCursorVisible = true
            requireView().findViewById<LinearLayout>(ViewIds.editTextContainer).setOnClickListener {
                KeyboardUtils.showKeyboard(requireContext(),requireView().findViewById<EditText>(ViewIds.intentionEditText))
            }
        } else {
            requireView().findViewById<EditText>(ViewIds.intentionEditText).isFocusable = false
            requireView().findViewById<EditText>(ViewIds.intentionEditText).isFocusableInTouchMode = false
            requireView().findViewById<EditText>(ViewIds.intentionEditText).isCursorVisible = false
            requireView().findViewById<LinearLayout>(ViewIds.editTextContainer).setOnClickListener(null)
        }
    }

    /**
     * The emitted value is ignored, and each emission of collapse shows the keyboard for this
     * field.
     */
    private fun onKeyboardRequested(any: Any?) {
        KeyboardUtils.showKeyboard(requireContext(),requireView().findViewById<EditText>(ViewIds.intentionEditText))
    }

    private fun onIntentionUpdated(it: String?) {
        val next = it ?: return
        // The text is written only when it differs from the field. This stops the user's own
        // typing, echoed back, from being reset, which would move the cursor and fire the watcher
        // again. A real change hides the keyboard before it is written.
        if (next != requireView().findViewById<EditText>(ViewIds.intentionEditText).text.toString()) {
            KeyboardUtils.hideKeyboard(requireContext(),requireView().findViewById<EditText>(ViewIds.intentionEditText))
            requireView().findViewById<EditText>(ViewIds.intentionEditText).setText(next)
        }
    }

}
