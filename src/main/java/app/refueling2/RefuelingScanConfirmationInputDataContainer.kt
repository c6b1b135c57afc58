package app.refueling2

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName

/**
 * Only the image is passed positionally; both amounts default to null when omitted. The image is left out of
 * the JSON (a Bitmap doesn't survive it) and travels in the arguments as a parcel.
 */
data class RefuelingScanConfirmationInputDataContainer(@Transient @SerializedName("Image") val image: Bitmap?,
                                                       @SerializedName("TotalCost") val totalCost: Double? = null,
                                                       @SerializedName("AmountLiters") val amountLiters: Double? = null)
