package vehiclecontrol

import android.os.Looper
import app.analytics.AnalyticsApi
import app.analytics.AnalyticsManager
import app.analytics.FirebaseAnalyticsSink
import app.di.KoinRegistry
import app.fleet2.BookingStatus
import app.inspection.VehicleControlNavigation
import app.machines3.VisitType
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.vehiclecontrolmodule.VehicleControlTabActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolcalendar.VehicleControlCalendarFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontroloverview.VehicleControlOverviewFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservice.VehicleControlServiceActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * V1 and V2 from the module's tab activity: it opens on the overview, whose rows come from the
 * stand-in; a tapped service row opens the services list with its status; the calendar tab swaps
 * in the calendar.
 */
@RunWith(RobolectricTestRunner::class)
class TabTest {
    private lateinit var backend: VehicleControlServer

    @Before fun start() {
        backend = VehicleControlServer()
        loadKoinModules(listOf(KoinRegistry.locator.getViewModelModule(), module { single<AnalyticsApi> { AnalyticsManager() }; single { FirebaseAnalyticsSink(get()) } }))
    }
    @After fun stop() = backend.stop()

    @Test
    fun theTabOpensOnTheOverviewAndARowOpensItsList() {
        val activity = Robolectric.buildActivity(VehicleControlTabActivity::class.java).setup().get()
        val overview = activity.supportFragmentManager.findFragmentById(R.id.containerLayout) as VehicleControlOverviewFragment
        backend.until { overview.adapter.itemCount == 3 }
        assertEquals(listOf(VisitType.booking, VisitType.service, VisitType.inspection), overview.viewModel.overviewItems.value!!.map { it.type })

        overview.onItemAction(VisitType.service, BookingStatus.overdue)
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(VehicleControlServiceActivity::class.java.name, opened.component?.className)
        assertEquals(BookingStatus.overdue, VehicleControlNavigation.getMachineMaintenanceStatus(opened))

        activity.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationVehicleControlCalendar
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.containerLayout) is VehicleControlCalendarFragment)
    }
}
