// Stand-in for the Airbridge SDK (see Airbridge.kt): the limits of the stored event buffer.
package co.ab180.airbridge

class AirbridgeConfig @JvmOverloads constructor(
    val eventMaximumBufferCount: Int = 100,
    val eventMaximumBufferSize: Long = 1024 * 1024
)
