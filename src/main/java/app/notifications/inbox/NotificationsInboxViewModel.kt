/*
 * Holds the notification inbox screen state. It loads messages from repository.getReceipts on an
 * IO thread, handles them on the main thread, and caches the raw list in notifications so tab
 * switches and refreshItems can remap it without a network call. Each remap passes the list
 * through sorting, the selected FilterType and date grouping, then posts the result to
 * notificationsState. Clicking a message marks it dismissed at once and calls deleteEntry:
 * success, or an ApiException with NULL_RESPONSE, reloads without the spinner, and any other error
 * undoes the dismissal and posts errorEvent. Each of the three disposables is disposed before it
 * is replaced, and all three are disposed in onCleared.
 */
package app.notifications.inbox

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.notifications.model.Message
import app.paging.PagingTabItem
import app.trip.TripApi
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import notifications.NotificationsDataContainer
import notifications.NotificationsTab
import notifications2.FilterType
import notifications2.NotificationFilter
import notifications2.NotificationGrouper
import notifications2.NotificationSorter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationsInboxViewModel : ViewModel(), KoinComponent {

    /**
     * Each field holds only the latest subscription of its kind, so a newer request stops the
     * older one's callbacks from reaching the LiveData.
     */
    private var notificationsDisposable: Disposable? = null
    private var tabsDisposable: Disposable? = null
    private var actionDisposable: Disposable? = null

    private val repository: TripApi by inject()
    private val filter: NotificationSorter by inject()
    private val grouper: NotificationFilter by inject()
    private val itemMapper: NotificationGrouper by inject()

    val tabs = MutableLiveData<List<PagingTabItem>>()
    val loading = MutableLiveData<Boolean>()
    val notificationsState = MutableLiveData<NotificationsDataContainer>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val clickEvent = SingleLiveEvent<Message>()
    val clearEvent = SingleLiveEvent<Void>()

    /**
     * The raw, unfiltered list from the last successful load. It stays empty until the first load
     * finishes.
     */
    private var notifications = emptyList<Message>()
    /**
     * Starts at inbox, which matches the first tab built in initTabs.
     */
    private var selectedFilter = FilterType.inbox

    /**
     * Only refresh passes true for the snackbar flag. Calling observeSync here means the
     * attachments request starts only after receipts have arrived.
     */
    private fun handleLoadSuccess(result: List<Message>, showSnackbarOnNewReceipts: Boolean) {
        loading.setValue(false)
        notifications = result
        val listItems = mapNotificationsToList(notifications)
        notificationsState.setValue(NotificationsDataContainer(listItems, showSnackbarOnNewReceipts))
        observeSync()
    }

    private fun handleLoadError(e: Throwable) {
        loading.setValue(false)
        errorEvent.setValue(e)
    }

    /**
     * The defaults show the spinner and no snackbar; initTabs uses them, refresh asks for both,
     * and the reload after an action passes false for both.
     */
    private fun loadNotifications(showLoading: Boolean = true, showSnackbarOnNewReceipts: Boolean = false) {
        loading.setValue(showLoading)
        notificationsDisposable?.dispose()
        notificationsDisposable = repository.getReceipts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handleLoadSuccess(it, showSnackbarOnNewReceipts) }, { handleLoadError(it) })
    }

    /**
     * Order matters: the result of sortNewestFirst goes to grouper.filter with selectedFilter, and
     * that output goes to itemMapper.groupByDate. Setting selectedFilter before this call is how a
     * tab switch takes effect.
     */
    private fun mapNotificationsToList(result: List<Message>) = filter.sortNewestFirst(result).let {
        grouper.filter(it, selectedFilter)
    }.let { itemMapper.groupByDate(it) }

    //OBSERVE

    // Sync results are ignored.
    private fun ignoreLoadSuccess(it: List<Message>) {}

    private fun ignoreLoadError(e: Throwable) {}

    /**
     * Disposing first keeps at most one getAttachments subscription as loads repeat; its results
     * and errors are both dropped.
     */
    private fun observeSync() {
        tabsDisposable?.dispose()
        tabsDisposable = repository.getAttachments()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ignoreLoadSuccess(it) }, { ignoreLoadError(it) })
    }

    //ACTIONS

    private fun handleActionError(e: Throwable, it: Message) {
        // A NULL_RESPONSE error is treated like success, so the list is reloaded and no error is
        // reported.
        if (e is ApiException && e.errorCode == ApiErrorCode.NULL_RESPONSE) {
            retryAfterNullResponse(it)
        } else {
            // Reverts the dismissal set in onNotificationClicked and fires clearEvent again so
            // observers redraw before the error is shown.
            it.dismissed = false
            clearEvent.call()
            errorEvent.setValue(e)
        }
    }

    /**
     * Changes the message in place, then reloads with no spinner and no snackbar, which replaces
     * notifications with data fetched again from the server.
     */
    private fun retryAfterNullResponse(it: Message) {
        it.dismissed = false
        it.confirmed = true
        loadNotifications(false, false)
    }

    /**
     * Only the latest click's outcome is handled, because a second click disposes the first
     * request before it completes.
     */
    private fun performAction(message: Message) {
        actionDisposable?.dispose()
        actionDisposable = repository.deleteEntry(message.id, message.messageType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ retryAfterNullResponse(message) }, { handleActionError(it, message) })
    }

    //INPUTS

    fun onNotificationClicked(notification: Message) {
        // The message is marked dismissed before the request so the view can update on clearEvent
        // right away; handleActionError reverts this on failure.
        notification.dismissed = true
        clearEvent.call()
        performAction(notification)
    }

    fun refresh() = loadNotifications(true, true)

    /**
     * Each tab stores its NotificationsTab in anObject, which onTabSelected reads back. Calling
     * this starts the first load with the spinner shown.
     */
    fun initTabs() {
        val tab1 = PagingTabItem(app.i18n.normalize("notifications_inbox_tab").uppercase(), NotificationsTab.inbox)
        val tab2 = PagingTabItem(app.i18n.normalize("notifications_archive_tab").uppercase(), NotificationsTab.archived)
        tabs.setValue(listOf(tab1, tab2))
        loadNotifications()
    }

    /**
     * Remaps the cached list with no network call and never asks for the snackbar.
     */
    fun refreshItems() {
        val listItems = mapNotificationsToList(notifications)
        notificationsState.setValue(NotificationsDataContainer(listItems, false))
    }


    override fun onCleared() {
        super.onCleared()
        notificationsDisposable?.dispose()
        tabsDisposable?.dispose()
        actionDisposable?.dispose()
    }

    fun onTabSelected(index: Int) {
        // Returns without change when tabs is unset or anObject is not a NotificationsTab. An
        // index past the end of the list throws from get.
        val selectedTab = tabs.value?.get(index)?.anObject as? NotificationsTab ?: return
        when (selectedTab) {
            NotificationsTab.inbox -> selectedFilter = FilterType.inbox
            // Any other NotificationsTab value keeps the previous filter, but the list is still
            // remapped.
            NotificationsTab.archived -> selectedFilter = FilterType.archived
            else -> {}
        }
        val listItems = mapNotificationsToList(notifications)
        notificationsState.setValue(NotificationsDataContainer(listItems, false))
    }

    fun onNotificationTapped(message: Message) {
        clickEvent.setValue(message)
    }

}
