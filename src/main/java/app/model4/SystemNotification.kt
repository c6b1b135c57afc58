/*
 * Holds a notification's subject and body, which are null when absent from the JSON.
 */
package app.model4

import com.google.gson.annotations.SerializedName

class SystemNotification {
    @SerializedName("Subject")
    val subject: String? = null

    @SerializedName("Body")
    val body: String? = null
}
