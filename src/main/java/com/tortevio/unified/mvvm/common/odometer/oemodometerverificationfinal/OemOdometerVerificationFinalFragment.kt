/*
 * Runs a bottom sheet where the user checks an OEM odometer reading, types a corrected value and
 * starts verification through OdometerViewModel. Typed text goes to the view model on every
 * change, and the verify button and the keyboard Done action start or retry verification.
 * View-model LiveData comes back to drive the spinner, the correct or incorrect wording and the
 * entry form. Distance events are passed on to an optional OdometerListener. A separate
 * connection-state stream hides the verify button row while the state is OPEN. In onViewCreated,
 * views and observers are wired before the view model gets its restored state.
 */
package com.tortevio.unified.mvvm.common.odometer.oemodometerverificationfinal

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.SingleLineTransformationMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.calibration.CalibrateOdometerNavigator
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.model.TextStyle
import app.model.TextStyler
import app.odometer.OdometerListener
import app.odometer.OdometerViewModel
import app.util.KeyboardUtils
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import connection.ConnectionEvent
import connection.ConnectionMonitor
import connection.ConnectionState
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class OemOdometerVerificationFinalFragment: CustomBottomSheetDialogFragment(false, false) {

    /**
     * Resolved lazily by Koin on first use, so it must not be touched before the fragment is
     * attached.
     */
    val errorHandler: ErrorHandler by inject()
    private val styler: TextStyler by inject()

    /**
     * Supplied from outside through setListener; while it is null, odometer adjust and set events
     * are dropped.
     */
    private var listener: OdometerListener? = null
    /**
     * Holds the connection-state subscription made in observeSheetState, so it can be disposed
     * when the view or fragment goes away.
     */
    private var sheetDisposable: Disposable? = null

    /**
     * Scoped to this fragment by Koin's viewModel delegate, so it keeps its state across view
     * re-creation.
     */
    val viewModel: OdometerViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.oem_odometer_verification_final_fragment,
            container,
            false
        )
    }

    /**
     * Disposing again after onDestroyView does no harm, because disposing an RxJava Disposable a
     * second time has no effect.
     */
    override fun onDestroy() {
        super.onDestroy()
        sheetDisposable?.dispose()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // The subscriber calls requireView, so the stream must end together with the view.
        sheetDisposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUnitLabel()
        setupListeners()
        setupEditText()
        observeSheetState()
        observeViewModel()

        // Restoring state and publishing come last, so that any value they emit reaches observers
        // and views that are already in place.
        val state = CalibrateOdometerNavigator.readOemVerificationInput(arguments)
        viewModel.restoreState(state)
        viewModel.publishOngoing()
    }

    /**
     * Empty override: hiding the sheet triggers no action in this fragment.
     */
    override fun onSheetHidden() {
        return
    }

    /**
     * OPEN hides the verify button row and every other state shows it. Work is subscribed on the
     * io scheduler, and results are observed on the main thread because they change views.
     */
    private fun observeSheetState() {
        val sheetStateListener: (ConnectionEvent) -> Unit = { connectionEvent ->
            if (connectionEvent.state == ConnectionState.OPEN) {
                requireView().findViewById<LinearLayout>(ViewIds.verifyButtonLayout).visibility = View.GONE
            }
            else {
                requireView().findViewById<LinearLayout>(ViewIds.verifyButtonLayout).visibility = View.VISIBLE
            }
        }

        sheetDisposable = ConnectionMonitor(requireActivity())
            .observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(sheetStateListener)
    }

    /**
     * Each observer is bound to viewLifecycleOwner, so updates stop once the view is destroyed and
     * no view lookup runs without a view.
     */
    private fun observeViewModel() {
        viewModel.errorEvent.observe(viewLifecycleOwner) { e ->
            handleError(e)
        }

        viewModel.loadingLiveData.observe(viewLifecycleOwner) { loading ->
            handleLoading(loading)
        }

        viewModel.ongoingLiveData.observe(viewLifecycleOwner) { correct ->
            handleVerificationResult(correct)
        }

        viewModel.reloadEvent.observe(viewLifecycleOwner) {
            handleCompletion()
        }

        viewModel.ongoingDistanceEvent.observe(viewLifecycleOwner) { oemOdometer ->
            onOemOdometerValue(oemOdometer)
        }

        viewModel.stoppedDistanceEvent.observe(viewLifecycleOwner) { oemOdometer ->
            onOemOdometerUpdated(oemOdometer)
        }
    }

    private fun handleError(e: Throwable) {
        errorHandler.handleError(requireContext(), e, null)
    }

    /**
     * A null value counts as not loading, so the spinner hides and the button becomes usable
     * again.
     */
    private fun handleLoading(loading: Boolean?) {
        if (loading == true) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    /**
     * Anything other than true, including null, shows the incorrect state.
     */
    private fun handleVerificationResult(correct: Boolean?) {
        if (correct == true) {
            showCorrectState()
        } else {
            showIncorrectState()
        }
    }

    private fun handleCompletion() {
        hideEntryForm()
    }

    /**
     * An ongoing-distance value reopens the form and asks the listener to adjust the odometer.
     */
    private fun onOemOdometerValue(oemOdometer: Double) {
        showEntryForm()
        listener?.onOdometerAdjust(oemOdometer)
    }

    /**
     * A stopped-distance value reopens the form and asks the listener to set the odometer instead
     * of adjusting it.
     */
    private fun onOemOdometerUpdated(oemOdometer: Double) {
        showEntryForm()
        listener?.onOdometerSet(oemOdometer)
    }

    private fun setupUnitLabel() {
        // The unit is fixed to kilometres and passed through normalize before display.
        val unit = "km"
        requireView().findViewById<TextView>(ViewIds.unitTextView).text = unit.normalize()
    }

    fun setListener(odometerListener: OdometerListener?) {
        listener = odometerListener
    }

    private fun setupListeners() {
        // Tapping the field's layout closes the entry form, which hides the button row and the
        // keyboard.
        requireView().findViewById<RelativeLayout>(ViewIds.actualOdometerLayout).setOnClickListener {
            hideEntryForm()
        }

        requireView().findViewById<Button>(ViewIds.verifyButton).setOnClickListener {
            viewModel.startVerification()
        }

        val et = requireView().findViewById<EditText>(ViewIds.actualOdometerEditText)

        // Done reopens the form and retries verification, and returning true consumes the action.
        // Any other action returns false, so the default handling still runs.
        et.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                showEntryFormFromEditor()
                viewModel.retryVerification()
                true
            } else {
                false
            }
        }

        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Sends the trimmed text on every change, including deletions. For example, typing
                // " 1234 " stores "1234".
                viewModel.setOdometerInput(s.toString().trim())
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    private fun showEntryFormFromEditor() {
        showEntryForm()
    }

    /**
     * Draws the field with a transparent background and a de-emphasised stroke, then sets how the
     * keyboard behaves.
     */
    private fun setupEditText() {
        val layout = requireView().findViewById<RelativeLayout>(ViewIds.actualOdometerLayout)

        styler.updateView(
            layout,
            backgroundColorId = R.color.Transparent,
            strokeColorId = R.color.deemphasized_color,
            strokeWidthId = R.dimen.calibrate_odometer_edit_text_border_width
        )

        val et = requireView().findViewById<EditText>(ViewIds.actualOdometerEditText)

        // Numeric password input brings up the number pad; the transformation method below shows the digits as plain text
        val inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        et.inputType = inputType

        et.transformationMethod = SingleLineTransformationMethod.getInstance()
        // The Done action set here is the one the editor listener in setupListeners checks for.
        et.imeOptions = EditorInfo.IME_ACTION_DONE
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.verifyProgressBar).visibility = View.VISIBLE

        val verifyButton = requireView().findViewById<Button>(ViewIds.verifyButton)
        // A size of 0 hides the label while the spinner is shown. hideLoading restores the size
        // from a dimension.
        verifyButton.setTextSize(0f)
        verifyButton.isEnabled = false
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.verifyProgressBar).visibility = View.GONE

        val verifyButton = requireView().findViewById<Button>(ViewIds.verifyButton)
        // getDimension returns pixels, so the unit is given as PX to keep the dimension's real
        // size.
        verifyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
        verifyButton.isEnabled = true
    }

    private fun showEntryForm() {
        requireView().findViewById<LinearLayout>(ViewIds.verifyButtonLayout).visibility = View.VISIBLE
        // Shows the verify button row and opens the keyboard on the odometer field. hideEntryForm
        // undoes both.
        KeyboardUtils.showKeyboard(context, requireView().findViewById(ViewIds.actualOdometerEditText))
    }

    private fun hideEntryForm() {
        requireView().findViewById<LinearLayout>(ViewIds.verifyButtonLayout).visibility = View.GONE
        KeyboardUtils.hideKeyboard(context, requireView().findViewById(ViewIds.actualOdometerEditText))
    }

    private fun showCorrectState() {
        val titleTv = requireView().findViewById<TextView>(ViewIds.titleTextView)
        styler.updateTextView(
            titleTv,
            TextStyle.title,
            text = "oem_odometer_verification_final_correct_title".normalize()
        )

        val messageTv = requireView().findViewById<TextView>(ViewIds.messageTextView)
        styler.updateTextView(
            messageTv,
            TextStyle.text,
            text = "oem_odometer_verification_final_correct_message".normalize()
        )

        // When the reading is confirmed, the field for the actual odometer value is not needed and
        // is hidden.
        requireView().findViewById<LinearLayout>(ViewIds.actualOdometerContainer).visibility = View.GONE
    }

    private fun showIncorrectState() {
        val titleTv = requireView().findViewById<TextView>(ViewIds.titleTextView)
        styler.updateTextView(
            titleTv,
            TextStyle.title,
            text = "oem_odometer_verification_final_incorrect_title".normalize()
        )

        val messageTv = requireView().findViewById<TextView>(ViewIds.messageTextView)
        styler.updateTextView(
            messageTv,
            TextStyle.text,
            text = "oem_odometer_verification_final_incorrect_message".normalize()
        )
        // When the reading is wrong, the field is shown so the user can enter the real value.
        requireView().findViewById<LinearLayout>(ViewIds.actualOdometerContainer).visibility = View.VISIBLE

        // Runs in the view's lifecycle scope, so the job is cancelled if the view is destroyed
        // within 500 ms. Otherwise, 500 ms after the incorrect state appears, the button row and
        // keyboard are hidden.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            delay(500)
            hideEntryFormAfterDelay()
        }
    }

    private fun hideEntryFormAfterDelay() {
        hideEntryForm()
    }
}
