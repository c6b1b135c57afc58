package app.notification2

import app.fleet2.Machine
import com.google.gson.annotations.SerializedName

/** The data of a low-battery push (OperationPushHandler): the machine whose device reports it. */
data class OperationPayload(
    @SerializedName("Machine")
    val machine: Machine?
)
