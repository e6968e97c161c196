/*
 * Robolectric tests of how Airbridge stores, refuses, retries and sends events, driven through the
 * app's modules and the library's own calls. Each test starts Airbridge and registers a
 * ScriptedSender through Koin, so sends wait on a latch and fail in a scripted order. storedRows
 * counts the rows waiting in the library's event table, and waitFor polls until a condition holds
 * or the time runs out. A last test exercises StringBuilderReflection.
 */
package co.tortavo.wayo

import android.database.DatabaseUtils
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.internal.DatabaseEventQueue
import co.ab180.airbridge.internal.event.EventSender
import co.ab180.airbridge.internal.m.b.a
import co.ab180.airbridge.internal.m.b.c
import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.internal.event.data.EventType
import co.ab180.airbridge.internal.event.model.Event
import co.ab180.airbridge.internal.network.NetworkException
import co.ab180.airbridge.internal.storage.database.DatabaseHelper
import co.tortavo.wayo.app.PPAnalyticsTools
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** A sender that waits for its gate, then answers with the next scripted failure, if any, or sends. */
class ScriptedSender(val gate: CountDownLatch, vararg failures: Exception) : EventSender() {
    /**
     * Consumed front to back, one per attempt; once the list is empty, every attempt succeeds.
     */
    private val failures = failures.toMutableList()
    val attempts = AtomicInteger()
    /**
     * Thread-safe, because send runs off the test thread while the test reads these values as it
     * polls.
     */
    val sent = CopyOnWriteArrayList<String?>()

    override fun send(typeId: Int, event: Event) {
        // A latch of 1 holds every send until the test counts down; a latch of 0 never blocks.
        gate.await()
        // Counted before the scripted failure, so failed attempts are included too.
        attempts.incrementAndGet()
        failures.removeFirstOrNull()?.let { throw it }
        sent.add(event.eventData?.detail?.name)
    }
}

/** The reflection helper as its callers use it: a subclass for one class, here StringBuilder. */
class StringBuilderReflection(className: String) : c(className) {
    fun append(text: String): Any = a("append", arrayOf(String::class.java), arrayOf(text))
    fun text(): Any = a("toString")
    fun parse(number: String): Any = a("java.lang.Integer", "parseInt", arrayOf(String::class.java), arrayOf(number))
}

@RunWith(RobolectricTestRunner::class)
class AirbridgeTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    private fun start(config: AirbridgeConfig, sender: EventSender) {
        Airbridge.init(app, config)
        // Registered after init, so the queue sends through the scripted sender.
        loadKoinModules(module { single { sender } })
    }

    private fun storedRows(): Long =
        DatabaseUtils.queryNumEntries(KoinJavaComponent.get<DatabaseHelper>(DatabaseHelper::class.java).readableDatabase, "event")

    private fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        // Deadline in milliseconds: the default of 10 gives 10000 ms, checked every 50 ms.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            // Fails the test, rather than hanging, once the deadline passes with the condition
            // still false.
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    @Test
    fun signUpIsStoredThenFlushedAndDeleted() {
        val sender = ScriptedSender(CountDownLatch(1))
        start(AirbridgeConfig(), sender)
        // An UNDEFINED event with no user or data leaves no row, and the last assertion expects it
        // to be logged as flushed.
        runBlocking { DatabaseEventQueue().enqueue(EventType.UNDEFINED, Event(user = null, eventData = null)) }
        assertEquals(0L, storedRows())

        // Goes through the JavaScript-facing module, the same path the app uses for sign-ups.
        JsRuntime(app).module<PPAnalyticsTools>("AndroidAnalyticsTools").signUpEvent("a@b.c")
        // The gate is still shut, so the event must wait in the table until the countdown.
        waitFor { storedRows() == 1L }
        sender.gate.countDown()

        waitFor { storedRows() == 0L }
        // Only the sign-up reached the sender; the UNDEFINED event never did.
        assertEquals(listOf("sign_up"), sender.sent)
        assertTrue(AnalyticsTest.logged("Airbridge", "FLUSHED - UNDEFINED"))
    }

    @Test
    fun fullBufferDropsTheNewEvent() {
        val byCount = ScriptedSender(CountDownLatch(1))
        // Under AirbridgeConfig(1), one stored event already fills the buffer.
        start(AirbridgeConfig(1), byCount)
        Airbridge.trackEvent("first")
        waitFor { storedRows() == 1L }
        Airbridge.trackEvent("second")
        // The second event is refused with a warning, and the row count stays at 1.
        waitFor { warnings() == 1 }
        assertEquals(1L, storedRows())
        byCount.gate.countDown()
        waitFor { storedRows() == 0L }

        // The gate is already open this time, and Airbridge is started again with the new config
        // and sender.
        start(AirbridgeConfig(100, 100), ScriptedSender(CountDownLatch(0)))
        // A 200-character event is refused under AirbridgeConfig(100, 100), even though the table
        // is empty.
        Airbridge.trackEvent("x".repeat(200))
        // warnings counts every matching line logged during the test, so the second refusal brings
        // it to 2.
        waitFor { warnings() == 2 }
        assertEquals(0L, storedRows())
    }

    private fun warnings() = ShadowLog.getLogsForTag("Airbridge").count { it.msg.contains("Exceeded event buffer size") }

    @Test
    fun clientErrorDropsTheEventAndOtherFailuresRetryLater() {
        // Attempt 1 gets 404, attempt 2 gets 503, attempt 3 gets IOException, and attempt 4 sends.
        val sender = ScriptedSender(CountDownLatch(0),
            NetworkException(404, "not found"), NetworkException(503, "unavailable"), IOException("offline"))
        start(AirbridgeConfig(), sender)

        Airbridge.trackEvent("dropped")
        // A client error removes the event without a retry.
        waitFor { sender.attempts.get() == 1 && storedRows() == 0L }
        Airbridge.trackEvent("kept")
        waitFor { sender.attempts.get() == 2 }
        // The 503 leaves the event stored for a later attempt.
        assertEquals(1L, storedRows())
        // Retried after 5 s (IOException), then after 10 s more, when it is sent.
        waitFor(20) { storedRows() == 0L }
        // Nothing is tried after the successful send, so a sent event is not sent again.
        assertEquals(4, sender.attempts.get())
        assertEquals(listOf("kept"), sender.sent)
    }

    @Test
    fun resumeAnswersTheDeepLink() {
        // Launches the activity with a VIEW intent that carries the link.
        AppStartTest.launch(Intent(Intent.ACTION_VIEW, Uri.parse("example://event?id=7")))

        // Expected under the empty tag, with the same link as the intent.
        assertTrue(AnalyticsTest.logged("", "Airbridge.getDeeplink onSuccess Uri = example://event?id=7"))
    }

    @Test
    fun reflectionHelperInvokesMethodsAndReportsWhatIsMissing() {
        val builder = StringBuilderReflection("java.lang.StringBuilder")
        // Both appends target the one instance built in the constructor.
        builder.append("way")
        builder.append("o")

        // The two appends are expected to build one string, read back through text.
        assertEquals("wayo", builder.text())
        // Expected to give the boxed Integer 42, so assertEquals compares it with an int.
        assertEquals(42, builder.parse("42"))
        // Expected to fail with the same exception type in two cases: at construction for an
        // unknown class, and at call time for a method Object lacks.
        assertThrows(a::class.java) { StringBuilderReflection("java.lang.Missing") }
        assertThrows(a::class.java) { StringBuilderReflection("java.lang.Object").append("x") }
    }
}
