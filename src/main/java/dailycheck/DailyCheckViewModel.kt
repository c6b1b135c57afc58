/*
 * Holds the state of a daily-check screen for one machine, set through setMachine. That call must
 * come before startCheck or submit, because both do nothing while machine has no value. startCheck
 * fetches the check status text into instructions. submit sends the check and, on a true result,
 * marks the current check successful and publishes the machine through completedMachine. Both
 * requests run on io threads and deliver on the main thread, and any failure goes to error.
 */
package dailycheck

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

class DailyCheckViewModel : ViewModel(), KoinComponent {

    val repository by inject<DailyCheckApi>()
    private var startDisposable: Disposable? = null
    private var submitDisposable : Disposable? = null
    val instructions = MutableLiveData<String>()
    val machine = MutableLiveData<DailyCheckResponse>()
    val startLoading = SingleLiveEvent<Boolean>()
    val submitLoading = SingleLiveEvent<Boolean>()
    val error = SingleLiveEvent<Throwable>()
    val status = SingleLiveEvent<DailyCheckMachineContainer>()
    val completedMachine = SingleLiveEvent<DailyCheckResponse>()

    private fun loadInstructions() {
        // Disposing the previous fetch first means repeated startCheck calls keep only the latest
        // request, so a stale response cannot overwrite newer instructions.
        startDisposable?.dispose()
        machine.value?.let {
            // startLoading turns true on subscribe and false on success, error or disposal, since
            // doFinally also runs when the request is disposed.
            startDisposable = repository.fetchCheckStatus(it.machineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { startLoading.value = true }
                .doFinally { startLoading.value = false }
                .subscribe(::postInstructions, ::postStartError)
        }
    }

    private fun postStartError(throwable: Throwable) {
        error.value = throwable
    }

    private fun postInstructions(string: String) {
        instructions.value = string
    }

    private fun postSubmitError(throwable: Throwable) {
        error.value = throwable
    }

    /**
     * A false result becomes an UNKNOWN_ERROR ApiException, so observers of error see rejected and
     * failed submits the same way.
     */
    private fun handleSubmitResult(success : Boolean)  {
        if (success) {
            // The status is changed in place on the object held by machine, so machine observers
            // are not notified; completedMachine then emits that same object.
            machine.value?.currentDailyCheck?.status = CheckStatus.success
            completedMachine.value = machine.value
        } else {
            postSubmitError(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun submitMachine() {
        // Any submit still in flight is cancelled, so only the latest submit reports a result or
        // error.
        submitDisposable?.dispose()
        machine.value?.let {
            submitDisposable = repository.submitCheck(it.machineId, it.currentDailyCheck?.ticketId, true, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { submitLoading.value = true }
                .doFinally { submitLoading.value = false }
                .subscribe(::handleSubmitResult, ::postSubmitError)
        }
    }


    fun startCheck() {
        loadInstructions()
    }

    fun markFailed() {
        machine.value?.let {
            // Only emits the pairing for observers; neither the machine nor the repository is
            // touched.
            status.value = DailyCheckMachineContainer(it, CheckStatus.fail)
        }
    }

    fun markSucceeded() {
        machine.value?.let {
            status.value = DailyCheckMachineContainer(it, CheckStatus.success)
        }
    }

    fun submit() {
        submitMachine()
    }

    fun setMachine(response : DailyCheckResponse) {
        machine.value = response
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing both requests stops their callbacks from writing into LiveData after the
        // ViewModel is cleared.
        startDisposable?.dispose()
        submitDisposable?.dispose()
    }
}
