/*
 * Connects to Google Play Billing, loads the one-time coin products and the "premium"
 * subscription's base-plan offers into caches, and starts purchase flows from those caches. Each
 * purchase in PURCHASED state is sent to the "verifyPurchase" Cloud Function; depending on the
 * answer, it is then consumed or acknowledged. start() must run first: once the connection is
 * ready, queryAll fills the caches and replays purchases the store still lists. launchPurchase and
 * launchSubscription therefore only work after those asynchronous queries return. New purchases
 * arrive through onPurchasesUpdated and, like replayed ones, pass through handlePurchase. Results
 * go back to the host through the constructor callbacks, several of them posted through a
 * main-dispatcher coroutine scope.
 */
package com.example.dayamayeni

import android.app.Activity
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

// ── Abonelik ürün ID'si ──
const val SUBS_PRODUCT_ID      = "premium"          // ürün ID'si
/**
 * querySubs caches only offers whose basePlanId is in this list and skips every other base plan of
 * "premium", so a new plan in the store also needs an entry here.
 */
val SUBS_BASE_PLANS            = listOf("premium-3m", "premium-6m", "premium-1y")  // 3 ay / 6 ay / 1 yıl

// ── Coin mağazası ürün ID'leri ──────────────────────────────────────────────
val SHOP_PRODUCT_IDS  = listOf("coins_10000", "coins_30000", "coins_50000", "coins_100000", "gift_10000", "gift_30000")

// ─────────────────────────────────────────────────────────────────────────────
// BillingManager — Google Play Billing + Cloud Functions köprüsü.
//
//  - Tek seferlik ürünler SHOP_PRODUCT_IDS listesinden sorgulanır.
//  - Abonelik ürünü "premium"; yalnızca SUBS_BASE_PLANS içindeki base-plan'lar
//    sunulur.
//  - Satın almalar "verifyPurchase" fonksiyonuyla doğrulanır; istemci token'ı
//    iletir, sonuca göre consume/acknowledge eder.
//  - Hediyede ObfuscatedProfileId = alıcının Firebase UID'si.
// ─────────────────────────────────────────────────────────────────────────────
class BillingManager(
    private val activity: Activity,
    private val onProductsLoaded: (Map<String, ProductDetails>) -> Unit,
    private val onSubsLoaded: (Map<String, SubOffer>) -> Unit,
    private val onCredited: (amount: Long, giftRecipientUid: String?) -> Unit,
    private val onSubscriptionRefreshed: (active: Boolean, expiryTs: Long) -> Unit,
    private val onStatus: (String) -> Unit
) : PurchasesUpdatedListener {

    // Main dispatcher so coroutines launched here run on the main thread; SupervisorJob keeps one
    // failed verification coroutine from cancelling the others.
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    // Callable-functions client bound to the europe-west1 region; both "verifyPurchase" calls
    // below go through it.
    private val functions = Firebase.functions("europe-west1")

    // productId → recipientUid (hediye alıcısı).
    private val pendingGiftRecipient = mutableMapOf<String, String>()

    // productId → ProductDetails
    private var productDetailsCache: Map<String, ProductDetails> = emptyMap()
    // basePlanId → SubOffer
    private var subOfferCache: Map<String, SubOffer> = emptyMap()

    // Every purchase update from the store is delivered to this instance's onPurchasesUpdated.
    // Pending one-time purchases are allowed, so a purchase can first arrive in PENDING state;
    // handlePurchase ignores it until a later update or reconciliation shows PURCHASED.
    private val billingClient: BillingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .build()

    /** Bağlantıyı aç, ürünler + abonelikler + bekleyen satın almaları uzlaştır. */
    fun start() {
        if (billingClient.isReady) {
            // Zaten bağlıysa doğrudan sorgula.
            queryAll()
            return
        }
        // The listener fires asynchronously, and only an OK setup result triggers the queries.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryAll()
                } else {
                    Log.w("Billing", "setup başarısız: ${result.debugMessage}")
                }
            }
            // A dropped connection is only logged; isReady is then false, so the next start() call
            // opens a new connection.
            override fun onBillingServiceDisconnected() {
                Log.w("Billing", "servis bağlantısı koptu")
            }
        })
    }

    // Fires four independent asynchronous queries whose callbacks can finish in any order, so no
    // step may assume another has already filled its cache.
    private fun queryAll() {
        queryProducts()
        querySubs()
        reconcilePurchases()
        reconcileSubs()
    }

    /** Bağlantıyı kapat. */
    fun release() {
        // Skipped when not connected; after ending, start() has to reconnect before any further
        // query or purchase.
        if (billingClient.isReady) billingClient.endConnection()
    }

    /** Gösterilecek fiyat metni (örn. "₺99,99"). null = hâlâ yüklenmedi. */
    fun formattedPrice(productId: String): String? =
        productDetailsCache[productId]?.oneTimePurchaseOfferDetails?.formattedPrice

    /** Ürün satın almayı başlat; recipientUid verilirse hediye olarak. */
    fun launchPurchase(productId: String, recipientUid: String? = null) {
        val details = productDetailsCache[productId]
        // Details exist only after queryProducts has succeeded. Until then the user gets a loading
        // status, a new query is fired and nothing is launched, so the caller must call again once
        // onProductsLoaded reports.
        if (details == null) {
            onStatus(activity.getString(R.string.shop_products_loading))
            queryProducts() // yeniden dene
            return
        }
        // The recipient is remembered per product id so handlePurchase can pass it to the server
        // once the store reports the purchase. Example: gifting gift_10000 to uid A stores it;
        // buying gift_10000 later without a recipient removes it.
        if (recipientUid != null) pendingGiftRecipient[productId] = recipientUid
        else pendingGiftRecipient.remove(productId)

        val pd = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .build()

        val builder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(pd))
            .setObfuscatedAccountId(currentUid())
        if (recipientUid != null) {
            // Hediye: alıcı UID'si profil kimliği olarak gönderilir.
            builder.setObfuscatedProfileId(recipientUid)
        }
        // Returns as soon as the store UI is launched; the outcome arrives later through
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, builder.build())
    }

    /** Premium base-plan'ını seçip satın almayı başlat. */
    fun launchSubscription(basePlanId: String) {
        // Same lazy-retry rule as launchPurchase, keyed by base plan id and filled by querySubs.
        val offer = subOfferCache[basePlanId]
        if (offer == null) {
            onStatus(activity.getString(R.string.shop_products_loading))
            querySubs()
            return
        }
        // The offer token picks which base-plan offer of the shared "premium" details is bought.
        val pd = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(offer.productDetails)
            .setOfferToken(offer.offerToken)
            .build()
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(pd))
            .setObfuscatedAccountId(currentUid())
            .build()
        billingClient.launchBillingFlow(activity, params)
    }

    private fun currentUid(): String = FirebaseAuth.getInstance().currentUser?.uid ?: ""

    // ─────────────────────────────────────────────────────────────────────────
    // Queries
    // ─────────────────────────────────────────────────────────────────────────

    private fun queryProducts() {
        // All shop ids go out in one request as INAPP products; ids the store does not return are
        // simply absent from the cache.
        val products = SHOP_PRODUCT_IDS.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // The cache is replaced, not merged, so a successful re-query drops any product
                // the store no longer returns; a failed query keeps the previous cache.
                productDetailsCache = list.associateBy { it.productId }
                // Ana thread'de bildir.
                scope.launch { onProductsLoaded(productDetailsCache) }
            } else {
                Log.w("Billing", "ürün sorgu hatası: ${result.debugMessage}")
            }
        }
    }

    // Queries the single "premium" subscription and builds at most one SubOffer per allowed base
    // plan.
    private fun querySubs() {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("premium")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            )
            .build()
        billingClient.queryProductDetailsAsync(params) { result, list ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.w("Billing", "abonelik sorgu hatası: ${result.debugMessage}")
                return@queryProductDetailsAsync
            }
            // Without "premium" details in the answer, the cache and the host are left untouched.
            val pd = list.firstOrNull { it.productId == "premium" } ?: return@queryProductDetailsAsync
            val offers = mutableMapOf<String, SubOffer>()
            pd.subscriptionOfferDetails?.forEach { offer ->
                val bp = offer.basePlanId
                if (bp !in SUBS_BASE_PLANS) return@forEach
                // When a base plan has several offers, only the first in the store's order is
                // kept.
                if (offers.containsKey(bp)) return@forEach // ilk teklif yeter
                // Prices the offer by its final pricing phase, so an offer with an introductory
                // phase followed by a recurring one shows the recurring price; an offer with no
                // phases gets an empty price text.
                val price = offer.pricingPhases.pricingPhaseList.lastOrNull()
                    ?.formattedPrice ?: ""
                offers[bp] = SubOffer(
                    basePlanId = bp,
                    offerToken = offer.offerToken,
                    formattedPrice = price,
                    productDetails = pd
                )
            }
            // Replaced wholesale each time, so a base plan missing from the latest answer can no
            // longer be launched.
            subOfferCache = offers
            scope.launch { onSubsLoaded(offers) }
        }
    }

    // Replays one-time purchases the store still reports, such as ones finished while the app was
    // closed or never consumed; handlePurchase drops those not yet PURCHASED.
    private fun reconcilePurchases() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        billingClient.queryPurchasesAsync(params) { result, list ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryPurchasesAsync
            list.forEach { handlePurchase(it) }
        }
    }

    private fun reconcileSubs() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        billingClient.queryPurchasesAsync(params) { result, list ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryPurchasesAsync
            // Aktif abonelikleri ayır
            val active = list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            if (active.isEmpty()) {
                // "Expired"i bildirmek için onSubscriptionRefreshed(false, 0) çağır
                scope.launch { onSubscriptionRefreshed(false, 0L) }
            } else {
                // Each active subscription is sent to the server, and verifySubscription reports
                // the resulting active flag and expiry.
                active.forEach { handlePurchase(it) }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Purchase handling
    // ─────────────────────────────────────────────────────────────────────────

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Cancel stays silent, while every other non-OK code shows the generic error status; an OK
        // result with a null list does nothing.
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK ->
                purchases?.forEach(::handlePurchase)
            BillingClient.BillingResponseCode.USER_CANCELED -> { /* susturulmuş */ }
            else -> onStatus(activity.getString(R.string.shop_purchase_error))
        }
    }

    // Routes by the purchase's first product id only: "premium" goes to subscription verification,
    // anything else is handled as a coin or gift product.
    private fun handlePurchase(purchase: Purchase) {
        // Yalnızca PURCHASED durumundaki satın almalar doğrulanır; PENDING beklenir.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return

        val productId = purchase.products.firstOrNull() ?: return
        val isSub = productId == "premium"

        if (isSub) {
            scope.launch { verifySubscription(purchase) }
        } else {
            // Removing the entry here ties the recipient to exactly one verification. A purchase
            // replayed by reconcilePurchases is verified without a recipient unless launchPurchase
            // stored one for that product in this session.
            val giftRecipient = pendingGiftRecipient.remove(productId)
            scope.launch { verifyAndConsume(purchase, productId, giftRecipient) }
        }
    }

    // Asks the server to validate and credit a one-time purchase. data["ok"] must be exactly
    // Boolean true; anything else, a missing key included, ends with an error status and no
    // consume.
    private suspend fun verifyAndConsume(
        purchase: Purchase,
        productId: String,
        recipientUid: String?
    ) {
        try {
            val payload = hashMapOf<String, Any?>(
                "purchaseToken" to purchase.purchaseToken,
                "productId" to productId,
                "productType" to "inapp"
            )
            // For a purchase that is not a gift, the key is left out rather than sent as null.
            if (recipientUid != null) payload["recipientUid"] = recipientUid

            val res = functions.getHttpsCallable("verifyPurchase")
                .call(payload).await()
            @Suppress("UNCHECKED_CAST")
            val data = res.data as? Map<String, Any?> ?: emptyMap()
            if (data["ok"] != true) {
                onStatus(activity.getString(R.string.shop_purchase_error))
                return
            }
            // A Number of any type is widened to Long, e.g. an Integer 30000 becomes 30000L; a
            // missing or non-numeric value becomes 0, and the host is still notified.
            val coins = (data["coins"] as? Number)?.toLong() ?: 0L
            // Consume başarısız olursa satın alma bir sonraki açılışta
            // reconcilePurchases ile yeniden doğrulanır.
            consume(purchase.purchaseToken)
            // Runs without waiting for consumeAsync, so the host hears of the credit while
            // consumption may still be in flight.
            onCredited(coins, recipientUid)
        } catch (e: Exception) {
            // Network, server and result errors land here before consume is requested, so the
            // purchase stays unconsumed and reconcilePurchases offers it again on a later start.
            Log.e("Billing", "verifyPurchase (inapp) hata: ${e.message}")
            onStatus(activity.getString(R.string.shop_purchase_error))
        }
    }

    // The server's answer, not the local purchase state, decides whether premium counts as active
    // and until when.
    private suspend fun verifySubscription(purchase: Purchase) {
        try {
            val payload = hashMapOf<String, Any?>(
                "purchaseToken" to purchase.purchaseToken,
                "productId" to "premium",
                "productType" to "subs"
            )
            val res = functions.getHttpsCallable("verifyPurchase")
                .call(payload).await()
            @Suppress("UNCHECKED_CAST")
            val data = res.data as? Map<String, Any?> ?: emptyMap()
            val active = data["active"] == true
            val expiry = (data["subscriptionExpiry"] as? Number)?.toLong() ?: 0L
            val coins = (data["coins"] as? Number)?.toLong() ?: 0L
            // Reported even when inactive, so a server-side expiry overrides a subscription the
            // store still lists as purchased.
            onSubscriptionRefreshed(active, expiry)
            if (active) {
                // Onaylanmamışsa onayla; sunucu coin verdiyse bildir.
                if (!purchase.isAcknowledged) {
                    // Acknowledgement happens only after the server confirms the subscription is
                    // active.
                    acknowledge(purchase.purchaseToken)
                }
                // Coins tied to a subscription go to the buyer, hence the null recipient.
                if (coins > 0) onCredited(coins, null)
            }
        } catch (e: Exception) {
            // Only logged: no status message and no refresh are sent, so the host keeps whatever
            // subscription state it last received.
            Log.e("Billing", "verifyPurchase (subs) hata: ${e.message}")
        }
    }

    // Fire-and-forget: a failed consume is only logged, and the purchase shows up again in the
    // next reconcilePurchases.
    private fun consume(token: String) {
        billingClient.consumeAsync(
            ConsumeParams.newBuilder().setPurchaseToken(token).build()
        ) { result, _ ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.w("Billing", "consume hatası: ${result.debugMessage}")
            }
        }
    }

    // Same fire-and-forget pattern; an unacknowledged subscription is retried on the next
    // reconcileSubs because verifySubscription checks isAcknowledged.
    private fun acknowledge(token: String) {
        billingClient.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
        ) { result ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.w("Billing", "acknowledge hatası: ${result.debugMessage}")
            }
        }
    }
}
