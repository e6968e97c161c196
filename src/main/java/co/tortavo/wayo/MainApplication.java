/*
 * Starts the app process and owns the single React Native host it hands out through
 * getReactNativeHost. The host turns on developer support only when the build is debuggable, and
 * offers JavaScript the stock React package plus the app's own modules. onCreate loads native code
 * first, then gives each analytics and storage helper the application context, and starts
 * Airbridge last with a default config.
 */
package co.tortavo.wayo;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.AirbridgeConfig;
import co.tortavo.wayo.app.AndroidAppManagerReactPackage;
import co.tortavo.wayo.app.PPAnalyticsTools;
import co.tortavo.wayo.app.PPFacebook;
import co.tortavo.wayo.app.PPFirebase;
import co.tortavo.wayo.app.PPKakao;
import co.tortavo.wayo.utils.PPPreferenceUtils;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Built together with the Application, so there is one host per process; the test classes
     * reach it through getReactNativeHost.
     */
    private final ReactNativeHost mReactNativeHost = new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // True only when the debuggable flag is set; AppStartTest sets that flag to show the
            // volume-down dev menu opening.
            return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Both packages are created fresh each time the host asks for them.
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new AndroidAppManagerReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before anything that loads native code; the second argument is false.
        SoLoader.init(this, false);
        // The modules read these contexts when React Native builds them, so they are set first.
        PPKakao.initialize(this);
        PPFacebook.initialize(this);
        PPFirebase.initialize(this);
        PPAnalyticsTools.initialize(this);
        PPPreferenceUtils.initialize(this);
        // Runs after the helpers are set up, with a default AirbridgeConfig.
        Airbridge.init(this, new AirbridgeConfig());
    }
}
