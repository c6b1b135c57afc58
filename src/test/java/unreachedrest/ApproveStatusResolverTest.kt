/*
 * Checks how ApproveStatusResolver turns an approval record, parsed from JSON by Gson, and a
 * chosen month into an attestation status. Every case builds the record through period and
 * resolves it through status, so the resolver sees only the JSON fields and approvePeriodDate.
 */
package unreachedrest

import app.fleet2.ApprovalPermissions
import app.i18n.parseDate
import approval2.ApproveStatusResolver
import attestation.AttestationStatus
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApproveStatusResolverTest {

    /**
     * The month is read with the "M yyyy" pattern, so "5 2024" is May 2024, and it replaces
     * whatever approvePeriodDate Gson left.
     */
    private fun period(json: String, month: String) =
        Gson().fromJson(json, ApprovalPermissions::class.java).apply { approvePeriodDate = month.parseDate("M yyyy") }

    private fun status(json: String, month: String) = ApproveStatusResolver().resolveStatus(period(json, month))

    @Test
    fun attestedPeriodWinsOverAllowAttest() {
        // AllowAttest alone, with no CurrentState or last attested month, gives unspecified.
        assertEquals(AttestationStatus.unspecified, status("{\"AllowAttest\":true}", "5 2024"))
        val attested = "{\"CurrentState\":\"1\",\"AllowAttest\":true,\"LastAttestedYear\":2024,\"LastAttestedMonth\":5}"
        // For the same record, the last attested month 5 2024 gives alreadyAttested, while 6 2024,
        // the month after it, gives attestAllowed.
        assertEquals(AttestationStatus.alreadyAttested, status(attested, "5 2024"))
        assertEquals(AttestationStatus.attestAllowed, status(attested, "6 2024"))
    }

    @Test
    fun olderApprovedMonthGivesPreviousNotApprovedWithItsDay() {
        // With January 2024 last approved and May 2024 as the period, February to April are still
        // open, so the status is previousNotApproved.
        val s = status("{\"CurrentState\":\"0\",\"LastApprovedYear\":2024,\"LastApprovedMonth\":1}", "5 2024")
        assertEquals(AttestationStatus.previousNotApproved, s)
        // The first open month is the one after the last approved one.
        assertEquals("2 2024".parseDate("M yyyy"), s.date)
        // With no last approved month, CurrentState "0" gives plain notApproved.
        assertEquals(AttestationStatus.notApproved, status("{\"CurrentState\":\"0\"}", "5 2024"))
    }
}
