/*
 * Sorts companies by name, ignoring case, into a new list. The nested comparator lowercases both
 * names before comparing them, and compareValues places companies with a null name first.
 */
package app.companies2

import app.fleet2.Company2

class CompanySorter {

    fun sortByName(companiesList: List<Company2>): List<Company2> {
        return companiesList.sortedWith(CompanyNameComparator())
    }

    class CompanyNameComparator : Comparator<Company2> {

        override fun compare(o1: Company2, o2: Company2): Int {
            return compareValues(o1.name?.lowercase(), o2.name?.lowercase())
        }

    }
}
