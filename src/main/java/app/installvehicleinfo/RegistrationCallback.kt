/*
 * Declares the hooks an install-vehicle-info presenter hands its lifecycle, loading, error,
 * validation, save and vehicle-type results to. Every method takes the presenter as its first
 * argument, so one implementation can act back on whichever presenter called it. The interface
 * fixes no call order.
 */
package app.installvehicleinfo

import app.fleet2.Company2
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.VehicleCategory
import app.device.DeviceConfiguration
import app.list.items.ListItemModel
import app.machines3.ParcelableImageItem

interface RegistrationCallback {
    fun onResume(presenter: InstallVehicleInfoPresenter)
    fun onStart(presenter: InstallVehicleInfoPresenter)
    fun onDetach(presenter: InstallVehicleInfoPresenter)
    fun onDestroy(presenter: InstallVehicleInfoPresenter)
    /**
     * Gets the failure together with the presenter it came from, so the implementation can report
     * it through that presenter.
     */
    fun onError(
        presenter: InstallVehicleInfoPresenter,
        throwable: Throwable
    )
    fun onLoading(presenter: InstallVehicleInfoPresenter)
    /**
     * Both checks get the same machine and registration number and return a Boolean; the code here
     * does not set how the two differ.
     */
    fun isValidInput(
        presenter: InstallVehicleInfoPresenter,
        machine: Machine,
        registrationNumber:String
    ):Boolean
    fun isValidRegistration(
        presenter: InstallVehicleInfoPresenter,
        machine: Machine,
        registrationNumber:String
    ):Boolean
    /**
     * Only the device id, registrationNumber, vehicleType and the files are required; every other
     * vehicle detail is nullable and may be left unset.
     */
    fun saveVehicle(
        presenter: InstallVehicleInfoPresenter,
        deviceId: Int,
        company: Company2?,
        registrationNumber: String,
        vehicleType: VehicleCategory,
        odometer: Double?,
        productionHours: Double?,
        engineHours: Double?,
        manufacturer: String?,
        model: String?,
        productionYear: Int?,
        fuelType: FuelType?,
        fuelTankVolume: Double?,
        serialNumber: String?,
        machineName: String?,
        inputs: List<DeviceConfiguration>?,
        files: List<ParcelableImageItem>
    )
    /**
     * Receives the vehicle types already mapped to list items, not the raw categories.
     */
    fun onVehicleTypesLoaded(presenter: InstallVehicleInfoPresenter, vehicleTypes:List<ListItemModel>)
}
