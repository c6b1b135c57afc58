package app.serverslist

import app.machines3.AuthAction
import app.model4.ServerConfig
import com.google.gson.annotations.SerializedName

/**
 * Server list and auth action sent to the server list screen; the SerializedName keys fix the JSON
 * field names.
 */
data class ServersListInputDataContainer (
    @SerializedName("ServersList")
    val serversList : List<ServerConfig>,

@SerializedName("ServerSelectionType")
val serverSelectionType : AuthAction
)
