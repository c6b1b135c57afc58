/*
 * Builds the work schedule editing screen on TableDetailsFragment and starts a screen load.
 * One-shot events from WorkScheduleViewModel become UI: an error text that replaces the content,
 * dialogs from WorkScheduleMessages, going back, or finishing the activity with a result. The
 * toolbar home button calls onSaveClick instead of leaving. Navigation then follows the close,
 * unsaved-changes, trip-type and save-success events the view model emits. Views are cached by id
 * until onDestroyView.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.other.workschedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.KeyboardUtils
import app.workschedule.WorkScheduleMessages
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import org.koin.android.ext.android.getKoinScope
import workschedule2.WorkScheduleLauncher
import workschedule2.WorkScheduleViewModel

class WorkScheduleFragment : TableDetailsFragment<WorkScheduleViewModel>(WorkScheduleViewModel::class) {
    // Cache of views already looked up by id
    val views: MutableMap<Int, View> = mutableMapOf()

    private val dialogHelper by lazy { getDialogHelper() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        observeViewModel()
        // Runs after observeViewModel, so the observers are attached before loading starts.
        viewModel.loadScreen()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container.
        return inflater.inflate(com.tortevio.vallevel.R.layout.work_schedule_fragment, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow is consumed here and turned into a save request, not a direct back
        // navigation.
        if (item.itemId == android.R.id.home) {
            viewModel.onSaveClick()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A handler's name does not always match what it does: saveSuccessEvent ends in
     * finishWithResult, and unsavedChangesEvent shows the exit warning.
     */
    private fun observeViewModel() {
        viewModel.messageEvent.observe(this, ::showErrorMessage)
        viewModel.invalidScheduleEvent.observe(this, ::showCallDialog)
        viewModel.closeEvent.observe(this, ::navigateBack)
        viewModel.unsavedChangesEvent.observe(this, ::showRetryDialog)
        viewModel.tripTypeSavedEvent.observe(this, ::showOptionsDialog)
        viewModel.saveSuccessEvent.observe(this, ::openAppSettings)
    }

    private fun showErrorMessage(errorMessage: String) {
        (getCachedView(ViewIds.contentLayout) as RelativeLayout).visibility = View.GONE
        (getCachedView(ViewIds.messageLayout) as LinearLayout).visibility = View.VISIBLE
        (getCachedView(ViewIds.messageText) as TextView).text = errorMessage
    }

    private fun showCallDialog(unit: Void?) {
        // The dialog passes a phone number to the callback, which starts the call.
        dialogHelper.showWorkScheduleError(requireContext(), null, ::dialPhoneNumber)
    }

    private fun dialPhoneNumber(phoneNumber: String) {
        makePhoneCall(phoneNumber)
    }

    private fun navigateBack(unit: Void?) {
        // The keyboard is hidden before going back, so it does not stay open over the previous
        // screen.
        KeyboardUtils.hideKeyboard(requireContext(), null)
        requireActivity().onBackPressed()
    }

    private fun showRetryDialog(unit: Void?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        // The first callback hides the keyboard and goes back; the second slot is null.
        dialogHelper.showExitWithoutChangesWarning(
            requireContext(),
            {
                KeyboardUtils.hideKeyboard(requireContext(), null)
                requireActivity().onBackPressed()
            },
            null,
        )
    }

    private fun showOptionsDialog(unit: Void?) {
        // The first callback closes the screen; the second saves the trip type.
        dialogHelper.showAutomaticScheduleChoice(
            requireContext(),
            { viewModel.onCloseClick() },
            { viewModel.onSaveTripTypeClick() },
        )
    }

    private fun openAppSettings(unit: Void?) {
        // This ends the host activity through the launcher instead of popping only the fragment.
        WorkScheduleLauncher.finishWithResult(requireActivity())
    }

    @JvmName("dialogHelperFromScope")
    private fun getDialogHelper(): WorkScheduleMessages {
        return getKoinScope().get()
    }

    override fun getCachedView(id: Int): View? {
        // view is null outside the view lifecycle, so the lookup returns null and nothing is
        // cached.
        return views.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    override fun clearViewCache() {
        views.clear()
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped after super runs.
        clearViewCache()
    }
}
