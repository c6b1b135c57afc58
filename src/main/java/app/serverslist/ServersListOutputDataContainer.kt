package app.serverslist

import app.machines3.AuthAction
import app.model4.ServerConfig
import com.google.gson.annotations.SerializedName

/**
 * The chosen server and the auth action it was chosen for, sent back as JSON under fixed field
 * names.
 */
data class ServersListOutputDataContainer (
    @SerializedName("Server")
    val server : ServerConfig,

@SerializedName("ServerSelectionType")
val serverSelectionType : AuthAction
)
