package app.model.reporting

import ww.c_2

/**
 * Each tagged field is nullable with a private setter, so null means it was never assigned.
 */
class ProjectActivityTicket() {

    @c_2("ProjectId")
    var projectId: Int? = null
        private set

    @c_2("ActivityId")
    var activityId: Int? = null
        private set

    @c_2("TicketId")
    var ticketId: Int? = null
        private set

    @c_2("ProjectName")
    var projectName: String? = null
        private set

    @c_2("ProjectDescription")
    var projectDescription: String? = null
        private set

    @c_2("ActivityName")
    var activityName: String? = null
        private set

    @c_2("ActivityDescription")
    var activityDescription: String? = null
        private set

    @c_2("TicketName")
    var ticketName: String? = null
        private set

    @c_2("TicketDescription")
    var ticketDescription: String? = null
        private set

    @c_2("ExternalId")
    var externalId: String? = null
        private set

    /**
     * Unlike the tagged fields, active has no tag, a public setter, and starts false.
     */
    var active: Boolean = false
}
