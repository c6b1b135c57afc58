/*
 * Implements SecureStorage over a private SharedPreferences file with no encryption. A null value
 * removes the key, and getValue returns null for missing keys, the same as AesEncryptedStorage.
 */
package app.session

import android.content.Context
import android.content.SharedPreferences

class PrefsSecureStorage(context: Context) : SecureStorage {
    private val storageName = "LollipopApiEncryptedStoragePrefs"
    private val preferences: SharedPreferences = context.getSharedPreferences(storageName, Context.MODE_PRIVATE)

    override fun setValue(value: String?, key: String) {
        if (value == null) {
            preferences.edit().remove(key).apply()
        } else {
            preferences.edit().putString(key, value).apply()
        }
    }

    override fun getValue(key: String): String? {
        return preferences.getString(key, null)
    }
}
