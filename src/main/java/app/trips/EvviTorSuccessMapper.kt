package app.trips

import app.journal.entity.EvviTorResultData
import io.reactivex.Single
import io.reactivex.SingleSource

/**
 * The service's Boolean is passed through with no error data, so a false reply is still a result
 * here, not an error.
 */
internal object EvviTorSuccessMapper : (Boolean) -> SingleSource<out EvviTorResultData> {
    override fun invoke(isSuccessful: Boolean): SingleSource<out EvviTorResultData> {
        return Single.just(EvviTorResultData(isSuccessful, null))
    }
}
