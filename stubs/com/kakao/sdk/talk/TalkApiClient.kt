// Stand-in for the Kakao SDK (see KakaoSdk.kt).
package com.kakao.sdk.talk

import android.net.Uri

class TalkApiClient {

    /** The page that adds the channel as a friend. */
    fun addChannelUrl(channelPublicId: String): Uri = Uri.parse("https://pf.kakao.com/$channelPublicId/friend")

    companion object {
        @JvmStatic
        val instance = TalkApiClient()
    }
}
