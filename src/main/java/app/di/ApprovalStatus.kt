/*
 * Maps each of three approval states to a fixed string held in value.
 */
package app.di

enum class ApprovalStatus(val value: String) {

    notApproved("LoadNotApprovedUseCaseName"),
    approved("LoadApprovedUseCaseName"),
    attested("LoadAttestedUseCaseName");
}
