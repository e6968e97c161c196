/*
 * Bridges calls made under "AndroidFirebase" to one FirebaseAnalytics instance, which is created
 * lazily from the context given to initialize. Events can be logged with no parameters, with a JS
 * map copied into string Bundle entries, or as a screen-view event carrying a screen name. In
 * every method a null argument returns without logging.
 */
package co.tortavo.wayo.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.tortavo.wayo.utils.PPReactUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PPFirebase extends ReactContextBaseJavaModule {
    private static FirebaseAnalytics mInstance;
    private static Context sContext;

    public PPFirebase(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "AndroidFirebase";
    }

    @ReactMethod
    public void logEventWithName(String eventName) {
        if (eventName == null) {
            return;
        }

        // An empty bundle is passed rather than null, so the event is logged with no parameters.
        Bundle bundle = new Bundle();
        PPFirebase.getInstance().logEvent(eventName, bundle);
    }

    @ReactMethod
    public void logEventWithNameParameters(String eventName, ReadableMap parameters) {
        if (eventName == null || parameters == null) {
            return;
        }

        Bundle bundle = new Bundle();

        try {
            // Values are copied as strings through getString, so a number 3 is logged as "3".
            // After a JSONException, the keys already copied stay in the bundle and the event is
            // still logged.
            JSONObject json = PPReactUtils.reactToJSON(parameters);
            for (Iterator<String> it = json.keys(); it.hasNext();) {
                String key = it.next();
                bundle.putString(key, json.getString(key));
            }
        } catch (JSONException e) {
            // pass
        }

        PPFirebase.getInstance().logEvent(eventName, bundle);
    }

    @ReactMethod
    public void setScreenNameWithScreenClass(String screenName) {
        if (screenName == null) {
            return;
        }

       Bundle bundle = new Bundle();
       // Screen tracking is a SCREEN_VIEW event with only the SCREEN_NAME parameter. No screen
       // class entry is added.
       bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
       PPFirebase.getInstance().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static void initialize(Context context){
        sContext = context;
    }

    /**
     * The instance is created from sContext on first call and reused afterwards, so initialize
     * must run before any event is logged.
     */
    public static FirebaseAnalytics getInstance() {
        if (mInstance == null) {
            mInstance = FirebaseAnalytics.getInstance(sContext);
        }
        return mInstance;
    }

}
