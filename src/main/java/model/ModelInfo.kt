/*
 * Wraps one optional model name read from the Model key.
 */
package model

import com.google.gson.annotations.SerializedName

class ModelInfo {

    @SerializedName("Model")
    var model: String? = null
        private set

}
