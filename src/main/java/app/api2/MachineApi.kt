/*
 * Declares the machine-related calls of a Retrofit web service, each an HTTP POST to a
 * Machine.asmx endpoint, with its request body types nested as data classes. Retrofit generates
 * the implementation; calling a method returns an RxJava Single that sends the request only when
 * subscribed and then emits the converted response or an error. Bodies are serialized through
 * Gson's @SerializedName keys, so a few wire names differ from the Kotlin property names. Most
 * paths start with a slash and resolve from the host root of the base URL, while
 * getMachinesOverview and getMachineInfo resolve relative to the base URL's own path.
 */
package app.api2

import app.fleet2.FileInfo
import app.fleet2.Machine
import app.fleet2.MachineWithPosition
import app.model3.MachineWithIds
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import trip.data.CalibrationRecord
import trip.data.TripRecord
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import trip.data.VehicleMachine
import trip.data.VehicleTripsDistanceOverview

interface MachineApi {
	/**
	 * Takes no body, so the POST is sent with no request payload; the path has no leading slash,
	 * so any path segments in the base URL are kept in front of it.
	 */
	@POST("ExternalServices/Machine.asmx/GetMachinesOverview")
	fun getMachinesOverview(): Single<List<MachineWithPosition>>

	@POST("/ExternalServices/Machine.asmx/GetMachineMapOverview")
	fun getMachineMapOverview(): Single<List<MachineWithPosition>>

	@POST("/ExternalServices/Machine.asmx/GetPoolVehicles")
	fun getPoolVehicles(
		@Body
		body: GetPoolVehiclesBody
	): Single<List<MachineWithPosition>>


	@POST("/ExternalServices/Machine.asmx/GetVehicleLookup")
	fun getVehicleLookup(
		@Body
		body: GetVehicleLookupBody
	): Single<Machine>

	@POST("/ExternalServices/Machine.asmx/GetMachineAdministrators")
	fun getMachineAdministrators(
		@Body
		body: GetMachineAdministratorsBody
	): Single<List<MachineWithIds>>

	@POST("/ExternalServices/Machine.asmx/GetVehicleTripsDistanceOverview")
	fun getVehicleTripsDistanceOverview(
		@Body
		body: GetVehicleTripsDistanceOverviewBody
	): Single<List<VehicleTripsDistanceOverview>>

	@POST("/ExternalServices/Machine.asmx/SetFuelTankVolume")
	fun setFuelTankVolume(@Body body: SetFuelTankVolumeBody): Single<Boolean>

	/**
	 * Returns the raw OkHttp ResponseBody with no conversion; the subscriber must read or close it
	 * so the underlying connection is released.
	 */
	@POST("/ExternalServices/Machine.asmx/DownloadMachineImage")
	fun downloadMachineImage(@Body body: DownloadMachineImageBody): Single<ResponseBody>

	@POST("/ExternalServices/Machine.asmx/GetOdometerCalibrationOption")
	fun getOdometerCalibrationOption(@Body body: GetOdometerCalibrationOptionBody): Single<CalibrationRecord>

	@POST("ExternalServices/Machine.asmx/GetMachineInfo")
	fun getMachineInfo(
		@Body
		body: GetMachineInfoBody
	): Single<MachineWithPosition>

	@POST("/ExternalServices/Machine.asmx/SetOdometer")
	fun setOdometer(@Body body: SetOdometerBody): Single<Boolean>

	@POST("/ExternalServices/Machine.asmx/GetMachineForDriverSelection")
	fun getMachineForDriverSelection(@Body body: GetMachineForDriverSelectionBody): Single<VehicleMachine>

	@POST("/ExternalServices/Machine.asmx/SetOperationalState")
	fun setOperationalState(@Body body: SetOperationalStateBody): Single<Boolean>

	@POST("/ExternalServices/Machine.asmx/GetMachineByRegistrationNumber")
	fun getMachineByRegistrationNumber(@Body body: GetMachineByRegistrationNumberBody): Single<Machine>

	@POST("/ExternalServices/Machine.asmx/GetVehicleInfo")
	fun getVehicleInfo(@Body body: GetVehicleInfoBody): Single<MachineWithPosition>

	@POST("/ExternalServices/Machine.asmx/UpdateMachineImage")
	fun updateMachineImage(@Body body: UpdateMachineImageBody): Single<FileInfo>

	@POST("/ExternalServices/Machine.asmx/GetOdometerCalibrationStatus")
	fun getOdometerCalibrationStatus(@Body body: GetOdometerCalibrationStatusBody): Single<TripRecord?>

	@POST("/ExternalServices/Machine.asmx/SetStealthModeState")
	fun setStealthModeState(@Body body: SetStealthModeStateBody): Single<Boolean>

	@POST("/ExternalServices/Machine.asmx/VerifyOemOdometer")
	fun verifyOemOdometer(@Body body: VerifyOemOdometerBody): Single<Boolean>

	@POST("/ExternalServices/Machine.asmx/SendNotPossibleSetAsDriverEmail")
	fun sendNotPossibleSetAsDriverEmail(@Body body: SendNotPossibleSetAsDriverEmailBody): Single<Boolean>

	@POST("/ExternalServices/Machine.asmx/GetOdometer")
	fun getOdometer(@Body body: GetOdometerBody): Single<Double?>

	/**
	 * The start and end times are sent as plain strings exactly as given; their format is set by
	 * the caller, not checked here.
	 */
	data class GetMachineInfoBody(
		@SerializedName("machineId")
		val machineId: Int,
		@SerializedName("startTime")
		val startTime: String,
		@SerializedName("endTime")
		val endTime: String
	)

	/**
	 * The Kotlin names userLatitude and userLongitude go on the wire as positionLatitude and
	 * positionLongitude; with Gson's default settings a null coordinate is left out of the JSON
	 * entirely.
	 */
	data class GetPoolVehiclesBody(
		@SerializedName("positionLatitude")
		val userLatitude: Double?,
		@SerializedName("positionLongitude")
		val userLongitude: Double?
	)

	data class GetVehicleInfoBody(
		@SerializedName("machineId")
		val machineId: Int
	)

	/**
	 * Carries the same first four fields as GetOdometerCalibrationOptionBody plus workDistance, so
	 * changes to one body usually need matching changes to the other.
	 */
	data class SetOdometerBody(
		@SerializedName("machineId")
		val machineId: Int,
		@SerializedName("value")
		val value: Double,
		@SerializedName("date")
		val date: String?,
		@SerializedName("shouldCreateAdjustmentTrip")
		val shouldCreateAdjustmentTrip: Boolean,
		@SerializedName("workDistance")
		val workDistance: Double?
	)

	data class GetOdometerBody(
		@SerializedName("machineId")
		val machineId: Int,
		@SerializedName("date")
		val date: String?
	)

	data class GetOdometerCalibrationStatusBody(
		@SerializedName("machineId")
		val machineId: Int,
		@SerializedName("date")
		val date: String?
	)

	/**
	 * Takes the same machine, value, date and adjustment-trip flag as SetOdometerBody but has no
	 * workDistance field.
	 */
	data class GetOdometerCalibrationOptionBody(
		@SerializedName("machineId")
		val machineId: Int,
		@SerializedName("value")
		val value: Double,
		@SerializedName("date")
		val date: String?,
		@SerializedName("shouldCreateAdjustmentTrip")
		val shouldCreateAdjustmentTrip: Boolean
	)

	data class VerifyOemOdometerBody(
		@SerializedName("machineId")
		val machineId: Int,
		@SerializedName("isValid")
		val isValid: Boolean
	)


	/**
	 * The tank volume is a Float here, while odometer values in the other bodies are Double.
	 */
	data class SetFuelTankVolumeBody(
		@SerializedName("machineId")
		val machineId: Int,
		@SerializedName("fuelTankVolume")
		val fuelTankVolume: Float

	)

	data class GetVehicleTripsDistanceOverviewBody(
		@SerializedName("machineId")
		val machineId: Int
	)

	/**
	 * The file property is serialized under the key image, and a null value is omitted under
	 * Gson's defaults.
	 */
	data class UpdateMachineImageBody(
		@SerializedName("machineId")
		val machineId: Int,
		@SerializedName("image")
		val file: FileBody?
	)

	data class DownloadMachineImageBody(
		@SerializedName("machineId")
		val machineId: Int,
		@SerializedName("imageWidth")
		val imageWidth: Int?
	)

	data class GetMachineByRegistrationNumberBody(
		@SerializedName("companyId")
		val companyId: Int?,
		@SerializedName("registrationNumber")
		val registrationNumber: String
	)

	data class GetVehicleLookupBody(
		@SerializedName("registrationNumber")
		val registrationNumber: String
	)

	/**
	 * The filter is passed through as an untyped JsonObject, so its keys and structure are set by
	 * the caller, not by this type.
	 */
	data class GetMachineForDriverSelectionBody(
		@SerializedName("filter")
		val filter: JsonObject
	)

	/**
	 * The status type is a bare Int, with no enum or range check here; the filter is passed
	 * through untyped, as in GetMachineForDriverSelectionBody.
	 */
	data class SendNotPossibleSetAsDriverEmailBody(
		@SerializedName("userId")
		val userId: Int?,

		@SerializedName("filter")
		val filter: JsonObject,

		@SerializedName("machineForDriverSelectionStatusType")
		val machineForDriverSelectionStatusType: Int
	)

	data class GetMachineAdministratorsBody(
		@SerializedName("filter")
		val filter: JsonObject
	)

	data class SetStealthModeStateBody(
		@SerializedName("machineId")
		val machineId: Int,
		@SerializedName("isEnabled")
		val isEnabled: Boolean
	)

	/**
	 * The state is sent as a bare Int, with no validation of its range in this type.
	 */
	data class SetOperationalStateBody(
		@SerializedName("machineId")
		val machineId: Int,
		@SerializedName("state")
		val state: Int
	)
}
