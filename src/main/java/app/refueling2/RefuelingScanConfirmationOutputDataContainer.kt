/*
 * Three optional amounts mapped by Gson to TotalCost, AmountLiters and PricePerLiter; each is null
 * when omitted.
 */
package app.refueling2

import com.google.gson.annotations.SerializedName

data class RefuelingScanConfirmationOutputDataContainer(@SerializedName("TotalCost") val totalCost: Double? = null,
                                                        @SerializedName("AmountLiters") val amountLiters: Double? = null,
                                                        @SerializedName("PricePerLiter") val pricePerLiter: Double? = null)
