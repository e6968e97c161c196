// Stand-in for the Kakao SDK (see KakaoSdk.kt): a Kakao account.
package com.kakao.sdk.user.model

data class User(val id: Long?, val kakaoAccount: Account?)

data class Account(val email: String?, val phoneNumber: String?)
