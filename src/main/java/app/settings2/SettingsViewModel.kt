/*
 * Backs a settings screen: it fills a fixed set of rows from the cached user session and the
 * stored default module, exposes screen state as LiveData, and turns row taps and user actions
 * into one-shot events. populateScreen should run first, because it sets the icons and click flags
 * that later rebuilds never touch; every rebuild reuses and mutates the same row objects. A
 * background fetch through syncManager fires refreshEvent and rebuilds the list. Email submission
 * and account deletion go through journalRepository; on success they recompute accountStatus and
 * start a new fetch.
 */
package app.settings2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.access.UserAccess
import app.i18n.normalize
import app.list.items.ListItemModel
import app.profile.Language
import app.profile.UserProfile
import app.profile.fullName
import app.push.token.SettingsStorage
import app.table.details.AdvancedTextItem
import app.table.details.ItemClickListener
import app.trip.TripApi
import app.util.SingleLiveEvent
import app.fleet2.MenuItem2
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import device.info.DeviceInfo
import io.reactivex.schedulers.Schedulers
import impersonation.ImpersonationManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SettingsViewModel : ViewModel(), KoinComponent, ItemClickListener {

    private val journalRepository: ImpersonationManager by inject()
    val vehicleRepository: SettingsStorage by inject()
    val profileRepository: DeviceInfo by inject()
    val syncManager: TripApi by inject()
    val settingsManager: UserAccess by inject()

    val settingsItems = MutableLiveData<List<ListItemModel>>()
    val refreshEvent = SingleLiveEvent<Void>()
    val accountClickEvent = SingleLiveEvent<Void>()
    val localeEvent = SingleLiveEvent<Language>()
    val timezoneClickEvent = SingleLiveEvent<Void>()
    val notificationClickEvent = SingleLiveEvent<Void>()
    val myTripsClickEvent = SingleLiveEvent<Void>()
    val developerClickEvent = SingleLiveEvent<Void>()
    val emailUpdatedEvent = SingleLiveEvent<Void>()
    val loadingVisible = MutableLiveData<Boolean>()
    val emailLoading = MutableLiveData<Boolean>()
    val deleteLoading = MutableLiveData<Boolean>()
    val accountStatus = MutableLiveData<AccountState>()
    val emailText = MutableLiveData<String>()
    val nameText = MutableLiveData<String>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val moduleClickEvent = SingleLiveEvent<Void>()
    val logoutEvent = SingleLiveEvent<Void>()
    val invalidEmailEvent = SingleLiveEvent<Void>()
    val noDataEvent = SingleLiveEvent<Void>()

    /**
     * Holds the in-flight settings fetch so a later reload or onCleared can dispose it.
     */
    private var settingsSubscription: Disposable? = null

    /**
     * Each row gets this view model as its click listener, so taps come back through onItemClick.
     */
    private val accountItem = AdvancedTextItem(this)
    private val languageItem = AdvancedTextItem(this)
    private val timezoneItem = AdvancedTextItem(this)
    private val moduleItem = AdvancedTextItem(this)
    private val notificationItem = AdvancedTextItem(this)
    private val myTripsItem = AdvancedTextItem(this)
    private val developerItem = AdvancedTextItem(this)

    private fun getNameOrEmpty(): String {
        return settingsManager.apiEndpoint ?: ""
    }

    private fun getEmailOrEmpty(): String {
        return profileRepository.getVersionName() ?: ""
    }

    private fun reloadSettings() {
        // Disposing the previous fetch runs its doFinally, setting loadingVisible to false. The
        // new subscription then sets it back to true, so only the latest request drives the flag
        // and delivers results.
        settingsSubscription?.dispose()
        // doOnSubscribe runs on the calling thread, so this must be called from the main thread
        // for the LiveData assignment; results and errors arrive on the main thread through
        // observeOn.
        settingsSubscription = syncManager.getTripSummary()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingVisible.value = true }
            .doFinally { loadingVisible.value = false }
            .subscribe({ settings -> handleSettingsResult(settings) }, { t -> postError(t) })
    }

    private fun postError(throwable: Throwable) {
        errorEvent.value = throwable
    }

    /**
     * The fetched profile is not read; the rows are rebuilt from settingsManager.userSession.
     */
    private fun handleSettingsResult(settings: UserProfile) {
        refreshEvent.call()
        buildSettingsItems()
    }

    /**
     * Only null or empty input is rejected; a blank string such as " " is still sent.
     */
    private fun submitEmail(email: String?) {
        if (email != null && email.length > 0) {
            emailLoading.value = true
            // On success the steps run in this order: clear the loading flag, set active or
            // inactive without checking isImpersonationAllowed, refetch, then fire
            // emailUpdatedEvent.
            journalRepository.restoreImpersonation(
                email,
                onSuccess = {
                    emailLoading.value = false
                    setActiveOrInactive()
                    reloadSettings()
                    emailUpdatedEvent.call()
                },
                onError = { throwable ->
                    emailLoading.value = false
                    if (throwable is ApiException &&
                        (throwable.errorCode == ApiErrorCode.NULL_RESPONSE ||
                                throwable.errorCode == ApiErrorCode.NOT_FOUND)
                    ) {
                        // An ApiException with NULL_RESPONSE or NOT_FOUND becomes noDataEvent; any
                        // other failure, including non-API exceptions, goes to errorEvent.
                        noDataEvent.call()
                    } else {
                        errorEvent.value = throwable
                    }
                }
            )
        } else {
            invalidEmailEvent.call()
        }
    }

    private fun deleteAccount() {
        deleteLoading.value = true
        // Follows the same success path as submitEmail, but every failure goes straight to
        // errorEvent, with no noDataEvent case.
        journalRepository.stopImpersonation(
            onSuccess = {
                deleteLoading.value = false
                setActiveOrInactive()
                reloadSettings()
                emailUpdatedEvent.call()
            },
            onError = { throwable ->
                deleteLoading.value = false
                errorEvent.value = throwable
            }
        )
    }

    private fun setActiveOrInactive() {
        if (isAccountActive()) {
            accountStatus.value = AccountState.active
        } else {
            accountStatus.value = AccountState.inactive
        }
    }

    /**
     * For example, isImpersonationAllowed false gives disabled whatever isImpersonating says;
     * allowed and impersonating gives active; allowed and not impersonating gives inactive.
     */
    private fun updateAccountStatus() {
        if (isSyncEnabled()) {
            setActiveOrInactive()
        } else {
            accountStatus.value = AccountState.disabled
        }
    }

    private fun isAccountActive(): Boolean {
        return journalRepository.isImpersonating
    }

    private fun isSyncEnabled(): Boolean {
        return journalRepository.isImpersonationAllowed
    }

    private fun buildSettingsItems() {
        // With no session, a default UserProfile is used so the rows still build; the shown values
        // then come from that constructor's defaults.
        val settings = settingsManager.userSession ?: UserProfile()

        accountItem.titleText = settings.fullName
        var email = settings.email
        // Null and empty are treated alike, so the account row shows the localized placeholder
        // rather than a blank value.
        if (email == null || email.isEmpty()) {
            email = normalize("settings_email_not_set")
        }
        accountItem.valueText = email

        languageItem.titleText = normalize("language")
        // A null language or nativeName leaves the value null; otherwise the first letter is
        // uppercased, so "deutsch" becomes "Deutsch".
        languageItem.valueText = settings.language?.nativeName?.capitalize()

        timezoneItem.titleText = normalize("timezone")
        timezoneItem.valueText = settings.timezone?.name

        moduleItem.titleText = normalize("default_module")
        val defaultModuleName = getDefaultModuleName()
        // The localized "none" label is used when no default module is stored or the stored one
        // has a null title.
        moduleItem.valueText = if (defaultModuleName != null) defaultModuleName else normalize("none")

        notificationItem.titleText = normalize("notification_settings")

        myTripsItem.titleText = normalize("my_trips")
        developerItem.titleText = normalize("developer")

        val list = ArrayList<ListItemModel>()
        // The first five rows always appear in this order, and optional rows are appended after
        // them. For example, a user with the myTrips module gets six rows.
        list.addAll(listOf(accountItem, languageItem, timezoneItem, moduleItem, notificationItem))
        if (settingsManager.hasModule(MenuItem2.myTrips)) {
            list.add(myTripsItem)
        }
        if (isDeveloperModeEnabled()) {
            list.add(developerItem)
        }
        // Assigning value requires the main thread, which is one reason the fetch observes on it.
        settingsItems.value = list
    }

    private fun isDeveloperModeEnabled(): Boolean = false

    private fun getDefaultModuleName(): String? {
        val vm = vehicleRepository.getLastSelectedDefaultModule()
        return vm?.title
    }

    /**
     * Sets only presentation flags, which buildSettingsItems never resets. timezoneItem gets an
     * icon but is neither clickable nor given a disclosure indicator.
     */
    private fun applyIcons() {
        accountItem.iconResId = R.drawable.setting_icon_account
        accountItem.showDisclosure = true
        accountItem.clickable = true

        languageItem.iconResId = R.drawable.setting_icon_language
        languageItem.showDisclosure = true
        languageItem.clickable = true

        timezoneItem.iconResId = R.drawable.setting_icon_timezone

        moduleItem.iconResId = R.drawable.setting_icon_module
        moduleItem.showDisclosure = true
        moduleItem.clickable = true

        notificationItem.iconResId = R.drawable.setting_icon_notifications
        notificationItem.showDisclosure = true
        notificationItem.clickable = true

        myTripsItem.iconResId = R.drawable.setting_icon_module
        myTripsItem.showDisclosure = true
        myTripsItem.clickable = true

        developerItem.iconResId = R.drawable.setting_icon_developer
        developerItem.showDisclosure = true
        developerItem.clickable = true
    }

    /**
     * Order matters: icons are set before the first build, the list and status show cached data at
     * once, and the fetch then refreshes them. nameText takes apiEndpoint and emailText takes the
     * version name, each empty when null.
     */
    fun populateScreen() {
        nameText.value = getNameOrEmpty()
        emailText.value = getEmailOrEmpty()
        applyIcons()
        buildSettingsItems()
        updateAccountStatus()
        reloadSettings()
    }

    /**
     * The tapped row is matched against the held rows with equals; a row with no branch, such as
     * timezoneItem, emits nothing.
     */
    override fun onItemClick(viewModel: AdvancedTextItem) {
        when (viewModel) {
            accountItem -> accountClickEvent.call()
            // The event carries null when there is no session or the session has no language.
            languageItem -> localeEvent.setValue(settingsManager.userSession?.language)
            moduleItem -> timezoneClickEvent.call()
            notificationItem -> notificationClickEvent.call()
            myTripsItem -> myTripsClickEvent.call()
            developerItem -> developerClickEvent.call()
        }
    }

    fun onEmailChanged(email: String?) = submitEmail(email)

    fun onResume() {
        // The list is rebuilt at once from the cached session and again when this fetch succeeds.
        reloadSettings()
        buildSettingsItems()
    }

    fun onRefreshRequested() = reloadSettings()

    fun triggerLogout() = logoutEvent.call()

    fun triggerModuleClick() = moduleClickEvent.call()

    /**
     * Starts deletion right away; deleteLoading is true until journalRepository calls back.
     */
    fun confirmDeleteAccount() = deleteAccount()

    override fun onCleared() {
        super.onCleared()
        // Disposing stops a pending fetch from writing to LiveData after the view model is gone.
        settingsSubscription?.dispose()
    }

    /**
     * Rebuilds from the cached session without starting a fetch.
     */
    fun rebuildItems() = buildSettingsItems()
}
