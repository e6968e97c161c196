// Stand-in for the Airbridge SDK (see Airbridge.kt) in place of its server: sends nothing and logs
// what it is given.
package co.ab180.airbridge.internal.event

import co.ab180.airbridge.internal.Logger
import co.ab180.airbridge.internal.event.data.EventType
import co.ab180.airbridge.internal.event.model.Event
import com.google.gson.Gson

open class EventSender {

    open fun send(typeId: Int, event: Event) {
        Logger.debug("SENT - ${EventType.fromId(typeId)} ${Gson().toJson(event)}")
    }
}
