/*
 * Shows the trip journal table and drives the email step of sending a report. The view model asks
 * for an address, reports invalid ones and signals when the email was sent, and at that point the
 * hosting activity is finished. Input comes from the activity's intent and is applied before
 * initialize.
 */
package com.tortevio.unified.mvvm.mycarmodule.selsatix

import android.os.Bundle
import android.view.View
import app.account.dialogs.AccountDialogs
import app.tripjournal.ValleVelViewModel
import app.tripjournal.TripJournalLauncher
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

class TripJournalFragment : TableDetailsFragment<ValleVelViewModel>(ValleVelViewModel::class) {

    /**
     * Resolved from the Koin scope on first use, which is when the first email dialog is shown.
     */
    @OptIn(KoinInternalApi::class)
    private val emailServiceLazy: AccountDialogs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    private fun shareReport(v: Void?) {
        TripJournalLauncher.finishActivity(requireActivity())
    }

    private fun showEmailConfirm(q: ValleVelViewModel, s: String?) {
        getEmailService().showSetUserEmailForReportDialog(requireContext(), s, { email ->
            q.submitEmail(email.trim())
        }, null)
    }

    private fun showEmailRetry(q: ValleVelViewModel, s: String) {
        getEmailService().showInvalidEmailError(requireContext()) {
            // After the error is acknowledged, the rejected address is handed back to the view
            // model.
            q.updateEmailAddress(s)
        }
    }

    private fun observeViewModel() {
        val q = viewModel

        q?.getEmailSentEvent()?.observe(this) { v ->
            shareReport(v)
        }

        q?.getEmailAddressLiveData()?.observe(this) { s ->
            showEmailConfirm(q, s)
        }

        q?.getInvalidEmailEvent()?.observe(this) { s ->
            showEmailRetry(q, s)
        }
    }

    private fun getEmailService(): AccountDialogs {
        return emailServiceLazy
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeViewModel()

        val inputData = TripJournalLauncher.getInputData(activity?.intent)
        viewModel.applyJournalArguments(inputData)
        viewModel.initialize()
    }
}
