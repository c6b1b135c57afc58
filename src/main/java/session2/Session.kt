/*
 * Presenter contract: attach or detach a view, and log a user out.
 */
package session2

interface Session
{
    fun setView(view: SessionView?)
    fun logout(userName: String?, skipLogout: Boolean = false)
}
