/*
 * Forwards React Native calls made under the name "AndroidFacebook" to one shared Facebook
 * AppEventsLogger. The logger is created lazily from the static context set by initialize, and the
 * same logger is kept for all later calls, so initialize must run before the first event. Plain
 * events are logged by name. Purchases copy the JS parameter map into a Bundle of strings and
 * record the amount in KRW.
 */
package co.tortavo.wayo.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.tortavo.wayo.utils.PPReactUtils;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PPFacebook extends ReactContextBaseJavaModule {
    private static AppEventsLogger mInstance;
    private static Context sContext;

    public PPFacebook(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "AndroidFacebook";
    }

    @ReactMethod
    public void logEventWithName(String eventName) {
        // A null name returns without logging anything and without reporting an error to JS.
        if (eventName == null) {
            return;
        }

        PPFacebook.getInstance().logEvent(eventName);
    }

    @ReactMethod
    public void logPurchase(Double totalAmount, ReadableMap parameters) {
        if (totalAmount == null || parameters == null) {
            return;
        }


        Bundle parameterBundle = new Bundle();

        try {
            // Every value is stored with getString, so numbers and booleans arrive as text. If a
            // JSONException occurs, the keys copied so far stay in the bundle and the purchase is
            // still logged.
            JSONObject json = PPReactUtils.reactToJSON(parameters);
            for (Iterator<String> it = json.keys(); it.hasNext();) {
                String key = it.next();
                parameterBundle.putString(key, json.getString(key));
            }
        } catch (JSONException e) {
            // pass
        }

        // The Double is unboxed, and new BigDecimal(double) keeps its exact binary value. The
        // currency is always KRW, whatever the parameters say.
        PPFacebook.getInstance().logPurchase(new BigDecimal(totalAmount), Currency.getInstance("KRW"), parameterBundle);
    }

    public static void initialize(Context context){
        sContext = context;
    }

    /**
     * The logger is created from sContext on first use and the same one is returned afterwards, so
     * sContext must already be set by initialize.
     */
    public static AppEventsLogger getInstance() {
        if (mInstance == null) {
            mInstance = AppEventsLogger.newLogger(sContext);
        }
        return mInstance;
    }
}
