/*
 * Edits a location's name through a view model that the hosting activity owns. The name flows out
 * through a TextWatcher to setLocationName. The values locationName, editMode, dismissAll and
 * dismiss flow back in through observers bound to the view lifecycle. This fragment has no length
 * filter and no counter label, and the keyboard is shown or hidden only in response to view model
 * events or container taps.
 */
package com.tortevio.unified.mvvm.other.locations.locationdetails

import android.os.Bundle
import android.text.Editable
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
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import vallevel.location.LocationEditViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.i18n.normalize
import app.util.KeyboardUtils

class LocationDetailsLocationNameFragment : Fragment() {

    /**
     * The view model is scoped to the activity, so this fragment and its sibling fragments read
     * and write the same instance.
     */
    val viewModel: LocationEditViewModel by viewModel(ownerProducer = { requireActivity() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.location_details_location_name_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTitle()
        setupTextWatcher()
        // The watcher is added before the observers start, so a name written in by onNameChanged
        // also returns through afterTextChanged to setLocationName.
        requireView().findViewById<EditText>(ViewIds.locationNameEditText).imeOptions = EditorInfo.IME_ACTION_DONE
        // Only the keyboard's input class changes, so the IME shows the Done action set on the
        // line above.
        requireView().findViewById<EditText>(ViewIds.locationNameEditText).setRawInputType(InputType.TYPE_CLASS_TEXT)
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupTitle() {
        requireView().findViewById<TextView>(ViewIds.locationNameTitleTextView).text = normalize("location_name_title")
    }

    private fun setupTextWatcher() {
        requireView().findViewById<EditText>(ViewIds.locationNameEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every edit, including an empty field, sends the full current text, so the view model
            // always holds the field's latest string.
            override fun afterTextChanged(s: Editable?) {
                viewModel.setLocationName(s.toString())
            }
        })
    }

    private fun observeViewModel() {
        viewModel.dismissAll.observe(viewLifecycleOwner) {
            KeyboardUtils.hideKeyboard(requireContext(),requireView().findViewById<EditText>(ViewIds.locationNameEditText))
        }
        viewModel.editMode.observe(viewLifecycleOwner) { updateEditState(it) }
        viewModel.locationName.observe(viewLifecycleOwner){ onNameChanged(it) }
        // The emitted value is ignored, and each dismiss emission shows the keyboard for the name
        // field.
        viewModel.dismiss.observe(viewLifecycleOwner) {
            onKeyboardRequested(it)
        }
    }

    /**
     * A null value is treated as false. The false branch does not reset isEnabled. It removes
     * focusability, the cursor and the container's click listener, so a tap no longer opens the
     * keyboard.
     */
    private fun updateEditState(it: Boolean?) {
        if (it == true) {
            requireView().findViewById<EditText>(ViewIds.locationNameEditText).isEnabled = true
            requireView().findViewById<EditText>(ViewIds.locationNameEditText).isFocusable = true
            requireView().findViewById<EditText>(ViewIds.locationNameEditText).isFocusableInTouchMode = true
            requireView().findViewById<EditText>(ViewIds.locationNameEditText).isCursorVisible = true
            requireView().findViewById<LinearLayout>(ViewIds.editTextContainer).setOnClickListener {
                KeyboardUtils.showKeyboard(requireContext(),requireView().findViewById<EditText>(ViewIds.locationNameEditText))
            }
        } else {
            requireView().findViewById<EditText>(ViewIds.locationNameEditText).isFocusable = false
            requireView().findViewById<EditText>(ViewIds.locationNameEditText).isFocusableInTouchMode = false
            requireView().findViewById<EditText>(ViewIds.locationNameEditText).isCursorVisible = false
            requireView().findViewById<LinearLayout>(ViewIds.editTextContainer).setOnClickListener(null)
        }
    }

    private fun onKeyboardRequested(any: Any?) {
        KeyboardUtils.showKeyboard(requireContext(),requireView().findViewById<EditText>(ViewIds.locationNameEditText))
    }

    private fun onNameChanged(it: String?) {
        val next = it ?: return
        // The field is written only when the name differs. This keeps an echo of the user's own
        // typing from resetting the cursor and re-firing the watcher. A real change hides the
        // keyboard first.
        if (next != requireView().findViewById<EditText>(ViewIds.locationNameEditText).text.toString()) {
            KeyboardUtils.hideKeyboard(requireContext(),requireView().findViewById<EditText>(ViewIds.locationNameEditText))
            requireView().findViewById<EditText>(ViewIds.locationNameEditText).setText(next)
        }
    }

}
