package dramevo

import app.tool.Link
import com.google.gson.annotations.SerializedName

/**
 * drameVo may be null, in which case the details fields start empty.
 */
data class DrameVoDetailsInputDataContainer(

    @SerializedName("DrameVoDetailsActionType")
    val drameVoDetailsActionType: DrameVoDetailsAction,

    @SerializedName("DrameVo")
    val drameVo: Link?

)
