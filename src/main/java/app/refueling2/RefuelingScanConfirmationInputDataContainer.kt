package app.refueling2

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName

/**
 * Only the image is passed positionally; both amounts default to null when omitted.
 */
data class RefuelingScanConfirmationInputDataContainer(@SerializedName("Image") val image: Bitmap?,
                                                       @SerializedName("TotalCost") val totalCost: Double? = null,
                                                       @SerializedName("AmountLiters") val amountLiters: Double? = null)
