// Stand-in for the Airbridge SDK (see Airbridge.kt): a tracked event as it is stored and sent.
package co.ab180.airbridge.internal.event.model

import co.ab180.airbridge.AirbridgeUser
import java.util.UUID

class Event(
    val uuid: String = UUID.randomUUID().toString(),
    val createdAt: Long = System.currentTimeMillis(),
    val user: AirbridgeUser?,
    val eventData: EventData?
) {
    var sentAt: Long? = null
        private set

    fun updateSentAt(sentAt: Long) {
        this.sentAt = sentAt
    }
}

class EventData(val detail: EventDetail?)

class EventDetail(
    val name: String?,
    val action: String?,
    val label: String?,
    val value: Number?,
    val customAttributes: Map<String, Any?>?,
    val semanticAttributes: Map<String, Any?>?
)
