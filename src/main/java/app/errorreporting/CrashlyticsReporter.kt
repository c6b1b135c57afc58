/*
 * CrashReporter backed by Firebase: initialize sets up FirebaseApp for the given context, and the
 * other calls go to the shared FirebaseCrashlytics instance.
 */
package app.errorreporting

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsReporter(private val context: Context) : CrashReporter {
    override fun initialize() {
        FirebaseApp.initializeApp(context)
    }

    /**
     * The parameter is nullable, but !! throws NullPointerException on null, here and in
     * recordException.
     */
    override fun logMessage(message: String?) {
        FirebaseCrashlytics
            .getInstance()
            .log(message!!)
    }

    override fun recordException(throwable: Throwable?) {
        FirebaseCrashlytics
            .getInstance()
            .recordException(throwable!!)
    }
}
