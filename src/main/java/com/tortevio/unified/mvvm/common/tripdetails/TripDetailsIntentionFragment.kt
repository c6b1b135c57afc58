/*
 * Shows a trip's intention as a read-only field. It marks the field when an intention is required
 * but blank, and sends taps to viewModel.editIntention so that the editing happens elsewhere. On
 * creation the fragment sets the labels, a 200-character limit and the keyboard options, then
 * subscribes to five view model streams. intentionEnabled holds the last intentionRequired value
 * and is combined with the current text to decide the empty warning. canEditTrip decides whether
 * taps are wired up, and the event streams show or hide the keyboard.
 */
package com.tortevio.unified.mvvm.common.tripdetails

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R
import i18n.normalize
import kotlinx.android.synthetic.main.trip_details_trip_intention_fragment.*
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.tripdetails.TripDetailsViewModel2
import app.util.KeyboardUtils

class TripDetailsIntentionFragment : Fragment() {

    val viewModel: TripDetailsViewModel2 by activityViewModel()

    /**
     * Stays false until intentionRequired emits a non-null value, so no empty warning appears
     * before then.
     */
    private var intentionEnabled: Boolean = false

    /**
     * The LengthFilter also applies to setText, so a longer value from the view model is shown cut
     * to 200 characters.
     */
    private val MAX_LENGTH = 200

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.trip_details_trip_intention_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindLabels()
        applyInputFilters()
        applyInputTypes()
        observeViewModel()
    }

    private fun applyFormState(formEnabled: Boolean?) {
        // disable always
        typeContainer.isFocusable = false
        typeContainer.isFocusableInTouchMode = false

        intention.isFocusable = false
        intention.isFocusableInTouchMode = false
        intention.isCursorVisible = false

        // enable conditionally
        if (formEnabled == true) {
            loadingContainer.visibility = View.VISIBLE
            // type
            typeContainer.setOnClickListener { onIntentionClicked(it) }
            // intention
            intention.isEnabled = true
            intention.setOnClickListener { onIntentionTextClicked(it) }
        } else {
            loadingContainer.visibility = View.GONE
            typeContainer.setOnClickListener(null)
            // The intention field keeps its click listener, but a disabled view does not deliver
            // clicks.
            intention.isEnabled = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onIntentionClicked(view: View) {
        viewModel.editIntention()
    }

    private fun onIntentionTextClicked(view: View) {
        viewModel.editIntention()
    }

    private fun observeViewModel() {
        with(viewModel) {
            intentionRequired.observe(viewLifecycleOwner) {
                onFocusableChanged(it)
            }
            closeEvent.observe(viewLifecycleOwner) {
                onHideKeyboard(it)
            }
            canEditTrip.observe(viewLifecycleOwner) {
                applyFormState(it)
            }
            intention.observe(viewLifecycleOwner) {
                onTextUpdated(it)
            }
            intentionRequiredEvent.observe(viewLifecycleOwner) {
                onShowKeyboard(it)
            }
        }
    }

    private fun onTextUpdated(it: String?) {
        // A null value is ignored, and so is a value equal to what is already shown; this avoids
        // resetting the field and its cursor for no reason.
        if (it != null && it != intention.text.toString()) {
            KeyboardUtils.hide(requireContext(), intention)
            intention.setText(it)
            // The text has changed, so the warning is checked again.
            updateIntentionEmptyError()
        }
    }

    private fun onShowKeyboard(v: Void?) {
        KeyboardUtils.show(requireContext(), intention)
    }

    private fun onFocusableChanged(it: Boolean?) {
        // A null value keeps the previous flag, but the warning is still recomputed.
        if (it != null) {
            intentionEnabled = it
        }
        updateIntentionEmptyError()
    }

    private fun onHideKeyboard(it: Void?) {
        KeyboardUtils.hide(requireContext(), intention)
    }

    private fun bindLabels() {
        intentionName.text = normalize("intention")
        intentionEmptyText.text = normalize("missing_intention")
    }

    private fun applyInputFilters() {
        // Assigning the array replaces any filters defined in the layout.
        intention.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
    }

    private fun applyInputTypes() {
        intention.imeOptions = EditorInfo.IME_ACTION_DONE
        // setRawInputType changes only the content type reported to the keyboard and leaves the
        // view's other text state untouched.
        intention.setRawInputType(InputType.TYPE_CLASS_TEXT)
    }

    private fun updateIntentionEmptyError() {
        val text = intention.text.toString()
        // Whitespace-only text counts as empty. For example, "  " trims to length 0 and shows the
        // warning only if intentionEnabled is true.
        if (text.trim().length != 0) {
            hideEmptyFieldState()
        } else if (intentionEnabled) {
            showEmptyFieldState()
        } else {
            hideEmptyFieldState()
        }
    }

    private fun showEmptyFieldState() {
        intentionEmptyText.visibility = View.VISIBLE
    }

    private fun hideEmptyFieldState() {
        intentionEmptyText.visibility = View.GONE
    }
}
