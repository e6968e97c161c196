// Stand-in for the Airbridge SDK (see Airbridge.kt).
package co.ab180.airbridge.event.model

class Product {
    var currency: String? = null
    var price: Number? = null

    fun toMap(): Map<String, Any?> = mapOf("currency" to currency, "price" to price)
}
