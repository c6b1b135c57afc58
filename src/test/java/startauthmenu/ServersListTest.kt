package startauthmenu

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.access.UserAccess
import app.access.UserAccessImpl
import app.di.AppModule
import app.di.KoinRegistry
import app.impersonation.Impersonation
import app.impersonation.ImpersonationDelegate
import app.machines3.AuthAction
import app.model4.ServerConfig
import app.serverslist.ServersListContract
import app.serverslist.ServersListInputDataContainer
import app.session.AesEncryptedStorage
import app.session.EncryptedSessionStore
import app.session.LoginSessionManager
import app.session.Session
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.authentication.serverslist.ServersListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * Choosing a server (job A4): the login screen opens the server list through ServersListContract
 * when a user has several servers; a tap on one returns it to the login with result 101.
 */
@RunWith(RobolectricTestRunner::class)
class ServersListTest {

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        val app = RuntimeEnvironment.getApplication() as Application
        loadKoinModules(listOf(KoinRegistry.locator.getViewModelModule(), AppModule.getModule(), module {
                single<Session> { LoginSessionManager(get(), EncryptedSessionStore(AesEncryptedStorage(get()))) }
                factory<UserAccess> { UserAccessImpl(get()) }
                factory<Impersonation> { ImpersonationDelegate(get()) }
            }))
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun tappingAServerReturnsItToTheLogin() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val login = Fragment()
        host.supportFragmentManager.beginTransaction().add(login, "login").commitNow()
        val servers = listOf(
            ServerConfig().apply { systemUrl = "https://north.example"; systemName = "North" },
            ServerConfig().apply { systemUrl = "https://south.example"; systemName = "South" })
        ServersListContract.startForResult(host, login, ServersListInputDataContainer(servers, AuthAction.login))

        val list = Robolectric.buildActivity(ServersListActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
            .setup().get()
        val recycler = list.findViewById<RecyclerView>(ViewIds.optionItemsListRecyclerView)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 1920)
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(com.tortevio.vallevel.R.id.swipeableContentLayout).performClick()

        assertEquals(101, shadowOf(list).resultCode)
        val chosen = ServersListContract.getServersListOutput(shadowOf(list).resultIntent)!!
        assertEquals("https://south.example", chosen.server.systemUrl)
        assertEquals(AuthAction.login, chosen.serverSelectionType)
    }
}
