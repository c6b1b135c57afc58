package app.notification2

import app.fleet2.Machine
import ww.c_2

/** The data of a low-battery push (OperationPushHandler): the machine whose device reports it. */
data class OperationPayload(
    @c_2("Machine")
    val machine: Machine?
)
