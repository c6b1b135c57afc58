/*
 * Error handler for a trip split request. A BAD_REQUEST ApiException with a non-empty body is
 * parsed as a TripResponse and emitted as a result with success false. Every other error, and any
 * body that fails to parse, is re-emitted unchanged.
 */
package app.trips

import api.error.ApiErrorCode
import app.journal.entity.TripSplitResultData
import app.journal.entity.TripResponse
import com.tortevio.unified.api.errorshandling.ApiException
import com.tortevio.unified.api.parsers.UnixDateDeserializer
import com.google.gson.GsonBuilder
import java.util.Date
import io.reactivex.Single
import io.reactivex.SingleSource

internal object TripSplitErrorMapper : (Throwable) -> SingleSource<out TripSplitResultData> {
    override fun invoke(throwable: Throwable): SingleSource<TripSplitResultData> {
        if (throwable is ApiException) {
            val exception = throwable
            if (exception.errorCode == ApiErrorCode.BAD_REQUEST) {
                val body = exception.errorBody
                if (body != null && body.isNotEmpty()) {
                    return try {
                        // Dates in the body are read with UnixDateDeserializer.
                        val gson = GsonBuilder()
                            .registerTypeAdapter(Date::class.java, UnixDateDeserializer())
                            .create()

                        val data = gson.fromJson(body, TripResponse::class.java)
                        Single.just(TripSplitResultData(false, data))
                    } catch (e: Throwable) {
                        // The original API error is re-emitted, not the parse failure.
                        Single.error(throwable)
                    }
                }
            }
        }

        return Single.error(throwable)
    }
}
