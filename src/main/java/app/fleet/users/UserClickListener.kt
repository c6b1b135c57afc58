/*
 * Receives the registration of a tapped row in the user list.
 */
package app.fleet.users

import app.model3.MachineRegistration

interface UserClickListener {
    fun onUserClicked(userOverview: MachineRegistration)
}
