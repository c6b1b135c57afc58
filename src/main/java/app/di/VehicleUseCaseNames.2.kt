/*
 * Names six use cases and builds a Koin module that registers one factory per name: two
 * VehicleBookingRepository implementations and four VehicleSource implementations. Because types
 * repeat, lookups need the matching named qualifier, and each lookup yields a new instance.
 */
package app.di

import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import vehicle.providers.SetupVehicleListSource
import vehicle.providers.VehicleSource

/**
 * Holds the use-case names and the module that binds under them. The private constructor prevents
 * instances, so members are reached through the companion.
 */
class VehicleUseCaseNames private constructor() {
    /**
     * The module property runs declareDefinitions while the companion initializes, and that
     * happens top to bottom. The name properties must stay declared above module, or named() would
     * read them before they are set.
     */
    companion object {
        val bookingsOpenedUseCaseName: String = "getMivaNixOpenedUseCaseName"

        val bookingsHistoryUseCaseName: String = "getMivaNixHistoryUseCaseName"

        val machinesListBookServiceUseCaseName: String = "getVehicleControlMachinesListBookServiceUseCaseName"

        val machinesListBookInspectionUseCaseName: String = "getVehicleControlMachinesListBookInspectionUseCaseName"

        val machinesListSetupServiceUseCaseName: String = "getVehicleControlMachinesListSetupServiceUseCaseName"

        val machinesListSetupInspectionUseCaseName: String = "getVehicleControlMachinesListSetupInspectionUseCaseName"

        /**
         * The bookings' repositories and the vehicle pickers' sources, each under its use-case name.
         */
        val module: Module = module(moduleDeclaration = VehicleUseCaseNames.Companion::declareDefinitions)

        private fun declareDefinitions(module: Module) {
            module.factory(named(bookingsOpenedUseCaseName), definition = DelegatingBookingRepositoryFactory)
            module.factory(named(bookingsHistoryUseCaseName), definition = SortingBookingRepositoryFactory)
            module.factory(named(machinesListBookServiceUseCaseName), definition = BookingVehicleFlowSourceFactory)
            module.factory(named(machinesListBookInspectionUseCaseName), definition = BookingVehicleListSourceFactory)
            module.factory(named(machinesListSetupServiceUseCaseName), definition = SetupVehicleFlowSourceFactory)
            // Written inline instead of as a factory object. The explicit VehicleSource type binds
            // it alongside the three sources above, and get() resolves the dependency by the
            // constructor's parameter type.
            module.factory<VehicleSource>(named(machinesListSetupInspectionUseCaseName)) { SetupVehicleListSource(get()) }
        }
    }
}
