package toollink

import app.tool.Link
import com.google.gson.annotations.SerializedName

/**
 * drameVo may be null, in which case the details fields start empty.
 */
data class ToolLinkDetailsInputDataContainer(

    @SerializedName("DrameVoDetailsActionType")
    val drameVoDetailsActionType: ToolLinkDetailsAction,

    @SerializedName("DrameVo")
    val drameVo: Link?

)
