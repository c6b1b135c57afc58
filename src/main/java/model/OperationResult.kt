/*
 * Reply to an operation. success stays false unless IsSuccess arrives true, and Message is
 * optional.
 */
package model

import com.google.gson.annotations.SerializedName

class OperationResult {

    @SerializedName("Message")
    var message: String? = null
        private set

    @SerializedName("IsSuccess")
    var success: Boolean = false
        private set

}
