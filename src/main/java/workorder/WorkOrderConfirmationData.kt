package workorder

/**
 * The texts of a confirmation asked before a ticket's status changes.
 */
data class WorkOrderConfirmationData(
    val title: String,
    val message: String,
    val buttonText: String
)
