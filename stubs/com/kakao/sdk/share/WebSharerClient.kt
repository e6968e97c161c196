// Stand-in for the Kakao SDK (see KakaoSdk.kt): the web sharer's Uri for a template.
package com.kakao.sdk.share

import android.net.Uri
import com.google.gson.Gson
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.template.model.FeedTemplate

class WebSharerClient {

    fun makeDefaultUrl(template: FeedTemplate): Uri = Uri.Builder().scheme("https")
        .authority("sharer.kakao.com").path("picker/link")
        .appendQueryParameter("app_key", KakaoSdk.appKey)
        .appendQueryParameter("template_json", Gson().toJson(template))
        .build()

    companion object {
        @JvmStatic
        val instance = WebSharerClient()
    }
}
