package model

import machines.FleetMachine
import ww.c_2

class ItemPage {

    /**
     * Defaults to 0 and an empty list, so neither is ever null.
     */
    @c_2("TotalCount")
    var totalCount: Int = 0
        private set

    @c_2("Items")
    var items: List<FleetMachine> = listOf()
        private set

}
