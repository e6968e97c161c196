/*
 * Robolectric tests of the device-facing modules JavaScript calls: AppManager's image deletion,
 * device token, launcher badge and settings shortcut, plus ClearCacheModule. Modules come from one
 * JsRuntime built per test. Callback results collect in calls, one argument array per invocation,
 * so each assertion reads what a callback received, in order.
 */
package co.tortavo.wayo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;

import co.tortavo.wayo.app.AppManager;
import co.tortavo.wayo.app.ClearCacheModule;
import co.tortavo.wayo.app.ClearCachePackage;

import com.facebook.react.bridge.NativeModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceModulesTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final JsRuntime js = new JsRuntime(app);
    /**
     * Resolved by its JavaScript name, as the other modules are.
     */
    private final AppManager appManager = js.module("AndroidAppManager");
    /**
     * Each entry is the argument array of one callback invocation.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @Test
    public void deleteStorageImageDeletesBothFilesAndSkipsEmptyPaths() throws IOException {
        File cropped = File.createTempFile("cropped", ".jpg");
        File original = File.createTempFile("original", ".jpg");

        // An empty cropped path and a missing original are both passed over without error, and the
        // real original is left alone.
        appManager.deleteStorageImage("", new File(original, "missing").getPath());
        assertTrue(original.exists());
        // Both paths exist this time, so both files are removed.
        appManager.deleteStorageImage(cropped.getPath(), original.getPath());

        assertFalse(cropped.exists());
        assertFalse(original.exists());
    }

    @Test
    public void getDeviceTokenAnswersThroughCallback() {
        AppStartTest.launch(AppStartTest.launcherIntent());

        // A call to the first callback would add an error marker to calls, so only the second
        // callback is expected to fire.
        appManager.getDeviceToken(args -> calls.add(new Object[] {"error"}), JsRuntime.callback(calls));

        // The token server cannot be reached here, so no token has been issued.
        assertArrayEquals(new Object[] {null}, calls.get(0));
    }

    @Test
    public void updateBadgeCountReachesTheLauncher() {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName home = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.MainActivity");
        // Installs a home activity and a receiver for BADGE_COUNT_UPDATE in the same package,
        // giving the package manager a launcher to resolve.
        packageManager.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(home, homeFilter);
        ComponentName receiver = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        packageManager.addReceiverIfNotPresent(receiver);
        packageManager.addIntentFilterForReceiver(receiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        appManager.updateBadgeCount(5);

        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction()))
                .findFirst().get();
        // -1 as the fallback makes a missing extra fail the check instead of reading as 0.
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        assertEquals("co.tortavo.wayo", badge.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void openLocationSettingsOpensTheAppDetailsOnlyWithAnActivity() {
        // No activity is attached yet, so the callback gets false and nothing starts.
        appManager.openLocationSettings(JsRuntime.callback(calls));
        MainActivity activity = AppStartTest.launch(AppStartTest.launcherIntent()).get();
        // Makes the launched activity the React context's current one.
        js.context.onHostResume(activity);
        appManager.openLocationSettings(JsRuntime.callback(calls));

        // The first call, made with no activity, answers false; the second answers true.
        assertArrayEquals(new Object[] {false}, calls.get(0));
        assertArrayEquals(new Object[] {true}, calls.get(1));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Opens the details page of this app's own package.
        assertEquals(Uri.parse("package:co.tortavo.wayo"), settings.getData());
    }

    @Test
    public void clearCacheEmptiesTheCacheDirectory() throws IOException {
        File folder = new File(app.getCacheDir(), "images");
        assertTrue(folder.mkdirs());
        assertTrue(new File(folder, "a.jpg").createNewFile());
        // A nested folder holding a file, plus a top-level file, so both the recursive case and
        // the plain case run.
        assertTrue(new File(app.getCacheDir(), "b.tmp").createNewFile());

        ClearCacheModule clearCache = js.module("ClearCache");
        clearCache.clearAppCache(JsRuntime.callback(calls));

        assertEquals(1, calls.size());
        // The cache directory itself survives; only its contents go.
        assertTrue(app.getCacheDir().exists());
        assertEquals(0, app.getCacheDir().list().length);
        // ClearCachePackage also provides the module on its own, as its single module.
        List<NativeModule> alone = new ClearCachePackage().createNativeModules(js.context);
        assertEquals(1, alone.size());
        assertEquals("ClearCache", alone.get(0).getName());
    }
}
