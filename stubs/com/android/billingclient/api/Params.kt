// Stand-in for Play Billing's request parameters and store records (com.android.billingclient.api,
// Google Maven only): ProductDetails and Purchase as the store holds them, and the params builders
// BillingManager calls. Tests build ProductDetails and Purchase with their constructors.
package com.android.billingclient.api

class ProductDetails(
    val productId: String,
    val productType: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails? = null,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? = null
) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String)
    class SubscriptionOfferDetails(val basePlanId: String, val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val formattedPrice: String)
}

data class Purchase(
    val products: List<String>,
    val purchaseToken: String,
    val purchaseState: Int = PurchaseState.PURCHASED,
    val isAcknowledged: Boolean = false
) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var id = ""
            private var type = ""
            fun setProductId(productId: String) = apply { id = productId }
            fun setProductType(productType: String) = apply { type = productType }
            /**
             * An unset id or type builds a Product with an empty string here, unlike Play Billing,
             * whose build throws when either is missing.
             */
            fun build() = Product(id, type)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder {
        private var list = listOf<Product>()
        fun setProductList(productList: List<Product>) = apply { list = productList.toList() }
        /**
         * An empty product list is accepted here, unlike Play Billing, which throws when the list
         * is empty.
         */
        fun build() = QueryProductDetailsParams(list)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder {
        private var type = ""
        fun setProductType(productType: String) = apply { type = productType }
        fun build() = QueryPurchasesParams(type)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingFlowParams private constructor(
    val productDetailsParamsList: List<ProductDetailsParams>,
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?
) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails, val offerToken: String?) {
        class Builder {
            private var details: ProductDetails? = null
            private var token: String? = null
            fun setProductDetails(productDetails: ProductDetails) = apply { details = productDetails }
            fun setOfferToken(offerToken: String) = apply { token = offerToken }
            fun build() = ProductDetailsParams(requireNotNull(details) { "ProductDetails is required" }, token)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder {
        private var list = listOf<ProductDetailsParams>()
        private var accountId: String? = null
        private var profileId: String? = null
        fun setProductDetailsParamsList(productDetailsParamsList: List<ProductDetailsParams>) = apply { list = productDetailsParamsList.toList() }
        fun setObfuscatedAccountId(obfuscatedAccountId: String) = apply { accountId = obfuscatedAccountId }
        fun setObfuscatedProfileId(obfuscatedProfileId: String) = apply { profileId = obfuscatedProfileId }
        fun build() = BillingFlowParams(list, accountId, profileId)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        /**
         * A token that was never set gives params with an empty token here, whereas Play Billing's
         * build throws.
         */
        fun build() = ConsumeParams(token)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        /**
         * As with ConsumeParams, an unset token is not rejected here, unlike Play Billing.
         */
        fun build() = AcknowledgePurchaseParams(token)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}
