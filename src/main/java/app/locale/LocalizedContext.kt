/*
 * Pairs a language code with the Context configured for it, for cache lookups.
 */
package app.locale

import android.content.Context

data class LocalizedContext(val langugeCode: String, val context: Context)
