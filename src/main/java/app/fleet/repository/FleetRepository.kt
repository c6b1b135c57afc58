/*
 * Declares the fleet data source: lookup lists for companies, statuses, types, managers,
 * manufacturers, models and descriptions. It also covers two paged, filtered list queries, one
 * machine's detail, and calls that resolve to-dos or check a name. FleetRepositoryImpl backs every
 * member with one FleetService call.
 */
package app.fleet.repository

import app.fleet2.AlertResolution
import app.fleet2.Company2
import app.fleet2.WarningType
import filters.FilterItem
import machines.FleetMachine
import model.DescriptionInfo
import model.FleetManager
import model.ItemPage
import model.ManufacturerInfo
import model.ModelInfo
import model.OperationResult
import model.OperationalStatusHolder
import model.OperationalStatusInfo
import model.OwnerCompanyInfo
import model.ProviderNames
import model.RealOwnerCompanyInfo
import model.TodoList
import model.VehicleTypeInfo
import io.reactivex.Single

/**
 * Each member returns an Single wrapper rather than plain data.
 */
interface FleetRepository {

    fun getOwnerCompanies(): Single<List<OwnerCompanyInfo>>

    fun getCompanies(): Single<List<Company2>>

    fun getVehicleOperationalStatuses(): Single<List<OperationalStatusHolder>>

    fun getVehicleTypes(): Single<List<VehicleTypeInfo>>

    fun getDeviceOperationalStatuses(): Single<List<OperationalStatusInfo>>

    fun getFleetManagers(): Single<List<FleetManager>>

    fun getRealOwnerCompanies(): Single<List<RealOwnerCompanyInfo>>

    fun getManufacturers(): Single<List<ManufacturerInfo>>

    /**
     * The implementation serves this from FleetService.getValleVelProvider, so the ProviderNames
     * is whatever that call returns.
     */
    fun getSummary(): Single<ProviderNames>

    fun getModels(): Single<List<ModelInfo>>

    fun getMachineDescriptions(): Single<List<DescriptionInfo>>

    /**
     * Despite its name, the implementation requests the to-do list. page and pageSize may be null
     * and pass through unchanged.
     */
    fun alarmSummary(page: Int?, pageSize: Int?, filterItems: List<FilterItem>): Single<TodoList>

    fun getVehicleDetail(vehicleId: Int): Single<FleetMachine>

    /**
     * The implementation resolves a whole to-do group here rather than fetching to-dos.
     */
    fun getTodos(todoType: WarningType, resolutionType: AlertResolution): Single<OperationResult>

    fun quaraTixResolve(todoType: WarningType, resolutionType: AlertResolution, machineId: Int?, auxiliaryId: Int?): Single<OperationResult>

    fun checkNameAvailable(name: String, deviceGroup: Int): Single<Boolean>

    fun getReportList(page: Int?, pageSize: Int?, filterItems: List<FilterItem>): Single<ItemPage>

}
