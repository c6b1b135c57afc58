/*
 * Three approval states, each with an integer value from 0 to 2.
 */
package app.expenses

enum class ApprovalStatus( val value:Int) {
    notApproved(0),
    approved(1),
    attested(2),
}
