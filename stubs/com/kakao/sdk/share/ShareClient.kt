// Stand-in for the Kakao SDK (see KakaoSdk.kt): builds the Intent that shares a template through
// KakaoTalk.
package com.kakao.sdk.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.share.model.SharingResult
import com.kakao.sdk.template.model.FeedTemplate

class ShareClient {

    fun isKakaoTalkSharingAvailable(context: Context): Boolean = KakaoSdk.isKakaoTalkInstalled(context)

    /** The caller starts the Intent it is given, from its own activity. */
    fun shareDefault(context: Context?, template: FeedTemplate, callback: (SharingResult?, Throwable?) -> Unit) {
        // The Kakao SDK validates the template with Kakao's server and may fail; this stub always
        // answers success.
        val uri = Uri.Builder().scheme("kakaolink").authority("send")
            .appendQueryParameter("appkey", KakaoSdk.appKey)
            .appendQueryParameter("template_json", Gson().toJson(template))
            .build()
        callback(SharingResult(Intent(Intent.ACTION_VIEW, uri).setPackage("com.kakao.talk")), null)
    }

    companion object {
        @JvmStatic
        val instance = ShareClient()
    }
}
