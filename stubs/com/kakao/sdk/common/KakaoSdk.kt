// Stand-in for the Kakao SDK, which no registry serves: keeps the app key that the share Uris
// carry.
package com.kakao.sdk.common

import android.content.Context
import android.content.pm.PackageManager

object KakaoSdk {
    lateinit var appKey: String
        private set

    @JvmStatic
    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }

    /** KakaoTalk counts as available when its app is installed. */
    internal fun isKakaoTalkInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo("com.kakao.talk", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
