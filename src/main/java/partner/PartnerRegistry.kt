/*
 * Looks up the injected BraroVel integration for a LeasingCompany; PartnerRegistry2 sends every
 * query through this lookup.
 */
package partner

import app.fleet2.LeasingCompany

class PartnerRegistry(
    private val braroVelAlnotec: AlnotecIntegration,
    private val braroVelVolvoFinans: VolvoFinansIntegration,
    private val braroVelFlex: FlexIntegration,
    private val braroVelBilreda: BilredaIntegration,
    private val braroVelKontek: KontekIntegration,
    private val braroVelEltel: EltelIntegration,
    private val braroVelVolkswagenFinans: VolkswagenFinansIntegration,
    private val braroVelLeaseplan: LeaseplanIntegration
) {
    fun getIntegrationFor(partnerCompanyType: LeasingCompany): BraroVel? {
        // With no else branch, adding a LeasingCompany constant won't compile until it gets a
        // branch here; the null for none makes PartnerRegistry2 answer false, null or an empty
        // string.
        return when (partnerCompanyType) {
            LeasingCompany.none -> null
            LeasingCompany.alnotec -> braroVelAlnotec
            LeasingCompany.volvoFinans -> braroVelVolvoFinans
            LeasingCompany.flex -> braroVelFlex
            LeasingCompany.bilreda -> braroVelBilreda
            LeasingCompany.kontek -> braroVelKontek
            LeasingCompany.eltel -> braroVelEltel
            LeasingCompany.volkswagenFinans -> braroVelVolkswagenFinans
            LeasingCompany.leaseplan -> braroVelLeaseplan
        }
    }
}
