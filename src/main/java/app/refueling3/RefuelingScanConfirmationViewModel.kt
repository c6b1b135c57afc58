/*
 * Backs the scan confirmation screen. setScanData seeds the state from the scan, the two change
 * handlers update it from typed text, and onConfirmClicked emits the result as a one-off event.
 * totalCost and liters are the shared state: each change re-runs its validity check and recomputes
 * the per-liter price, and the view reads all of this through LiveData.
 */
package app.refueling3

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.format.NumberParser
import app.format.NumberRounding
import app.refueling2.RefuelingScanConfirmationInputDataContainer
import app.refueling2.RefuelingScanConfirmationOutputDataContainer
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

class RefuelingScanConfirmationViewModel: ViewModel(), KoinComponent {
    /**
     * These parsed numbers are the single source for validity, the computed price and the confirm
     * output; null means absent or unparseable.
     */
    private var totalCost: Double? = null
    private var liters: Double? = null

    val image: MutableLiveData<Bitmap?> = MutableLiveData()
    val amountText: MutableLiveData<String?> = MutableLiveData()
    val priceText: MutableLiveData<String?> = MutableLiveData()
    val computedPrice: MutableLiveData<String?> = MutableLiveData()
    val totalCostValid: MutableLiveData<Boolean> = MutableLiveData()
    val amountValid: MutableLiveData<Boolean> = MutableLiveData()
    val confirmEvent: SingleLiveEvent<RefuelingScanConfirmationOutputDataContainer> = SingleLiveEvent()
    val showMissingFields: SingleLiveEvent<Void?> = SingleLiveEvent()
    val showValidScan: SingleLiveEvent<Void?> = SingleLiveEvent()

    fun setScanData(scanData: RefuelingScanConfirmationInputDataContainer?) {
        image.value = scanData?.image
        totalCost = scanData?.totalCost
        liters = scanData?.amountLiters

        val totalCostText: String? = NumberParser.formatDouble(scanData?.totalCost)
        this.amountText.value = totalCostText
        val amountText: String? = NumberParser.formatDouble(scanData?.amountLiters)
        priceText.value = amountText

        // Runs only after both numbers are stored, so validity and the computed price reflect the
        // scanned pair together.
        updateValidity()

        // Reports the first scanned value that could not be read
        if (totalCostText.isNullOrEmpty()) {
            showMissingFields.call()
        } else if (amountText.isNullOrEmpty()) {
            showValidScan.call()
        }
    }

    fun onTotalCostChanged(totalCost: String) {
        // Unparseable text can leave this null, which marks the field invalid and makes
        // calculatePricePerLiter return null.
        this.totalCost = NumberParser.parseDouble(totalCost)

        updateTotalCostValidity()
        updateComputedPrice()
    }

    fun onAmountLitersChanged(amountLiters: String) {
        liters = NumberParser.parseDouble(amountLiters)

        updateAmountValidity()
        updateComputedPrice()
    }

    fun onConfirmClicked() {
        // Values are sent as they stand, even when marked invalid, and the price is recomputed
        // here rather than taken from the computedPrice text.
        confirmEvent.value = RefuelingScanConfirmationOutputDataContainer(
            totalCost,
            liters,
            calculatePricePerLiter()
        )
    }

    private fun updateValidity() {
        updateTotalCostValidity()
        updateAmountValidity()
        updateComputedPrice()
    }

    private fun updateTotalCostValidity() {
        val total: Double? = totalCost
        // Null or non-positive is invalid: for example, 0.0 gives false and 12.5 gives true.
        totalCostValid.value = total?.let { it > 0.0 } ?: false
    }

    private fun updateAmountValidity() {
        val amount: Double? = liters
        amountValid.value = amount?.let { it > 0.0 } ?: false
    }

    private fun updateComputedPrice() {
        computedPrice.value = NumberParser.formatDouble(calculatePricePerLiter())
    }

    /**
     * Both values must be present and above zero, which also rules out division by zero. For
     * example, 50.0 over 30.0 gives 1.666…, which is passed to NumberRounding.round with 2.
     */
    private fun calculatePricePerLiter(): Double? {
        val total: Double? = totalCost
        val amount: Double? = liters
        return if (total != null && total > 0.0 && amount != null && amount > 0.0)
            NumberRounding.round(total / amount, 2)
        else
            null
    }
}
