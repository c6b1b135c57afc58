package login2

import com.google.gson.annotations.SerializedName

/**
 * Each property carries a SerializedName annotation naming it in capitalized form.
 */
data class LoginViewStateDataContainer(@SerializedName("LoginViewState") val loginViewState: LoginViewState,
                                       @SerializedName("Login") val login: String,
                                       @SerializedName("IsAnimated") val isAnimated: Boolean)
