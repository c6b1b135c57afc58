package app.i18n

import android.util.Patterns

/**
 * The local check of an e-mail address before it is sent anywhere: the platform's address
 * pattern, on the text as typed (no trimming).
 */
object EmailValidator {
    fun isValid(email: String?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
