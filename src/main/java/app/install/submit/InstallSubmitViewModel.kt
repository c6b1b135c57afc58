package app.install.submit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.dailycheck.DailyCheckApi
import app.fleet2.CheckStatus
import app.fleet2.DailyCheckResponse
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Submits a check with its status and remark
 */
class InstallSubmitViewModel : ViewModel(), KoinComponent {
    /**
     * The repository for submitting results to
     */
    val repository: DailyCheckApi by inject()

    /**
     *  Disposable for the running submit call
     */
    private var submitDisposable: Disposable? = null
    private val loading = SingleLiveEvent<Boolean>()
    private val error = SingleLiveEvent<Throwable>()
    private val remarkRequired = SingleLiveEvent<Void>()
    private val completed = SingleLiveEvent<DailyCheckResponse>()
    val itemData = MutableLiveData<DailyCheckResponse>()
    val remarkRequiredEvent = remarkRequired
    val errorData = error


    /**
     * Status of the check to submit
     */
    val statusData = MutableLiveData<CheckStatus>()


    val completedEvent = completed

    val loadingData = loading
    /**
     * Starts empty. An empty remark blocks submitting when the status is fail.
     */
    private var remark = ""


    private fun postError(it: Throwable) {
        error.value = it
    }

    /**
     * Handles the result of the submit call
     *
     * On success sets status and remark into the current check
     */
    private fun postResult(result: Boolean) {

        // Status and remark are copied into the current check only on a true result. The completed
        // event fires even when the status is null.
        if (result) {
            statusData.value?.let {
                itemData.value?.currentDailyCheck?.status = it
                itemData.value?.currentDailyCheck?.remark = remark
            }
            completed.value = itemData.value
        } else {
            // A false result carries no cause, so a generic unknown error is posted.
            error.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }

    }

    /**
     * Submits the current check with its status and remark
     *
     * calls [postResult]
     */
    private fun submit() {
        // Any earlier submit is disposed first, so a repeated click cannot deliver two results.
        submitDisposable?.dispose()
        val checks = itemData.value
        val status = statusData.value

        // With no item or no status there is nothing to send. The earlier call has still been
        // disposed.
        if (checks == null || status == null)
            return
        submitDisposable = repository.submitCheck(
            checks.machineId,
            checks.currentDailyCheck?.ticketId,
            status == CheckStatus.success,
            remark
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doFinally { loading.value = false }
            .subscribe({ result: Boolean -> postResult(result) })
            {
                postError(it)
            }
    }


    fun onSubmitClick() {

        // before submit check to make sure remark is entered if there was a failure
        if (statusData.value == CheckStatus.fail && remark.isEmpty()) {
            remarkRequired.clearValue()
            return
        }
        submit()
    }

    fun setRemark(remark: String) {
        this.remark = remark
    }


    /**
     * Both must be set before onSubmitClick. Otherwise submit returns without making a call.
     */
    fun setItemAndStatus(
        item: DailyCheckResponse,
        status: CheckStatus
    ) {
        itemData.value = item
        statusData.value = status
    }


    /**
     * Disposes the running submit so no result is posted after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        submitDisposable?.dispose()
    }
}
