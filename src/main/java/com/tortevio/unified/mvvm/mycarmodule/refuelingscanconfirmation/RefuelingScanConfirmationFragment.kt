/*
 * Shows a bottom sheet where the user checks and edits a scanned refueling's total cost and
 * liters, with the price per liter shown read-only. View setup subscribes to connection state,
 * wires click and text listeners, registers observers on the activity-scoped view model, sets
 * labels and input types, and only then hands the bundle arguments to the view model. Edits flow
 * into the view model through text watchers. The view model's LiveData feeds text, validity
 * colors, the image and keyboard timing back to the views. Confirm goes through the view model and
 * returns as confirmEvent before reaching the listener, and the connection subscription lives in a
 * field until onDestroy disposes it.
 */
package com.tortevio.unified.mvvm.mycarmodule.refuelingscanconfirmation

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.SingleLineTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import com.github.chrisbanes.photoview.PhotoView
import connection.ConnectionMonitor
import connection.ConnectionState
import app.errorhandling.ErrorHandler
import app.i18n.moveCursorToEnd
import app.i18n.normalize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.model.TextStyler
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.refueling3.RefuelingScanConfirmationArgs
import app.refueling3.RefuelingScanConfirmationListener
import app.refueling3.RefuelingScanConfirmationViewModel
import app.util.KeyboardUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Bottom sheet for checking and editing scanned refueling values. The listener may be null, and
 * then confirm and cancel go to the screen's primary fragment when that one takes them (as for a
 * sheet the system makes again on a rotation or process restore), else to no one.
 */
class RefuelingScanConfirmationFragment(
    private val listener: RefuelingScanConfirmationListener? = null
) : CustomBottomSheetDialogFragment() {

    /**
     * Scoped to the activity rather than this sheet, so a sheet made again after rotation finds
     * the same scan state, and other fragments of the activity share it.
     */
    private val viewModel: RefuelingScanConfirmationViewModel by activityViewModel()
    private val errorHandler by inject<ErrorHandler>()
    /**
     * Holds the connection subscription made in observeConnection, so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null
    private val textStyler: TextStyler by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.refueling_scan_confirmation_fragment, container, false)

    /**
     * setScanData runs last so that its results arrive on fields whose listeners, observers,
     * labels and input types are already in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeConnection()

        setListeners()

        observeViewModel()


        bindLabels()
        setupEditTexts()
        setPricePerLiterNeutral()

        val args = RefuelingScanConfirmationArgs.fromBundle(arguments)
        viewModel.setScanData(args)
    }


    private fun setListeners() {
        requireView().findViewById<LinearLayout>(ViewIds.contentLayout).setOnClickListener {
            hideKeyboards()
        }

        requireView().findViewById<Button>(ViewIds.cancelButton).setOnClickListener {
            dismiss()
        }

        // The listener is not called here: onConfirmClicked makes the view model emit
        // confirmEvent, and the observer of that event calls onConfirmed.
        requireView().findViewById<Button>(ViewIds.applyButton).setOnClickListener {
            dismiss()
            viewModel.onConfirmClicked()
        }

        // A tap anywhere in the row opens the keyboard on its field and moves the cursor to the
        // end, so typing continues the existing value.
        requireView().findViewById<LinearLayout>(ViewIds.totalCostContainerLayout).setOnClickListener {
            KeyboardUtils.showKeyboard(context, requireView().findViewById<EditText>(ViewIds.totalCostEditText))
            requireView().findViewById<EditText>(ViewIds.totalCostEditText).moveCursorToEnd()
        }

        // afterTextChanged fires for every change, including the setText calls made by the
        // observers below, so values the view model posts come back to onTotalCostChanged too.
        requireView().findViewById<EditText>(ViewIds.totalCostEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.onTotalCostChanged(s.toString())
            }
        })

        requireView().findViewById<LinearLayout>(ViewIds.amountLitersContainerLayout).setOnClickListener {
            KeyboardUtils.showKeyboard(context, requireView().findViewById<EditText>(ViewIds.amountLitersEditText))
            requireView().findViewById<EditText>(ViewIds.amountLitersEditText).moveCursorToEnd()
        }

        requireView().findViewById<EditText>(ViewIds.amountLitersEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.onAmountLitersChanged(s.toString())
            }
        })
    }

    /**
     * Number class with the decimal flag gives a numeric keyboard that allows a fractional part
     * but no sign. The single-line transformation keeps each value on one line.
     */
    private fun setupEditTexts() {
        // Set inputType for total cost
        requireView().findViewById<EditText>(ViewIds.totalCostEditText).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        requireView().findViewById<EditText>(ViewIds.totalCostEditText).transformationMethod = SingleLineTransformationMethod.getInstance()

        // Set inputType for amount liters
        requireView().findViewById<EditText>(ViewIds.amountLitersEditText).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        requireView().findViewById<EditText>(ViewIds.amountLitersEditText).transformationMethod = SingleLineTransformationMethod.getInstance()
    }

    /**
     * Zoom is turned off, so the PhotoView acts as a static preview of the scanned image.
     */
    private fun showImage(bitmap: Bitmap) {
        requireView().findViewById<LinearLayout>(ViewIds.imageNew).visibility = View.VISIBLE
        requireView().findViewById<PhotoView>(ViewIds.photoView).setImageBitmap(bitmap)
        requireView().findViewById<PhotoView>(ViewIds.photoView).setZoomable(false)
    }

    private fun hideImage() {
        requireView().findViewById<LinearLayout>(ViewIds.imageNew).visibility = View.GONE
    }


    /**
     * Every visible text comes from normalize called with a string key. Unit labels capitalize
     * only the first character of the liter string: if the keys gave "kr" and "l", the price unit
     * would read "kr/L".
     */
    private fun bindLabels() {
        requireView().findViewById<TextView>(ViewIds.totalCostLabel).text = normalize("refueling_details_total_cost")
        requireView().findViewById<TextView>(ViewIds.totalCostCurrencyLabel).text = normalize("refueling_sek")
        requireView().findViewById<EditText>(ViewIds.totalCostEditText).hint = normalize("refueling_enter")

        requireView().findViewById<TextView>(ViewIds.amountLitersLabel).text = normalize("refueling_details_amount")
        requireView().findViewById<TextView>(ViewIds.amountLitersUnitLabel).text =
            normalize("refueling_liters_short").replaceFirstChar { it.uppercase() }
        requireView().findViewById<EditText>(ViewIds.amountLitersEditText).hint = normalize("refueling_enter")

        requireView().findViewById<TextView>(ViewIds.pricePerLiterLabel).text = normalize("refueling_details_price_per")
        requireView().findViewById<TextView>(ViewIds.pricePerLiterUnitLabel).text =
            normalize("refueling_sek") + "/" + normalize("refueling_liters_short").replaceFirstChar { it.uppercase() }

        requireView().findViewById<Button>(ViewIds.cancelButton).text = normalize("cancel")
        requireView().findViewById<Button>(ViewIds.applyButton).text = normalize("apply")
    }

    /**
     * Error and neutral styles differ only in the color passed to textStyler and applied to the
     * label. The container background stays transparent in both.
     */
    private fun setTotalCostError() {
        textStyler.updateView(requireView().findViewById<LinearLayout>(ViewIds.totalCostContainerLayout), R.color.Transparent, R.color.error_color)
        requireView().findViewById<TextView>(ViewIds.totalCostLabel).setTextColor(ContextCompat.getColor(requireContext(), R.color.error_color))
    }

    private fun setTotalCostNeutral() {
        textStyler.updateView(requireView().findViewById<LinearLayout>(ViewIds.totalCostContainerLayout), R.color.Transparent, R.color.neutral_color)
        requireView().findViewById<TextView>(ViewIds.totalCostLabel).setTextColor(ContextCompat.getColor(requireContext(), R.color.neutral_color))
    }

    private fun setAmountError() {
        textStyler.updateView(requireView().findViewById<LinearLayout>(ViewIds.amountLitersContainerLayout), R.color.Transparent, R.color.error_color)
        requireView().findViewById<TextView>(ViewIds.amountLitersLabel).setTextColor(ContextCompat.getColor(requireContext(), R.color.error_color))
    }

    private fun setAmountNeutral() {
        textStyler.updateView(requireView().findViewById<LinearLayout>(ViewIds.amountLitersContainerLayout), R.color.Transparent, R.color.neutral_color)
        requireView().findViewById<TextView>(ViewIds.amountLitersLabel).setTextColor(ContextCompat.getColor(requireContext(), R.color.neutral_color))
    }

    /**
     * Price per liter has only this neutral style, on a gray card background, because the field is
     * computed and never edited or validated here.
     */
    private fun setPricePerLiterNeutral() {
        textStyler.updateView(requireView().findViewById<LinearLayout>(ViewIds.pricePerLiterContainerLayout), R.color.BackgroundLightGrayCardColor, R.color.neutral_color)
        requireView().findViewById<TextView>(ViewIds.pricePerLiterLabel).setTextColor(ContextCompat.getColor(requireContext(), R.color.neutral_color))
    }

    private fun observeViewModel() {
        viewModel.image.observe(this) { bitmap ->
            if (bitmap != null) showImage(bitmap) else hideImage()
        }

        // amountText is written into the total cost field and priceText into the liters field.
        // Each setText triggers that field's watcher.
        viewModel.amountText.observe(this) {
            requireView().findViewById<EditText>(ViewIds.totalCostEditText).setText(it)
        }

        viewModel.priceText.observe(this) {
            requireView().findViewById<EditText>(ViewIds.amountLitersEditText).setText(it)
        }

        // computedPrice goes to a plain TextView, so the user cannot edit the price per liter.
        viewModel.computedPrice.observe(this) {
            requireView().findViewById<TextView>(ViewIds.pricePerLiterValue).text = it
        }

        // Only an explicit true counts as valid. Both false and null show the error style.
        viewModel.totalCostValid.observe(this) {
            if (it == true) setTotalCostNeutral() else setTotalCostError()
        }

        viewModel.amountValid.observe(this) {
            if (it == true) setAmountNeutral() else setAmountError()
        }

        // When fields are missing, the keyboard opens on total cost after a 500 ms wait. After a
        // valid scan, it opens on liters instead. A sheet closed within the wait opens none.
        viewModel.showMissingFields.observe(this) {
            // Each emission launches its own coroutine in the view lifecycle scope, so two quick
            // emissions show the keyboard twice.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                delay(500)
                KeyboardUtils.showKeyboard(requireContext(), requireView().findViewById<EditText>(ViewIds.totalCostEditText))
            }
        }

        viewModel.showValidScan.observe(this) {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                delay(500)
                KeyboardUtils.showKeyboard(requireContext(), requireView().findViewById<EditText>(ViewIds.amountLitersEditText))
            }
        }

        // Null events are skipped. The listener receives this fragment along with the three
        // values, and keyboards are hidden first so none stays open over the next screen.
        viewModel.confirmEvent.observe(this) {
            if (it != null) {
                hideKeyboards()
                scanListener()?.onConfirmed(
                    this,
                    it.totalCost,
                    it.amountLiters,
                    it.pricePerLiter
                )
            }
        }

    }

    /**
     * Both fields are hidden because either one may hold the keyboard when this runs.
     */
    private fun hideKeyboards() {
        KeyboardUtils.hideKeyboard(this.requireContext(), requireView().findViewById<EditText>(ViewIds.totalCostEditText))
        KeyboardUtils.hideKeyboard(this.requireContext(), requireView().findViewById<EditText>(ViewIds.amountLitersEditText))
    }

    private fun observeConnection() {
        // A new monitor is made on every view creation. Its events are produced on the io
        // scheduler and delivered on the main thread, where views may be touched.
        val connectionMonitor = ConnectionMonitor(requireActivity())
        disposable = connectionMonitor.observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { snapshot ->
                if (snapshot.state === ConnectionState.OPEN) {
                    // OPEN hides the no-connection banner, and any other state shows it.
                    requireView().findViewById<LinearLayout>(ViewIds.noConnectionLayout).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.noConnectionLayout).visibility = View.VISIBLE
                }
            }
    }

    /**
     * With no listener resolved, the cancel goes nowhere.
     */
    override fun onSheetHidden() {
        scanListener()?.onCancelled(this)
    }

    /**
     * The as? cast yields null when the primary navigation fragment is absent or does not
     * implement the listener interface.
     */
    private fun scanListener(): RefuelingScanConfirmationListener? =
        listener ?: activity?.supportFragmentManager?.primaryNavigationFragment as? RefuelingScanConfirmationListener

    /**
     * Disposing stops connection updates, whose handler calls requireView on this sheet.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}
