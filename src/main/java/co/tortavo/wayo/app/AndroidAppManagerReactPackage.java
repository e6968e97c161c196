/*
 * Bundles the app's native modules for React Native: createNativeModules builds a new instance of
 * each of eight modules against the given context, and no view managers are supplied.
 */
package co.tortavo.wayo.app;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndroidAppManagerReactPackage implements ReactPackage {
    
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list, so this package adds no native UI components.
        return Arrays.<ViewManager>asList(
        );
    }
    
    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext
    ) {
        List<NativeModule> modules = new ArrayList<>();
        
        modules.add(new AppManager(reactContext));
        // Constructing EventManager also sets its static reactContext, which its event emitting
        // depends on.
        modules.add(new EventManager(reactContext));
        modules.add(new PPFirebase(reactContext));
        modules.add(new PPFacebook(reactContext));
        modules.add(new PPKakao(reactContext));
        modules.add(new PPGcpClient(reactContext));
        modules.add(new PPAnalyticsTools(reactContext));
        modules.add(new ClearCacheModule(reactContext));
        return modules;
    }
    
}
