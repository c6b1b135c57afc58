package app.profile

/** The user's first and last name, as one line; null when the profile has neither. */
fun UserProfile.getFullName(): String? =
    listOfNotNull(firstName, lastName).joinToString(" ").ifEmpty { null }
