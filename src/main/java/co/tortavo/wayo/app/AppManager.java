/*
 * Exposes app utilities to JavaScript as the AndroidAppManager module: deleting image files,
 * reading the push token, badge counts, opening settings, and listener registration passed on to
 * EventManager's static registry. getNotificationExtra is the reading side of the
 * pending-notification hand-off that MainActivity.onCreate writes into preferences; each read
 * clears the stored value.
 */
package co.tortavo.wayo.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import co.tortavo.wayo.models.PPNotification;
import co.tortavo.wayo.models.PPNotificationExtra;
import co.tortavo.wayo.utils.PPPreferenceUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.io.File;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AppManager extends ReactContextBaseJavaModule {
    
    public AppManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    
    @Override
    public String getName() {
        return "AndroidAppManager";
    }
    
    @ReactMethod
    public void deleteStorageImage(String croppedFilePath, String originalFilePath) {
        // Each path is handled on its own; a null path or a missing file is skipped, and the
        // result of delete is not reported back.
        if (croppedFilePath != null && croppedFilePath != "") {
            File file = new File(croppedFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        
        if (originalFilePath != null && originalFilePath != "") {
            File file = new File(originalFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
    
    @ReactMethod
    public void getDeviceToken(Callback errorCallback, Callback callback) {
        try {
            // The token is passed to the success callback as returned, which can be null when none
            // has been issued yet.
            String deviceToken = FirebaseInstanceId.getInstance().getToken();
            callback.invoke(deviceToken);
        } catch (IllegalViewOperationException e) {
            errorCallback.invoke(e.getMessage());
        }
    }
    
    @ReactMethod
    public void getNotificationExtra(Callback errorCallback, Callback callback) {
        try {
            String notificationExtraString = PPPreferenceUtils.getString("pref_notification_extra", null);
            
            if (notificationExtraString == null) {
                callback.invoke("");
            } else {
                Gson gson = new Gson();
                
                // The stored value is parsed as a PPNotification, then its extra field again as
                // PPNotificationExtra; only that inner object goes back to JS, as JSON.
                PPNotification notification = gson.fromJson(notificationExtraString, PPNotification.class);
                PPNotificationExtra notificationExtra = null;
                
                if (notification != null && notification.extra != null) {
                    notificationExtra = gson.fromJson(notification.extra, PPNotificationExtra.class);
                }
                
                // Both branches clear the preference, so a stored notification is delivered at
                // most once and a second call gets an empty string.
                if (notificationExtra != null && notificationExtra.type != null) {
                    PPPreferenceUtils.putString("pref_notification_extra", null);
                    callback.invoke(gson.toJson(notificationExtra));
                } else {
                    PPPreferenceUtils.putString("pref_notification_extra", null);
                    callback.invoke("");
                }
            }
        } catch (IllegalViewOperationException e) {
            errorCallback.invoke(e.getMessage());
        }
    }
    
    @ReactMethod
    public void updateBadgeCount(int count) {
        // A count of 0 clears the launcher badge.
        ShortcutBadger.applyCount(getReactApplicationContext(), count);
    }
    
    @ReactMethod
    public void registerEventListener(String eventType, String _id) {
        EventManager.registerEventListener(eventType, _id);
    }
    
    @ReactMethod
    public void unRegisterEventListener(String eventType, String _id) {
        EventManager.unRegisterEventListener(eventType, _id);
    }
    
    @ReactMethod
    public void openLocationSettings(Callback callback) {
        // The callback gets false when no activity is attached, true once settings open, or the
        // exception message on failure, so JS must handle three kinds of result.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            callback.invoke(false);
            
            return;
        }
        
        try {
            // Opens this app's details page in system settings, where its permissions can be
            // changed.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + getReactApplicationContext().getPackageName()));
            activity.startActivity(intent);
            
            callback.invoke(true);
        } catch (Exception e) {
            callback.invoke(e.getMessage());
        }
    }
}
