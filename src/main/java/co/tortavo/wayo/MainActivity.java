/*
 * Hosts the React Native root component and passes Android launch events into it. onCreate parses
 * a notification payload from the launching intent and stores a reduced JSON form under
 * pref_notification_extra, which AppManager.getNotificationExtra later reads and clears.
 * onNewIntent instead forwards the raw payload straight to JS listeners through EventManager.
 * onResume hands the current intent to Airbridge for deep-link lookup, which is why onNewIntent
 * calls setIntent first.
 */
package co.tortavo.wayo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.AirbridgeCallback;
import co.tortavo.wayo.app.EventManager;
import co.tortavo.wayo.models.ChatNotificationExtra;
import co.tortavo.wayo.models.PPNotification;
import co.tortavo.wayo.models.PPNotificationExtra;
import co.tortavo.wayo.utils.PPGooglePlayUtils;
import co.tortavo.wayo.utils.PPPreferenceUtils;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.google.gson.Gson;
import com.zoyi.channel.plugin.android.ChannelIO;

import java.sql.Timestamp;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends ReactActivity {
    
    @Override
    protected String getMainComponentName() {
        return "wayo";
    }
    
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new DefaultReactActivityDelegate(
                this, getMainComponentName(), DefaultNewArchitectureEntryPoint.getFabricEnabled());
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebroadcasts each configuration change, such as rotation or locale, as an intent with
        // the action onConfigurationChanged, carrying the Configuration in the newConfig extra.
        Intent intent = new Intent ("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        this.sendBroadcast(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the superclass restores no saved state,
        // so the React root starts fresh after the process is recreated.
        super.onCreate(null);
        
        // Stays true only until addShortcut sets pref_is_shortcut, so the shortcut broadcast and
        // the badge reset to zero happen once while the preference survives.
        if (!PPPreferenceUtils.getBoolean("pref_is_shortcut")) {
            addShortcut(this);
            ShortcutBadger.applyCount(getApplicationContext(), 0);
        }
        
        PPGooglePlayUtils.getInstanceIdToken(this);
        
        if (ChannelIO.hasStoredPushNotification(this)) {
            ChannelIO.openStoredPushNotification(this);
        }
        
        try {
            Intent intent = getIntent();
            String notificationExtra = intent.getStringExtra("notificationExtra");
            
            // The extra is JSON. Three kinds of type are recognised; any other type, or a null
            // parse result, stores nothing and leaves an earlier stored value in place.
            if (notificationExtra != null) {
                Gson gson = new Gson();
                PPNotification notification = gson.fromJson(notificationExtra, PPNotification.class);
                
                if (notification != null && notification.type != null && notification.type.equals("openEvent")) {
                    // The nested extra is itself JSON; its type and eventType overwrite the outer
                    // ones, so the stored copy no longer reads openEvent. A missing nested extra
                    // makes nestedExtra null, and the resulting exception is swallowed by the
                    // catch below.
                    PPNotificationExtra nestedExtra = gson.fromJson(notification.extra, PPNotificationExtra.class);
                    
                    notification.type = nestedExtra.type;
                    notification.eventType = nestedExtra.eventType;
                    
                    PPPreferenceUtils.putString("pref_notification_extra", gson.toJson(notification));
                } else if (notification != null && notification.type != null && notification.type.equals("openChat")) {
                    // For openChat the whole payload is reparsed as ChatNotificationExtra and
                    // stamped with the time it was opened, instead of unpacking a nested extra.
                    ChatNotificationExtra chatNotificationExtra = gson.fromJson(notificationExtra, ChatNotificationExtra.class);
                    chatNotificationExtra.openedAt = new Timestamp(System.currentTimeMillis());
                    PPPreferenceUtils.putString("pref_notification_extra", gson.toJson(chatNotificationExtra));
                } else if (notification != null && notification.type != null && (notification.type.equals("openInLink") || notification.type.equals("openOutLink"))) {
                    // Link notifications copy linkUrl as well as type and eventType from the
                    // nested extra.
                    PPNotificationExtra nestedExtra = gson.fromJson(notification.extra, PPNotificationExtra.class);
                    
                    notification.type = nestedExtra.type;
                    notification.eventType = nestedExtra.eventType;
                    notification.linkUrl = nestedExtra.linkUrl;
                    
                    PPPreferenceUtils.putString("pref_notification_extra", gson.toJson(notification));
                }
            }
        } catch (Exception e) {
            // do nothing.
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // getIntent returns the latest intent here because onNewIntent calls setIntent; the
        // results are only logged.
        Airbridge.getDeeplink(getIntent(), new AirbridgeCallback<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // SDK successfully fetched Airbridge Deeplink URL.
                Log.d("", "Airbridge.getDeeplink onSuccess Uri = " + uri);
            }
            
            @Override
            public void onFailure(Throwable throwable) {
                Log.d("", "Airbridge.getDeeplink onFailure = " + throwable);
            }
            
            @Override
            public void onComplete() {
                Log.d("", "Airbridge.getDeeplink onComplete = ");
            }
        });
        
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, later getIntent calls, including the Airbridge lookup in onResume, would
        // still see the intent that first launched the activity.
        setIntent(intent);
        
        String notificationExtra = intent.getStringExtra("notificationExtra");
        
        // While the activity is running the payload skips preferences; the raw JSON goes to every
        // JS listener registered for openNotification.
        if (notificationExtra != null) {
            EventManager.sendEventToEventListeners(EventManager.EVENT_TYPE_OPEN_NOTIFICATION, notificationExtra);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void addShortcut(Context context) {
        // The target intent relaunches this activity from the launcher category; duplicate set to
        // false asks the launcher not to add a second copy.
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setClassName(context, this.getClass().getName());
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));
        addIntent.putExtra("duplicate", false);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(addIntent);
        
        // Set right after the broadcast, with no confirmation from the launcher, so the shortcut
        // is attempted only once.
        PPPreferenceUtils.putBoolean("pref_is_shortcut", true);
    }
    
    // Volume-down key opens the React Native dev options dialog when developer support is enabled
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                && getReactNativeHost().getUseDeveloperSupport()
                && getReactInstanceManager() != null) {
            getReactInstanceManager().showDevOptionsDialog();
            return true;
        }
        
        return super.onKeyUp(keyCode, event);
    }
}
