/*
 * Contract giving the support phone number, its compact form, and call text.
 */
package app.support2

interface SupportContactProvider {
    fun appendSupportCallText(description: String?): String
    val phoneNumber: String
    val compactPhoneNumber: String
}
