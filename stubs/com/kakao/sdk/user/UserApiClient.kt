// Stand-in for the Kakao SDK (see KakaoSdk.kt) in place of Kakao's sign-in service. The account
// signed in on the device is whatever a run or test puts in account; login issues an access token
// for it and me answers it. With no account, login fails.
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.user.model.User
import java.util.UUID

class UserApiClient {
    var account: User? = null
    private var token: OAuthToken? = null

    fun isKakaoTalkLoginAvailable(context: Context): Boolean = KakaoSdk.isKakaoTalkInstalled(context)

    /**
     * The SDK opens KakaoTalk for the user to approve sign-in; this stub issues a token at once.
     */
    fun loginWithKakaoTalk(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
        if (!isKakaoTalkLoginAvailable(context)) {
            callback(null, IllegalStateException("KakaoTalk is not installed"))
        } else {
            login(callback)
        }
    }

    fun loginWithKakaoAccount(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
        login(callback)
    }

    private fun login(callback: (OAuthToken?, Throwable?) -> Unit) {
        if (account == null) {
            callback(null, IllegalStateException("No Kakao account on this device"))
            return
        }
        val issued = OAuthToken(UUID.randomUUID().toString())
        token = issued
        callback(issued, null)
    }

    /**
     * The SDK asks Kakao's servers for the user; this stub answers from account.
     */
    fun me(callback: (User?, Throwable?) -> Unit) {
        val user = account
        if (token == null || user == null) {
            callback(null, IllegalStateException("Not logged in"))
        } else {
            callback(user, null)
        }
    }

    companion object {
        @JvmStatic
        val instance = UserApiClient()
    }
}
