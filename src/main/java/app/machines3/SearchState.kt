/*
 * Mutable search query with its Claim results, plus loading and visibility flags.
 */
package app.machines3

import app.expense.Claim

class SearchState {
    var query: String = ""
    var results: List<Claim> = emptyList()
    var loading: Boolean = false
    var visible: Boolean = false
}
