package connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import io.reactivex.Observable

/**
 * Watches the device's connection. observe() sends the current state first, then a new event each
 * time the state changes, until the subscription is disposed. Without a context nothing is sent.
 */
class ConnectionMonitor(context: Context?) {

    private val appContext: Context? = context?.applicationContext

    fun observe(): Observable<ConnectionEvent> {
        val manager = appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return Observable.empty()

        return Observable.create<ConnectionEvent> { emitter ->
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    emitter.onNext(ConnectionEvent(ConnectionState.OPEN))
                }

                override fun onLost(network: Network) {
                    emitter.onNext(ConnectionEvent(ConnectionState.CLOSED))
                }
            }
            emitter.onNext(ConnectionEvent(currentState(manager)))
            manager.registerDefaultNetworkCallback(callback)
            emitter.setCancellable { manager.unregisterNetworkCallback(callback) }
        }.distinctUntilChanged()
    }

    @Suppress("DEPRECATION")
    private fun currentState(manager: ConnectivityManager): ConnectionState =
        if (manager.activeNetworkInfo?.isConnected == true) ConnectionState.OPEN else ConnectionState.CLOSED
}
