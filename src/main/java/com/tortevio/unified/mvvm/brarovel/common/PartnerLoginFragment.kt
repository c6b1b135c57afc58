/*
 * Base for bottom-sheet partner login screens. A subclass names its view model class and
 * implements onSubmit. The base binds the shared button and check box row, mirrors the view
 * model's loading, button and close state on them, and passes errors to ErrorHandler. Hiding the
 * sheet also counts as a submit: it calls the subclass's onSubmit and then the view model's.
 */
package com.tortevio.unified.mvvm.brarovel.common

import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import app.errorhandling.ErrorHandler
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModelForClass
import partnerlogin.PartnerLoginBaseViewModel
import kotlin.reflect.KClass

abstract class PartnerLoginFragment<T : PartnerLoginBaseViewModel>(private val aClass:KClass<T>) : CustomBottomSheetDialogFragment() {

    val errorHandler : ErrorHandler by inject()
    /**
     * The view model is looked up by the KClass passed to the constructor, because the generic T
     * cannot be resolved at run time.
     */
    val viewModel : T by viewModelForClass(aClass)

    abstract fun onSubmit()

    /**
     * Checks the box and unchecks it 500 ms later. The delayed step uses the nullable view, so it
     * does nothing if the view is gone by then.
     */
    private fun flashCheckBox() {
        requireView().findViewById<CheckBox>(ViewIds.CHECK_BOX).setChecked(true)
        Handler().postDelayed(
            {
                view?.findViewById<CheckBox>(ViewIds.CHECK_BOX)?.setChecked(false)
            }, 500
        )
    }

    private fun observeViewModel() {
        viewModel.errorEvent.observe(this, Observer { f ->
            activity?.let { errorHandler.handleError(it, f, null) }
        })

        viewModel.loadingState.observe(this, Observer { loading ->
            if (loading) showLoading()
            else hideLoading()
        })

        // A null value dims the button. Dimming only lowers alpha and leaves the button clickable.
        viewModel.buttonEnabled.observe(this, Observer { enabled ->
            if (enabled == true) enableButton() else dimButton()
        })

        viewModel.closeEvent.observe(this, Observer {
            flashCheckBox()
        })
    }

    private fun dimButton() {
        requireView().findViewById<Button>(ViewIds.BUTTON).alpha = 0.5.toFloat()
    }

    private fun enableButton() {
        requireView().findViewById<Button>(ViewIds.BUTTON).alpha = 1.toFloat()
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.PARTNER_LOGIN_PROFILE_LOADING_VIEW).visibility = View.GONE
        val b = requireView().findViewById<Button>(ViewIds.BUTTON)
        b.isEnabled = true
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
    }

    private fun bindClickListeners() {
        requireView().findViewById<RelativeLayout>(ViewIds.CHECK_BOX_LAYOUT).setOnClickListener { onSubmit() }
        // The button calls the subclass's onSubmit and starts the view model's load. The check box
        // row only calls onSubmit.
        requireView().findViewById<Button>(ViewIds.BUTTON).setOnClickListener {
            onSubmit()
            viewModel.onLoad()
        }
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.PARTNER_LOGIN_PROFILE_LOADING_VIEW).visibility = View.VISIBLE
        val b = requireView().findViewById<Button>(ViewIds.BUTTON)
        b.isEnabled = false
        // A text size of 0 hides the label while the bar spins; hideLoading restores the size in
        // pixels.
        b.setTextSize(0f)
    }

    override fun onSheetHidden() {
        onSubmit()
        viewModel.onSubmit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        observeViewModel()
    }

}
