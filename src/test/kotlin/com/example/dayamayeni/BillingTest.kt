/*
 * Robolectric tests of BillingManager against BillingClient.testStore and a FirebaseFunctions
 * handler for verifyPurchase. Each test builds a fresh manager whose callbacks record products,
 * subscription offers, credited coins, subscription refreshes and status messages. server installs
 * a reply and logs every request in sent. Purchases added to the store reach the manager once the
 * main looper is idled. The store records launched flows, consumed tokens and acknowledged tokens.
 */
package com.example.dayamayeni

import android.app.Activity
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.*
import com.android.billingclient.api.Purchase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val store = BillingClient.testStore
    private lateinit var activity: Activity
    private lateinit var m: BillingManager
    private var products = mapOf<String, ProductDetails>()
    private var subs = mapOf<String, SubOffer>()
    private val credited = mutableListOf<Pair<Long, String?>>()
    private val refreshed = mutableListOf<Pair<Boolean, Long>>()
    private val status = mutableListOf<String>()
    private val sent = mutableListOf<Map<*, *>>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Each coin product's price is ₺ followed by its id, so prices can be checked by id.
     */
    private fun coins(id: String) = ProductDetails(id, ProductType.INAPP, OneTimePurchaseOfferDetails("₺$id"))
    /**
     * An offer with a free phase, then ₺bp. The tests expect the formatted price to come from the
     * last phase.
     */
    private fun offer(bp: String, token: String) =
        SubscriptionOfferDetails(bp, token, PricingPhases(listOf(PricingPhase("₺0"), PricingPhase("₺$bp"))))
    /**
     * Two offers share premium-3m, and t3, the first, is the one expected. premium-legacy is not
     * among SUBS_BASE_PLANS, and no offer is kept for it.
     */
    private val premium = ProductDetails("premium", ProductType.SUBS, subscriptionOfferDetails = listOf(
        offer("premium-3m", "t3"), offer("premium-3m", "t3-promo"), offer("premium-6m", "t6"),
        offer("premium-1y", "t1y"), offer("premium-legacy", "tl")))
    private fun server(reply: (Map<*, *>) -> Any?) =
        FirebaseFunctions.setHandler("verifyPurchase") { data -> (data as Map<*, *>).also { sent += it }.let(reply) }
    private val error get() = activity.getString(R.string.shop_purchase_error)

    @Before fun setUp() {
        store.reset(); FirebaseFunctions.reset()
        // Signs in anonymously once, so a uid exists for purchase flows and for the account id.
        if (FirebaseAuth.getInstance().currentUser == null) FirebaseAuth.getInstance().signInAnonymously()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        m = BillingManager(activity, { products = it }, { subs = it }, { c, r -> credited += c to r },
            { a, e -> refreshed += a to e }, { status += it })
    }

    @After fun tearDown() = m.release()

    @Test fun startLoadsTheShopAndReleaseDisconnects() {
        assertNull(m.formattedPrice("coins_10000"))
        store.addProduct(coins("coins_10000")); store.addProduct(coins("other")); store.addProduct(premium)
        m.start(); idle()
        // The product other is in the store but is not kept.
        assertEquals(setOf("coins_10000"), products.keys)
        assertEquals("₺coins_10000", m.formattedPrice("coins_10000"))
        assertEquals(SUBS_BASE_PLANS.toSet(), subs.keys)
        assertEquals("t3" to "₺premium-3m", subs.getValue("premium-3m").let { it.offerToken to it.formattedPrice })
        // Start also reports owned subscriptions; with none owned, it reports false and expiry 0.
        assertEquals(listOf(false to 0L), refreshed) // no subscription owned
        store.addProduct(coins("coins_30000"))
        // A second start picks up the product added since the first.
        m.start(); idle()
        assertEquals(setOf("coins_10000", "coins_30000"), products.keys)
        // After dispose, neither the late purchase nor a new launch reaches the server or the
        // store.
        BillingDisposable(m).dispose()
        store.addPurchase(Purchase(listOf("coins_10000"), "late"))
        m.launchPurchase("coins_10000"); idle()
        assertTrue(sent.isEmpty() && store.launchedFlows.isEmpty())
    }

    @Test fun buyingCoinsForOneselfAndAsAGift() {
        server { mapOf("ok" to true, "coins" to 10000) }
        m.start(); idle()
        store.addProduct(coins("coins_10000"))
        // The product was added after start, so this launch finds no details, only reports loading
        // and starts no flow; the next launch does start one.
        m.launchPurchase("coins_10000"); idle()
        assertEquals(listOf(activity.getString(R.string.shop_products_loading)), status)
        assertTrue(store.launchedFlows.isEmpty())
        m.launchPurchase("coins_10000")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // For a purchase for oneself, the account id is the signed-in uid and the profile id stays
        // unset.
        assertEquals(uid to null, store.launchedFlows.last().let { it.obfuscatedAccountId to it.obfuscatedProfileId })
        store.addPurchase(Purchase(listOf("coins_10000"), "a")); idle()
        // The request carries the token, the product id and type inapp, with no recipientUid.
        assertEquals(mapOf("purchaseToken" to "a", "productId" to "coins_10000", "productType" to "inapp"), sent.last())
        m.launchPurchase("coins_10000", recipientUid = "friend")
        assertEquals("friend", store.launchedFlows.last().obfuscatedProfileId)
        store.addPurchase(Purchase(listOf("coins_10000"), "b")); idle()
        assertEquals("friend", sent.last()["recipientUid"])
        // Both purchases are credited with the server's 10000 coins, the gift with its recipient,
        // and both tokens are consumed.
        assertEquals(listOf(10000L to null, 10000L to "friend"), credited)
        assertEquals(listOf("a", "b"), store.consumedTokens)
    }

    @Test fun subscribingChecksAcknowledgesAndCredits() {
        server { mapOf("active" to true, "subscriptionExpiry" to 999L, "coins" to 5000) }
        store.addProduct(premium)
        m.start(); idle()
        m.launchSubscription("premium-6m")
        // Base plan premium-6m selects offer token t6.
        assertEquals("t6", store.launchedFlows.single().productDetailsParamsList.single().offerToken)
        store.addPurchase(Purchase(listOf("premium"), "s")); idle()
        assertEquals("subs", sent.single()["productType"])
        // The start's no-subscription report comes first, then active with the server's expiry of
        // 999.
        assertEquals(listOf(false to 0L, true to 999L), refreshed)
        assertEquals(listOf("s"), store.acknowledgedTokens)
        assertEquals(listOf(5000L to null), credited)
        // The subscription is acknowledged and credited, but never consumed.
        assertTrue(store.consumedTokens.isEmpty())
    }

    @Test fun unknownBasePlanAndInactiveSubscription() {
        server { mapOf("active" to false) }
        store.addProduct(premium)
        m.start(); idle()
        // No offer is kept for premium-legacy, so the launch only reports loading and starts no
        // flow.
        m.launchSubscription("premium-legacy")
        assertEquals(listOf(activity.getString(R.string.shop_products_loading)), status)
        assertTrue(store.launchedFlows.isEmpty())
        store.addPurchase(Purchase(listOf("premium"), "s")); idle()
        // An inactive reply refreshes to false and 0, and nothing is acknowledged or credited.
        assertEquals(false to 0L, refreshed.last())
        assertTrue(store.acknowledgedTokens.isEmpty() && credited.isEmpty())
    }

    @Test fun pendingRefusedFailedAndCanceledPurchasesAreNeitherConsumedNorCredited() {
        var reply: () -> Any? = { mapOf("ok" to false) }
        server { reply() }
        store.addProduct(coins("coins_10000"))
        m.start(); idle()
        // A pending purchase is not sent for checking at all.
        store.addPurchase(Purchase(listOf("coins_10000"), "p", Purchase.PurchaseState.PENDING)); idle()
        assertTrue(sent.isEmpty())
        // The same token p, now purchased, is sent but refused with ok false.
        store.addPurchase(Purchase(listOf("coins_10000"), "p")); idle()
        FirebaseFunctions.reset() // no server: the check fails as unreachable
        store.addPurchase(Purchase(listOf("coins_10000"), "q")); idle()
        store.nextFlowResponse = BillingResponseCode.ERROR
        m.launchPurchase("coins_10000"); idle()
        store.nextFlowResponse = BillingResponseCode.USER_CANCELED
        m.launchPurchase("coins_10000"); idle()
        // Of the refused, unreachable, failed and canceled attempts, three report the purchase
        // error, and none credits or consumes anything.
        assertEquals(listOf(error, error, error), status)
        assertTrue(credited.isEmpty() && store.consumedTokens.isEmpty())
        reply = { mapOf("ok" to true, "coins" to 1) }
        server { reply() }
        m.start(); idle() // reconciling retries both
        // p and q, still unconsumed, are sent again in order and consumed once the server approves
        // them.
        assertEquals(listOf("p", "q"), store.consumedTokens)
        assertEquals(2, credited.size)
    }

    @Test fun completePurchaseRefreshesBalanceAndRevokeClearsSubscriber() {
        // completePurchase and revokeSubscription work on MainActivity's Firestore db; this test
        // seeds the document with coin 15000.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val doc = main.db.collection("users").document("t8-buyer")
        doc.set(mapOf("coin" to 15000L, "isSubscriber" to true))
        val user = mutableStateOf<UserProfile?>(UserProfile("A", uid = "t8-buyer", coin = 5000L))
        runBlocking { completePurchase(main, main, null, 10000L, user) }
        // After the purchase, the user's coin matches the stored 15000.
        assertEquals(15000L, user.value!!.coin)
        assertEquals(main.getString(R.string.shop_purchase_success, "10000"), ShadowToast.getTextOfLatestToast())
        runBlocking { completePurchase(main, main, "friend", 30000L, user) }
        // A gift shows the gift message with its amount instead of the purchase message.
        assertEquals(main.getString(R.string.shop_gift_success, "30000"), ShadowToast.getTextOfLatestToast())
        revokeSubscription(main, user.value!!)
        // Revoking writes isSubscriber false to the user's document.
        assertEquals(false, doc.get().getResult().getBoolean("isSubscriber"))
    }
}
