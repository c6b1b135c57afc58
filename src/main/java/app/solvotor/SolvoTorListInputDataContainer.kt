package app.solvotor

import ww.c_2

/**
 * currentVehicleId may be null; companyId is always required.
 */
data class SolvoTorListInputDataContainer(
    @c_2("CurrentVehicleId")
    val currentVehicleId: Int?,
    @c_2("CompanyId")
    val companyId: Int
)
