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

    val vehicleList: i_2<List<OwnerCompanyInfo>>

    val driverList: i_2<List<Company2>>

    val tripList: i_2<List<OperationalStatusHolder>>

    val deviceList: i_2<List<VehicleTypeInfo>>

    val alarmList: i_2<List<OperationalStatusInfo>>

    val faultList: i_2<List<FleetManager>>

    val eventList: i_2<List<RealOwnerCompanyInfo>>

    val inspectionList: i_2<List<ManufacturerInfo>>

    val summary: i_2<ProviderNames>

    val groupList: i_2<List<ModelInfo>>

    val alarmTypes: i_2<List<DescriptionInfo>>

    /**
     * page and pageSize may be null. filterItems may be empty but never null.
     */
    fun getAlarmSummary(page: Int?, pageSize: Int?, filterItems: List<FilterItem>): i_2<TodoList>

    fun getVehicleDetail(vehicleId: Int): i_2<FleetMachine>

    /**
     * The implementation sends only the value of each enum.
     */
    fun getTodos(todoType: WarningType, resolutionType: AlertResolution): i_2<OperationResult>

    fun getTodosPaged(todoType: WarningType, resolutionType: AlertResolution, page: Int?, pageSize: Int?): i_2<OperationResult>

    /**
     * The Boolean comes from the service call that receives name and deviceGroup.
     */
    fun checkNameAvailable(name: String, deviceGroup: Int): i_2<Boolean>

    /**
     * Takes the same paging and filter inputs as getAlarmSummary but returns an ItemPage.
     */
    fun getReportList(page: Int?, pageSize: Int?, filterItems: List<FilterItem>): i_2<ItemPage>

}
