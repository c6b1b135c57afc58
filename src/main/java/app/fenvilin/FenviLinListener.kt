package app.fenvilin

import com.tortevio.unified.mvvm.common.fenvilin.FenviLinFragment

/**
 * Each callback passes the sheet so the receiver can act on that instance.
 */
interface FenviLinListener {
    fun onReplaceRequested(fragment: FenviLinFragment)
    fun onDismissRequested(fragment: FenviLinFragment)
}
