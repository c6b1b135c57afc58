/*
 * Maps each FleetRepository member onto one FleetService call and returns that call's Single
 * untouched, with no caching, retry or thread switch. The lookup members forward directly. The
 * paged members first convert their FilterItem lists with a fresh FilterItemConverter. The resolve
 * and detail members wrap their arguments in FleetService request bodies. Enum arguments travel as
 * their value fields.
 */
package app.fleet.repository

import app.api2.FleetService
import app.fleet2.AlertResolution
import app.fleet2.Company2
import app.fleet2.WarningType
import converters.FilterItemConverter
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

class FleetRepositoryImpl(private val apiFleet: FleetService) : FleetRepository {

    override fun getOwnerCompanies(): Single<List<OwnerCompanyInfo>> = apiFleet.getOwnerCompanies()

    override fun getCompanies(): Single<List<Company2>> = apiFleet.getCompanies()

    override fun getVehicleOperationalStatuses(): Single<List<OperationalStatusHolder>> = apiFleet.getVehicleOperationalStatuses()

    override fun getVehicleTypes(): Single<List<VehicleTypeInfo>> = apiFleet.getVehicleTypes()

    override fun getDeviceOperationalStatuses(): Single<List<OperationalStatusInfo>> = apiFleet.getDeviceOperationalStatuses()

    override fun getFleetManagers(): Single<List<FleetManager>> = apiFleet.getFleetManagers()

    override fun getRealOwnerCompanies(): Single<List<RealOwnerCompanyInfo>> = apiFleet.getRealOwnerCompanies()

    override fun getManufacturers(): Single<List<ManufacturerInfo>> = apiFleet.getManufacturers()

    /**
     * The summary comes from getValleVelProvider.
     */
    override fun getSummary(): Single<ProviderNames> = apiFleet.getValleVelProvider()

    override fun getModels(): Single<List<ModelInfo>> = apiFleet.getModels()

    override fun getMachineDescriptions(): Single<List<DescriptionInfo>> = apiFleet.getMachineDescriptions()

    /**
     * Builds a to-do list request. For example, page 2 and pageSize 20 with two filters send those
     * two numbers plus whatever the converter returns for the filters. Null paging stays null in
     * the body.
     */
    override fun alarmSummary(page: Int?, pageSize: Int?, filterItems: List<FilterItem>): Single<TodoList> {
        val converted = FilterItemConverter().convert(filterItems)
        return apiFleet.getToDoList(FleetService.GetTodosBody(page, pageSize, converted))
    }

    /**
     * Wraps the id in a GetMachineBody, so the machine is requested through a body.
     */
    override fun getVehicleDetail(vehicleId: Int): Single<FleetMachine> {
        return apiFleet.getMachine(FleetService.GetMachineBody(vehicleId))
    }

    /**
     * Sends the type and resolution values to resolveToDoGroup, so the whole group is resolved,
     * not listed.
     */
    override fun getTodos(todoType: WarningType, resolutionType: AlertResolution): Single<OperationResult> {
        return apiFleet.resolveToDoGroup(FleetService.ResolveTodoGroupBody(todoType.value, resolutionType.value))
    }

    override fun quaraTixResolve(todoType: WarningType, resolutionType: AlertResolution, machineId: Int?, auxiliaryId: Int?): Single<OperationResult> {
        // Resolves one to-do: its machine and auxiliary id go with the type and resolution.
        return apiFleet.resolveToDo(FleetService.ResolveTodoBody(todoType.value, resolutionType.value, machineId, auxiliaryId))
    }

    override fun checkNameAvailable(name: String, deviceGroup: Int): Single<Boolean> {
        // The Boolean returned is the result of setValleVelProvider for this name and
        // deviceGroup.
        return apiFleet.setValleVelProvider(FleetService.SetValleVelProviderBody(name, deviceGroup))
    }

    /**
     * Uses the same paging and filter conversion as alarmSummary, but calls getMachines and
     * returns an ItemPage.
     */
    override fun getReportList(page: Int?, pageSize: Int?, filterItems: List<FilterItem>): Single<ItemPage> {
        val converted = FilterItemConverter().convert(filterItems)
        return apiFleet.getMachines(FleetService.GetMachinesBody(page, pageSize, converted))
    }

}
