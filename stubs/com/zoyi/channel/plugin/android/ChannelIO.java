// Stand-in for ChannelIO, a chat service that no registry serves. A push it received is kept in
// the SharedPreferences file "ChannelIO" under "storedPush", where a run can put one; opening it
// logs it under the tag "ChannelIO" and clears it.
package com.zoyi.channel.plugin.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ChannelIO {
    private static final String STORED_PUSH = "storedPush";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("ChannelIO", Context.MODE_PRIVATE);
    }

    public static boolean hasStoredPushNotification(Context context) {
        return getPreferences(context).contains(STORED_PUSH);
    }

    /**
     * The real SDK opens the chat screen for the push; this stub only logs it and clears it.
     */
    public static void openStoredPushNotification(Activity activity) {
        SharedPreferences preferences = getPreferences(activity);
        Log.i("ChannelIO", "Opening chat of stored push " + preferences.getString(STORED_PUSH, null));
        preferences.edit().remove(STORED_PUSH).apply();
    }
}
