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
import nz.i_2

/**
 * Device and machine operations; each call returns an i_2 of its result.
 */
interface DeviceService {

    fun getDevices(): i_2<List<NamedId>>
    fun checkDeviceAccess(deviceId: Int, machineId: Int): i_2<Boolean>
    fun checkRegistration(deviceId: Int, registrationNumber: String): i_2<Boolean>
    fun releaseDevice(deviceId: Int): i_2<Boolean>
    /**
     * Takes an explicit server, as does getDeviceByCode, unlike the other calls.
     */
    fun getDeviceStatus(server: ServerConfig, deviceCode: String): i_2<DeviceRegistrationResult>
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
    ): i_2<ResultCode>

    fun removeDevice(deviceId: Int): i_2<Boolean>
    fun getInstallTemplates(vehicleType: VehicleCategory): i_2<List<DeviceSetting>>
    fun getDeviceById(deviceId: Int): i_2<Device>
    fun checkMacAddress(macAddress: String, deviceId: Int): i_2<Boolean>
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
    ): i_2<Boolean>

    /**
     * These three company lookups accept a null companyId.
     */
    fun getPendingDevices(companyId: Int?): i_2<List<Device>>
    fun getOwnedDevices(companyId: Int?): i_2<List<Device>>
    fun getDeviceByCode(server: ServerConfig, deviceCode: String): i_2<Device>
    fun getDeviceByQrCode(code: String): i_2<Device>
    fun getDeviceInfo(machineId: Int): i_2<Machine>
    fun getDeviceDetails(machineId: Int): i_2<Device>
    fun isDeviceInstalled(deviceId: Int): i_2<Boolean>
    fun getDeviceTodos(deviceId: Int): i_2<List<Company>>
    fun getRelatedDevices(companyId: Int?): i_2<List<Device>>

}
