/*
 * A Gson-read page of fleet machines. TotalCount comes from the reply, not from items, which
 * default to empty.
 */
package model

import machines.FleetMachine
import com.google.gson.annotations.SerializedName

class ItemPage {

    @SerializedName("TotalCount")
    var totalCount: Int = 0
        private set

    @SerializedName("Items")
    var items: List<FleetMachine> = listOf()
        private set

}
