// Stand-in for the Kakao SDK (see KakaoSdk.kt). The stand-in checks no template, so it reports no
// warnings and no argument messages.
package com.kakao.sdk.share.model

import android.content.Intent

class SharingResult(
    val intent: Intent,
    val warningMsg: Map<String, String> = emptyMap(),
    val argumentMsg: Map<String, String> = emptyMap(),
)
