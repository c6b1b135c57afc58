package tipinput

import actionbutton.ActionButtonType
import ww.c_2

/**
 * Every field but the button types is nullable. The positive button defaults to normal and the
 * negative to neutral.
 */
data class TipInputDataContainer(
        @c_2("Title")
        val title: String?,

        @c_2("MessageData")
        val messageData: TipInputMessageDataContainer?,

        @c_2("ImageId")
        val imageId: Int?,

        @c_2("PositiveButtonTitle")
        val positiveButtonTitle: String?,

        @c_2("NegativeButtonTitle")
        val negativeButtonTitle: String?,

        @c_2("PositiveButtonType")
        val positiveButtonType: ActionButtonType = ActionButtonType.normal,

        @c_2("NegativeButtonType")
        val negativeButtonType: ActionButtonType = ActionButtonType.neutral
)
