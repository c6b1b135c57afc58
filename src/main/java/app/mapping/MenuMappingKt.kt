/*
 * Maps each ApplicationModule to the MenuItem2 entry that represents it, with several modules
 * collapsed to unspecified.
 */
package app.mapping

import app.fleet2.ApplicationModule
import app.fleet2.MenuItem2

fun ApplicationModule.toMenuItem(): MenuItem2 =
    when (this) {
        ApplicationModule.driverId -> MenuItem2.driverIdLight
        ApplicationModule.start -> MenuItem2.mainMenu
        ApplicationModule.valleVel -> MenuItem2.manageJournal
        ApplicationModule.operation -> MenuItem2.operation
        ApplicationModule.economy -> MenuItem2.expenses
        ApplicationModule.vehicleDirectory -> MenuItem2.valraLio
        ApplicationModule.installation -> MenuItem2.installation
        // These eight modules, unknown included, have no menu entry of their own and all map to
        // MenuItem2.unspecified.
        ApplicationModule.security,
        ApplicationModule.admin,
        ApplicationModule.resellerPortal,
        ApplicationModule.autoSense,
        ApplicationModule.vehicleBooking,
        ApplicationModule.vehicleBenefit,
        ApplicationModule.marketPlace,
        ApplicationModule.unknown -> MenuItem2.unspecified
        ApplicationModule.vehicleControl -> MenuItem2.vehicleControl
        ApplicationModule.rental -> MenuItem2.rental
        ApplicationModule.tools -> MenuItem2.myTools
        ApplicationModule.myCar -> MenuItem2.myCar
        ApplicationModule.myTrips -> MenuItem2.myTrips
}
