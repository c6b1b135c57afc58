package mytools

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import alnotec.PartnerApi
import app.api2.BraroVelService
import app.api2.FileApi
import app.billing.BillingOperations
import app.data.DataRepository
import app.data.PartnerRepository
import datasource.DataSource
import dialogs2.GarmeTiaDialogs
import dialogs2.GarmeTiaDialogsImpl
import datasource.DataSourceImpl
import installation.InstallationServer
import standin.standInService
import app.billing.InstallationDialogController
import app.dialog.AlertDialogs
import app.dialog.MessageManager
import app.errorhandling.ErrorHandler
import app.files.FileListComparator
import app.map.dialog.MapDialogs
import app.model.DefaultTextStyler
import app.model.TextStyler
import app.map.dialog.MapTypeDialog
import app.tools.dialogs.DefaultToolDialogs
import app.tools.dialogs.ToolDialogs
import location.LocationProvider
import org.koin.dsl.module
import permissions.PermissionRequester
import settingsother.answering

/** What the tools and tool-installation screens inject that the start's KoinModules binds: the program's own classes. */
fun InstallationServer.toolScreens() = module {
    single<MessageManager> { AlertDialogs(get()) }
    single<TextStyler> { DefaultTextStyler(get()) }
    factory<DataSource> { DataSourceImpl(standInService(get(), server, FileApi::class.java), get()) }
    factory<DataRepository> {
        PartnerRepository(standInService(get(), server, BraroVelService::class.java), get(), standInService(get(), server, PartnerApi::class.java))
    }
    factory<ToolDialogs> { DefaultToolDialogs(get(), get()) }
    factory<GarmeTiaDialogs> { GarmeTiaDialogsImpl(get()) }
    factory<BillingOperations> { InstallationDialogController(get(), get(), get()) }
    factory<MapDialogs> { MapTypeDialog(get(), get()) }
    factory { PermissionRequester() }
    factory { LocationProvider(get()) }
    factory { FileListComparator() }
    // DefaultErrorHandler (the app's handler) waits with the start.
    single<ErrorHandler> { answering() }
}

/** The texts shown under [view]. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
