/*
 * Runs the install-time and process-start setup before the inherited onCreate, all from one
 * PackageInfo query for the app's own package, so MainApplication starts on a prepared process.
 */
package co.tortavo.wayo;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.IBinder;

import com.facebook.soloader.SoLoader;
import com.google.android.gms.measurement.AppMeasurementService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The host's part, on the test side. React Native's native libraries cannot load on a JVM, so
 * SoLoader is put in test mode; and as Android does, the permissions that the manifest asks for are
 * granted at install and its providers (Firebase's and Facebook's init) are created before the
 * app's onCreate. Then MainApplication starts.
 */
public class TestMainApplication extends MainApplication {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        // Set first, before anything below or in super.onCreate can reach SoLoader.
        SoLoader.setInTestMode();
        try {
            // One query returns both the providers and the permissions that the manifest declares.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
            Shadows.shadowOf(this).grantPermissions(info.requestedPermissions);
            for (ProviderInfo provider : info.providers) {
                // create(provider) passes the manifest's ProviderInfo, so each provider gets its
                // declared authority; a provider class absent from the test classpath ends startup
                // with ClassNotFoundException.
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
            // Firebase's in-app measurement binds to its service in the app, which Android would start.
            Intent measurement = new Intent("com.google.android.gms.measurement.START")
                    .setComponent(new ComponentName(this, AppMeasurementService.class));
            // The service is created and bound once here, and its binder is kept for later binds.
            IBinder binder = Robolectric.buildService(AppMeasurementService.class, measurement).create().get().onBind(measurement);
            // From now on, a bindService with an equal intent connects to that binder, as it would
            // to the running service.
            Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(measurement, measurement.getComponent(), binder);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // Either failure means the manifest doesn't match the running package or classpath,
            // and startup stops rather than go on half set up.
            throw new IllegalStateException(e);
        }
        // Called last, so MainApplication starts with permissions, providers and the measurement
        // binding already in place.
        super.onCreate();
    }
}
