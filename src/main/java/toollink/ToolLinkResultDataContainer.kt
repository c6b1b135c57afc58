package toollink

import app.tool.Link
import com.google.gson.annotations.SerializedName

/**
 * Only edit results fill updatedDrameVo, with the entered values. drameVo stays the original
 * link.
 */
data class ToolLinkResultDataContainer(

    @SerializedName("DrameVoActionType")
    val drameVoActionType: ToolLinkAction,

    @SerializedName("DrameVo")
    val drameVo: Link,

    @SerializedName("UpdatedDrameVo")
    val updatedDrameVo: Link? = null

)
