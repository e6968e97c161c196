/*
 * Stores events in a local SQLite "event" table and uploads them in creation order from a
 * coroutine. enqueue serializes each event with Gson, rejects it when the row-count or total-size
 * limit would be passed, inserts a row and asks for an immediate flush. scheduleFlush keeps at
 * most one active job; that job takes flushMutex and sends, then deletes, every row until the
 * table is empty. A retryable failure reschedules the job with a growing delay. Nothing is queued
 * until start has been called.
 */
package co.ab180.airbridge.internal

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import co.ab180.airbridge.AirbridgeConfig
import co.ab180.dependencies.com.google.gson.Gson
import co.ab180.dependencies.org.koin.java.KoinJavaComponent
import co.ab180.airbridge.internal.event.EventSender
import co.ab180.airbridge.internal.event.model.Event
import co.ab180.airbridge.internal.event.data.EventType
import co.ab180.airbridge.internal.storage.database.DatabaseHelper
import co.ab180.airbridge.internal.network.NetworkException
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DatabaseEventQueue : EventQueue, EventUploader.UploadListener {

    /**
     * The delay grows linearly with the number of failed flushes and is capped: after 3 failures
     * it is 3 × 5000 = 15000 ms, and after 7 failures it is min(35000, 30000) = 30000 ms. The
     * count drops back to 0 only after a flush drains the table.
     */
    private object RetryPolicy {
        private const val RETRY_BASE_DELAY = 5_000L
        private const val RETRY_MAX_DELAY = 30_000L

        private var retryCount = 0

        fun getRetryDelay(): Long {
            return min(retryCount * RETRY_BASE_DELAY, RETRY_MAX_DELAY)
        }

        /**
         * UnknownHostException, ConnectException and SSLPeerUnverifiedException are all
         * IOException subclasses, so any of them leads to a retry.
         */
        fun isRetryable(throwable: Throwable?): Boolean {
            return when (throwable) {
                is NetworkException -> true
                is UnknownHostException -> true
                is ConnectException -> true
                is IOException -> true
                else -> false
            }
        }

        fun incrementRetry() {
            retryCount++
        }

        fun resetRetry() {
            retryCount = 0
        }
    }

    private val config: AirbridgeConfig by KoinJavaComponent.inject(AirbridgeConfig::class.java)
    private val context: Context by KoinJavaComponent.inject(Context::class.java)
    private val senderLazy: Lazy<EventSender> = KoinJavaComponent.inject(EventSender::class.java)
    private val databaseHelperLazy: Lazy<DatabaseHelper> = KoinJavaComponent.inject(DatabaseHelper::class.java)

    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
    private val scope = CoroutineScope(exceptionHandler)
    /**
     * Set once by start; enqueue drops events while it is false.
     */
    private val started = AtomicBoolean(false)
    /**
     * Serializes whole flushQueue passes so two passes never read and delete the same rows
     * concurrently.
     */
    private val flushMutex = Mutex()
    private var job: Job? = null

    private suspend fun flushQueue() {
        withContext(Dispatchers.IO) {
            val database = databaseHelperLazy.value.writableDatabase

            // The table is queried again after each pass, so events inserted while a pass is
            // running are sent in a later pass.
            while (true) {
                val cursor = database.rawQuery(
                    "SELECT * FROM event ORDER BY created_at",
                    null
                )

                if (cursor.count == 0) {
                    cursor.close()
                    break
                }

                cursor.use {
                    while (cursor.moveToNext()) {
                        val uuid = cursor.getString(cursor.getColumnIndex("uuid"))
                        val eventTypeId = cursor.getInt(cursor.getColumnIndex("type"))
                        val createdAt = cursor.getLong(cursor.getColumnIndex("created_at"))
                        val body = cursor.getString(cursor.getColumnIndex("body"))
                        val event = Gson().fromJson(body, Event::class.java)

                        // The sent-at time is stamped just before sending, so a retried event gets
                        // a new sent-at but keeps its created_at.
                        val sentAt = System.currentTimeMillis()
                        event.updateSentAt(sentAt)

                        try {
                            senderLazy.value.send(eventTypeId, event)
                        } catch (e: NetworkException) {
                            // Only codes 400 to 499 fall through. For example, 503 is rethrown and
                            // aborts the pass with the row kept, while 404 is logged and the row
                            // is deleted.
                            if (e.statusCode < 400 || e.statusCode > 499) throw e
                            // 4xx client error: the event is dropped instead of retried
                            Logger.debug("IGNORED - ${EventType.fromId(eventTypeId)} ($uuid) : ${e.message}")
                        }


                        // Runs after a successful send or a dropped 4xx. Any exception thrown
                        // before this line leaves the row in place to be sent on the next flush.
                        database.delete("event", "uuid=?", arrayOf(uuid))

                        val format = SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss.SSS",
                            Locale.getDefault()
                        )
                        Logger.debug("FLUSHED - ${EventType.fromId(eventTypeId)} [$uuid] TRIGGERED AT [${format.format(Date(createdAt))}] SENT AT [${format.format(Date(sentAt))}]")
                    }
                }
            }
        }
    }

    private fun scheduleFlush(delay: Long) {
        // While a job is active, further requests are absorbed and their delay is ignored.
        if (job?.isActive == true) return
        job?.cancel()
        job =
            scope.launch {
                delay(delay)
                try {
                    flushMutex.withLock { flushQueue() }
                    // Reached only when flushQueue returns, which means the table was empty.
                    RetryPolicy.resetRetry()
                } catch (t: Throwable) {
                    if (RetryPolicy.isRetryable(t)) {
                        if (t is SSLPeerUnverifiedException) {
                            Logger.warning(t)
                        }
                        RetryPolicy.incrementRetry()
                        // This job is still active here, so it is let go for the retry to start.
                        job = null
                        scheduleFlush(RetryPolicy.getRetryDelay())
                    } else {
                        // Non-retryable failures end the job, and nothing runs again until the
                        // next enqueue or flush call.
                        when (t) {
                            is CancellationException -> {
                                Logger.debug("Flushing queue job was cancelled")
                            }
                            else -> {
                                Logger.error(t, "Something went wrong while flushing queue")
                            }
                        }
                    }
                }
            }
    }

    private fun isBufferFull(eventSize: Int): Boolean {
        val readableDatabase = databaseHelperLazy.value.readableDatabase
        val eventCount = DatabaseUtils.queryNumEntries(readableDatabase, "event")

        var sizeSum = 0L
        val cursor = readableDatabase.rawQuery("SELECT SUM(size) FROM event", null)
        cursor.use {
            if (cursor.moveToFirst())
                sizeSum = cursor.getLong(0)
        }

        // Checks whether adding one more event would pass either limit. For example, with a count
        // limit of 100 and 100 stored rows, 101 > 100 reports the buffer as full.
        return (eventCount + 1 > config.eventMaximumBufferCount
                || sizeSum + eventSize > config.eventMaximumBufferSize)

    }

    override suspend fun enqueue(eventType: EventType, event: Event) {
        withContext(Dispatchers.IO) {
            // Events arriving before start are discarded without a log line.
            if (!started.get()) return@withContext

            val writableDatabase = databaseHelperLazy.value.writableDatabase
            val eventUUID = event.uuid
            val eventCreatedAt = event.createdAt
            val serializedEvent = Gson().toJson(event)
            // The character length of the JSON string is used both for the size limit and for the
            // stored size column.
            val eventSize = serializedEvent.length

            if (isBufferFull(eventSize)) {
                Logger.warning("Exceeded event buffer size. Last event will be ignored.")
                return@withContext
            }

            ContentValues().apply {
                put("uuid", eventUUID)
                put("created_at", eventCreatedAt)
                put("type", eventType.id)
                put("body", serializedEvent)
                put("size", eventSize)
            }.let {
                writableDatabase.insert("event", null, it)

                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                val eventDescription = StringBuilder().apply {
                    append(eventType)

                    if (eventType == EventType.UNDEFINED) {
                        append("(${event.eventData?.detail?.name})")
                    }
                }

                Logger.debug("QUEUED - $eventDescription [${event.uuid}]($eventSize bytes) TRIGGERED AT [${format.format(
                    Date(eventCreatedAt))}]")

                // Every successful insert triggers a flush without delay, unless a flush job is
                // already active.
                scheduleFlush(0)
            }
        }
    }

    override fun stop() {
        // Only cancels the current job. started stays true, so a later enqueue or flush starts a
        // new job.
        job?.cancel()
    }

    override fun start() {
        // getAndSet makes repeated calls no-ops, so only one EventUploader is ever created with
        // this queue as its listener.
        if (started.getAndSet(true)) return
        EventUploader(context, this)
    }

    override fun flush() {
        // Has no effect while a flush or retry job is active.
        scheduleFlush(0L)
    }

}
