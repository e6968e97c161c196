// Stand-in for the Kakao ad tracker, an ad service that no registry serves: it sends nothing and
// logs each event it is given as JSON, under the tag "KakaoAdTracker".
package com.kakao.ad.tracker;

import android.util.Log;

import com.google.gson.Gson;
import com.kakao.ad.common.json.Event;

public class KakaoAdTracker {
    private static final KakaoAdTracker INSTANCE = new KakaoAdTracker();

    public static KakaoAdTracker getInstance() {
        return INSTANCE;
    }

    public void sendEvent(Event event) {
        Log.i("KakaoAdTracker", event.getClass().getSimpleName() + " " + new Gson().toJson(event));
    }
}
