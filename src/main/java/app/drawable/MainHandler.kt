/*
 * Gives one shared Handler bound to the main looper.
 */
package app.drawable

import android.os.Handler
import android.os.Looper

/**
 * Created on first use without synchronization.
 */
private val mainHandler = lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }

fun getMainHandler(): Handler = mainHandler.value
