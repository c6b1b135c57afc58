/*
 * Implements SecureStorage over EncryptedSharedPreferences. A master key from the Android Keystore
 * is fetched or created once in init and protects a named preferences file: keys are encrypted
 * with AES256-SIV and values with AES256-GCM.
 */
package app.session

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class AesEncryptedStorage(private val context: Context) : SecureStorage {

    private val preferencesName = "ApiEncryptedStoragePrefs"
    private val preferences: SharedPreferences

    init {
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        preferences = EncryptedSharedPreferences.create(
            preferencesName,
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    override fun setValue(value: String?, key: String) {
        // A null value deletes the key, so getValue returns null for both cleared keys and keys
        // that were never set.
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
