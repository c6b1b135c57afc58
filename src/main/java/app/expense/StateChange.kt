/*
 * Records one entry in a claim's state history: who changed it, the local time of the change, an
 * optional note and the ApprovalStatus.
 */
package app.expense

import app.fleet2.ApprovalStatus
import java.util.Date
import com.google.gson.annotations.SerializedName

class StateChange {

    @SerializedName("ChangedByUserName")
    var changedByUserName: String? = null
        private set

    @SerializedName("ChangedLocalTime")
    var changedLocalTime: Date? = null
        private set

    @SerializedName("Note")
    var note: String? = null
        private set

    @SerializedName("State")
    var state: ApprovalStatus = ApprovalStatus.unspecified
        private set
}
