// Stand-in for Google Play Billing (com.android.billingclient.api, Google Maven only). It answers
// unpaid: it connects, but the store holds no products and no purchases. Only a test's own call
// on BillingClient.testStore adds product details or a purchase (a purchase made while a client is
// connected is reported through its onPurchasesUpdated, like a finished billing flow), or makes the
// next billing flow answer USER_CANCELED or ERROR. The store records launched flows and consumed
// and acknowledged tokens.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) }
fun interface ProductDetailsResponseListener { fun onProductDetailsResponse(result: BillingResult, productDetailsList: List<ProductDetails>) }
fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) }
fun interface ConsumeResponseListener { fun onConsumeResponse(result: BillingResult, purchaseToken: String) }
fun interface AcknowledgePurchaseResponseListener { fun onAcknowledgePurchaseResponse(result: BillingResult) }

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

class PendingPurchasesParams private constructor(val oneTimeProducts: Boolean) {
    class Builder {
        private var oneTime = false
        fun enableOneTimeProducts() = apply { oneTime = true }
        fun build() = PendingPurchasesParams(oneTime)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val ERROR = 6
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    @Volatile
    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        testStore.connected += this
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
        testStore.connected -= this
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        if (!isReady) return listener.onProductDetailsResponse(disconnected(), emptyList())
        val found = testStore.products.filter { p ->
            params.productList.any { it.productId == p.productId && it.productType == p.productType }
        }
        listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        if (!isReady) return listener.onQueryPurchasesResponse(disconnected(), emptyList())
        val owned = testStore.purchases.filter { testStore.typeOf(it) == params.productType }
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), owned)
    }

    /** Shows the purchase sheet: the buyer then buys (a test's addPurchase) or the flow ends as the store was told. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) return disconnected()
        testStore.launchedFlows += params
        val result = BillingResult(testStore.nextFlowResponse)
        testStore.nextFlowResponse = BillingResponseCode.OK
        if (result.responseCode != BillingResponseCode.OK) listener.onPurchasesUpdated(result, null)
        return result
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val purchase = testStore.purchases.firstOrNull { it.purchaseToken == params.purchaseToken }
        if (!isReady || purchase == null) {
            return listener.onConsumeResponse(if (isReady) BillingResult(BillingResponseCode.ITEM_NOT_OWNED) else disconnected(), params.purchaseToken)
        }
        testStore.purchases -= purchase
        testStore.consumedTokens += params.purchaseToken
        listener.onConsumeResponse(BillingResult(BillingResponseCode.OK), params.purchaseToken)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val index = testStore.purchases.indexOfFirst { it.purchaseToken == params.purchaseToken }
        if (!isReady || index < 0) {
            return listener.onAcknowledgePurchaseResponse(if (isReady) BillingResult(BillingResponseCode.ITEM_NOT_OWNED) else disconnected())
        }
        testStore.purchases[index] = testStore.purchases[index].copy(isAcknowledged = true)
        testStore.acknowledgedTokens += params.purchaseToken
        listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
    }

    private fun disconnected() = BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected")

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        private var pending: PendingPurchasesParams? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases(params: PendingPurchasesParams) = apply { pending = params }
        fun build(): BillingClient {
            require(pending?.oneTimeProducts == true) { "Pending purchases for one-time products must be supported." }
            return BillingClient(requireNotNull(listener) { "Please provide a valid listener for purchases updates." })
        }
    }

    /** The Play store this process sees: empty until a test adds to it. */
    object TestStore {
        val products = CopyOnWriteArrayList<ProductDetails>()
        val purchases = CopyOnWriteArrayList<Purchase>()
        val launchedFlows = CopyOnWriteArrayList<BillingFlowParams>()
        val consumedTokens = CopyOnWriteArrayList<String>()
        val acknowledgedTokens = CopyOnWriteArrayList<String>()
        internal val connected = CopyOnWriteArrayList<BillingClient>()

        /** Response of the next launchBillingFlow (USER_CANCELED, ERROR, ...); OK shows the sheet. */
        @Volatile
        var nextFlowResponse = BillingResponseCode.OK

        fun addProduct(details: ProductDetails) {
            products += details
        }

        /**
         * The buyer owns [purchase] (replacing one with the same token, e.g. a PENDING one now
         * PURCHASED); connected clients hear of it through onPurchasesUpdated. The type defaults to
         * that of the product's details, else INAPP.
         */
        fun addPurchase(purchase: Purchase, productType: String? = null) {
            purchaseTypes[purchase.purchaseToken] = productType
                ?: products.firstOrNull { it.productId == purchase.products.firstOrNull() }?.productType ?: ProductType.INAPP
            purchases.removeIf { it.purchaseToken == purchase.purchaseToken }
            purchases += purchase
            connected.forEach { it.listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase)) }
        }

        private val purchaseTypes = java.util.concurrent.ConcurrentHashMap<String, String>()
        internal fun typeOf(purchase: Purchase) = purchaseTypes[purchase.purchaseToken]

        fun reset() {
            listOf(products, purchases, launchedFlows, consumedTokens, acknowledgedTokens).forEach { it.clear() }
            purchaseTypes.clear()
            nextFlowResponse = BillingResponseCode.OK
        }
    }

    companion object {
        val testStore = TestStore

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
