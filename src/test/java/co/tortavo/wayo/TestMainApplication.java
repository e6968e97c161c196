package co.tortavo.wayo;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;

/**
 * The host's part, on the test side. React Native's native libraries cannot load on a JVM, so
 * SoLoader is put in test mode; and as Android does before an app's onCreate, the providers that
 * the manifest lists (Firebase's and Facebook's init) are created. Then MainApplication starts.
 */
public class TestMainApplication extends MainApplication {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
