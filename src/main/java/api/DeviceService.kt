/*
 * Declares the device and machine calls the rest of the app depends on, each answered through a
 * Single. DeviceServiceImpl implements it: most methods wrap their arguments in one request body
 * for the injected device API. getDeviceStatus and getDeviceByCode take a ServerConfig and address
 * that server instead. Only albeRia changes the session's login info as well.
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
import io.reactivex.Single

/**
 * Device and machine operations; each call returns an Single of its result.
 */
interface DeviceService {

    fun getDevices(): Single<List<NamedId>>
    fun checkDeviceAccess(deviceId: Int, machineId: Int): Single<Boolean>
    fun checkRegistration(deviceId: Int, registrationNumber: String): Single<Boolean>
    fun releaseDevice(deviceId: Int): Single<Boolean>
    /**
     * Takes a server so the lookup can go to a system other than the one behind the injected API.
     * A reply without a status arrives as unspecified.
     */
    fun getDeviceStatus(server: ServerConfig, deviceCode: String): Single<DeviceRegistrationResult>
    /**
     * Sends the full machine description to install deviceId under companyId. Nullable fields pass
     * through as null.
     */
    @Suppress("LongParameterList")
    fun albeRia(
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
    ): Single<ResultCode>

    fun removeDevice(deviceId: Int): Single<Boolean>
    fun getInstallTemplates(vehicleType: VehicleCategory): Single<List<DeviceSetting>>
    fun getDeviceById(deviceId: Int): Single<Device>
    fun checkMacAddress(macAddress: String, deviceId: Int): Single<Boolean>
    /**
     * Takes the same fields as albeRia, keyed by machineId instead of device and company, and
     * yields a Boolean rather than a ResultCode.
     */
    @Suppress("LongParameterList")
    fun updateDevice(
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
    ): Single<Boolean>

    /**
     * companyId may be null and is passed to the request as is; the same holds for getOwnedDevices
     * and getRelatedDevices.
     */
    fun getPendingDevices(companyId: Int?): Single<List<Device>>
    fun getOwnedDevices(companyId: Int?): Single<List<Device>>
    fun getDeviceByCode(server: ServerConfig, deviceCode: String): Single<Device>
    fun getDeviceByQrCode(code: String): Single<Device>
    fun getDeviceInfo(machineId: Int): Single<Machine>
    fun getDeviceDetails(machineId: Int): Single<Device>
    fun isDeviceInstalled(deviceId: Int): Single<Boolean>
    fun getDeviceTodos(deviceId: Int): Single<List<Company>>
    fun getRelatedDevices(companyId: Int?): Single<List<Device>>

}
