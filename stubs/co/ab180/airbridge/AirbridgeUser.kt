// Stand-in for the Airbridge SDK (see Airbridge.kt): the user that tracked events carry.
package co.ab180.airbridge

data class AirbridgeUser(var id: String? = null, var email: String? = null)
