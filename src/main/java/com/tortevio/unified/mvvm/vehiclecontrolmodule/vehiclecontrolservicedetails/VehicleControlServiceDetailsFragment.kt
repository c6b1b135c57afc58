/*
 * Shows table details for one vehicle and offers a single toolbar action that depends on the view
 * model's current report mode. The vehicle id comes from the fragment arguments and is set on the
 * view model before details are loaded. Each uiState change stores the mode and rebuilds the menu.
 * Menu taps call emit methods on the view model, and the three observed event streams open the
 * setup, service book or report screens. Looked-up views are cached per id until the view is
 * destroyed.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservicedetails

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import i18n.normalize
import app.inspection.ServiceBookInput
import app.inspection.ServiceReportInput
import app.inspection.VehicleControlNavigation
import app.mapping.ReportMode
import app.vehiclemaintenance.VehicleMaintenanceViewModel
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment

class VehicleControlServiceDetailsFragment : TableDetailsFragment<VehicleMaintenanceViewModel>(
    VehicleMaintenanceViewModel::class
) {

    /**
     * Null, or any mode other than setup, book and report, leaves the menu empty; only uiState
     * updates this value.
     */
    private var currentAction: ReportMode? = null
    val cachedViews = mutableMapOf<Int, View>()

    /**
     * These three ids must stay distinct, because onOptionsItemSelected routes taps by id alone
     * and passes any other id to super.
     */
    private val setupMenuId = 100
    private val bookMenuId = 200
    private val reportMenuId = 300


    /**
     * The mode is stored before invalidateOptionsMenu because the rebuilt menu reads
     * currentAction. If the fragment is detached, activity is null and the menu is not rebuilt.
     */
    private fun updateActionState(action: ReportMode?) {
        currentAction = action
        activity?.invalidateOptionsMenu()
    }

    private fun observeViewModel(){
        // Observers are tied to viewLifecycleOwner, so they stop at onDestroyView and do not pile
        // up when onViewCreated registers them again.
        viewModel.uiState.observe(viewLifecycleOwner) { action ->
            updateActionState(action)
        }
        // Registrar observador para eventos de detalles
        viewModel.detailsEvents.observe(viewLifecycleOwner) { item ->
            handleDetailsInput(item)
        }

        viewModel.vehicleIdEvents.observe(viewLifecycleOwner) { item ->
            openMachine(item)
        }

        viewModel.editDialog.observe(viewLifecycleOwner) { item->
            handleServiceInput(item)
        }
    }

    private fun openMachine(vehicleId: Int) {
        VehicleControlNavigation.startServiceSetupActivity(requireContext(), this, vehicleId)
    }


    private fun handleDetailsInput(item: ServiceReportInput){
        // Navegar a la actividad de detalles utilizando VehicleControlNavigation
        VehicleControlNavigation.openServiceReport(this, item)
    }

    private fun handleServiceInput(input: ServiceBookInput) {
        // Abrir el ServiceBookFragment con la entrada proporcionada
        VehicleControlNavigation.openServiceBookFragment(this, input)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        menu.clear()  // Limpia el menú para evitar duplicados

        // Mostrar el botón adecuado según la acción actual
        when (currentAction) {
            // For example, mode book adds only the "book" item with id 200, shown in the bar with
            // its text when there is room.
            ReportMode.setup -> {
                menu.add(Menu.NONE, setupMenuId, Menu.NONE, normalize("setup"))
                    ?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM or
                            MenuItem.SHOW_AS_ACTION_WITH_TEXT)
            }
            ReportMode.book -> {
                menu.add(Menu.NONE, bookMenuId, Menu.NONE, normalize("book"))
                    ?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM or
                            MenuItem.SHOW_AS_ACTION_WITH_TEXT)
            }
            ReportMode.report -> {
                menu.add(Menu.NONE, reportMenuId, Menu.NONE, normalize("report"))
                    ?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM or
                            MenuItem.SHOW_AS_ACTION_WITH_TEXT)
            }
            else -> {
                // Si no hay acción válida, no mostramos botones
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the tap as handled here, so it is not passed further.
        return when (item.itemId) {
            setupMenuId -> {
                viewModel.emitVehicleId()
                true
            }
            bookMenuId -> {
                viewModel.emitEditDialog()
                true
            }
            reportMenuId -> {
                viewModel.emitDetails()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeViewModel()
        val machineId = VehicleControlNavigation.getMachineIdBundle(arguments)
        // Establecer el ID de máquina en el ViewModel
        viewModel.vehicleId = machineId
        viewModel.loadDetails()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache drops the old hierarchy's views, so a recreated view never gets stale
        // entries from getCachedView.
        clearViewCache()
    }

    /**
     * Encuentra una vista por su ID y la almacena en caché para futuras llamadas
     *
     * @param id ID de la vista a buscar
     * @return La vista encontrada o null
     */
    override fun getCachedView(id: Int): View? {
        // On a cache miss the view is looked up in the fragment's current view. A null result is
        // not stored, so a later call retries the lookup. Before the view exists, or after it is
        // gone, the method returns null.
        var cached = cachedViews[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id)
            if (cached != null) {
                cachedViews[id] = cached
            }
        }
        return cached
    }

    /**
     * Limpia la caché de vistas
     */
    override fun clearViewCache() {
        cachedViews.clear()
    }

}
