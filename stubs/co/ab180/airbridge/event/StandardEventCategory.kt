// Stand-in for the Airbridge SDK (see Airbridge.kt): event categories, plain values.
package co.ab180.airbridge.event

object StandardEventCategory {
    const val SIGN_UP = "sign_up"
    const val ORDER_COMPLETED = "order_completed"
}
