package app.companies

import app.fleet2.Company2

/**
 * Bundles a list of parent companies with two display flags, each defaulting to empty or false.
 */
data class CompaniesDataContainer(
    val parentCompaniesList: List<Company2> = emptyList(),
    val shouldDisplayChildCompanies: Boolean = false,
    val shouldDisplayCollapseOption: Boolean = false,
)
