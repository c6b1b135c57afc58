/*
 * Immutable result of the tool details screen: the tool plus three change flags. Gson writes and
 * reads it under the SerializedName keys, and equals and hashCode use all four fields.
 */
package tools

import app.tool.Tool
import com.google.gson.annotations.SerializedName

/**
 * isToolUpdated is keyed IsToolsUpdated in JSON, so any code reading the raw JSON must use that
 * spelling.
 */
class ToolDetailsOutputDataContainer(
        @SerializedName("Tool")
        val tool: Tool,

        @SerializedName("IsToolsUpdated")
        val isToolUpdated: Boolean,

        @SerializedName("IsToolAssignmentStateUpdated")
        val isToolAssignmentStateUpdated: Boolean,

        @SerializedName("IsToolDeleted")
        val isToolDeleted: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ToolDetailsOutputDataContainer) return false

        if (tool != other.tool) return false
        if (isToolUpdated != other.isToolUpdated) return false
        if (isToolAssignmentStateUpdated != other.isToolAssignmentStateUpdated) return false
        if (isToolDeleted != other.isToolDeleted) return false

        return true
    }

    override fun hashCode(): Int {
        var result = tool.hashCode()
        // Example with a tool hash of 0 and flags true, false, true: the result goes 1, then 31,
        // then 962.
        result = 31 * result + (if (isToolUpdated) 1 else 0)
        result = 31 * result + (if (isToolAssignmentStateUpdated) 1 else 0)
        result = 31 * result + (if (isToolDeleted) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ToolDetailsOutputDataContainer(tool=$tool, isToolUpdated=$isToolUpdated, " +
                "isToolAssignmentStateUpdated=$isToolAssignmentStateUpdated, isToolDeleted=$isToolDeleted)"
    }
}
