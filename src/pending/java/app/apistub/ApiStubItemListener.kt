package app.apistub

import app.stubs.ApiStubItem

interface ApiStubItemListener {

    /**
     * Called with the item whose row was clicked; with no listener, clicks are ignored.
     */
    fun onApiStubItemSelected(item: ApiStubItem)
}
