/*
 * Backs an account settings screen: it builds up to four AdvancedTextItem rows, turns row clicks
 * and form submissions into one-shot SingleLiveEvent signals, and runs RxJava requests against
 * injected repositories. Each request follows one pattern: dispose the previous subscription held
 * in its field, subscribe on the io scheduler, observe on the main thread, toggle loading around
 * it, then send the result to a handle method and any error to emptyVisible. loadAccountInfo is
 * the entry point; it titles the rows before rebuildSettingsItems publishes them and starts the
 * read-more lookup that openReadMore relies on. onCleared disposes all four subscriptions.
 */
package account.settings

import app.access.UserAccess
import api.error.ApiErrorCode
import app.auth3.AuthRepository
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import app.i18n.EmailValidator
import app.i18n.normalize
import org.koin.core.component.inject
import app.profile.fullName
import io.reactivex.disposables.Disposable
import session2.Session
import session2.SessionPresenter
import session2.SessionView
import app.table.details.AdvancedTextItem
import app.table.details.ItemClickListener
import tabledetails2.TableDetailsViewModel
import app.trip.TripApi
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AccountSettingsViewModel : TableDetailsViewModel(), ItemClickListener, SessionView {

    /**
     * One-shot events observed by the view; each has a matching getter further down, and nothing
     * else exposes them.
     */
    private val processingPersonalDataClick = SingleLiveEvent<Void>()
    private val changePasswordClick = SingleLiveEvent<Boolean>()
    private val passwordMismatchError = SingleLiveEvent<Void>()
    private val passwordInvalidError = SingleLiveEvent<Void>()
    private val passwordEmptyError = SingleLiveEvent<Void>()
    private val deleteAccountError = SingleLiveEvent<Void>()
    private val deleteAccountClick = SingleLiveEvent<Void>()
    private val deleteAccountConfirmClick = SingleLiveEvent<Void>()
    private val deleteAccountInvalidCode = SingleLiveEvent<Void>()
    private val emailInvalidError = SingleLiveEvent<String>()
    private val emailUpdated = SingleLiveEvent<String>()
    private val logoutClick = SingleLiveEvent<Void>()
    private val readMoreOpen = SingleLiveEvent<String>()
    private val readMoreOpenUrl = SingleLiveEvent<String>()
    private val biometricEnabled = SingleLiveEvent<Boolean>()

    /**
     * Each row gets this as its click listener, so clicks return to onItemClick, which matches the
     * clicked row by equality against these fields; the same instances are therefore mutated in
     * place, never recreated.
     */
    private val emailItem = AdvancedTextItem(this)
    private val processingPersonalDataItem = AdvancedTextItem(this)
    private val changePasswordItem = AdvancedTextItem(this)
    private val deleteAccountItem = AdvancedTextItem(this)
    
    /**
     * One subscription per request kind; every start method disposes the old one before replacing
     * it, so at most one request of each kind is live and an outdated result cannot land after a
     * newer one.
     */
    private var passwordChangeDisposable: Disposable? = null
    private var readMoreDisposable: Disposable? = null
    private var deleteAccountDisposable: Disposable? = null
    private var emailUpdateDisposable: Disposable? = null
    /**
     * Stays null until getTripId emits successfully; while it is null, openReadMore does nothing.
     */
    private var readMoreUrl: String? = null

    private val authRepository: AuthRepository by inject()
    private val userRepository: TripApi by inject()
    private val sessionRepository: UserAccess by inject()
    private val updateManager: Session by inject()

    /**
     * Checks run in order and stop at the first failure, so one submission fires at most one error
     * event. For example, ("", "a", "b") fires only passwordEmptyError, not passwordMismatchError,
     * because the empty check returns first.
     */
    private fun isPasswordFormValid(password: String, newPassword: String, newPasswordConfirmation: String): Boolean {
        if (password.isEmpty() || newPassword.isEmpty() || newPasswordConfirmation.isEmpty()) {
            passwordEmptyError.clearValue()
            return false
        }
        if (password != sessionRepository.countryCode) {
            passwordInvalidError.clearValue()
            return false
        }
        if (newPassword != newPasswordConfirmation) {
            passwordMismatchError.clearValue()
            return false
        }
        return true
    }

    private fun startPasswordChange(password: String, newPassword: String, newPasswordConfirmation: String) {
        // Disposal happens before validation, so even a rejected resubmission cancels a request
        // still in flight.
        passwordChangeDisposable?.dispose()
        if (isPasswordFormValid(password, newPassword, newPasswordConfirmation)) {
            passwordChangeDisposable = authRepository
                .changePassword(password, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { this.loading.setValue(true) }
                .doFinally { this.loading.setValue(false) }
                .subscribe({ this.handleEmailResult(it) }, { this.postPasswordError(it) })
        }
    }

    /**
     * Nothing is validated here; confirmDeleteAccount only calls this after the typed confirmation
     * code matches.
     */
    private fun startAccountDeletion() {
        deleteAccountDisposable?.dispose()
        deleteAccountDisposable = userRepository
            .isSynced()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { this.loading.setValue(true) }
            .doFinally { this.loading.setValue(false) }
            .subscribe({ this.handleDeleteResult(it) }, { this.postDeleteError(it) })
    }

    private fun startEmailUpdate(email: String) {
        emailUpdateDisposable?.dispose()
        emailUpdateDisposable = userRepository
            .checkCode(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { this.loading.setValue(true) }
            .doFinally { this.loading.setValue(false) }
            .subscribe({ this.handleEmailUpdatedResult(it) }, { this.postEmailUpdateError(it) })
    }

    /**
     * onStart becomes true here and goes back to false only in onSessionStarted or onSessionError.
     * setView must come before logout so those callbacks reach this view model.
     */
    private fun startUpdateCheck() {
        this.onStart.setValue(true)
        updateManager.setView(this)
        updateManager.logout(null, false)
    }

    /**
     * A false result is wrapped as an ApiException with UNKNOWN_ERROR and sent to emptyVisible, so
     * the view handles it the same way as a thrown error from postPasswordError.
     */
    private fun handleEmailResult(isChanged: Boolean) {
        if (isChanged) {
            deleteAccountError.clearValue()
        } else {
            emptyVisible.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun postPasswordError(error: Throwable) {
        emptyVisible.setValue(error)
    }

    /**
     * On success the rows are rebuilt from the session, so the email row picks up whatever email
     * the session now holds.
     */
    private fun handleEmailUpdatedResult(isUpdated: Boolean) {
        if (isUpdated) {
            rebuildSettingsItems()
        } else {
            emptyVisible.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun postEmailUpdateError(error: Throwable) {
        emptyVisible.setValue(error)
    }

    /**
     * Builds a new list each time but reuses the same row instances. With an email, the row shows
     * it and is neither clickable nor marked with a disclosure; without one, it shows a localized
     * placeholder and is tappable. Example: an external-provider user with an email gets three
     * rows: a read-only email row, processing personal data and delete account.
     */
    private fun rebuildSettingsItems() {
        val items = ArrayList<AdvancedTextItem>()
        val user = sessionRepository.userSession
        val email = user?.email
        if (email != null) {
            emailItem.valueText = email
            emailItem.clickable = false
            emailItem.showDisclosure = false
        } else {
            emailItem.valueText = normalize("settings_email_tap_to_set")
            emailItem.clickable = true
            emailItem.showDisclosure = true
        }
        items.addAll(listOf(emailItem, processingPersonalDataItem))
        // Accounts from an external provider get no change-password row.
        if (!authRepository.isExternalProvider) {
            items.add(changePasswordItem)
        }
        items.add(deleteAccountItem)
        // The finished list is published through errorEvents.
        errorEvents.setValue(items)
    }

    /**
     * A false result becomes a generic UNKNOWN_ERROR on emptyVisible, like the other handle
     * methods.
     */
    private fun handleDeleteResult(isDeleted: Boolean) {
        if (isDeleted) {
            readMoreOpenUrl.clearValue()
        } else {
            emptyVisible.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun postDeleteError(error: Throwable) {
        emptyVisible.setValue(error)
    }

    private fun setReadMoreUrlIfAny(url: String) {
        readMoreUrl = url
    }

    /**
     * Errors are dropped, so readMoreUrl keeps its previous value, which is null on first load,
     * and openReadMore stays a no-op.
     */
    private fun ignoreReadMoreError(error: Throwable) {

    }

    /**
     * Unlike the other requests, this one does not toggle loading, so the background lookup shows
     * no progress.
     */
    private fun observeReadMoreUrl() {
        readMoreDisposable?.dispose()
        readMoreDisposable = userRepository
            .getTripId()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ this.setReadMoreUrlIfAny(it) }, { this.ignoreReadMoreError(it) })
    }

    /**
     * Only the title is fixed here; the value text, clickability and disclosure depend on the
     * session and are set in rebuildSettingsItems.
     */
    private fun setupEmailItem() {

        emailItem.titleText = normalize("email")
    }

    private fun setupProcessingPersonalDataItem() {
        processingPersonalDataItem.titleText = normalize("processing_personal_data")
        processingPersonalDataItem.showDisclosure = true
        processingPersonalDataItem.clickable = true
    }

    private fun setupChangePasswordItem() {
        changePasswordItem.titleText = normalize("change_password")
        changePasswordItem.showDisclosure = true
        changePasswordItem.clickable = true
    }

    private fun setupDeleteAccountItem() {
        deleteAccountItem.titleText = normalize("delete_account")
        // This is the only row that replaces the default disclosure icon.
        deleteAccountItem.disclosureIconResId = R.drawable.setting_icon_delete
        deleteAccountItem.showDisclosure = true
        deleteAccountItem.clickable = true
    }

    /**
     * Sets titles and static flags only; nothing is published until rebuildSettingsItems runs.
     */
    private fun setupSettingsItems() {
        setupEmailItem()
        setupProcessingPersonalDataItem()
        setupChangePasswordItem()
        setupDeleteAccountItem()
    }

    override fun onSessionStarted(manager: SessionPresenter) {
        this.onStart.setValue(false)
    }

    override fun onSessionError(manager: SessionPresenter) {
        this.onStart.setValue(false)
    }

    fun changePasswordWith(oldPassword: String, newPassword: String, newPasswordConfirmation: String) {
        startPasswordChange(oldPassword, newPassword, newPasswordConfirmation)
    }

    fun checkForUpdates() {
        startUpdateCheck()
    }

    fun confirmDeleteAccount(deleteConfirmationCode: String) {
        // The typed code must exactly equal the localized confirmation string, including case. On
        // a mismatch, no request starts and only deleteAccountInvalidCode fires.
        if (deleteConfirmationCode == normalize("delete_account_confirmation_code")) startAccountDeletion() else deleteAccountInvalidCode.clearValue()
    }

    /**
     * Republishes the email on emailUpdated without any validation or request, unlike
     * validateAndUpdateEmail.
     */
    fun updateEmailAddress(email: String) {
        emailUpdated.setValue(email)
    }

    fun validateAndUpdateEmail(email: String) {
        // An invalid address is sent back unchanged through emailInvalidError, and no request
        // starts.
        if (EmailValidator.isValid(email)) startEmailUpdate(email) else emailInvalidError.setValue(email)
    }

    fun openReadMore() {
        // Does nothing until observeReadMoreUrl has stored a URL.
        readMoreUrl?.let { readMoreOpen.setValue(it) }
    }

    fun onLogoutClicked() {
        logoutClick.clearValue()
    }

    fun onDeleteAccountClicked() {
        deleteAccountConfirmClick.clearValue()
    }

    override fun onItemClick(viewModel: AdvancedTextItem) {
        // The when has no else branch, so a row that matches none of the four fields is ignored.
        when (viewModel) {
            emailItem -> emailUpdated.clearValue()
            processingPersonalDataItem -> processingPersonalDataClick.clearValue()
            changePasswordItem -> changePasswordClick.clearValue()
            deleteAccountItem -> deleteAccountClick.clearValue()
        }
    }

    override fun loadExpenses() {
        // biometricEnabled mirrors hasValidUserId at the moment this is called.
        biometricEnabled.setValue(sessionRepository.hasValidUserId())
    }

    /**
     * Refresh is a no-op; rows change only through loadAccountInfo or a successful email update.
     */
    override fun onRefresh() {
    }

    /**
     * The header shows the user's full name, or the localized "account" when the session or name
     * is null or empty. setupSettingsItems has to run before rebuildSettingsItems so the published
     * rows already have titles, and the read-more lookup starts last.
     */
    fun loadAccountInfo() {
        val user = sessionRepository.userSession
        val userName = user?.fullName
        if (userName.isNullOrEmpty()) {
            optionChecked.setValue(normalize("account"))
        } else {
            optionChecked.setValue(userName)
        }
        loadData.setValue(true)
        selectedId.setValue(normalize("logout_button_title"))
        messageText.setValue(R.drawable.icon_log_out)
        setupSettingsItems()
        rebuildSettingsItems()
        observeReadMoreUrl()
    }

    fun getReadMoreOpenUrl(): SingleLiveEvent<String> {
        return readMoreOpenUrl
    }

    fun getReadMoreOpen(): SingleLiveEvent<String> {
        return readMoreOpen
    }

    fun getPasswordEmptyError(): SingleLiveEvent<Void> {
        return passwordEmptyError
    }

    fun getChangePasswordClick(): SingleLiveEvent<Boolean> {
        return changePasswordClick
    }

    fun getDeleteAccountConfirmClick(): SingleLiveEvent<Void> {
        return deleteAccountConfirmClick
    }

    fun getDeleteAccountInvalidCode(): SingleLiveEvent<Void> {
        return deleteAccountInvalidCode
    }

    fun getDeleteAccountClick(): SingleLiveEvent<Void> {
        return deleteAccountClick
    }

    fun getBiometricEnabled(): SingleLiveEvent<Boolean> {
        return biometricEnabled
    }

    fun getPasswordMismatchError(): SingleLiveEvent<Void> {
        return passwordMismatchError
    }

    fun getPasswordInvalidError(): SingleLiveEvent<Void> {
        return passwordInvalidError
    }

    fun getDeleteAccountError(): SingleLiveEvent<Void> {
        return deleteAccountError
    }

    fun getEmailUpdated(): SingleLiveEvent<String> {
        return emailUpdated
    }

    fun getLogoutClick(): SingleLiveEvent<Void> {
        return logoutClick
    }

    fun getProcessingPersonalData(): SingleLiveEvent<Void> {
        return processingPersonalDataClick
    }

    fun getEmailInvalidError(): SingleLiveEvent<String> {
        return emailInvalidError
    }

    /**
     * Disposing here stops pending requests from calling back into events after the view model is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        passwordChangeDisposable?.dispose()
        readMoreDisposable?.dispose()
        deleteAccountDisposable?.dispose()
        emailUpdateDisposable?.dispose()
    }
}
