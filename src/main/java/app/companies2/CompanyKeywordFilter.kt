/*
 * Narrows a company list to the companies whose name contains the keyword, ignoring case. An empty
 * keyword returns the input list itself, and companies with a null name never match.
 */
package app.companies2

import app.fleet2.Company2

class CompanyKeywordFilter {

    fun filterByKeyword(companiesList: List<Company2>, keyword: String): List<Company2> {
        if (keyword.isEmpty()) {
            return companiesList
        }
        val filteredCompanies = ArrayList<Company2>()
        for (company in companiesList) {
            val name = company.name
            if (name != null) {
                if (name.contains(keyword, true)) {
                    filteredCompanies.add(company)
                }
            }
        }
        return filteredCompanies
    }
}
