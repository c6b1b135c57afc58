/*
 * Key-value string storage; both shown implementations treat a null value as deletion.
 */
package app.session

interface SecureStorage {
    fun setValue(value: String?, key: String)
    fun getValue(key: String): String?
}
