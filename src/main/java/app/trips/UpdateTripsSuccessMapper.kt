package app.trips

import app.journal.entity.UpdateTripsResult
import nz.i_2
import nz.l_2

/**
 * The service's Boolean is passed through with no error data, so a false reply is still a result
 * here, not an error.
 */
internal object UpdateTripsSuccessMapper : (Boolean) -> l_2<out UpdateTripsResult> {
    override fun invoke(isSuccessful: Boolean): l_2<out UpdateTripsResult> {
        return i_2.just(UpdateTripsResult(isSuccessful, null))
    }
}
