/*
 * Turns a push notification into navigation to the car or trips tab. The payload JSON is parsed
 * once at construction, and openScreen picks a branch from its login type, gated by the user's
 * module access. A permitted branch calls onAccept, then loads the current machine from the trips
 * API on an IO thread and handles the result on the main thread. There it calls onDecline and
 * starts the tab activity only when the loaded machine id equals the payload's. Each loader
 * disposes its previous subscription before starting a new one.
 */
package app.notification2

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.access.UserAccess
import app.fleet2.EventType
import app.fleet2.LoginMethod
import app.fleet2.Machine
import app.fleet2.MenuItem2
import app.trip.TripApi
import com.tortevio.unified.mvvm.mycarmodule.MyCarTabActivity
import com.tortevio.unified.mvvm.mytripsmodule.MyTripsTabActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.google.gson.GsonBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal class MachinePushNavigationHandler(
    context: Context,
    private val pushNotificationType: EventType,
    private val payloadString: String?
) : NotificationSettings(context), NotificationScreen, KoinComponent {

    /**
     * A null payloadString leaves this null, so openScreen does nothing, and malformed JSON makes
     * Gson throw from the constructor.
     */
    private val machinePayload: DriverLoginEventPayload? =
        payloadString?.let {
            GsonBuilder().create().fromJson(payloadString, DriverLoginEventPayload::class.java)
        }

    private val carFeature: UserAccess by inject()
    private val tripsFeature: TripApi by inject()
    private var loginDisposable: Disposable? = null
    private var tripsDisposable: Disposable? = null

    /**
     * On error the callback receives null instead of a machine, so a failed load is handled like a
     * non-matching machine.
     */
    private fun observeLogin(onResult: ((Machine?) -> Unit)?) {
        // Disposing first cancels an earlier pending load when openScreen runs again, so only the
        // latest callback fires.
        loginDisposable?.dispose()
        loginDisposable = tripsFeature.getTripSummary()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onResult?.invoke(it.machine) },
                { onResult?.invoke(null) }
            )
    }

    /**
     * This works like observeLogin but reads the trip status, using its own disposable so the two
     * kinds of load do not cancel each other.
     */
    private fun observeTrips(onResult: ((Machine?) -> Unit)?) {
        tripsDisposable?.dispose()
        tripsDisposable = tripsFeature.getTripStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onResult?.invoke(it.machine) },
                { onResult?.invoke(null) }
            )
    }

    override fun type(): EventType {
        return pushNotificationType
    }

    override val payloadJson: String?
        get() = payloadString

    // Opens the tab only if the loaded machine is the one named in the push payload.
    override fun openScreen(fragment: Fragment, callback: NotificationCallback?) {
        // machineId is a non-null Int, so this block runs whenever a payload was parsed; a JSON
        // payload without MachineId keeps the initial 0.
        machinePayload?.machineId?.let { machineId ->
            val loginType = machinePayload?.loginType ?: LoginMethod.unknown
            if (loginType == LoginMethod.defaultLogin) {
                if (carFeature.hasModule(MenuItem2.myCar)) {
                    // onAccept fires before the load starts; onDecline follows in the result
                    // callback whether or not a tab is opened.
                    callback?.onAccept()
                    observeLogin { machine ->
                        callback?.onDecline()
                        // For example, a payload with MachineId 42 and a loaded machine 42 opens
                        // the car tab, while a loaded 7 or a null from a failed load opens
                        // nothing.
                        if (machineId == machine?.machineId) {
                            // Nothing is opened if the fragment was detached before the result
                            // arrived.
                            val context = fragment.context ?: return@observeLogin
                            val intent = Intent(context, MyCarTabActivity::class.java)
                            fragment.startActivity(intent)
                        }
                    }
                }
            } else {
                if (carFeature.hasModule(MenuItem2.myTrips)) {
                    callback?.onAccept()
                    observeTrips { machine ->
                        callback?.onDecline()
                        if (machineId == machine?.machineId) {
                            val context = fragment.context ?: return@observeTrips
                            val intent = Intent(context, MyTripsTabActivity::class.java)
                            fragment.startActivity(intent)
                        }
                    }
                }
            }
        }
    }
}
