package app.mapping

import app.fleet2.Machine

/**
 * The machine's name as one line: its description and registration number, the empty ones left out
 * (foundation-data's gap `mapping.nameSummary`, written here for the refuelling screen).
 */
fun Machine.nameSummary(): String =
    listOfNotNull(description, registrationNumber).filter { it.isNotBlank() }.joinToString(", ")

@JvmName("nameSummaryOf")
fun nameSummary(machine: Machine): String = machine.nameSummary()
