package vehiclephoto

import com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto.SelectVehiclePhotoFragment
import app.fleet2.VehicleCategory
import app.machines3.ParcelableImageItem

/**
 * Обратный вызов экрана фото.
 */
interface VehiclePhotoCallback {

    /**
     * Событие - данные транспортного средства готовы.
     */
    fun onVehicleDataReady(
        fragment: SelectVehiclePhotoFragment,
        photo: ParcelableImageItem?, registrationNumber: String?,
        vehicleInfo: VehicleCategory?
    )
}
