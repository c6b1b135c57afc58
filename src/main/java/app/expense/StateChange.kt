package app.expense

import app.fleet2.ApprovalStatus
import java.util.Date
import ww.c_2

/**
 * One entry in a claim's stateHistory. All fields are read-only outside this class.
 */
class StateChange {

    @c_2("ChangedByUserName")
    var changedByUserName: String? = null
        private set

    @c_2("ChangedLocalTime")
    var changedLocalTime: Date? = null
        private set

    @c_2("Note")
    var note: String? = null
        private set

    @c_2("State")
    var state: ApprovalStatus = ApprovalStatus.unspecified
        private set
}
