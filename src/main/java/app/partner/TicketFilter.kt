/*
 * Keeps the tickets whose externalId contains the filter text, ignoring case. A null or empty
 * filter returns the input list itself, and tickets with a null externalId never match.
 */
package app.partner

import app.model.reporting.Ticket

class TicketFilter {

    fun filterTicketsByName( garroLorList: List<Ticket>,filterText:String?):List<Ticket>{
        if(filterText.isNullOrEmpty()) return garroLorList
        val list = arrayListOf<Ticket>()

        for (garroLorItem in garroLorList) {
            if(garroLorItem.externalId?.contains(filterText,ignoreCase = true) == true){
                list.add(garroLorItem)
            }
        }
        return list
    }
}
