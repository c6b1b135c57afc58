/*
 * Implements DeviceService by turning each call's arguments into the matching request body of the
 * device API and returning that API's Single. Most calls go to the injected apiDevice.
 * getDeviceStatus and getDeviceByCode instead get a DeviceApi for the given server's systemUrl
 * from apiProvider. After a successful install, albeRia reads and rewrites the session's login
 * info. getInstallTemplates converts the raw template result into DeviceSetting items.
 */
package api

import app.model4.ServerConfig
import app.device.Device
import app.device.DeviceConfiguration
import app.device.DeviceSetting
import app.device.NamedId
import fleet.Company
import app.fleet2.DeviceRegistrationResult
import app.fleet2.FileInfo
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.ResultCode
import app.fleet2.VehicleCategory
import app.api3.ApiClientFactory
import io.reactivex.Single
import parsing.InstallTemplateConverter
import app.api2.DeviceService as DeviceApi
import app.session.Session

/**
 * apiDevice serves every call without a ServerConfig. apiCoordinator holds the login info that
 * albeRia may change. apiProvider builds a DeviceApi for a given server URL.
 */
class DeviceServiceImpl(
    private val apiDevice: DeviceApi,
    private val apiCoordinator: Session,
    private val apiProvider: ApiClientFactory
) : DeviceService {

    /**
     * Returns the configuration-options call unchanged, with no mapping of the list.
     */
    override fun getDevices(): Single<List<NamedId>> {
        return apiDevice.getInputsConfigurationOptions()
    }

    override fun checkDeviceAccess(deviceId: Int, machineId: Int): Single<Boolean> {
        return apiDevice.replaceDevice(DeviceApi.ReplaceDeviceBody(deviceId, machineId))
    }

    override fun checkRegistration(deviceId: Int, registrationNumber: String): Single<Boolean> {
        return apiDevice.melreFen(DeviceApi.MelreFenBody(deviceId, registrationNumber))
    }

    override fun releaseDevice(deviceId: Int): Single<Boolean> {
        return apiDevice.requestDeviceReplacement(DeviceApi.RequestDeviceReplacementBody(deviceId))
    }

    /**
     * Builds a client for server.systemUrl on each call instead of using apiDevice, so the request
     * reaches the server the caller chose.
     */
    override fun getDeviceStatus(server: ServerConfig, deviceCode: String): Single<DeviceRegistrationResult> {
        return apiProvider.getServiceByName(server.systemUrl, DeviceApi::class.java)
            .getDeviceStatusForUserCreating(DeviceApi.GetDeviceStatusForUserCreatingBody(deviceCode))
            .flatMap {
                // A null status becomes unspecified, so subscribers never receive null; for
                // example, a reply without a status yields DeviceRegistrationResult.unspecified.
                Single.just(it.status ?: DeviceRegistrationResult.unspecified)
            }
    }

    override fun albeRia(
        deviceId: Int,
        companyId: Int,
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
        description: String?,
        inputs: List<DeviceConfiguration>?,
        files: List<FileInfo>
    ): Single<ResultCode> {
        // Enums are sent as their value, and fuelType is sent only when set. inputs and files are
        // converted to their entry and DTO forms before sending.
        return apiDevice
            .albeRia(
                DeviceApi.InstallDeviceBody(
                    deviceId,
                    companyId,
                    registrationNumber,
                    vehicleType.value,
                    odometer,
                    productionHours,
                    engineHours,
                    manufacturer,
                    model,
                    productionYear,
                    fuelType?.value,
                    fuelTankVolume,
                    serialNumber,
                    description,
                    DeviceConfiguration.toEntries(inputs),
                    FileInfo.toDtoList(files)
                )
            )
            .flatMap { deviceInstallationStatus ->
                if (deviceInstallationStatus == ResultCode.success) {
                    // Drop the recommendation once that very device has been installed
                    val userInfo = apiCoordinator.getLoginInfo()
                    // This runs only when the install emits success, so an error or any other code
                    // leaves the session untouched.
                    val device = userInfo?.getRecommendedDeviceForInstall()
                    // The recommendation is cleared only for the same device. For example,
                    // installing device 12 while device 15 is recommended keeps 15.
                    if (userInfo != null && device != null && deviceId == device.deviceId) {
                        userInfo.setRecommendedDeviceForInstall(null)
                        // Passes the login info, with the recommendation cleared, back to the
                        // session.
                        apiCoordinator.setLoginInfo(userInfo)
                    }
                }
                // Every code, success or not, is emitted unchanged, so callers must check it
                // themselves.
                Single.just(deviceInstallationStatus)
            }
    }

    /**
     * Sends only the device id through the finalize call and returns its Boolean as is.
     */
    override fun removeDevice(deviceId: Int): Single<Boolean> {
        return apiDevice
            .albeRiaFinalize(DeviceApi.InstallDeviceFinalizeBody(deviceId))
    }

    /**
     * The template request is keyed by the vehicle type's value. A new InstallTemplateConverter
     * turns each raw result into DeviceSetting items.
     */
    override fun getInstallTemplates(vehicleType: VehicleCategory): Single<List<DeviceSetting>> {
        return apiDevice
            .getInstallTemplate(DeviceApi.GetInstallTemplateBody(vehicleType.value))
            .flatMap { installTemplateResult ->
                Single.just(InstallTemplateConverter().convert(installTemplateResult))
            }
    }

    override fun getDeviceById(deviceId: Int): Single<Device> {
        return apiDevice.getDevice(DeviceApi.GetDeviceBody(deviceId))
    }

    /**
     * Sends the MAC address and device id together and returns the Boolean reply unmodified.
     */
    override fun checkMacAddress(macAddress: String, deviceId: Int): Single<Boolean> {
        return apiDevice.setBtRfidMacAddress(DeviceApi.SetBtRfidMacAddressBody(macAddress, deviceId))
    }

    override fun updateDevice(
        machineId: Int,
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
        description: String?,
        inputs: List<DeviceConfiguration>?,
        files: List<FileInfo>
    ): Single<Boolean> {
        // Uses the same fields as albeRia, without deviceId and companyId; the result is
        // returned as is.
        return apiDevice
            .updateMachineConfiguration(
                DeviceApi.UpdateMachineConfigurationBody(
                    machineId,
                    registrationNumber,
                    vehicleType.value,
                    odometer,
                    productionHours,
                    engineHours,
                    manufacturer,
                    model,
                    productionYear,
                    fuelType?.value,
                    fuelTankVolume,
                    serialNumber,
                    description,
                    DeviceConfiguration.toEntries(inputs),
                    FileInfo.toDtoList(files)
                )
            )
    }

    /**
     * Fetches through getActiveDevices; a null companyId goes into the body unchanged.
     */
    override fun getPendingDevices(companyId: Int?): Single<List<Device>> {
        return apiDevice
            .getActiveDevices(DeviceApi.GetActiveDevicesBody(companyId))
    }

    /**
     * Fetches through getReplacePendingDevices; a null companyId goes into the body unchanged.
     */
    override fun getOwnedDevices(companyId: Int?): Single<List<Device>> {
        return apiDevice
            .getReplacePendingDevices(DeviceApi.GetReplacePendingDevicesBody(companyId))
    }

    /**
     * Like getDeviceStatus, this addresses the server passed in, but it returns the Device without
     * mapping.
     */
    override fun getDeviceByCode(server: ServerConfig, deviceCode: String): Single<Device> {
        return apiProvider.getServiceByName(server.systemUrl, DeviceApi::class.java)
            .getDeviceForUserCreating(DeviceApi.GetDeviceForUserCreatingBody(deviceCode))
    }

    /**
     * Uses apiDevice rather than a per-server client, unlike getDeviceByCode.
     */
    override fun getDeviceByQrCode(code: String): Single<Device> {
        return apiDevice.getDeviceByCode(DeviceApi.GetDeviceByCodeBody(code))
    }

    override fun getDeviceInfo(machineId: Int): Single<Machine> {
        return apiDevice
            .getMachineConfiguration(DeviceApi.GetMachineConfigurationBody(machineId))
    }

    override fun getDeviceDetails(machineId: Int): Single<Device> {
        return apiDevice.getDeviceByMachine(DeviceApi.GetDeviceByMachineBody(machineId))
    }

    /**
     * Sends the uninstall body through unAlbeRia and returns its Boolean as is.
     */
    override fun isDeviceInstalled(deviceId: Int): Single<Boolean> {
        return apiDevice.unAlbeRia(DeviceApi.UninstallDeviceBody(deviceId))
    }

    /**
     * Returns the company list from getDeviceCompanies unchanged.
     */
    override fun getDeviceTodos(deviceId: Int): Single<List<Company>> {
        return apiDevice.getDeviceCompanies(DeviceApi.GetDeviceCompaniesBody(deviceId))
    }

    /**
     * Fetches through getWaitingDevices, passing companyId as is.
     */
    override fun getRelatedDevices(companyId: Int?): Single<List<Device>> {
        return apiDevice.getWaitingDevices(DeviceApi.GetWaitingDevicesBody(companyId))
    }

}
