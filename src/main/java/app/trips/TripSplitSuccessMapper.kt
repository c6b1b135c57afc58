/*
 * Wraps the split call's success flag into a TripSplitResultData without response data, as a
 * one-value Single.
 */
package app.trips

import app.journal.entity.TripSplitResultData
import io.reactivex.Single
import io.reactivex.SingleSource

internal object TripSplitSuccessMapper : (Boolean) -> SingleSource<out TripSplitResultData> {
    override fun invoke(isSuccessful: Boolean): SingleSource<out TripSplitResultData> {
        return Single.just(TripSplitResultData(isSuccessful, null))
    }
}
