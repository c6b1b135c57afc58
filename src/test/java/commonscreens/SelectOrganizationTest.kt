/*
 * Drives the company view model with no screen against a settings server that answers only the
 * user-companies call. The test waits for the loaded top level, opens a parent, ticks its only
 * child and confirms, then checks that the whole flow asked the server just once.
 */
package commonscreens

import settingsother.SettingsServer

import standin.idleUntil
import app.api2.UserApi
import app.companies2.CompanyKeywordFilter
import app.companies2.CompanySorter
import app.companies2.CompanyTreeBuilder
import app.di.UserRepositoryFactory
import app.fleet2.Company2
import app.json.GsonFactory
import app.network.NonJsonResponseInterceptor
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import organizations.CompaniesViewModel
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.server.FleetServer

/**
 * The organization picker loads the user's companies from the server, shows the top level by
 * name, opens a company's children and returns the one the user ticks.
 */
@RunWith(RobolectricTestRunner::class)
class SelectOrganizationTest {
    /**
     * The server lists Nordic Haulage before Alpine Transport; ParentId -1 marks both as top
     * level, and ParentId 1 puts North under Alpine, whose CompanyId is 1.
     */
    private val backend = SettingsServer(""""User.asmx/GetUserCompanies":[
            {"CompanyId":2,"ParentId":-1,"Name":"Nordic Haulage"},
            {"CompanyId":1,"ParentId":-1,"Name":"Alpine Transport"},
            {"CompanyId":3,"ParentId":1,"Name":"Alpine Transport North"}]""")

    @After
    fun stop() = backend.stop()

    @Test
    fun tickedChildCompanyIsReturned() {
        val viewModel = CompaniesViewModel()
        viewModel.initialize()
        // Loading ends off the main thread; this waits up to 10 s until the list is set.
        idleUntil(10) { viewModel.companies.value }
        // Sorted by name, so Alpine comes first though the server sent it second.
        assertEquals(listOf("Alpine Transport", "Nordic Haulage"), viewModel.companies.value!!.map { it.name })

        viewModel.selectParent(viewModel.companies.value!![0])
        val north = viewModel.companies.value!!.single()
        assertEquals("Alpine Transport North", north.name)
        viewModel.toggleCompanySelection(north)
        var picked: Company2? = null
        viewModel.companyClickEvent.observeForever { picked = it }
        viewModel.confirmSelection()

        // Company 3 is the child that was ticked, not its parent 1.
        assertEquals(3, picked!!.companyId)
        // A single request: opening the parent did not load its children again.
        assertEquals(1, backend.sent("User.asmx/GetUserCompanies").size)
    }
}
