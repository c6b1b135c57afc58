package app.trips

import app.journal.entity.EvviTorResultData
import nz.i_2
import nz.l_2

/**
 * The service's Boolean is passed through with no error data, so a false reply is still a result
 * here, not an error.
 */
internal object EvviTorSuccessMapper : (Boolean) -> l_2<out EvviTorResultData> {
    override fun invoke(isSuccessful: Boolean): l_2<out EvviTorResultData> {
        return i_2.just(EvviTorResultData(isSuccessful, null))
    }
}
