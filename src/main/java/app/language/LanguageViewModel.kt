/*
 * Drives a language picker screen. start shows the screen titles, takes the session language as
 * the preselection and loads the language list, which is published as selectable items with the
 * chosen one marked. Tapping an option changes the selection and republishes the list. loadData
 * sends the selection to the trip API: a true reply stores it in the user session, updates the
 * support chat user when that session is valid and fires dismissEvent, while false or a failure
 * goes to errorEvents.
 */
package app.language

import app.access.UserAccess
import app.api.repository.ApiRepository
import app.i18n.normalize
import app.machines3.SelectableItem
import app.mapping.toSettingItem
import app.profile.Language
import app.selectoption.SelectOptionViewModel
import app.support.intercom.SupportChat
import app.trip.TripApi
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LanguageViewModel : SelectOptionViewModel() {

    /**
     * Each request disposes its previous subscription before replacing it, and onCleared disposes
     * all three.
     */
    private var loadDisposable: Disposable? = null
    private var observeDisposable: Disposable? = null
    private var selectDisposable: Disposable? = null

    /**
     * Null until start reads it from the session or a click matches a language; loadData sends
     * nothing while it is null.
     */
    private var selectedLanguage: Language? = null
    val dismissEvent = SingleLiveEvent<Void>()

    private val languageRepository by inject<ApiRepository>()
    private val languageStore by inject<UserAccess>()
    private val languageApi by inject<TripApi>()
    private val syncManager by inject<SupportChat>()

    private var languages = listOf<Language>()

    override fun loadData() {
        fetchLanguageDetails(selectedLanguage)
    }

    override fun onSearchChanged(searchKeyword: String) {

    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Compares the clicked item's text with nativeName, ignoring case; with no match the
        // selection becomes null and no item is marked.
        selectedLanguage = languages.firstOrNull { it.nativeName.equals(optionItem.text, true) }
        publishLanguageItems()
    }

    override fun onConfirm() {

    }

    override fun onRefresh() {

    }

    override fun onCleared() {
        super.onCleared()
        loadDisposable?.dispose()
        selectDisposable?.dispose()
        observeDisposable?.dispose()
    }

    private fun onLanguagesLoadError(e: Throwable) {
        errorEvents.setValue(e)
    }

    private fun applyLanguages(list: List<Language>) {
        languages = list
        publishLanguageItems()
    }

    private fun onSelectionError(e: Throwable) {
        errorEvents.setValue(e)
    }

    private fun onSaveResult(result: Boolean) {
        if (result) {
            observeLanguages()
            saveLanguage(selectedLanguage)
            if (syncManager.hasValidSession()) {
                syncManager.updateUser2()
            }
            dismissEvent.call()

        } else {
            errorEvents.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun fetchLanguageDetails(language: Language?) {
        selectDisposable?.dispose()
        // The earlier request is disposed before the elvis return, so a null language or id still
        // cancels it. navigateBack is true only while this request runs.
        selectDisposable = languageApi.isRegistered(language?.id ?: return)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { navigateBack.setValue(true) }
            .doFinally { navigateBack.setValue(false) }
            .subscribe(::onSaveResult, ::onSelectionError)
    }

    private fun publishLanguageItems() {
        // An item is marked when its id equals the selected id; for ids 1 and 2 with selection 2,
        // only the second is marked.
        optionItems.setValue(languages.map { it.toSettingItem(selectedLanguage?.id == it.id) })
    }

    fun start() {
        toastMessage.setValue("language".normalize())
        messageText.setValue("select_language".normalize())
        refreshing.setValue(true)

        //preselect user language
        selectedLanguage = languageStore.userSession?.language

        //load languages
        loadLanguages()
    }

    private fun saveLanguage(language: Language?) {
        // apply returns the same session after setting its language, so setSession receives that
        // object, or null when there is no session.
        languageStore.setSession(languageStore.userSession?.apply {
            this.language = language
        })
    }

    private fun observeLanguages() {
        observeDisposable?.dispose()
        // Results and errors are both ignored; the subscription is kept only so that it can be
        // disposed.
        observeDisposable = languageRepository.getModels()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, {})
    }

    private fun loadLanguages() {
        loadDisposable?.dispose()
        // dialogVisible stays true from subscription until the stream completes, fails or is
        // disposed.
        loadDisposable = languageRepository.getLocations()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialogVisible.setValue(true) }
            .doFinally { dialogVisible.setValue(false) }
            .subscribe(::applyLanguages, ::onLanguagesLoadError)
    }
}
