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
import nz.i_2

/**
 * Each member returns an i_2 wrapper rather than plain data.
 */
interface FleetRepository {

    fun getOwnerCompanies(): i_2<List<OwnerCompanyInfo>>

    fun getCompanies(): i_2<List<Company2>>

    fun getVehicleOperationalStatuses(): i_2<List<OperationalStatusHolder>>

    fun getVehicleTypes(): i_2<List<VehicleTypeInfo>>

    fun getDeviceOperationalStatuses(): i_2<List<OperationalStatusInfo>>

    fun getFleetManagers(): i_2<List<FleetManager>>

    fun getRealOwnerCompanies(): i_2<List<RealOwnerCompanyInfo>>

    fun getManufacturers(): i_2<List<ManufacturerInfo>>

    fun getSummary(): i_2<ProviderNames>

    fun getModels(): i_2<List<ModelInfo>>

    fun getMachineDescriptions(): i_2<List<DescriptionInfo>>

    /**
     * page and pageSize may be null. filterItems may be empty but never null.
     */
    fun alarmSummary(page: Int?, pageSize: Int?, filterItems: List<FilterItem>): i_2<TodoList>

    fun getVehicleDetail(vehicleId: Int): i_2<FleetMachine>

    /**
     * The implementation sends only the value of each enum.
     */
    fun getTodos(todoType: WarningType, resolutionType: AlertResolution): i_2<OperationResult>

    fun quaraTixResolve(todoType: WarningType, resolutionType: AlertResolution, machineId: Int?, auxiliaryId: Int?): i_2<OperationResult>

    /**
     * The Boolean comes from the service call that receives name and deviceGroup.
     */
    fun checkNameAvailable(name: String, deviceGroup: Int): i_2<Boolean>

    /**
     * Takes the same paging and filter inputs as getAlarmSummary but returns an ItemPage.
     */
    fun getReportList(page: Int?, pageSize: Int?, filterItems: List<FilterItem>): i_2<ItemPage>

}
