package settingsother

import android.content.Context
import android.os.Looper
import app.access.UserAccess
import app.di.Settings2ViewModelFactory
import app.fleet2.MenuItem2
import app.profile.UserProfile
import app.push.token.SettingsStorage
import app.push.token.SharedPrefsSettingsStorage
import app.settings2.AccountState
import app.settings2.SettingsViewModel
import app.table.details.AdvancedTextItem
import app.trip.TripApi
import com.google.gson.Gson
import device.info.DeviceInfo
import impersonation.ImpersonationManager
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** D1: the settings overview lists the signed-in user's rows, My trips only with that module. */
@RunWith(RobolectricTestRunner::class)
class SettingsOverviewTest {

    private val profile = Gson().fromJson(
        """{"FirstName":"Ann","LastName":"Lee","Email":"ann@fleet.test","Language":{"Id":"sv-SE","NativeName":"svenska"}}""",
        UserProfile::class.java
    )
    private var myTrips = true
    private var summaries = 0

    @Before
    fun startDi() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        loadKoinModules(listOf(module {
                // UserAccessImpl needs a stored login; the session and module answers come from here.
                single<UserAccess> { answering(mapOf(
                    "getUserSession" to { _ -> profile },
                    "getApiEndpoint" to { _ -> "https://fleet.test" },
                    "hasModule" to { a -> a[0] == MenuItem2.myTrips && myTrips }
                )) }
                single<ImpersonationManager> { answering() }
                // UserRepositoryImpl would call GetUserSettings on a server.
                single<TripApi> { answering(mapOf("getTripSummary" to { _ -> summaries++; Single.just(profile) })) }
                single<SettingsStorage> { SharedPrefsSettingsStorage(get<Context>()) }
                single { DeviceInfo(get()) }
                factory { params -> Settings2ViewModelFactory(this, params) }
            }))
    }

    @After
    fun stopDi() {
        stopKoin()
        RxJavaPlugins.reset()
    }

    private fun screen(): SettingsViewModel =
        KoinPlatform.getKoin().get<SettingsViewModel>().apply {
            populateScreen()
            shadowOf(Looper.getMainLooper()).idle()
        }

    @Test
    fun rowsShowTheUserAndMyTripsFollowsTheModule() {
        val vm = screen()
        val rows = vm.settingsItems.value!!.map { it as AdvancedTextItem }
        assertEquals(listOf("Ann Lee", "Language", "Time zone", "Default module", "Notification settings", "My trips"), rows.map { it.titleText })
        assertEquals("ann@fleet.test", rows[0].valueText)
        assertEquals("Svenska", rows[1].valueText)
        assertEquals("https://fleet.test", vm.nameText.value)
        assertEquals(AccountState.disabled, vm.accountStatus.value)
        assertEquals(1, summaries)

        vm.onItemClick(rows[1])
        assertEquals("sv-SE", vm.localeEvent.value?.id)

        myTrips = false
        vm.rebuildItems()
        assertEquals(5, vm.settingsItems.value!!.size)
    }
}
