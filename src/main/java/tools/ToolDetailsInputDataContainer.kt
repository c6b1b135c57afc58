/*
 * Immutable input for the tool details screen, which Gson writes as JSON under the keys named in
 * SerializedName, such as ToolId. equals and hashCode draw on the same five fields, and toString
 * lists them all.
 */
package tools

import app.fleet2.MenuItem2
import com.google.gson.annotations.SerializedName

class ToolDetailsInputDataContainer(
        @SerializedName("ToolId")
        val toolId: Int?,

        @SerializedName("TelvoRoId")
        val telvoRoId: Int?,

        @SerializedName("IsEditable")
        val isEditable: Boolean,

        @SerializedName("ShouldUpdateToolPosition")
        val shouldUpdateToolPosition: Boolean,

        @SerializedName("ModuleType")
        val moduleType: MenuItem2
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ToolDetailsInputDataContainer) return false

        // Nullable ids compare with ==, so two null toolIds count as equal.
        if (toolId != other.toolId) return false
        if (telvoRoId != other.telvoRoId) return false
        if (isEditable != other.isEditable) return false
        if (shouldUpdateToolPosition != other.shouldUpdateToolPosition) return false
        if (moduleType != other.moduleType) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields are folded in with multiplier 31. A null id counts as 0, and a boolean as 1 or 0.
        // Example: toolId 2 and telvoRoId null give 62 before the booleans.
        var result = toolId?.hashCode() ?: 0
        result = 31 * result + (telvoRoId?.hashCode() ?: 0)
        result = 31 * result + (if (isEditable) 1 else 0)
        // Continuing the example with isEditable true and shouldUpdateToolPosition false, 62
        // becomes 62*31+1 = 1923 and then 1923*31+0 = 59613, before moduleType is folded in.
        result = 31 * result + (if (shouldUpdateToolPosition) 1 else 0)
        result = 31 * result + moduleType.hashCode()
        return result
    }

    override fun toString(): String {
        return "ToolDetailsInputDataContainer(toolId=$toolId, telvoRoId=$telvoRoId, isEditable=$isEditable, " +
                "shouldUpdateToolPosition=$shouldUpdateToolPosition, moduleType=$moduleType)"
    }
}
