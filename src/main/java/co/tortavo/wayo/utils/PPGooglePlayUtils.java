/*
 * Wraps one Firebase call that starts token issuance, returning nothing and waiting for nothing.
 */
package co.tortavo.wayo.utils;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;

public class PPGooglePlayUtils {

    /**
     * Asks for the instance-ID token at launch; once issued, FirebaseInstanceId.getToken gives it.
     */
    public static void getInstanceIdToken(Activity activity) {
        // The returned Task is dropped, so the caller never learns when or whether a token
        // arrives.
        FirebaseInstanceId.getInstance().getInstanceId();
    }
}
