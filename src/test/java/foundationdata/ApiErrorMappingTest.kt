/*
 * Builds the program's Retrofit client around a fake OkHttp interceptor that answers every call
 * from the answer field, then checks what BackendErrorCallAdapterFactory makes of each reply: a
 * value, or an ApiException with a code, a status and a body. NonJsonResponseInterceptor sits
 * before the fake in the chain, so it sees each faked response on its way back. The listener
 * collects every error it is handed in reported, which lets a test tell reported failures from
 * unreported ones. Each test sets answer before it makes a call.
 */
package foundationdata

import api.error.ApiErrorCode
import api.error.BackendErrorCallAdapterFactory
import app.api2.TicketsApi
import app.errorreport.ApiErrorListener
import app.json.GsonFactory
import app.network.NonJsonResponseInterceptor
import com.tortevio.unified.api.errorshandling.ApiException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/** The program's client chain: {"d": …} replies unwrapped, failed calls mapped to ApiException. */
class ApiErrorMappingTest {
    private val reported = mutableListOf<ApiException>()
    /**
     * Throws IOException by default, so a test that sets no answer sees a call with no network.
     */
    private var answer: (Request) -> Response = { throw IOException("offline") }

    /**
     * Lazy, so the client is built on first use; answer is read on each request through the
     * lambda, so a later assignment still takes effect.
     */
    private val api: TicketsApi by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor(NonJsonResponseInterceptor(emptyList()))
            .addInterceptor { chain -> answer(chain.request()) }
            .build()
        val listener = object : ApiErrorListener {
            override fun onApiError(apiError: ApiException) { reported += apiError }
        }
        Retrofit.Builder()
            .baseUrl("https://fleet.test/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonFactory().create()))
            .addCallAdapterFactory(BackendErrorCallAdapterFactory.create(listOf(listener)))
            .build()
            .create(TicketsApi::class.java)
    }

    /**
     * Wraps a status and a body into a JSON response for the given request, so each test supplies
     * only those two.
     */
    private fun reply(code: Int, body: String): (Request) -> Response = { request ->
        Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("reply")
            .body(body.toResponseBody("application/json".toMediaType())).build()
    }

    /**
     * Runs the Single under a TestObserver and waits for it to end; single() and the cast fail the
     * test unless exactly one error came and it is an ApiException.
     */
    private fun failureOf(call: () -> io.reactivex.Single<*>): ApiException {
        val observer = call().test()
        observer.awaitTerminalEvent()
        return observer.errors().single() as ApiException
    }

    @Test
    fun aReplyIsTakenFromD() {
        answer = reply(200, """{"d":["F1","F2"]}""")
        assertEquals(listOf("F1", "F2"), api.getFaultCodeList().blockingGet())
    }

    @Test
    fun anUnauthorisedCallBecomesNotAuthorisedAndIsReported() {
        answer = reply(401, """{"Message":"no session"}""")
        val error = failureOf { api.getFaultCodeList() }
        assertEquals(ApiErrorCode.NOT_AUTHORIZED, error.errorCode)
        assertEquals(401, error.statusCode)
        assertEquals("""{"Message":"no session"}""", error.errorBody)
        // The 401 is reported once, as the same exception the call emitted.
        assertEquals(listOf(error), reported)
    }

    @Test
    fun aServerErrorKeepsItsStatus() {
        // A 502 with an empty body has no JSON to read, yet it maps to UNKNOWN_ERROR and keeps its
        // 502 status.
        answer = reply(502, "")
        val error = failureOf { api.getFaultCodeList() }
        assertEquals(ApiErrorCode.UNKNOWN_ERROR, error.errorCode)
        assertEquals(502, error.statusCode)
    }

    @Test
    fun noNetworkIsNoInternetAccessAndIsNotReported() {
        // answer keeps its default, so the IOException stands for a lost connection; the assertion
        // below checks that it is not reported.
        val error = failureOf { api.getFunctionGroupList() }
        assertEquals(ApiErrorCode.NO_INTERNET_ACCESS, error.errorCode)
        assertTrue(reported.isEmpty())
    }

    @Test
    fun aReplyThatIsNoJsonIsAnUnexpectedResponse() {
        // HTML with status 200 still fails: the body is not JSON, so the call ends in
        // UNEXPECTED_RESPONSE.
        answer = reply(200, "<html>maintenance</html>")
        val error = failureOf { api.getFaultCodeList() }
        assertEquals(ApiErrorCode.UNEXPECTED_RESPONSE, error.errorCode)
    }
}
