/*
 * Mutable holder of a fault code and function group, both non-null strings.
 */
package workorder

data class ReportStandstillOnTicketDataContainer(
    var faultCode: String,
    var functionGroup: String
)
