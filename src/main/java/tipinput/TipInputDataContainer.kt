/*
 * Gson-mapped data for a tip dialog: title, formatted message, image id and two buttons with
 * titles and styles, each field matched to its JSON key by @SerializedName.
 */
package tipinput

import actionbutton.ActionButtonType
import com.google.gson.annotations.SerializedName

data class TipInputDataContainer(
        @SerializedName("Title")
        val title: String?,

        @SerializedName("MessageData")
        val messageData: TipInputMessageDataContainer?,

        @SerializedName("ImageId")
        val imageId: Int?,

        @SerializedName("PositiveButtonTitle")
        val positiveButtonTitle: String?,

        @SerializedName("NegativeButtonTitle")
        val negativeButtonTitle: String?,

        @SerializedName("PositiveButtonType")
        val positiveButtonType: ActionButtonType = ActionButtonType.normal,

        @SerializedName("NegativeButtonType")
        val negativeButtonType: ActionButtonType = ActionButtonType.neutral
)
