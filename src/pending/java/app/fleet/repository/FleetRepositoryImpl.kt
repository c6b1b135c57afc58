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

    override val vehicleList: i_2<List<OwnerCompanyInfo>>
        get() = apiFleet.ownerCompanies

    override val driverList: i_2<List<Company2>>
        get() = apiFleet.companies

    override val tripList: i_2<List<OperationalStatusHolder>>
        get() = apiFleet.vehicleOperationalStatuses

    override val deviceList: i_2<List<VehicleTypeInfo>>
        get() = apiFleet.vehicleTypes

    override val alarmList: i_2<List<OperationalStatusInfo>>
        get() = apiFleet.deviceOperationalStatuses

    override val faultList: i_2<List<FleetManager>>
        get() = apiFleet.fleetManagers

    override val eventList: i_2<List<RealOwnerCompanyInfo>>
        get() = apiFleet.realOwnerCompanies

    override val inspectionList: i_2<List<ManufacturerInfo>>
        get() = apiFleet.manufacturers

    override val summary: i_2<ProviderNames>
        get() = apiFleet.valleVelProvider

    override val groupList: i_2<List<ModelInfo>>
        get() = apiFleet.models

    override val alarmTypes: i_2<List<DescriptionInfo>>
        get() = apiFleet.machineDescriptions

    override fun getAlarmSummary(page: Int?, pageSize: Int?, filterItems: List<FilterItem>): i_2<TodoList> {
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

    override fun getTodosPaged(todoType: WarningType, resolutionType: AlertResolution, page: Int?, pageSize: Int?): i_2<OperationResult> {
        // Works like getTodos with paging added. A null page or pageSize is passed on unchanged.
        return apiFleet.resolveToDo(FleetService.ResolveTodoBody(todoType.value, resolutionType.value, page, pageSize))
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
