package app.toolfilter

import com.google.gson.annotations.SerializedName

/**
 * Which tools a list or map shows; value is the filter's option position and its wire value.
 */
enum class ToolFilterType(val value: Int) {
    @SerializedName("0") all(0),
    @SerializedName("1") operational(1),
    @SerializedName("2") outOfOrder(2),
    @SerializedName("3") assignedToMe(3),
    @SerializedName("4") notAssignedToMe(4),
    @SerializedName("5") coordinateAvailable(5)
}
