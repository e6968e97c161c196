// Stand-in for the Airbridge SDK (see Airbridge.kt): a send answered with an error status.
package co.ab180.airbridge.internal.network

class NetworkException(val statusCode: Int, message: String? = null) : Exception(message)
