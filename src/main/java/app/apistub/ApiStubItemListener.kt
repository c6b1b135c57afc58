/*
 * Callback the stub adapter calls with the item whose row was tapped.
 */
package app.apistub

import app.api.ApiStubItem

interface ApiStubItemListener {

    fun onApiStubItemSelected(item: ApiStubItem)
}
