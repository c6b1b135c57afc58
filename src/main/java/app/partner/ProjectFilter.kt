/*
 * Narrows a project list to the entries whose externalId contains the filter text, ignoring case;
 * a null or empty filter returns the given list itself.
 */
package app.partner

import app.model.reporting.ProjectActivityTicket

class ProjectFilter {

    fun filterProjectsByName( partnerProjectsList: List<ProjectActivityTicket>,filterText:String?):List<ProjectActivityTicket>{
        if(filterText.isNullOrEmpty()) return partnerProjectsList
        val list = arrayListOf<ProjectActivityTicket>()

        for (partnerProjectsItem in partnerProjectsList) {
            // A null externalId never matches. For example, filter "ab" keeps "XABY" but drops
            // "XAY".
            if(partnerProjectsItem.externalId?.contains(filterText,ignoreCase = true) == true){
                list.add(partnerProjectsItem)
            }
        }
        return list
    }
}
