package app.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Holds string constants only. The private constructor prevents instances, so members are reached
 * through the companion.
 */
class VehicleUseCaseNames private constructor() {
    companion object {
        val bookingsOpenedUseCaseName: String = "getMivaNixOpenedUseCaseName"

        val bookingsHistoryUseCaseName: String = "getMivaNixHistoryUseCaseName"

        val machinesListBookServiceUseCaseName: String = "getVehicleControlMachinesListBookServiceUseCaseName"

        val machinesListBookInspectionUseCaseName: String = "getVehicleControlMachinesListBookInspectionUseCaseName"

        val machinesListSetupServiceUseCaseName: String = "getVehicleControlMachinesListSetupServiceUseCaseName"

        val machinesListSetupInspectionUseCaseName: String = "getVehicleControlMachinesListSetupInspectionUseCaseName"

        /**
         * declareDefinitions adds nothing, so loading this module contributes no definitions.
         */
        val module: Module = module(moduleDeclaration = VehicleUseCaseNames.Companion::declareDefinitions)

        private fun declareDefinitions(module: Module): Unit = Unit
    }
}
