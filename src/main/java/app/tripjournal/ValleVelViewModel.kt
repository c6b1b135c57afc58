/*
 * Loads one month's trip summary for a machine or a user, turns it into list items through
 * TripReportBuilder, and emails that month's report. Callers must run applyJournalArguments before
 * initialize, because initialize reads journalMode and summaryDate to set the titles and start the
 * load. Each request runs on the io scheduler and delivers on the main thread. Its Disposable is
 * kept in a field, disposed before a new request of the same kind and again in onCleared. Emails
 * go out through submitEmail, which checks the format locally, then remotely via checkCode, then
 * sends; loadExpenses sends at once when a saved address exists.
 */
package app.tripjournal

import app.access.UserAccess
import app.fleet2.TripStatistics
import app.i18n.EmailValidator
import app.i18n.endOfMonth
import app.i18n.formatDate
import app.i18n.normalize
import app.i18n.startOfMonth
import app.journal.entity.TripOdometerSummary
import app.machines3.ControlMode
import app.mapping.nameSummary
import app.overview.TripReportBuilder
import app.overview.TripReportListener
import app.trip.TripApi
import app.trips.ReportApi
import app.trips6.TripJournalContainer
import app.trips6.TripJournalRepository
import app.util.SingleLiveEvent
import app.analytics.AnalyticsApi
import api.error.ApiErrorCode
import app.text.capitalizeFirstCharacter
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.Single
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import tabledetails2.TableDetailsViewModel
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ValleVelViewModel : TableDetailsViewModel(), TripReportListener {
    private val emailService: ReportApi by inject()
    private val settingsRepository: UserAccess by inject()
    private val emailValidator: TripApi by inject()
    private val analytics: AnalyticsApi by inject()
    private val selsaTixRepository: TripJournalRepository by inject()

    private val emailSentEvent = SingleLiveEvent<Void>()
    private val emailAddressLiveData = SingleLiveEvent<String>()
    private val invalidEmailEvent = SingleLiveEvent<String>()
    /**
     * The builder is given this view model as its TripReportListener, so its send-toggle changes
     * come back through onSendToggled.
     */
    private val journalRepresenter = TripReportBuilder(this)

    /**
     * These defaults hold until applyJournalArguments runs. With unspecified mode,
     * loadSelsaTix and sendValleVelEmail issue no request.
     */
    private var journalMode: ControlMode = ControlMode.unspecified
    /**
     * summaryDate only selects a month: requests use its startOfMonth and endOfMonth, and
     * initialize formats it as "MMMM yyyy" for the header.
     */
    private var summaryDate: Date = Date()
    private var summaryHeader: TripOdometerSummary? = null
    private var summaryFooter: TripStatistics? = null

    /**
     * Each field holds at most one running request of its kind, because the method that starts it
     * disposes the previous one first.
     */
    private var selsaTixDisposable: Disposable? = null
    private var sendEmailDisposable: Disposable? = null
    private var validateEmailDisposable: Disposable? = null

    fun getEmailSentEvent(): SingleLiveEvent<Void> {
        return this.emailSentEvent
    }

    private fun getSavedEmail(): String? {
        return settingsRepository.userSession?.email
    }

    /**
     * Both parts must be stored before buildJournalItems runs, since it reads summaryHeader and
     * summaryFooter.
     */
    private fun applySummary(summary: TripJournalContainer) {
        summaryHeader = summary.tripsOverview
        summaryFooter = summary.prileViaSummary
        errorEvents.value = buildJournalItems()
    }

    private fun handleSelsaTixError(error: Throwable) {
        loading.value = false
        emptyVisible.value = error
    }

    /**
     * A false result is treated like a failure and posted as an ApiException with UNKNOWN_ERROR.
     */
    private fun handleEmailSent(success: Boolean) {
        loading.value = false
        if (success) {
            emailSentEvent.call()
        } else {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun handleEmailSendError(error: Throwable) {
        loading.value = false
        emptyVisible.value = error
    }

    /**
     * Called after the remote check in validateEmail. On success, loading is left true because
     * sendValleVelEmail keeps it set until its own result arrives.
     */
    private fun handleEmailValidationResult(valid: Boolean) {
        if (valid) {
            sendValleVelEmail()
        } else {
            loading.value = false
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun postErrorMessage(error: Throwable) {
        emptyVisible.value = error
    }

    /**
     * The call is chosen by mode. machineMode with a machine uses saveReport with machineId;
     * userMode with a user uses updateReport with user.id. Both get the month range, the selected
     * file format and the trip filter. For example, any date in March yields the start and end of
     * March.
     */
    private fun sendValleVelEmail() {
        analytics.logUserClick("SendValleVelEmail", null)
        sendEmailDisposable?.dispose()
        loading.value = true
        val fileFormat = journalRepresenter.getSelectedFileFormat()
        val state = journalRepresenter.getSelectedTripFilter()
        val machine = journalMode.machine
        val user = journalMode.user
        var observable: Single<Boolean>? = null
        if (journalMode == ControlMode.machineMode && machine != null) {
            observable = emailService.saveReport(
                machine.machineId,
                summaryDate.startOfMonth(),
                summaryDate.endOfMonth(),
                fileFormat,
                state,
                ""
            )
        } else if (journalMode == ControlMode.userMode && user != null) {
            observable = emailService.updateReport(
                user.id,
                summaryDate.startOfMonth(),
                summaryDate.endOfMonth(),
                fileFormat,
                state,
                ""
            )
        }
        // With no matching mode and entity there is no request, so loading is cleared here;
        // otherwise the progress state set above would stay on.
        if (observable != null) {
            sendEmailDisposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { }
                .doFinally { }
                .subscribe(
                    { isSuccessful -> handleEmailSent(isSuccessful) },
                    { error -> handleSelsaTixError(error) }
                )
        } else {
            loading.value = false
        }
    }

    private fun validateEmail(email: String) {
        validateEmailDisposable?.dispose()
        validateEmailDisposable = emailValidator.checkCode(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .subscribe(
                { isSuccessful -> handleEmailValidationResult(isSuccessful) },
                { error -> handleEmailSendError(error) }
            )
    }

    /**
     * With a non-empty saved session email the report is sent without asking; otherwise
     * emailAddressLiveData is set to null so observers can prompt for an address.
     */
    override fun loadExpenses() {
        val savedEmail: String? = getSavedEmail()
        if (savedEmail?.isNotEmpty() == true) {
            sendValleVelEmail()
        } else {
            emailAddressLiveData.value = null
        }
    }

    private fun refreshRepresenter() {
        journalRepresenter.setSendEnabled(true)
        journalRepresenter.resetSendToggle()
    }

    /**
     * unspecified and userMode count as user-scoped. machineMode depends on the machine's
     * tollProcessingEnabled and is false when there is no machine.
     */
    private fun isUserScoped(): Boolean {
        return when (journalMode) {
            ControlMode.unspecified,
            ControlMode.userMode -> true
            ControlMode.machineMode -> journalMode.machine?.tollProcessingEnabled ?: false
        }
    }

    /**
     * Passes, in order: the header, the footer, the saved email, whether machine mode is active,
     * the user scope, a fixed false, and whether PDF export is allowed.
     */
    private fun buildJournalItems() = journalRepresenter.buildItems(
        summaryHeader,
        summaryFooter,
        getSavedEmail(),
        journalMode == ControlMode.machineMode,
        isUserScoped(),
        false,
        hasFeatureEnabled()
    )

    override fun onSendToggled(representer: TripReportBuilder, sendEnabled: Boolean) {
        toastMessage.value = buildJournalItems()
    }

    /**
     * With a saved email the label is the "send_driving_journal_to" text, a newline, then the
     * address; a null or empty email gives the "send_driving_journal_to_me" text.
     */
    private fun updateEmailLabel() {
        val savedEmail: String? = getSavedEmail()
        optionItems.value =
            if (savedEmail != null && savedEmail.isNotEmpty()) "${normalize(key = "send_driving_journal_to")}\n$savedEmail" else normalize(
                key = "send_driving_journal_to_me"
            )
    }

    private fun hasFeatureEnabled(): Boolean {
        return settingsRepository.canExportPdf()
    }

    /**
     * Disposing all three stops pending results from reaching LiveData after the view model is
     * gone.
     */
    override fun onCleared() {
        super.onCleared()
        selsaTixDisposable?.dispose()
        sendEmailDisposable?.dispose()
        validateEmailDisposable?.dispose()
    }

    /**
     * Falls back to the "trips_summary" text when the mode is unspecified or the machine's
     * nameSummary or the user's name is null or empty.
     */
    private fun getSummaryTitle(): String {
        when (journalMode) {
            ControlMode.machineMode -> {
                val machine = journalMode.machine
                if (machine != null && machine.nameSummary.isNotEmpty()) {
                    return machine.nameSummary
                }
            }
            ControlMode.userMode -> {
                val label: String? = journalMode.user?.name
                if (label != null && label.isNotEmpty()) {
                    return label
                }
            }
            else -> Unit
        }
        return normalize(key = "trips_summary")
    }

    private fun loadSelsaTix() {
        selsaTixDisposable?.dispose()
        val machine = journalMode.machine
        val user = journalMode.user
        var observable: Single<TripJournalContainer>? = null
        // isUserScoped is passed so the repository's scope matches the flag that buildJournalItems
        // later uses.
        if (journalMode == ControlMode.machineMode && machine != null) {
            observable = selsaTixRepository
                .getSelsaTixForMachine(machine, summaryDate, isUserScoped())
        } else if (journalMode == ControlMode.userMode && user != null) {
            observable = selsaTixRepository
                .getSelsaTixForUser(user, summaryDate, isUserScoped())
        }
        if (observable != null) {
            selsaTixDisposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onStart.value = true }
                .doFinally { onStart.value = false }
                .subscribe(
                    { selsaTixContainer -> applySummary(selsaTixContainer) },
                    { error -> postErrorMessage(error) }
                )
        }
    }

    /**
     * Only addresses that pass EmailValidator.isValid reach the remote check; any other address is
     * sent back unchanged through invalidEmailEvent.
     */
    fun submitEmail(email: String) {
        if (EmailValidator.isValid(email)) {
            validateEmail(email)
        } else {
            invalidEmailEvent.value = email
        }
    }

    override fun onRefresh() {
    }

    fun updateEmailAddress(email: String) {
        emailAddressLiveData.value = email
    }

    fun getEmailAddressLiveData(): SingleLiveEvent<String> {
        return emailAddressLiveData
    }

    fun getInvalidEmailEvent(): SingleLiveEvent<String> {
        return invalidEmailEvent
    }

    fun initialize() {
        optionChecked.value = getSummaryTitle()
        navigateBack.value = null
        // If formatDate or capitalizeFirstCharacter yields null, an empty string is used, so the
        // header then shows only the "summary_for" text.
        val formattedDate: String = summaryDate.formatDate("MMMM yyyy")
            .capitalizeFirstCharacter() ?: String()
        footerVisible.setValue("${normalize(key = "summary_for")} $formattedDate")
        // The representer and email label are set up before loadSelsaTix, so the items built when
        // the data arrives use the reset toggle state.
        refreshRepresenter()
        updateEmailLabel()
        loadSelsaTix()
    }

    /**
     * Null data resets to unspecified mode and the current date, after which loadSelsaTix and
     * sendValleVelEmail make no request.
     */
    fun applyJournalArguments(data: TripJournalInputDataContainer?) {
        journalMode = data?.selsaTixMode ?: ControlMode.unspecified
        summaryDate = data?.monthDate ?: Date()
    }
}
