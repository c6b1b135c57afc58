/*
 * Joins the non-empty first and last names with a space, giving an empty string when both are
 * missing.
 */
package app.profile

val UserProfile.fullName: String
    get() =
        mutableListOf<CharSequence>().apply {
            if (!firstName.isNullOrEmpty()) add(firstName)
            if (!lastName.isNullOrEmpty()) add(lastName)
        }.joinToString(" ")
