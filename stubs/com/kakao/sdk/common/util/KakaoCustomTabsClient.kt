// Stand-in for the Kakao SDK (see KakaoSdk.kt): opens a Uri in a browser with ACTION_VIEW.
package com.kakao.sdk.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object KakaoCustomTabsClient {

    fun openWithDefault(context: Context, uri: Uri) {
        open(context, uri)
    }

    fun open(context: Context, uri: Uri) {
        // The Kakao SDK opens the Uri in a Custom Tab; this stub starts a plain ACTION_VIEW
        // Intent.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
