/*
 * Starts the single global Koin container. start registers the given Android Context and then
 * loads nine modules from the app.di objects, so any class resolved later through Koin must have
 * its definition in one of them. startKoin holds process-wide state, so start may run only once
 * while that container is alive.
 */
package app.koin

import android.content.Context
import app.di.AppModule
import app.di.AppModules
import app.di.FeatureModule
import app.di.KoinModules
import app.di.KoinRegistry
import app.di.NetworkModule
import app.di.ReportModule
import app.di.ServiceModule
import app.di.VehicleUseCaseNames
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class KoinStarter {

    /*
    * This Starts the Single KoinApplication. Every Module used for Dependency
    * Injection should be added to this koinApplication.
     */

    fun start(context: Context) {

        startKoin {
            // Registers the Context as a definition, so modules can resolve it through
            // androidContext() or get<Context>().
            androidContext(context)
            modules(
                listOf(
                    KoinRegistry.locator.getViewModelModule(),
                    FeatureModule.factoryModule,
                    AppModule.getModule(),
                    KoinModules.getModule(),
                    VehicleUseCaseNames.module,
                    AppModules.appModule,
                    ServiceModule.module,
                    NetworkModule.module,
                    ReportModule.module
                )
            )
        }
    }

}
