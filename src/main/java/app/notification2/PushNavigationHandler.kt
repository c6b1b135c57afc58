/*
 * Handles a push notification whose payload is read as a DriverLogoutEventPayload, using only its
 * login type. defaultLogin selects the car branch, and any other or missing type selects the trips
 * branch, each gated by the user's module access. A permitted branch calls onAccept, then loads
 * the trip summary or status on an IO thread. It calls onDecline on the main thread once that load
 * succeeds or fails. No screen is started.
 */
package app.notification2

import android.content.Context
import androidx.fragment.app.Fragment
import app.access.UserAccess
import app.fleet2.EventType
import app.fleet2.LoginMethod
import app.fleet2.Machine
import app.fleet2.MenuItem2
import app.trip.TripApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.google.gson.GsonBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal class PushNavigationHandler(
    context: Context,
    private val pushNotificationType: EventType,
    private val payloadString: String?
) : NotificationSettings(context), NotificationScreen, KoinComponent {

    /**
     * A null payloadString leaves this null, which openScreen treats as an unknown login type.
     */
    private val logoutPayload: DriverLogoutEventPayload? =
        payloadString?.let {
            GsonBuilder().create().fromJson(payloadString, DriverLogoutEventPayload::class.java)
        }

    private val carFeature: UserAccess by inject()
    private val tripsFeature: TripApi by inject()
    private var loginDisposable: Disposable? = null
    private var tripsDisposable: Disposable? = null

    private fun observeLogin(onResult: ((Machine?) -> Unit)?) {
        loginDisposable?.dispose()
        loginDisposable = tripsFeature.getTripSummary()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onResult?.invoke(it.machine) },
                { onResult?.invoke(null) }
            )
    }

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

    override fun openScreen(fragment: Fragment, callback: NotificationCallback?) {
        val loginType = logoutPayload?.loginType ?: LoginMethod.unknown
        if (loginType == LoginMethod.defaultLogin) {
            if (carFeature.hasModule(MenuItem2.myCar)) {
                callback?.onAccept()
                // The loaded machine is discarded, so the load only delays onDecline until the
                // trip summary arrives or errors.
                observeLogin { callback?.onDecline() }
            }
        } else {
            if (carFeature.hasModule(MenuItem2.myTrips)) {
                callback?.onAccept()
                // As in the car branch, a repeated call disposes the pending status load, so only
                // the newest callback reports decline.
                observeTrips { callback?.onDecline() }
            }
        }
    }
}
