package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservicereport

import android.os.Bundle
import android.view.View
import app.base.FragmentContainerActivity
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Activity que muestra el informe de un servicio específico
 */
class VehicleControlServiceReportActivity : FragmentContainerActivity(){
    val viewModel: InspectionViewModel by viewModel()
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    private fun observeViewModel() {
        // Registrar observador para eventos de serviceBook
        viewModel.serviceBookEvents.observe(this) { input ->
            navigateBack(input)
        }
    }

    /**
     * The event carries no value; any emission closes the report.
     */
    private fun navigateBack(item: Void?) {
        VehicleControlNavigation.finishServiceReport(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing before the fragment is shown keeps early events from being missed.
        observeViewModel()
        if (savedInstanceState == null) {
            showFragment(VehicleControlServiceReportFragment())
        }
    }

    /**
     * Encuentra una vista por su ID y la almacena en caché para futuras llamadas
     *
     * @param viewId ID de la vista a buscar
     * @return La vista encontrada o null
     */
    fun findCachedViewById(viewId: Int): View? {
        // Misses are not stored, so an absent id is searched again on every call.
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also {
            viewCache[viewId] = it
        }
    }
}
