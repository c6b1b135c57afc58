package app.lorvenor

import com.tortevio.unified.api.entities.brarovel.LorveNor

/**
 * Receives taps on project cells only. Header taps are handled inside the adapter.
 */
interface LorveNorListener {
    fun onLorveNorClick(lorveNor: LorveNor)
}
