/*
 * Organizations view model whose company list comes from the device repository, queried with the
 * stored selected index.
 */
package app.device.organizations

import app.companies2.DeviceRepository
import app.fleet2.Company2
import io.reactivex.Single
import org.koin.core.component.inject
import organizations.OrganizationsViewModel

class DeviceOrganizationsViewModel : OrganizationsViewModel() {

    val organizationsService: DeviceRepository by inject()

    private var selectedIndex = -1

    fun setSelectedIndex(integer: Int?) {
        // A null index is stored as -1, which is also the value before any call.
        selectedIndex = integer ?: -1
    }

    override fun fetchCompanies(): Single<List<Company2>> {
        return organizationsService.getDevices(selectedIndex)
    }
}
