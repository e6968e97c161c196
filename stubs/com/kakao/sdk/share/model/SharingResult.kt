// Stand-in for the Kakao SDK (see KakaoSdk.kt).
package com.kakao.sdk.share.model

import android.content.Intent

class SharingResult(val intent: Intent)
