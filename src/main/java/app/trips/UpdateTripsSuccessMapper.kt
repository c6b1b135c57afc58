/*
 * Wraps the service's success boolean in an UpdateTripsResult with no error data;
 * UpdateTripsErrorMapper fills that data on rejections.
 */
package app.trips

import app.journal.entity.UpdateTripsResult
import io.reactivex.Single
import io.reactivex.SingleSource

internal object UpdateTripsSuccessMapper : (Boolean) -> SingleSource<out UpdateTripsResult> {
    override fun invoke(isSuccessful: Boolean): SingleSource<out UpdateTripsResult> {
        return Single.just(UpdateTripsResult(isSuccessful, null))
    }
}
