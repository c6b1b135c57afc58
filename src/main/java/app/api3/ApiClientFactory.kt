/*
 * Builds Retrofit service implementations on an OkHttp client whose interceptors and error
 * reporters depend on three flags passed to createService. getService takes its base URL from the
 * session and adds the auth interceptor. getServiceByName uses the caller's URL and leaves that
 * interceptor out. Each call builds a new OkHttpClient, call adapter factory and Gson converter.
 * The interceptor and reporting objects come from the constructor and are shared by every service
 * this factory creates.
 */
package app.api3

import api.error.BackendErrorCallAdapterFactory

import app.errorreport.ApiErrorListener
import app.errorreport.ApiErrorLogger
import app.errorreport.ApiExceptionFormatter

import app.errorreporting.ApiErrorReporter
import app.errorreporting.CrashReporter
import app.errorreporting.ReportBuilder

import app.json.GsonFactory

import app.network.MockResponseInterceptor
import app.network.NonJsonResponseInterceptor
import app.network.UserCodeInterceptor

import app.session.Session

import java.util.ArrayList
import java.util.concurrent.TimeUnit



import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.logging.HttpLoggingInterceptor

class ApiClientFactory(
  private val apiCoordinator: Session,
  private val httpLoggingInterceptor: HttpLoggingInterceptor,
  private val authInterceptor: UserCodeInterceptor,
  private val responseInterceptor: NonJsonResponseInterceptor,
  private val stubInterceptor: MockResponseInterceptor,
  private val crashlyticsCrashtool: CrashReporter,
  private val loggerReportBuilder: ReportBuilder,
  private val apiLoggerReportBuilder: ApiExceptionFormatter
) {

  private fun <T> createService(
    baseUrl: String?,
    apiClass: Class<T>,
    addDefaultInterceptors: Boolean,
    addDefaultErrorReporters: Boolean,
    requiresAuthentication: Boolean
  ): T {
    // OkHttp runs application interceptors in the order they are added, so responseInterceptor
    // sees each request first and its response last. Read and write timeouts are both 60 seconds.
    val httpClientConfigBuilder =
      okhttp3.OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).also {
        it.addInterceptor(responseInterceptor)
        it.addInterceptor(stubInterceptor)

        if (addDefaultInterceptors) {
          // authInterceptor is one instance for the whole factory, so this sets the retry flag on
          // an object that other clients from this factory also hold.
          authInterceptor.setRetryPending(requiresAuthentication)
          it.addInterceptor(authInterceptor)
        }
      }

    val reporters: MutableList<ApiErrorListener> = ArrayList()

    // Reporters are added only when addDefaultErrorReporters is false; when it is true, the call
    // adapter factory gets an empty list.
    if (!addDefaultErrorReporters) {
      reporters.add(ApiErrorLogger(loggerReportBuilder, apiLoggerReportBuilder))
      reporters.add(
          ApiErrorReporter(
              crashlyticsCrashtool,
              loggerReportBuilder,
              apiLoggerReportBuilder
          )
      )
    }

    val httpClientConfig = httpClientConfigBuilder.build()
    val callAdapterFactory = BackendErrorCallAdapterFactory.create(reporters)
    val converterFactory = GsonConverterFactory.create(GsonFactory().create())

    return retrofit2.Retrofit.Builder()
        .baseUrl(baseUrl ?: "")
        .client(httpClientConfig)
        .addConverterFactory(converterFactory)
        .addCallAdapterFactory(callAdapterFactory)
        .build()
        .create(apiClass)
  }

  fun <T> getServiceByName(
    baseUrl: String?,
    service: Class<T>
  ): T {
    return createService(
        baseUrl,
        service,
        false, /* addDefaultInterceptors */
        false,  /* addDefaultErrorReporters */
        false /* no authentication */
    )
  }

  fun <T> getService(
    service: Class<T>,
    addDefaultErrorReporters: Boolean = false
  ): T {
    // addDefaultErrorReporters defaults to false, which attaches the logger and the crash
    // reporter.
    return createService(
        apiCoordinator.getCurrentServerUrl(),
        service,
        true,  /* addDefaultInterceptors */
        addDefaultErrorReporters,
        true /* authentication */
    )
  }
}
