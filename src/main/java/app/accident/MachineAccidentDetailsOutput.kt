package app.accident

/**
 * What the machine accident details screen hands back (MachineAccidentDetailsNavigator.finishWithOutput, result
 * 10301): the accident it saved. Travels as Gson JSON in an intent extra.
 */
data class MachineAccidentDetailsOutput(
    val accidentId: Int?,
)
