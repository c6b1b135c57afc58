/*
 * Callback through which the stub group list reports a tapped group.
 */
package apistub

import stubs.ApiStubArguments

interface ApiStubGroupListener {
    fun onStubGroupSelected(stubGroup: ApiStubArguments)
}
