/*
 * Shows a screen where the user enters a remark for one daily check item and submits it. The item
 * and its status reach the fragment as Gson JSON strings in the arguments, written by newInstance
 * and read back in onViewCreated. Both are handed to InstallSubmitViewModel, and its LiveData then
 * drives the UI: the loading state, errors, the toolbar title, the send button color and a dialog.
 * Each text change and the send click go back to that view model. A completed submit is forwarded
 * to the activity-shared CheckViewModel so other screens using it see the updated item.
 */
package com.tortevio.unified.mvvm.dailycheckmodule.dailycheckremark

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import app.dailycheck2.DailyCheckNotifier
import app.errorhandling.ErrorHandler
import app.fleet2.CheckStatus
import app.fleet2.DailyCheckResponse
import app.i18n.normalize
import app.install.submit.InstallSubmitViewModel
import app.util.KeyboardUtils

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.google.gson.Gson

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import dailycheck.CheckViewModel

class DailyCheckRemarkFragment : BaseFragment() {

    val errorHandler: ErrorHandler by inject()
    val dialogHelper: DailyCheckNotifier by inject()
    val viewModel: InstallSubmitViewModel by viewModel()
    /**
     * Koin's sharedViewModel scopes this to the host activity, so the updateItem call in
     * onRemarkUpdated reaches every fragment sharing it.
     */
    val remarkViewModel : CheckViewModel by sharedViewModel()

    // Label of the send button, restored once loading has finished.
    private var sendButtonText: String = ""


    /**
     * Every observer is bound to viewLifecycleOwner, so it stops when the view is destroyed. The
     * handlers call requireView, so this must only run once the view exists.
     */
    private fun observeViewModel() {
        viewModel.loadingData.observe(
            viewLifecycleOwner,
        ) { isLoading: Boolean? ->
            handleLoadingState(isLoading)
        }

        viewModel.errorData.observe(
            viewLifecycleOwner,
        ) { error: Throwable? ->
            handleError(error)
        }

        viewModel.completedEvent.observe(
            viewLifecycleOwner,
        ) { response: DailyCheckResponse? ->
            onRemarkUpdated(response)
        }

        viewModel.itemData.observe(
            viewLifecycleOwner,
        ) { response: DailyCheckResponse? ->
            applyRemark(response)
        }

        viewModel.statusData.observe(
            viewLifecycleOwner,
        ) { status: CheckStatus? ->
            updateStatusColor(status)
        }

        viewModel.remarkRequiredEvent.observe(
            viewLifecycleOwner,
        ) { event: Void? ->
            showConfirmDialog(event)
        }
    }

    private fun handleLoadingState(isLoading: Boolean?) {
        // A null value counts as not loading and restores the button.
        if (isLoading == true) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    private fun handleError(error: Throwable?) {
        activity?.let {
            errorHandler.handleError(it, error, null)
        }
    }

    private fun onRemarkUpdated(response: DailyCheckResponse?) {
        // The keyboard is hidden even when the response is null; only a non-null response is
        // passed on.
        KeyboardUtils.hideKeyboard(activity, requireView().findViewById<EditText>(ViewIds.remarkEditText))
        response?.let {
            remarkViewModel.updateItem(it)
        }

    }

    private fun applyRemark(response: DailyCheckResponse?) {
        // A null response or a null description gives an empty title.
        setActionBarTitle(response?.description ?: "")
    }

    /**
     * Any status other than success or fail leaves the button's current background color as it is.
     */
    private fun updateStatusColor(status: CheckStatus?) {
        if (status == CheckStatus.success) {
            requireView().findViewById<Button>(ViewIds.sendButton).setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.daily_check_success_color
                )
            )
        } else if (status == CheckStatus.fail) {
            requireView().findViewById<Button>(ViewIds.sendButton).setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.daily_check_failed_color
                )
            )
        }
    }

    /**
     * The event value is ignored. The dialog's callback reopens the keyboard on the remark field.
     */
    private fun showConfirmDialog(event: Void?) {
        dialogHelper.show(requireContext()) {
            KeyboardUtils.showKeyboard(
                requireContext(),
                requireView().findViewById<EditText>(ViewIds.remarkEditText)
            )
        }
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.sendProgressBar).visibility = View.GONE
        // This restores the label captured in onViewCreated, because showLoading blanks the button
        // text.
        requireView().findViewById<Button>(ViewIds.sendButton).text = sendButtonText
        requireView().findViewById<Button>(ViewIds.sendButton).isEnabled = true
    }

    private fun setSendButtonLabel() {
        requireView().findViewById<Button>(ViewIds.sendButton).text = normalize("daily_check_send_button")
    }

    private fun setupListeners() {
        requireView().findViewById<EditText>(ViewIds.remarkEditText).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The full current text is pushed on every keystroke, so the view model always
                    // holds the latest remark before submit.
                    viewModel.setRemark(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {}
            },
        )

        requireView().findViewById<Button>(ViewIds.sendButton).setOnClickListener { onSendClicked(it) }
    }

    private fun onSendClicked(view: View) {
        // The keyboard is closed before submitting so it does not cover the progress bar or the
        // result.
        KeyboardUtils.closeKeyboard(requireContext())
        viewModel.onSubmitClick()
    }


    private fun showLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.sendProgressBar).visibility = View.VISIBLE
        // The label is blanked so only the spinner shows. Disabling the button stops further
        // clicks until hideLoading re-enables it.
        requireView().findViewById<Button>(ViewIds.sendButton).text = ""
        requireView().findViewById<Button>(ViewIds.sendButton).isEnabled = false
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.daily_check_remark_fragment, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The method returns true for every item, so all menu selections count as handled, not
        // only home.
        if (item.itemId == android.R.id.home) {
            KeyboardUtils.hideKeyboard(
                activity,
                requireView().findViewById<EditText>(ViewIds.remarkEditText)
            )
            activity
                ?.supportFragmentManager
                ?.popBackStack()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // The keyboard opens on every resume, including a return from another screen.
        KeyboardUtils.showKeyboard(
            requireContext(),
            requireView().findViewById<EditText>(ViewIds.remarkEditText)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        enableHomeButton()
        setHasOptionsMenu(true)

        setSendButtonLabel()
        setupListeners()

        // This must follow setSendButtonLabel. Read earlier, hideLoading would restore the
        // layout's default text instead of the localized label.
        sendButtonText = requireView().findViewById<Button>(ViewIds.sendButton).text.toString()

        observeViewModel()

        // A missing argument gives a null string, and Gson then returns null, so machine or status
        // can be null here.
        val machine  = Gson().fromJson(arguments?.getString("EXTRA_DAILY_CHECK_MACHINE_KEY"), DailyCheckResponse::class.java)
        val status  = Gson().fromJson(arguments?.getString("EXTRA_DAILY_CHECK_STATUS_KEY"), CheckStatus::class.java)


        viewModel.setItemAndStatus(machine,status)

    }

    companion object {
        /**
         * Both values are stored as JSON under the same keys that onViewCreated reads back.
         */
        fun newInstance(machine: DailyCheckResponse, status: CheckStatus): DailyCheckRemarkFragment {
            val fragment = DailyCheckRemarkFragment()
            val args = Bundle().apply {
                putString("EXTRA_DAILY_CHECK_MACHINE_KEY", Gson().toJson(machine))
                putString("EXTRA_DAILY_CHECK_STATUS_KEY", Gson().toJson(status))
            }
            fragment.arguments = args
            return fragment
        }
    }
}
