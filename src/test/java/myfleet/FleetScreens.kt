package myfleet

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.api2.FleetService
import app.api2.RefuelingApi
import app.di.AppModule
import app.di.KoinRegistry
import app.dialog.AlertDialogs
import app.dialog.MessageManager
import app.errorhandling.ErrorHandler
import app.fleet.repository.FleetRepository
import app.fleet.repository.FleetRepositoryImpl
import impersonation.ImpersonationManager
import machinestemp.PartBackend
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import refueling.data.RefuelingRepository
import refueling.data.RefuelingRepositoryImpl
import settingsother.answering

/**
 * My fleet's back end as the app wires it: AppModule and the view models, with AppModules' fleet and refuelling
 * repositories (pending with the start) on the stand-in, which answers [calls] and holds [records].
 */
fun fleetBackend(calls: String, records: String = "") = PartBackend(calls, "{}", records) {
    module { includes(AppModule.getModule(), KoinRegistry.locator.getViewModelModule(), module {
        service<FleetService>()
        service<RefuelingApi>()
        factory<FleetRepository> { FleetRepositoryImpl(get()) }
        factory<RefuelingRepository> { RefuelingRepositoryImpl(get()) }
        single<ErrorHandler> { answering() }
        // ImpersonationManagerImpl needs AppModules' Impersonation (pending with the start).
        single<ImpersonationManager> { answering() }
        single<MessageManager> { AlertDialogs(get()) }
    }) }
}

/** The intent that [open] starts from a screen of the module (a fragment, as the module's screens are). */
fun openedFrom(open: (FragmentActivity, Fragment) -> Unit): Intent {
    val host = Fragment()
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(host, "screen").commitNow()
    open(activity, host)
    return shadowOf(activity).nextStartedActivityForResult.intent
}
