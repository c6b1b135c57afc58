/*
 * Holds a project's id, name and description as Gson reads them; id and name each accept a second
 * JSON key spelling.
 */
package app.journal.entity

import com.google.gson.annotations.SerializedName

class ProjectInfo {

    @SerializedName(value = "Id", alternate = ["ProjectId"])
    var id = ID_NOT_ASSIGNED

    @SerializedName(value = "Name", alternate = ["ProjectName"])
    var name: String? = null

    @SerializedName("Description")
    var description: String? = null

    companion object {
        const val ID_NOT_ASSIGNED = -1

        /**
         * Returns the same state a plain ProjectInfo() already has: id ID_NOT_ASSIGNED and name
         * and description null.
         */
        fun createDefault(): ProjectInfo {
            val projectInfo = ProjectInfo()
            projectInfo.id = ID_NOT_ASSIGNED
            projectInfo.name = null
            return projectInfo
        }
    }
}
