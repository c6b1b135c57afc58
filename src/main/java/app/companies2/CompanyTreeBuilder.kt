/*
 * Builds a parent–child tree from a flat company list, marks the branches that hold items, and
 * groups companies by parent. getRootCompanies sets each company's children in place, and
 * getSelectedCompanies depends on that tree: markSelected walks it bottom-up setting expanded,
 * then the flat list is scanned for expanded companies.
 */
package app.companies2

import app.fleet2.Company2
import app.mapping.hasItems

class CompanyTreeBuilder {

    /**
     * Recursively gives each company every list entry whose parentId equals its companyId,
     * replacing any earlier children list.
     */
    private fun addChildren(company: Company2, companies: List<Company2>) {
        val children = ArrayList<Company2>()
        for (comp in companies) {
            if (comp.parentId == company.companyId) {
                children.add(comp)
                addChildren(comp, companies)
            }
        }
        company.children = children
    }

    /**
     * Walks the tree post-order, so children are marked before their parent. A company is expanded
     * when it has items or any descendant does. Returns whether any subtree at this level was
     * expanded.
     */
    private fun markSelected(companies: List<Company2>): Boolean {
        var subtreeSelected = false
        for (company in companies) {
            val childSelected = markSelected(company.children)
            company.expanded = company.hasItems || childSelected
            if (company.expanded) {
                subtreeSelected = true
            }
        }
        return subtreeSelected
    }

    fun getRootCompanies(companiesList: List<Company2>): List<Company2> {
        val companies = ArrayList<Company2>()
        for (company in companiesList) {
            // A parentId of -1 marks a root.
            if (company.parentId == -1) { //root companyParentId
                companies.add(company)
                addChildren(company, companiesList)
            }
        }
        return companies
    }

    fun groupByParent(companiesList: List<Company2>): Map<Int, List<Company2>> {
        val hashMap = LinkedHashMap<Int, List<Company2>>()
        if (companiesList.isEmpty()) {
            return hashMap
        }
        // The sort is stable, so equal parentIds keep their input order and consecutive runs form
        // the groups. For example, parentIds 3, -1, 3 give key -1 with one copy, then key 3 with
        // two copies.
        val sortedList = companiesList.sortedWith(CompanyParentComparator())
        var id = sortedList.first().parentId
        var parentsList = ArrayList<Company2>()
        for (company in sortedList) {
            if (company.parentId != id) {
                hashMap[id] = parentsList
                id = company.parentId
                parentsList = ArrayList()
            }
            parentsList.add(company.copy())
        }
        // Stores the last run, which the loop never closes.
        hashMap[id] = parentsList
        return hashMap
    }

    fun getSelectedCompanies(companiesList: List<Company2>): List<Company2> {
        val rootCompanies = getRootCompanies(companiesList)
        markSelected(rootCompanies)
        val selected = ArrayList<Company2>()
        for (comp in companiesList) {
            if (comp.expanded) {
                selected.add(comp)
            }
        }
        return selected
    }

    class CompanyParentComparator: Comparator<Company2> {

        override fun compare(o1: Company2, o2: Company2): Int {
            return compareValues(o1.parentId, o2.parentId)
        }

    }
}
