/*
 * Robolectric tests that the analytics modules JavaScript calls reach Firebase, Facebook,
 * Airbridge and the Kakao ad tracker. Each test first launches the main activity, then calls the
 * modules through JsRuntime and watches the SDKs' own log output. logged polls ShadowLog and idles
 * the main looper on each pass, so work posted there runs before the next check.
 */
package co.tortavo.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import co.ab180.airbridge.Airbridge;
import co.tortavo.wayo.app.PPAnalyticsTools;
import co.tortavo.wayo.app.PPFacebook;
import co.tortavo.wayo.app.PPFirebase;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private JsRuntime js;

    @Before
    public void startApp() {
        // Lets FA messages at verbose level through, since the Firebase assertions read them.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        // Starts the main activity before any module call, as the app does.
        AppStartTest.launch(AppStartTest.launcherIntent());
        js = new JsRuntime((MainApplication) RuntimeEnvironment.getApplication());
    }

    /** Waits up to ten seconds for a message under tag that contains each of parts. */
    static boolean logged(String tag, String... parts) {
        for (int i = 0; i < 100; i++) {
            // Runs tasks posted to the main thread, so events handed off there are logged before
            // the scan.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                boolean all = true;
                for (String part : parts) {
                    // A message matches only if it contains every part, in any order; for example,
                    // both page=2.0 and query=seoul.
                    all &= item.msg.contains(part);
                }
                if (all) {
                    return true;
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of ignoring it.
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    @Test
    public void firebaseLogsEventsParametersAndScreens() {
        PPFirebase firebase = js.module("AndroidFirebase");
        firebase.logEventWithName("open_map");
        // The integer 2 is expected in the log as 2.0, so the parameter reaches Firebase as a
        // double.
        firebase.logEventWithNameParameters("search", JavaOnlyMap.of("query", "seoul", "page", 2));
        firebase.setScreenNameWithScreenClass("Home");
        // A null name must not throw; nothing is asserted about it.
        firebase.logEventWithName(null);

        assertTrue(logged("FA", "Logging event: origin=app,name=open_map,"));
        assertTrue(logged("FA", "Logging event: origin=app,name=search,", "page=2.0", "query=seoul"));
        // The screen call is expected to show up as a screen_view event naming Home.
        assertTrue(logged("FA", "Logging event: origin=app,name=screen_view", "ga_screen(_sn)=Home"));
    }

    @Test
    public void facebookLogsEventsAndPurchasesInKrw() {
        FacebookSdk.setIsDebugEnabled(true);
        // Together with debug mode, this makes the Facebook SDK log app events under
        // FacebookSDK.AppEvents.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        PPFacebook facebook = js.module("AndroidFacebook");
        facebook.logEventWithName("open_map");
        facebook.logPurchase(15000.0, JavaOnlyMap.of("item", "booking"));
        // A null amount must log no purchase at all, which the last assertion checks.
        facebook.logPurchase(null, JavaOnlyMap.of("item", "none"));

        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"open_map\""));
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"fb_mobile_purchase\"", "\"item\":\"booking\"",
                "\"fb_currency\":\"KRW\"", "\"_valueToSum\":15000"));
        // Checked only after the other purchase has appeared, so a null-amount purchase logged at
        // the same time would be visible by then.
        assertFalse(ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream().anyMatch(item -> item.msg.contains("none")));
    }

    @Test
    public void signUpAndOrderReachAirbridgeAndTheKakaoAdTracker() {
        PPAnalyticsTools analytics = js.module("AndroidAnalyticsTools");
        analytics.signUpEvent("a@b.c");
        // Passed as an int, yet the logs expect 15000.0, so the price is passed on as a double.
        analytics.orderCompleted(15000);

        // The sign-up sets both the Airbridge user's id and email to the same address.
        assertEquals("a@b.c", Airbridge.getCurrentUser().getId());
        assertEquals("a@b.c", Airbridge.getCurrentUser().getEmail());
        assertTrue(logged("Airbridge", "SENT", "\"name\":\"sign_up\"", "\"email\":\"a@b.c\""));
        assertTrue(logged("Airbridge", "SENT", "\"name\":\"order_completed\"", "\"price\":15000.0",
                "\"totalValue\":15000.0", "\"currency\":\"KRW\""));
        // The sign-up is also expected as a CompleteRegistration event tagged signup.
        assertTrue(logged("KakaoAdTracker", "CompleteRegistration {\"tag\":\"signup\"}"));
        // One product with quantity 1 at the order price, so total_price equals price.
        assertTrue(logged("KakaoAdTracker", "Purchase {\"products\":[{\"name\":\"booking\",\"quantity\":1,\"price\":15000.0}],"
                + "\"currency\":\"KRW\",\"total_quantity\":1,\"total_price\":15000.0"));
    }
}
