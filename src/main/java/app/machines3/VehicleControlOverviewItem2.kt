/*
 * Gson-mapped description of one overview tile. The icon and background resource ids may be null,
 * and the type is a VehicleControlAction. The badge count and rotation default to zero, the title
 * to empty and the title color to the Black color resource.
 */
package app.machines3

import com.tortevio.vallevel.R
import com.google.gson.annotations.SerializedName

class VehicleControlOverviewItem2 {
    @SerializedName("IconImageId")
    var iconImageId: Int? = null

    @SerializedName("Type")
    var type: VehicleControlAction? = null

    @SerializedName("BadgeNumber")
    var badgeNumber: Int = 0

    @SerializedName("IconRotationAngle")
    var iconRotationAngle: Float = 0f

    @SerializedName("BackgroundColorId")
    var backgroundColorId: Int? = null

    @SerializedName("Title")
    var title: String = ""

    @SerializedName("TitleColorId")
    var titleColorId: Int = R.color.Black
}
