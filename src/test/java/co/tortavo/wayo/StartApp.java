/*
 * Runs the app as one Robolectric test with no assertions, printing each answer to standard
 * output. ShadowLog sends log output to System.out as well, so the app's logs interleave with the
 * printed answers. After launch it resumes a JsRuntime context with the activity and lists the
 * module names, then calls a few module methods.
 */
package co.tortavo.wayo;

import android.content.Intent;

import co.tortavo.wayo.app.AppManager;
import co.tortavo.wayo.app.ClearCacheModule;
import co.tortavo.wayo.app.PPAnalyticsTools;
import co.tortavo.wayo.app.PPFirebase;

import com.facebook.react.bridge.Callback;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (see README): launches MainActivity through MainApplication under Robolectric, with the
 * notificationExtra given as -DnotificationExtra=JSON if any, then calls the native modules as
 * JavaScript would and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static Callback print(String what) {
        // Prints the label and every argument of the call, so a callback invoked with (null, "x")
        // prints "what -> [null, x]".
        return args -> System.out.println(what + " -> " + Arrays.toString(args));
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Intent intent = AppStartTest.launcherIntent();
        String notificationExtra = System.getProperty("notificationExtra");
        // Without the property, the launch is a plain start from the launcher.
        if (notificationExtra != null) {
            intent.putExtra("notificationExtra", notificationExtra);
        }
        MainActivity activity = AppStartTest.launch(intent).get();
        JsRuntime js = new JsRuntime((MainApplication) RuntimeEnvironment.getApplication());
        // Resumed so that modules find a current activity to work from.
        js.context.onHostResume(activity);
        System.out.println("native modules -> " + js.moduleNames());

        AppManager appManager = js.module("AndroidAppManager");
        // Each method gets separate error and success printers, so the output shows which path
        // answered.
        appManager.getNotificationExtra(print("getNotificationExtra error"), print("getNotificationExtra"));
        appManager.getDeviceToken(print("getDeviceToken error"), print("getDeviceToken"));
        appManager.openLocationSettings(print("openLocationSettings"));
        ((ClearCacheModule) js.module("ClearCache")).clearAppCache(print("clearAppCache"));
        ((PPFirebase) js.module("AndroidFirebase")).logEventWithName("open_map");
        ((PPAnalyticsTools) js.module("AndroidAnalyticsTools")).signUpEvent("guest@wayo.example");
        AnalyticsTest.logged("Airbridge", "FLUSHED");
    }
}
