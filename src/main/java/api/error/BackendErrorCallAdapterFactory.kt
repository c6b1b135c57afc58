/*
 * Wraps Retrofit's RxJava2 call adapters so that failures of Observable, Single and Completable
 * service calls become ApiException and are reported to registered listeners before being
 * re-emitted. get lets RxJava2CallAdapterFactory pick the adapter for the declared return type,
 * then wraps it in ErrorHandlingCallAdapter. adapt lets the delegate build the reactive stream and
 * attaches onErrorResumeNext, which converts the throwable, notifies listeners and emits the
 * converted error. Other reactive types from the delegate pass through unchanged.
 */
package api.error

import app.errorreport.ApiErrorListener
import com.tortevio.unified.api.errorshandling.ApiException
import java.lang.reflect.Type
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class BackendErrorCallAdapterFactory(
    private val apiLoggersList: List<ApiErrorListener>,
) : CallAdapter.Factory() {

    /**
     * Created on first use; every adapter made by this factory instance reuses this one delegate.
     */
    private val delegate: RxJava2CallAdapterFactory by lazy { RxJava2CallAdapterFactory.create() }

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
        // The delegate decides both the reactive type and the response body type from returnType;
        // the wrapper only adds error mapping on top.
        val c = delegate.get(returnType, annotations, retrofit) as CallAdapter<out Any, *>
        return ErrorHandlingCallAdapter(retrofit, c, apiLoggersList)
    }

    companion object {
        fun create(apiLoggersList: List<ApiErrorListener>): CallAdapter.Factory {
            return BackendErrorCallAdapterFactory(apiLoggersList)
        }
    }

    private class ErrorHandlingCallAdapter<R : Any>(
        val retrofit: Retrofit,
        private val wrappedCallAdapter: CallAdapter<R, *>,
        private val apiLoggersList: List<ApiErrorListener>
    ) : CallAdapter<R, Any> {

        override fun responseType(): Type = wrappedCallAdapter.responseType()

        override fun adapt(call: Call<R>): Any {
            val adapted = wrappedCallAdapter.adapt(call)
            // Each branch returns the same reactive type it received, so the service method's
            // declared return type still matches, while the original throwable is replaced by the
            // mapped ApiException.
            return when (adapted) {
                is Observable<*> -> {
                    adapted.onErrorResumeNext { it: Throwable ->
                        val apiException = ApiException.fromRetrofitError(it, retrofit)
                        notifyLoggers(apiException)
                        Observable.error(apiException)
                    }
                }
                is Single<*> -> {
                    adapted.onErrorResumeNext { it: Throwable ->
                        val apiException = ApiException.fromRetrofitError(it, retrofit)
                        notifyLoggers(apiException)
                        Single.error(apiException)
                    }
                }
                is Completable -> {
                    adapted.onErrorResumeNext { it: Throwable ->
                        val apiException = ApiException.fromRetrofitError(it, retrofit)
                        notifyLoggers(apiException)
                        Completable.error(apiException)
                    }
                }
                else -> {
                    // For example, Flowable or Maybe streams are returned as built, with their
                    // errors neither converted nor reported.
                    adapted
                }
            }
        }

        private fun notifyLoggers(e: ApiException) {
            // Missing connectivity is not reported to the loggers
            if (e.errorCode == ApiErrorCode.NO_INTERNET_ACCESS) return
            // Listeners run in list order, on whichever thread delivers the error.
            for (apiLogger in apiLoggersList) {
                apiLogger.onApiError(e)
            }
        }
    }
}
