/*
 * Declares the Retrofit contract for the device web service: each method sends one POST under
 * /ExternalServices/Devices.asmx and returns an RxJava Single that emits the decoded reply once or
 * signals an error. Each request's parameters travel as a JSON object built from one of the nested
 * data classes, and @SerializedName fixes the wire keys, so renaming a Kotlin property does not
 * change the JSON. With Retrofit's RxJava adapter the request is sent when the Single is
 * subscribed, so subscribing twice sends two POSTs. Replies decode into Device, Machine,
 * DeviceInfo, Company2, NamedId, DeviceStatusHolder or ResultCode objects, or into a plain
 * Boolean.
 */
package app.api2

import app.device.Device
import app.device.DeviceInfo
import app.device.DeviceStatusHolder
import app.device.NamedId
import app.fleet2.Company2
import app.fleet2.Machine
import app.fleet2.ResultCode
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit generates the implementation at runtime. The leading slash in each path resolves it
 * against the host of the base URL and discards any path the base URL carries.
 */
interface DeviceService {

    @POST("/ExternalServices/Devices.asmx/GetInputsConfigurationOptions")
    fun getInputsConfigurationOptions(): Single<List<NamedId>>

    @POST("/ExternalServices/Devices.asmx/GetReplacePendingDevices")
    fun getReplacePendingDevices(
        @Body body: GetReplacePendingDevicesBody
    ): Single<List<Device>>

    /**
     * This call sends the same single deviceCode shape as getDeviceStatusForUserCreating, and the
     * two differ only in path and reply type.
     */
    @POST("/ExternalServices/Devices.asmx/GetDeviceForUserCreating")
    fun getDeviceForUserCreating(
        @Body body: GetDeviceForUserCreatingBody
    ): Single<Device>

    @POST("/ExternalServices/Devices.asmx/GetMachineConfiguration")
    fun getMachineConfiguration(
        @Body body: GetMachineConfigurationBody
    ): Single<Machine>

    /**
     * The MAC address string is passed to the server exactly as given, with no format check in
     * this interface.
     */
    @POST("/ExternalServices/Devices.asmx/SetBtRfidMacAddress")
    fun setBtRfidMacAddress(
        @Body body: SetBtRfidMacAddressBody
    ): Single<Boolean>

    @POST("/ExternalServices/Devices.asmx/GetInstallTemplate")
    fun getInstallTemplate(
        @Body body: GetInstallTemplateBody
    ): Single<DeviceInfo>

    /**
     * This call takes only a deviceId, whereas albeRia takes the full InstallDeviceBody, and its
     * reply is a Boolean rather than a ResultCode.
     */
    @POST("/ExternalServices/Devices.asmx/AlbeRiaFinalize")
    fun albeRiaFinalize(
        @Body body: InstallDeviceFinalizeBody
    ): Single<Boolean>

    @POST("/ExternalServices/Devices.asmx/GetDeviceByCode")
    fun getDeviceByCode(
        @Body body: GetDeviceByCodeBody
    ): Single<Device>

    @POST("/ExternalServices/Devices.asmx/GetDeviceByMachine")
    fun getDeviceByMachine(
        @Body body: GetDeviceByMachineBody
    ): Single<Device>

    @POST("/ExternalServices/Devices.asmx/MelreFen")
    fun melreFen(
        @Body body: MelreFenBody
    ): Single<Boolean>

    /**
     * The body repeats nearly all of InstallDeviceBody's fields but keys the record by machineId
     * instead of deviceId and has no companyId.
     */
    @POST("/ExternalServices/Devices.asmx/UpdateMachineConfiguration")
    fun updateMachineConfiguration(
        @Body body: UpdateMachineConfigurationBody
    ): Single<Boolean>

    @POST("/ExternalServices/Devices.asmx/UnAlbeRia")
    fun unAlbeRia(
        @Body body: UninstallDeviceBody
    ): Single<Boolean>

    @POST("/ExternalServices/Devices.asmx/GetActiveDevices")
    fun getActiveDevices(
        @Body body: GetActiveDevicesBody
    ): Single<List<Device>>

    @POST("/ExternalServices/Devices.asmx/RequestDeviceReplacement")
    fun requestDeviceReplacement(
        @Body body: RequestDeviceReplacementBody
    ): Single<Boolean>

    @POST("/ExternalServices/Devices.asmx/ReplaceDevice")
    fun replaceDevice(
        @Body body: ReplaceDeviceBody
    ): Single<Boolean>

    @POST("/ExternalServices/Devices.asmx/GetDeviceStatusForUserCreating")
    fun getDeviceStatusForUserCreating(
        @Body body: GetDeviceStatusForUserCreatingBody
    ): Single<DeviceStatusHolder>

    @POST("/ExternalServices/Devices.asmx/GetDeviceCompanies")
    fun getDeviceCompanies(
        @Body body: GetDeviceCompaniesBody
    ): Single<List<Company2>>

    /**
     * Unlike the other write calls here, which reply with a Boolean, this one decodes its reply
     * into a ResultCode.
     */
    @POST("/ExternalServices/Devices.asmx/AlbeRia")
    fun albeRia(
        @Body body: InstallDeviceBody
    ): Single<ResultCode>

    @POST("/ExternalServices/Devices.asmx/GetDevice")
    fun getDevice(
        @Body body: GetDeviceBody
    ): Single<Device>

    @POST("/ExternalServices/Devices.asmx/GetWaitingDevices")
    fun getWaitingDevices(
        @Body body: GetWaitingDevicesBody
    ): Single<List<Device>>

    /**
     * vehicleType is the same integer code carried by InstallDeviceBody and
     * UpdateMachineConfigurationBody.
     */
    data class GetInstallTemplateBody(
        @SerializedName("vehicleType") val vehicleType: Int
    )

    data class GetDeviceCompaniesBody(
        @SerializedName("deviceId") val deviceId: Int
    )

    /**
     * With Gson's default settings, meaning no serializeNulls, a null companyId is left out of the
     * JSON instead of being written as null. The same holds for every nullable field below.
     */
    data class GetActiveDevicesBody(
        @SerializedName("companyId") val companyId: Int?
    )

    data class GetWaitingDevicesBody(
        @SerializedName("companyId") val companyId: Int?
    )

    data class GetReplacePendingDevicesBody(
        @SerializedName("companyId") val companyId: Int?
    )

    data class GetDeviceBody(
        @SerializedName("deviceId") val deviceId: Int
    )

    data class GetDeviceByCodeBody(
        @SerializedName("code") val code: String
    )

    data class GetDeviceByMachineBody(
        @SerializedName("machineId") val machineId: Int
    )

    data class SetBtRfidMacAddressBody(
        @SerializedName("macAddress") val macAddress: String,
        @SerializedName("deviceId") val deviceId: Int
    )

    /**
     * The Kotlin types require deviceId, registrationNumber, vehicleType and files, and every
     * other field may be null. files must always be a list, even an empty one, while inputs may be
     * null.
     */
    data class InstallDeviceBody(
        @SerializedName("deviceId") val deviceId: Int,
        @SerializedName("companyId") val companyId: Int?,
        @SerializedName("registrationNumber") val registrationNumber: String,
        @SerializedName("vehicleType") val vehicleType: Int,
        @SerializedName("odometer") val odometer: Double?,
        @SerializedName("productionHours") val productionHours: Double?,
        @SerializedName("engineHours") val engineHours: Double?,
        @SerializedName("manufacturer") val manufacturer: String?,
        @SerializedName("model") val model: String?,
        @SerializedName("productionYear") val productionYear: Int?,
        @SerializedName("fuelType") val fuelType: Int?,
        @SerializedName("fuelTankVolume") val fuelTankVolume: Double?,
        @SerializedName("serialNumber") val serialNumber: String?,
        @SerializedName("description") val description: String?,
        @SerializedName("inputs") val inputs: List<DeviceInputBody>?,
        @SerializedName("files") val files: List<FileBody>
    )

    /**
     * Only the registration number is sent with the device id, not the machine details that
     * InstallDeviceBody carries.
     */
    data class MelreFenBody(
        @SerializedName("deviceId") val deviceId: Int,
        @SerializedName("registrationNumber") val registrationNumber: String
    )

    data class ReplaceDeviceBody(
        @SerializedName("deviceId") val deviceId: Int,
        @SerializedName("machineId") val machineId: Int
    )

    data class InstallDeviceFinalizeBody(
        @SerializedName("deviceId") val deviceId: Int
    )

    data class UninstallDeviceBody(
        @SerializedName("deviceId") val deviceId: Int
    )

    /**
     * This body has the same shape as GetDeviceByMachineBody, a lone machineId, but it is sent to
     * a different path that replies with a Machine.
     */
    data class GetMachineConfigurationBody(
        @SerializedName("machineId") val machineId: Int
    )

    data class UpdateMachineConfigurationBody(
        @SerializedName("machineId") val machineId: Int,
        @SerializedName("registrationNumber") val registrationNumber: String,
        @SerializedName("vehicleType") val vehicleType: Int,
        @SerializedName("odometer") val odometer: Double?,
        @SerializedName("productionHours") val productionHours: Double?,
        @SerializedName("engineHours") val engineHours: Double?,
        @SerializedName("manufacturer") val manufacturer: String?,
        @SerializedName("model") val model: String?,
        @SerializedName("productionYear") val productionYear: Int?,
        @SerializedName("fuelType") val fuelType: Int?,
        @SerializedName("fuelTankVolume") val fuelTankVolume: Double?,
        @SerializedName("serialNumber") val serialNumber: String?,
        @SerializedName("description") val description: String?,
        @SerializedName("inputs") val inputs: List<DeviceInputBody>?,
        @SerializedName("files") val files: List<FileBody>
    )

    /**
     * The Kotlin property is named code but the JSON key is deviceCode, so callers using named
     * arguments must write code.
     */
    data class GetDeviceForUserCreatingBody(
        @SerializedName("deviceCode") val code: String
    )

    /**
     * This body mirrors GetDeviceForUserCreatingBody, with the property code serialized under the
     * key deviceCode.
     */
    data class GetDeviceStatusForUserCreatingBody(
        @SerializedName("deviceCode") val code: String
    )

    /**
     * Only the device id is sent here, while ReplaceDeviceBody also requires a machineId.
     */
    data class RequestDeviceReplacementBody(
        @SerializedName("deviceId") val deviceId: Int
    )
}
