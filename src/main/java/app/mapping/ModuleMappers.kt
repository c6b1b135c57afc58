/*
 * Maps each MenuItem2 entry to four independent views: a fixed module name string, an
 * ApplicationModule category, an optional drawable resource id, and a title built by normalize.
 * Every function is a when expression with no else branch, so a new MenuItem2 entry stops
 * compilation until each mapping lists it. The functions share no state and can be called in any
 * order. unspecified yields empty strings for name and title, and no icon or category.
 */
package app.mapping

import app.fleet2.ApplicationModule
import app.fleet2.MenuItem2
import app.i18n.normalize
import com.tortevio.vallevel.R

/**
 * Most names are the entry name with its first letter capitalized; unspecified gives an empty
 * string rather than a placeholder.
 */
fun MenuItem2.toModuleName():String{
    return when(this){
        MenuItem2.unspecified->""
        // oldValleVel takes the name "ValleVel", which matches neither its own entry name nor its
        // title key dj_title.
        MenuItem2.oldValleVel->"ValleVel"
        MenuItem2.workOrder->"WorkOrder"
        MenuItem2.timeFilling->"TimeFilling"
        MenuItem2.documents->"Documents"
        MenuItem2.machines->"Machines"
        MenuItem2.temperature->"Temperature"
        MenuItem2.installation->"Installation"
        MenuItem2.drivingBehaviour->"DrivingBehaviour"
        MenuItem2.expenses->"Expenses"
        MenuItem2.myCar->"MyCar"
        MenuItem2.myTrips->"MyTrips"
        MenuItem2.operation->"Operation"
        MenuItem2.manageJournal->"ManageJournal"
        MenuItem2.rental->"Rental"
        MenuItem2.vehicleControl->"VehicleControl"
        MenuItem2.dailyCheck->"DailyCheck"
        // toolInstallation becomes "ToolsInstallation" with a plural "Tools", so the name cannot
        // be rebuilt from the entry name alone.
        MenuItem2.toolInstallation->"ToolsInstallation"
        MenuItem2.myTools->"MyTools"
        MenuItem2.valraLio->"ValraLio"
        MenuItem2.mainMenu->"MainMenu"
        MenuItem2.driverIdLight->"DriverIdLight"
    }
}

/**
 * Ten items fall to ApplicationModule.unknown, so the category cannot identify an item. Other
 * names differ too: expenses goes to economy and manageJournal to valleVel.
 */
fun MenuItem2.toCategory():ApplicationModule{
    return when(this){
        MenuItem2.unspecified, MenuItem2.oldValleVel,
        MenuItem2.workOrder, MenuItem2.timeFilling, MenuItem2.documents,
        MenuItem2.machines, MenuItem2.temperature,
        MenuItem2.drivingBehaviour, MenuItem2.dailyCheck,
        MenuItem2.toolInstallation-> ApplicationModule.unknown
        MenuItem2.installation->ApplicationModule.installation
        MenuItem2.expenses-> ApplicationModule.economy
        MenuItem2.myCar->ApplicationModule.myCar
        MenuItem2.myTrips->ApplicationModule.myTrips
        MenuItem2.operation->ApplicationModule.operation
        MenuItem2.manageJournal->ApplicationModule.valleVel
        MenuItem2.rental->ApplicationModule.rental
        MenuItem2.vehicleControl->ApplicationModule.vehicleControl
        MenuItem2.myTools->ApplicationModule.tools
        // valraLio goes to vehicleDirectory, while its title key is my_fleet and its icon is
        // module_icon_my_fleet.
        MenuItem2.valraLio->ApplicationModule.vehicleDirectory
        // mainMenu maps to start, and driverIdLight to driverId.
        MenuItem2.mainMenu->ApplicationModule.start
        MenuItem2.driverIdLight-> ApplicationModule.driverId

    }
}

/**
 * Returns a drawable resource id, or null when the entry has no icon, so callers must handle a
 * missing image.
 */
fun MenuItem2.toIconRes():Int?{
    return when(this){
        // These three entries have no icon; unspecified and mainMenu also have an empty or generic
        // title.
        MenuItem2.unspecified, MenuItem2.mainMenu, MenuItem2.driverIdLight->null
        MenuItem2.oldValleVel-> R.drawable.module_icon_driving_journal
        MenuItem2.workOrder-> R.drawable.module_icon_work_order
        MenuItem2.timeFilling-> R.drawable.module_icon_time_report
        MenuItem2.documents-> R.drawable.module_icon_documents
        MenuItem2.machines-> R.drawable.module_icon_machines
        MenuItem2.temperature-> R.drawable.module_icon_temperature
        MenuItem2.installation-> R.drawable.module_icon_instalation
        MenuItem2.drivingBehaviour-> R.drawable.module_icon_driving_behaviour
        MenuItem2.expenses-> R.drawable.module_icon_expenses
        MenuItem2.myCar-> R.drawable.module_icon_my_car
        MenuItem2.myTrips-> R.drawable.module_icon_my_trips
        MenuItem2.operation-> R.drawable.module_icon_operation
        MenuItem2.manageJournal-> R.drawable.module_icon_manage_journal
        MenuItem2.rental-> R.drawable.module_icon_rental
        MenuItem2.vehicleControl-> R.drawable.module_icon_vehicle_control
        MenuItem2.dailyCheck-> R.drawable.module_icon_daily_check
        MenuItem2.toolInstallation-> R.drawable.module_icon_tool_configuration
        MenuItem2.myTools-> R.drawable.module_icon_my_tools
        MenuItem2.valraLio-> R.drawable.module_icon_my_fleet
    }
}

/**
 * Resolves each entry's title by passing a key string to normalize; the keys are separate from the
 * names in toModuleName, for example workOrder uses wo_title, not WorkOrder.
 */
fun MenuItem2.toTitle():String{
    return when(this){
        // unspecified returns an empty string directly and never calls normalize.
        MenuItem2.unspecified->""
        MenuItem2.oldValleVel->normalize("dj_title")
        MenuItem2.workOrder->normalize("wo_title")
        MenuItem2.timeFilling->normalize("time_filling")
        MenuItem2.documents->normalize("documents")
        MenuItem2.machines->normalize("machines")
        MenuItem2.temperature->normalize("temperature")
        MenuItem2.installation->normalize("installation")
        // The key is spelled driving_behavior, unlike the driving_behaviour icon name and the
        // DrivingBehaviour module name.
        MenuItem2.drivingBehaviour->normalize("driving_behavior")
        MenuItem2.expenses->normalize("expenses")
        MenuItem2.myCar->normalize("my_car")
        MenuItem2.myTrips->normalize("my_trips")
        MenuItem2.operation->normalize("operation")
        MenuItem2.manageJournal->normalize("manage_journal")
        MenuItem2.rental->normalize("rental")
        MenuItem2.vehicleControl->normalize("vehicle_control")
        MenuItem2.dailyCheck->normalize("daily_check")
        MenuItem2.toolInstallation->normalize("tool_installation")
        MenuItem2.myTools->normalize("my_tools")
        MenuItem2.valraLio->normalize("my_fleet")
        MenuItem2.mainMenu->normalize("menu")
        MenuItem2.driverIdLight->normalize("driver_id_light")
    }
}
