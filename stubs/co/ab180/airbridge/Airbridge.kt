// Stand-in for the Airbridge SDK, which no registry serves: the public calls the app makes. init
// starts the event queue the project carries (DatabaseEventQueue); trackEvent feeds it.
package co.ab180.airbridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.internal.DatabaseEventQueue
import co.ab180.airbridge.internal.EventQueue
import co.ab180.airbridge.internal.event.EventSender
import co.ab180.airbridge.internal.event.data.EventType
import co.ab180.airbridge.internal.event.model.Event
import co.ab180.airbridge.internal.event.model.EventData
import co.ab180.airbridge.internal.event.model.EventDetail
import co.ab180.airbridge.internal.storage.database.DatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

object Airbridge {
    private val scope = CoroutineScope(Dispatchers.IO)
    private var queue: EventQueue? = null
    private val currentUser = AirbridgeUser()

    /**
     * Registers the config, the context, the sender and the database with Koin, then starts one
     * queue. A second init replaces the first.
     */
    @JvmStatic
    fun init(context: Context, config: AirbridgeConfig) {
        queue?.stop()
        stopKoin()
        startKoin {
            modules(module {
                single { config }
                single<Context> { context }
                single { EventSender() }
                single { DatabaseHelper(context) }
            })
        }
        queue = DatabaseEventQueue().also { it.start() }
    }

    @JvmStatic
    fun getCurrentUser(): AirbridgeUser = currentUser

    /**
     * Queues an event named by its category, carrying a copy of the current user.
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        category: String,
        action: String? = null,
        label: String? = null,
        value: Number? = null,
        customAttributes: Map<String, Any?>? = null,
        semanticAttributes: Map<String, Any?>? = null
    ) {
        val eventQueue = queue ?: return
        val detail = EventDetail(category, action, label, value, customAttributes, semanticAttributes)
        val event = Event(user = currentUser.copy(), eventData = EventData(detail))
        scope.launch { eventQueue.enqueue(EventType.UNDEFINED, event) }
    }

    /**
     * Answers the intent's data Uri through onSuccess when there is one, then onComplete.
     */
    @JvmStatic
    fun getDeeplink(intent: Intent, callback: AirbridgeCallback<Uri>) {
        intent.data?.let { callback.onSuccess(it) }
        callback.onComplete()
    }
}
