package com.tortevio.unified.mvvm.common.tip

import actionbutton.ActionButtonStyler
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import app.errorhandling.ErrorHandler
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.model.TextStyle
import app.model.TextStyler
import tipinput.TipInputDataContainer
import tipinput.TipInputViewModel

/**
 * This is a custom bottom sheet dialog fragment for displaying a tip.
 *
 * It takes three optional callback functions as its parameters:
 * 1. onPositiveClick: Function to be invoked when the positive button is clicked.
 * 2. onNegativeClick: Function to be invoked when the negative button is clicked.
 * 3. onDismissCallback: Function to be invoked when the bottom sheet dialog is dismissed.
 */
class TipFragment(
    private val inputDataContainer: TipInputDataContainer,
    private val onPositiveClick: (() -> Unit)?,
    private val onNegativeClick: (() -> Unit)?,
    private val onDismissCallback: (() -> Unit)?
) : CustomBottomSheetDialogFragment() {

    /**
     * ErrorHandler instance injected using Koin's dependency injection.
     */
    private val koinService: ErrorHandler by inject()

    /**
     * TipInputViewModel instance for handling data and interactions related to the tip input UI.
     */
    private val sheetViewModel: TipInputViewModel by activityViewModel()

    private val tipViewModel: TextStyler by inject()


    /**
     * Observes the data from the view model and sets up data bindings to the UI elements accordingly.
     */
    private fun observeData() = with(sheetViewModel) {
        // Each emission rewrites every field, so the views always match the latest input and
        // nothing from an earlier tip remains.
        inputData.observe(this@TipFragment) { inputData ->

            tipViewModel.updateTextView(findViewCached(ViewIds.titleTextView) as TextView, TextStyle.title, inputData?.title.orEmpty())
            tipViewModel.updateTextView(
                findViewCached(ViewIds.messageTextView) as TextView,
                TextStyle.text,
                inputData?.messageData?.message.orEmpty(),
                inputData?.messageData?.messageHighlights.orEmpty()
            )
            // Used as a drawable resource id. Null, zero or negative means no image, so the layout
            // is hidden and the previous drawable cleared.
            val imageId = inputData?.imageId
            if (imageId != null && imageId >0) {
                (findViewCached(ViewIds.imageView) as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), imageId)
                )
                (findViewCached(ViewIds.imageLayout) as LinearLayout).setVisibility(View.VISIBLE)
            } else {
                (findViewCached(ViewIds.imageView) as ImageView).setImageDrawable(null)
                (findViewCached(ViewIds.imageLayout) as LinearLayout).setVisibility(View.GONE)
            }
            val positive = inputData?.positiveButtonTitle
            // A null or empty title hides the button instead of showing a blank one.
            if (positive != null && positive.isNotEmpty()) {
                (findViewCached(ViewIds.positiveButton) as Button).text = positive
                (findViewCached(ViewIds.positiveButton) as Button).setVisibility(View.VISIBLE)
                // The `!!` cannot fail here because a non-null title implies non-null input data.
                ActionButtonStyler.styleButtonType(
                    requireContext(),
                    findViewCached(ViewIds.positiveButton) as Button,
                    inputData!!.positiveButtonType
                )
            } else {
                (findViewCached(ViewIds.positiveButton) as Button).setVisibility(View.GONE)
            }
            val negative = inputData?.negativeButtonTitle
            // Same rule as the positive button: null or empty hides it.
            if (!negative.isNullOrEmpty()) {

                (findViewCached(ViewIds.negativeButton) as Button).text = negative
                (findViewCached(ViewIds.negativeButton) as Button).setVisibility(View.VISIBLE)
                ActionButtonStyler.styleButtonType(
                    requireContext(),
                    findViewCached(ViewIds.negativeButton) as Button,
                    inputData!!.negativeButtonType
                )
            } else {
                (findViewCached(ViewIds.negativeButton) as Button).setVisibility(View.GONE)
            }
        }
    }

    /**
     * Sets click listeners for the positive and negative buttons to dismiss the sheet and trigger the callbacks.
     */
    private fun setClickListeners() {
        (findViewCached(ViewIds.positiveButton) as Button).setOnClickListener {
            // The sheet is dismissed before the callback runs, so the callback sees it already
            // closing.
            dismiss()
            onPositiveClick?.invoke()
        }
        (findViewCached(ViewIds.negativeButton) as Button).setOnClickListener {
            dismiss()
            onNegativeClick?.invoke()
        }
    }

    /**
     * Handles the dismiss callback when the bottom sheet dialog is closed.
     */
    override fun onSheetHidden() {
        // Runs on every hide, including after a button click, so it may follow the click
        // callbacks.
        onDismissCallback?.invoke()
    }

    /**
     * Inflates the layout for the fragment's view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tip_fragment, container, false)
    }

    /**
     * Called immediately after the fragment's view has been created.
     * Sets up click listeners, observes data, and initializes the view with the given input data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClickListeners()
        // The observer is attached before the data is set so the first value reaches the views.
        observeData()
        // The view model is shared with the activity, so this replaces any input left by an
        // earlier sheet.
        sheetViewModel.setInputData(inputDataContainer)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns null when the view is gone or the id is absent. Such misses are not cached.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears views from the destroyed hierarchy so a recreated view is looked up fresh.
        clearViewCache()
    }
}
