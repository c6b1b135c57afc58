/*
 * Flat Gson model that joins a project, an activity and a ticket, each with an Int id, a name and
 * a description, plus an ExternalId string. Those fields are null when their keys are absent and
 * read-only outside the class.
 */
package app.model.reporting

import com.google.gson.annotations.SerializedName

class ProjectActivityTicket() {

    @SerializedName("ProjectId")
    var projectId: Int? = null
        private set

    @SerializedName("ActivityId")
    var activityId: Int? = null
        private set

    @SerializedName("TicketId")
    var ticketId: Int? = null
        private set

    @SerializedName("ProjectName")
    var projectName: String? = null
        private set

    @SerializedName("ProjectDescription")
    var projectDescription: String? = null
        private set

    @SerializedName("ActivityName")
    var activityName: String? = null
        private set

    @SerializedName("ActivityDescription")
    var activityDescription: String? = null
        private set

    @SerializedName("TicketName")
    var ticketName: String? = null
        private set

    @SerializedName("TicketDescription")
    var ticketDescription: String? = null
        private set

    @SerializedName("ExternalId")
    var externalId: String? = null
        private set

    /**
     * Has no SerializedName, so Gson matches it to the key active. Unlike the other fields it can
     * be set from outside, and it starts false.
     */
    var active: Boolean = false
}
