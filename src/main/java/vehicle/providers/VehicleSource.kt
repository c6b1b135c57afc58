/*
 * Contract for anything that supplies vehicles as one asynchronous RxJava Single.
 */
package vehicle.providers

import app.booking2.MachineMaintenance
import io.reactivex.Single

interface VehicleSource {
    fun getVehicles(): Single<List<MachineMaintenance>>
}
