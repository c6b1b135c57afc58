/*
 * User profile that Gson fills from JSON, with nested Machine, Language and Timezone objects.
 * Email, language and welsaTroCount are var, so they can be changed after parsing, while the other
 * fields stay fixed.
 */
package app.profile

import app.fleet2.Machine
import java.util.Date
import com.google.gson.annotations.SerializedName

/**
 * Gson can build this through the no-argument constructor, so any JSON key left out keeps that
 * constructor's value: null for the nullable fields and false for the three Boolean flags.
 */
class UserProfile(
    @SerializedName("FirstName")
    val firstName: String?,
    @SerializedName("LastName")
    val lastName: String?,
    @SerializedName("Email")
    var email: String?,
    @SerializedName("Phone")
    val phone: String?,
    @SerializedName("MobilePhone")
    val mobilePhone: String?,
    @SerializedName("Machine")
    val machine: Machine?,
    @SerializedName("Language")
    var language: Language?,
    @SerializedName("Timezone")
    val timezone: Timezone?,
    @SerializedName("CreatedDate")
    val createdDate: Date?,
    @SerializedName("DriverIdLight")
    val driverIdLight: Boolean,
    @SerializedName("EnableDriverIdLight")
    val enableDriverIdLight: Boolean,
    @SerializedName("IsDriver")
    val isDriver: Boolean,
    @SerializedName("WelsaTroCount")
    var welsaTroCount: Int?
) {
    /** An empty profile, for screens that show a user before any profile is stored. */
    constructor() : this(null, null, null, null, null, null, null, null, null, false, false, false, null)
}
