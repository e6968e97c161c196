/*
 * Robolectric tests of what launching the main activity does. They check that the React host gets
 * an instance with the expected native modules, that a home-screen shortcut is requested only
 * once, that configuration changes are broadcast, and that the dev menu opens only in a debuggable
 * app. launch and launcherIntent are shared with the other test classes. broadcasts reads the
 * intents the shadow application recorded, filtered by action.
 */
package co.tortavo.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;

import co.tortavo.wayo.utils.PPPreferenceUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    static ActivityController<MainActivity> launch(Intent intent) {
        // setup drives the activity through create, start and resume before returning the
        // controller.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static Intent launcherIntent() {
        // An explicit launcher intent, aimed at MainActivity by class name.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("co.tortavo.wayo", MainActivity.class.getName());
    }

    private List<Intent> broadcasts(String action) {
        // Recorded broadcasts build up over the whole test, so a second launch adds to the same
        // list.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).collect(Collectors.toList());
    }

    @Test
    public void launcherStartsTheAppWithItsModules() {
        launch(launcherIntent());

        // An instance exists only once the launch has built it.
        assertTrue(app.getReactNativeHost().hasInstance());
        // Compared as sets, so order is ignored but a missing or extra module fails.
        assertEquals(new HashSet<>(Arrays.asList("AndroidAppManager", "AndroidEventManager", "AndroidFirebase",
                        "AndroidFacebook", "AndroidKakao", "AndroidGcpClient", "AndroidAnalyticsTools", "ClearCache")),
                new HashSet<>(new JsRuntime(app).moduleNames()));
    }

    @Test
    public void firstLaunchRequestsTheShortcutOnce() {
        launch(launcherIntent());
        List<Intent> shortcuts = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals(1, shortcuts.size());
        assertEquals("Wayo", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("co.tortavo.wayo:mipmap/ic_launcher", icon.resourceName);
        // Set by the first launch; the next launch must then send no second request.
        assertTrue(PPPreferenceUtils.getBoolean("pref_is_shortcut"));

        launch(launcherIntent());
        // Still 1, although the list holds the broadcasts of both launches.
        assertEquals(1, broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").size());
    }

    @Test
    public void configurationChangeIsBroadcast() {
        ActivityController<MainActivity> controller = launch(launcherIntent());
        // A copy of the current configuration with only the orientation changed.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        controller.configurationChange(landscape);

        List<Intent> changes = broadcasts("onConfigurationChanged");
        assertEquals(1, changes.size());
        // The broadcast carries the new configuration itself under newConfig.
        Configuration sent = changes.get(0).getParcelableExtra("newConfig");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, sent.orientation);
    }

    @Test
    public void volumeDownOpensTheDevMenuOnlyWithDeveloperSupport() {
        MainActivity release = launch(launcherIntent()).get();
        // The app is not debuggable by default, so the key goes unhandled and no dialog appears.
        assertFalse(release.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void volumeDownOpensTheDevMenuInADebuggableApp() {
        // Set before launch, so the debuggable check in MainApplication already passes when the
        // activity starts.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainActivity debug = launch(launcherIntent()).get();
        // This time the key is handled and the dev menu shows as a dialog.
        assertTrue(debug.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
