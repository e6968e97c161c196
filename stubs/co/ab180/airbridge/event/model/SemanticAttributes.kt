// Stand-in for the Airbridge SDK (see Airbridge.kt).
package co.ab180.airbridge.event.model

class SemanticAttributes {
    var products: List<Product>? = null
    var currency: String? = null
    var totalValue: Number? = null
    var inAppPurchased: Boolean? = null

    fun toMap(): Map<String, Any?> = mapOf(
        "products" to products?.map { it.toMap() },
        "currency" to currency,
        "totalValue" to totalValue,
        "inAppPurchased" to inAppPurchased
    )
}
