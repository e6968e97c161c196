// Stand-in for the Kakao SDK (see KakaoSdk.kt).
package com.kakao.sdk.auth.model

class OAuthToken(val accessToken: String)
