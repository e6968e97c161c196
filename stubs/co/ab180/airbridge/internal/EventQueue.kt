// Stand-in for the Airbridge SDK (see Airbridge.kt).
package co.ab180.airbridge.internal

import co.ab180.airbridge.internal.event.data.EventType
import co.ab180.airbridge.internal.event.model.Event

interface EventQueue {
    suspend fun enqueue(eventType: EventType, event: Event)
    fun start()
    fun stop()
    fun flush()
}
