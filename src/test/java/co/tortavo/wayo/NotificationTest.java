/*
 * Checks how a push's notificationExtra reaches JavaScript through the AndroidAppManager module. A
 * launch from a push hands the extra on once, and broken payloads hand on nothing. A push that
 * arrives while the activity runs becomes openNotification events for the registered listeners. A
 * push stored by ChannelIO is taken at launch. Each case launches MainActivity with the launcher
 * intent carrying the payload, then builds a new JsRuntime to reach the module.
 */
package co.tortavo.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import co.tortavo.wayo.app.AppManager;

import com.facebook.react.bridge.ReadableMap;
import com.zoyi.channel.plugin.android.ChannelIO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    private static Intent push(String notificationExtra) {
        // A push reaches the app as the launcher intent carrying its payload as a string extra.
        return AppStartTest.launcherIntent().putExtra("notificationExtra", notificationExtra);
    }

    /** What JavaScript's getNotificationExtra gets. */
    private static Object notificationExtra(AppManager appManager) {
        // getNotificationExtra takes an error callback and a success callback; both record into
        // calls, so entry 0 is whichever answered first, and only its first argument is returned.
        List<Object[]> calls = new ArrayList<>();
        appManager.getNotificationExtra(JsRuntime.callback(calls), JsRuntime.callback(calls));
        return calls.get(0)[0];
    }

    @Test
    public void launchFromAPushHandsItsExtraToJavaScriptOnce() {
        // Each case pairs a payload, whose extra field is itself JSON inside a string, with what
        // JavaScript must get: that inner string unescaped, so openChat's payload gives
        // {"type":"chat"}.
        String[][] cases = {
                {"{\"type\":\"openEvent\",\"extra\":\"{\\\"type\\\":\\\"event\\\",\\\"eventType\\\":\\\"coupon\\\"}\"}",
                        "{\"type\":\"event\",\"eventType\":\"coupon\"}"},
                {"{\"type\":\"openOutLink\",\"extra\":\"{\\\"type\\\":\\\"link\\\",\\\"linkUrl\\\":\\\"https://wayo.example/a\\\"}\"}",
                        "{\"type\":\"link\",\"linkUrl\":\"https://wayo.example/a\"}"},
                {"{\"type\":\"openChat\",\"extra\":\"{\\\"type\\\":\\\"chat\\\"}\"}", "{\"type\":\"chat\"}"},
        };
        for (String[] push : cases) {
            // Each case gets its own launch and module, so it checks only its own push.
            AppStartTest.launch(push(push[0]));
            AppManager appManager = new JsRuntime(app).module("AndroidAppManager");

            assertEquals(push[1], notificationExtra(appManager));
            // A second read gives the empty string, so the extra is handed on only once.
            assertEquals("", notificationExtra(appManager));
        }
    }

    @Test
    public void malformedOrMissingPayloadsHandNothingOn() {
        // Unparsable JSON, then a payload without an extra field; neither launch leaves anything
        // to hand on.
        AppStartTest.launch(push("{not json"));
        AppStartTest.launch(push("{\"type\":\"openEvent\"}"));
        AppManager appManager = new JsRuntime(app).module("AndroidAppManager");

        assertEquals("", notificationExtra(appManager));
    }

    @Test
    public void pushWhileRunningReachesEachRegisteredListener() {
        ActivityController<MainActivity> controller = AppStartTest.launch(AppStartTest.launcherIntent());
        JsRuntime js = new JsRuntime(app);
        AppManager appManager = js.module("AndroidAppManager");
        // Registering id a twice still yields one event for it below, so the test expects no
        // duplicate listeners per id.
        appManager.registerEventListener("openNotification", "a");
        appManager.registerEventListener("openNotification", "a");
        appManager.registerEventListener("openNotification", "b");

        // newIntent delivers a push to the running activity; each event's extra is the whole
        // payload JSON, not an inner field.
        controller.newIntent(push("{\"type\":\"openEvent\"}"));
        List<ReadableMap> events = js.events("openNotification");
        assertEquals(2, events.size());
        // The test expects events in registration order, a then b, each with its own _id.
        assertEquals("a", events.get(0).getString("_id"));
        assertEquals("openNotification", events.get(0).getString("type"));
        assertEquals("{\"type\":\"openEvent\"}", events.get(0).getString("extra"));
        assertEquals("b", events.get(1).getString("_id"));

        appManager.unRegisterEventListener("openNotification", "a");
        // Cleared so the count below sees only the second push.
        js.emits.clear();
        // Even an empty JSON object is sent on, to the one listener left.
        controller.newIntent(push("{}"));
        events = js.events("openNotification");
        assertEquals(1, events.size());
        assertEquals("b", events.get(0).getString("_id"));
        // Removing b too leaves no listener registered after the test.
        appManager.unRegisterEventListener("openNotification", "b");
    }

    @Test
    public void launchOpensAPushStoredByChannelIO() {
        // Seeds a stored push in the ChannelIO preferences file, which
        // ChannelIO.hasStoredPushNotification reads below.
        app.getSharedPreferences("ChannelIO", 0).edit().putString("storedPush", "{\"chatId\":\"7\"}").apply();

        AppStartTest.launch(AppStartTest.launcherIntent());

        // The launch must have taken the stored push, leaving none.
        assertFalse(ChannelIO.hasStoredPushNotification(app));
    }
}
