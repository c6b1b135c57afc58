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
import nz.i_2

/**
 * Each getter reads apiFleet on every access, and nothing is cached here.
 */
class FleetRepositoryImpl(private val apiFleet: FleetService) : FleetRepository {

    override fun getOwnerCompanies(): i_2<List<OwnerCompanyInfo>> = apiFleet.getOwnerCompanies()

    override fun getCompanies(): i_2<List<Company2>> = apiFleet.getCompanies()

    override fun getVehicleOperationalStatuses(): i_2<List<OperationalStatusHolder>> = apiFleet.getVehicleOperationalStatuses()

    override fun getVehicleTypes(): i_2<List<VehicleTypeInfo>> = apiFleet.getVehicleTypes()

    override fun getDeviceOperationalStatuses(): i_2<List<OperationalStatusInfo>> = apiFleet.getDeviceOperationalStatuses()

    override fun getFleetManagers(): i_2<List<FleetManager>> = apiFleet.getFleetManagers()

    override fun getRealOwnerCompanies(): i_2<List<RealOwnerCompanyInfo>> = apiFleet.getRealOwnerCompanies()

    override fun getManufacturers(): i_2<List<ManufacturerInfo>> = apiFleet.getManufacturers()

    override fun getSummary(): i_2<ProviderNames> = apiFleet.getValleVelProvider()

    override fun getModels(): i_2<List<ModelInfo>> = apiFleet.getModels()

    override fun getMachineDescriptions(): i_2<List<DescriptionInfo>> = apiFleet.getMachineDescriptions()

    override fun alarmSummary(page: Int?, pageSize: Int?, filterItems: List<FilterItem>): i_2<TodoList> {
        // A new converter is built on every call. The raw filterItems are converted before they go
        // into the request body.
        val converted = FilterItemConverter().convert(filterItems)
        return apiFleet.getToDoList(FleetService.GetTodosBody(page, pageSize, converted))
    }

    override fun getVehicleDetail(vehicleId: Int): i_2<FleetMachine> {
        return apiFleet.getMachine(FleetService.GetMachineBody(vehicleId))
    }

    override fun getTodos(todoType: WarningType, resolutionType: AlertResolution): i_2<OperationResult> {
        // Only the value of each enum is sent, and the call goes to resolveToDoGroup.
        return apiFleet.resolveToDoGroup(FleetService.ResolveTodoGroupBody(todoType.value, resolutionType.value))
    }

    override fun quaraTixResolve(todoType: WarningType, resolutionType: AlertResolution, machineId: Int?, auxiliaryId: Int?): i_2<OperationResult> {
        // Resolves one to-do: its machine and auxiliary id go with the type and resolution.
        return apiFleet.resolveToDo(FleetService.ResolveTodoBody(todoType.value, resolutionType.value, machineId, auxiliaryId))
    }

    override fun checkNameAvailable(name: String, deviceGroup: Int): i_2<Boolean> {
        // The Boolean returned is the result of setValleVelProvider for this name and
        // deviceGroup.
        return apiFleet.setValleVelProvider(FleetService.SetValleVelProviderBody(name, deviceGroup))
    }

    override fun getReportList(page: Int?, pageSize: Int?, filterItems: List<FilterItem>): i_2<ItemPage> {
        // Uses the same conversion as getAlarmSummary and builds a new converter each time.
        val converted = FilterItemConverter().convert(filterItems)
        return apiFleet.getMachines(FleetService.GetMachinesBody(page, pageSize, converted))
    }

}
