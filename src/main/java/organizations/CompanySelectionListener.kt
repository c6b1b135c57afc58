/*
 * Callbacks the adapter calls when a row is tapped: expand that row, or select its company.
 */
package organizations

import app.fleet2.Company2

interface CompanySelectionListener {
    fun onExpand(company: Company2)
    fun onCompanySelected(company: Company2)
}
