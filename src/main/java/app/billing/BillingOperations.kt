/*
 * Declares one interface for billing work: connecting, querying and buying products, acknowledging
 * and consuming purchases, managing subscriptions and restores, and shutting down. Every method
 * returns Unit and takes an Android Context first, so results reach the caller only through the
 * lambdas passed in. Nearly every callback is nullable, so an implementation must handle a caller
 * passing null for any of them. Failures come in two forms: onFailure lambdas with no arguments,
 * and onError lambdas that take a String.
 */
package app.billing

import android.content.Context
import app.device.Device
import app.fleet2.LeasingCompany

interface BillingOperations {
    /**
     * appId, apiKey and userId are non-null Strings, but the type allows empty values, so an
     * implementation decides how to treat them.
     */
    fun startConnection(
        context: Context,
        appId: String,
        apiKey: String,
        userId: String,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun queryProductDetails(
        context: Context,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?,
    )

    fun connect(
        context: Context,
        onSuccess: (() -> Unit)?,
    )

    /**
     * The purchases to consume come as a List of LeasingCompany along with a single productId. An
     * empty list is valid by type, so the meaning of consuming nothing is left to the
     * implementation.
     */
    fun consumePurchases(
        context: Context,
        productId: String,
        purchases: List<LeasingCompany>,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    /**
     * Here onComplete is not nullable, unlike every other callback in the interface. A caller must
     * always pass it, and an implementation can invoke it without a null check.
     */
    fun queryPurchases(
        context: Context,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
        onComplete: () -> Unit,
    )

    fun acknowledgePurchase(
        context: Context,
        purchaseToken: String,
        productId: String,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
        onComplete: (() -> Unit)?,
    )

    /**
     * type is nullable here, while queryOwnedItems requires a non-null type. Of these two queries,
     * only this one accepts a missing type.
     */
    fun queryPurchaseHistory(
        context: Context,
        type: String?,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun launchPurchaseFlow(
        context: Context,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?,
        onComplete: (() -> Unit)?,
    )

    fun queryOwnedItems(
        context: Context,
        type: String,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun restoreSubscriptions(
        context: Context,
        productId: String,
        packageName: String,
        token: String,
        onComplete: (() -> Unit)?,
    )

    /**
     * disconnect, clearCache, resetState and shutdown each take only an optional onComplete. The
     * interface fixes no call order between them and startConnection or connect.
     */
    fun disconnect(
        context: Context,
        onComplete: (() -> Unit)?,
    )

    /**
     * Unlike most methods, this one has start and stop callbacks, and its errors arrive as a
     * String through onError.
     */
    fun observePurchaseUpdates(
        context: Context,
        onStart: (() -> Unit)?,
        onError: ((String) -> Unit)?,
        onStop: (() -> Unit)?,
    )

    fun queryBillingState(
        context: Context,
        onReady: (() -> Unit)?,
        onNotReady: (() -> Unit)?,
    )

    /**
     * The feature is a free-form String, and the result is reported by choosing between two
     * no-argument lambdas, not by passing a value.
     */
    fun checkFeatureSupport(
        context: Context,
        feature: String,
        onSupported: (() -> Unit)?,
        onUnsupported: (() -> Unit)?,
    )

    /**
     * The price arrives as a String through onPrice. onSuccess carries nothing, so a caller that
     * needs the value must pass onPrice.
     */
    fun fetchProductPrice(
        context: Context,
        productId: String,
        onSuccess: (() -> Unit)?,
        onPrice: ((String) -> Unit)?,
    )

    fun acknowledgeSubscription(
        context: Context,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
        onComplete: (() -> Unit)?,
    )

    fun refreshEntitlements(
        context: Context,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun refreshPurchases(
        context: Context,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?,
    )

    fun clearCache(
        context: Context,
        onComplete: (() -> Unit)?,
    )

    fun resetState(
        context: Context,
        onComplete: (() -> Unit)?,
    )

    fun verifyReceipt(
        context: Context,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun requestProductInfo(
        context: Context,
        productId: String,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?,
    )

    fun shutdown(
        context: Context,
        onComplete: (() -> Unit)?,
    )

    fun startTrial(
        context: Context,
        planId: String,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?,
    )

    fun cancelSubscription(
        context: Context,
        onComplete: (() -> Unit)?,
    )

    fun syncAccount(
        context: Context,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun showPaywall(
        context: Context,
        placement: String,
        onDismiss: (() -> Unit)?,
        onError: ((String) -> Unit)?,
    )

    /**
     * The tier is delivered only as a String to onResult. This signature has no separate failure
     * callback.
     */
    fun fetchUserTier(
        context: Context,
        userId: String,
        onResult: ((String) -> Unit)?,
        onComplete: (() -> Unit)?,
    )

    fun handleResult(
        context: Context,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?,
        onComplete: (() -> Unit)?,
    )

    fun purchaseItem(
        context: Context,
        productId: String,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?,
    )

    fun upgradePlan(
        context: Context,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun downgradePlan(
        context: Context,
        planId: String,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun dismissDialog(
        context: Context,
        onComplete: (() -> Unit)?,
    )

    /**
     * productId is nullable here, unlike purchaseItem and the other methods that take a productId.
     */
    fun retryPurchase(
        context: Context,
        productId: String?,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    /**
     * onResult is the only callback in the interface that carries a Device, matching the Device
     * passed in.
     */
    fun processOrder(
        context: Context,
        device: Device,
        onSuccess: (() -> Unit)?,
        onResult: ((Device) -> Unit)?,
        onComplete: (() -> Unit)?,
    )

    /**
     * onTimeout is the only timeout callback declared anywhere in the interface. appId is nullable
     * here, although startConnection requires a non-null appId.
     */
    fun startRestore(
        context: Context,
        appId: String?,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
        onTimeout: (() -> Unit)?,
        onComplete: (() -> Unit)?,
    )

    /**
     * orderId is nullable, so an implementation must decide what finalizing without an order id
     * means.
     */
    fun finalizeOrder(
        context: Context,
        orderId: String?,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
        onComplete: (() -> Unit)?,
    )

    fun logEvent(
        context: Context,
        onComplete: (() -> Unit)?,
    )

    /**
     * Only onSuccess is offered, so this signature has no way to report a failed send.
     */
    fun sendReceipt(
        context: Context,
        receipt: String,
        onSuccess: (() -> Unit)?,
    )

    fun claimReward(
        context: Context,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun scheduleRenewal(
        context: Context,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun notifyReady(
        context: Context,
        onComplete: (() -> Unit)?,
    )

    /**
     * Both licenseKey and deviceId are required non-null Strings, and the outcome is reported only
     * through the two no-argument lambdas.
     */
    fun validateLicense(
        context: Context,
        licenseKey: String,
        deviceId: String,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun reportError(
        context: Context,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
        onComplete: (() -> Unit)?,
    )

    fun checkEntitlement(
        context: Context,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun pauseBilling(
        context: Context,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
    )

    fun resumeBilling(
        context: Context,
        onComplete: (() -> Unit)?,
    )

    fun trackProgress(
        context: Context,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?,
        onComplete: (() -> Unit)?,
    )

    /**
     * This method takes only a Context and an optional onComplete, the same shape as
     * dismissDialog, logEvent, notifyReady and resumeBilling. None of these can report an error
     * through their signature.
     */
    fun completeSetup(
        context: Context,
        onComplete: (() -> Unit)?,
    )
}
