/*
 * Lets JavaScript empty the app's internal and external cache folders. clearAppCache runs
 * deleteContents on each folder, which walks it depth-first and deletes every entry inside. It
 * then reports back through the callback, with no arguments, once both folders are done.
 */
package co.tortavo.wayo.app;

import java.io.File;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Module exposed to JavaScript as "ClearCache": empties the app's cache directories.
 */
public class ClearCacheModule extends ReactContextBaseJavaModule {

    public ClearCacheModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name, and DeviceModulesTest expects it among the
        // app's modules.
        return "ClearCache";
    }

    /**
     * Deletes what the internal and external cache directories hold, keeping the directories, then
     * invokes callback.
     */
    @ReactMethod
    public void clearAppCache(Callback callback) {
        ReactApplicationContext context = getReactApplicationContext();
        deleteContents(context.getCacheDir());
        // getExternalCacheDir gives null when shared storage is unavailable; deleteContents then
        // returns at once.
        deleteContents(context.getExternalCacheDir());
        // Called once on the calling thread after both deletions, whether or not every file could
        // be removed.
        callback.invoke();
    }

    private static void deleteContents(File directory) {
        // listFiles gives null for a plain file, which ends the recursion at each leaf.
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children go first because File.delete does not remove a directory that still has
            // entries; a failed delete is ignored.
            deleteContents(file);
            file.delete();
        }
    }
}
