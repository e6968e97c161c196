/*
 * Exposes Kakao login, channel adding and feed sharing to React Native as "AndroidKakao". The
 * constructor initializes the Kakao SDK with an app key read from resources through the static
 * sContext, so initialize must run before the module is built. Login keeps the JS callback in the
 * static eventCallback and answers it at most once: with the error text on failure, or with null
 * and a JSON string on success. It then clears the field. Sharing uses KakaoTalk when sharing
 * through it is available and a browser otherwise. The lifecycle and activity listener methods are
 * empty.
 */
package co.tortavo.wayo.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.tortavo.wayo.R;
import co.tortavo.wayo.models.KakaoShareParams;
import co.tortavo.wayo.models.LoginExtra;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.common.util.KakaoCustomTabsClient;
import com.kakao.sdk.share.ShareClient;
import com.kakao.sdk.share.WebSharerClient;
import com.kakao.sdk.talk.TalkApiClient;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;
import com.kakao.sdk.template.model.Link;
import com.kakao.sdk.user.UserApiClient;

public class PPKakao extends ReactContextBaseJavaModule implements ActivityEventListener, LifecycleEventListener {
    /**
     * Shared by all instances. It is needed by the constructor and by the KakaoTalk availability
     * checks.
     */
    private static Context sContext;
    /**
     * Static and single-slot, so a new login, addChannel or share call replaces any pending
     * callback. The replaced callback is then never answered.
     */
    private static Callback eventCallback;

    private final ReactApplicationContext reactContext;

    public PPKakao(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // sContext must already be set here, or reading the resources throws a
        // NullPointerException.
        KakaoSdk.init(reactContext, sContext.getResources().getString(R.string.kakao_app_id));
    }

    @NonNull
    @Override
    public String getName() {
        return "AndroidKakao";
    }

    /**
     * Browser-based account login. A failure answers and clears eventCallback with the error text.
     * A token leads on to getUserInfo, which answers it.
     */
    private void loginWithKakaoAccount() {
        UserApiClient.getInstance().loginWithKakaoAccount(
                this.reactContext.getCurrentActivity(),
                (oAuthToken, throwable) -> {
                    if (throwable != null) {
                        Log.e("loginWithKakaoAccount()", "로그인 실패", throwable);
                        if (eventCallback != null) {
                            eventCallback.invoke(throwable.toString());
                            eventCallback = null;
                        }
                    } else if (oAuthToken != null) {
                        Log.i("loginWithKakaoAccount()", "로그인 성공");
                        getUserInfo(oAuthToken.getAccessToken());
                    }
                    // The SDK callback is a Kotlin function returning Unit, so the Java lambda
                    // returns null.
                    return null;
                }
        );
    }

    /**
     * Uses KakaoTalk login when it is available and account login otherwise. Success leads to
     * getUserInfo, which answers the stored callback; a failure answers it with the error text.
     */
    @ReactMethod
    private void login(Callback callback) {
        // The callback is stored before login starts, so the asynchronous result can find it.
        eventCallback = callback;

        // 카카오톡 설치여부 확인
        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(sContext) ) {

            // 카카오톡 로그인
            UserApiClient.getInstance().loginWithKakaoTalk(
                    this.reactContext.getCurrentActivity(),
                    (oAuthToken, throwable) -> {
                        if (throwable != null) {
                            // A failure whose text contains "statusCode=302" falls back to account
                            // login. Any other failure answers the callback with the error text.
                            // The failure is logged either way.
                            if (throwable.toString().contains("statusCode=302")) {
                                // eventCallback is left in place here, so the account login that
                                // follows is the one that answers it.
                                loginWithKakaoAccount();
                            } else if (eventCallback != null) {
                                eventCallback.invoke(throwable.toString());
                                eventCallback = null;
                            }
                            Log.e("login()", "로그인 실패", throwable);
                        } else if (oAuthToken != null) {
                            Log.i("login()", "로그인 성공");
                            getUserInfo(oAuthToken.getAccessToken());
                        }
                        return null;
                    }
            );
        }
        else {
            loginWithKakaoAccount();
        }
    }

    /**
     * Requests the signed-in user's profile with me(). The token argument is not used for the
     * request; it is only copied into the result. On success the callback gets null plus a Gson
     * JSON string of LoginExtra. On error it gets the error text. Either way the callback is then
     * cleared.
     */
    public void getUserInfo(String token) {

        try {
            UserApiClient.getInstance().me((user, meError) -> {
                if (meError != null) {
                    Log.e("getUserInfo()", "사용자 정보 요청 실패", meError);
                    if (eventCallback != null) {
                        eventCallback.invoke(meError.toString());
                        eventCallback = null;
                    }
                } else {
                    System.out.println("로그인 완료");
                    Log.i("getUserInfo()", user.toString());

                    Log.i("getUserInfo()", "사용자 정보 요청 성공" +
                            "\n회원번호: " + user.getId() +
                            "\n이메일: " + user.getKakaoAccount().getEmail());

                    if (eventCallback != null)
                    {
                        LoginExtra extra = new LoginExtra();

                        // The numeric id becomes decimal text, so 1234567890 becomes "1234567890".
                        extra.kakaoId = Long.toString(user.getId());
                        extra.email = user.getKakaoAccount().getEmail();
                        extra.phoneNumber = user.getKakaoAccount().getPhoneNumber();
                        extra.kakaoToken = token;
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(extra);
                        // A null first argument signals success, in line with the failure paths,
                        // which pass the error text first.
                        eventCallback.invoke(null, jsonString);
                        eventCallback = null;
                    }
                }

                return null;
            });
        }
        catch(Exception ex) {
            Log.e("getUserInfo()", "사용자 정보 요청 실패: " + ex);
        }
    }

    @ReactMethod
    private void addChannel(Callback callback) {
        // Replaces any pending login callback in the shared field.
        eventCallback = callback;

        // 채널 추가 URL 생성
        String talkChannelId = "_WpNDj";

        // The SDK builds the add-channel URL for the given channel id. That URL is then opened in
        // a browser tab from the current activity.
        Uri addChannelUrl = TalkApiClient.getInstance().addChannelUrl(talkChannelId);


        // 인터넷 브라우저 열기
        KakaoCustomTabsClient.INSTANCE.openWithDefault(this.reactContext.getCurrentActivity(), addChannelUrl);
    }


    @ReactMethod
    private void shareLiveCard(String jsonData, Callback callback) {
        // The callback is also stored in eventCallback, but the share result below calls the
        // callback parameter directly.
        eventCallback = callback;

        Gson gson = new Gson();
        // Gson throws on malformed JSON, and nothing in this method catches it.
        KakaoShareParams params = gson.fromJson(jsonData, KakaoShareParams.class);

        // Only the content is given; the other template arguments are null. Link takes the web URL
        // first and the mobile web URL second.
        FeedTemplate template = new FeedTemplate(
                new Content(
                        params.getTitle(),
                        params.getImageUrl(),
                        new Link(
                                params.getWebUrl(),
                                params.getMobileWebUrl()
                        ),
                        params.getDescription()
                ),
                null,
                null,
                null
        );
        if(ShareClient.getInstance().isKakaoTalkSharingAvailable(sContext)) {
            // 카카오톡으로 카카오톡 공유 가능
            ShareClient.getInstance().shareDefault(this.reactContext.getCurrentActivity(), template, (sharingResult, error) -> {
                // On error only a log line is written. The callback is not called on this branch.
                if (error != null) {
                    Log.i("shareLiveCard()", "카카오톡 공유 실패");
                } else if (sharingResult != null) {
                    Log.d("shareLiveCard()", "카카오톡 공유 성공 " + sharingResult.getIntent());
                    Log.w("shareLiveCard()", "Warning Msg: " + sharingResult.getWarningMsg());
                    Log.w("shareLiveCard()", "Argument Msg: " + sharingResult.getArgumentMsg());
                    // 카카오 공유문자 카카오톡 실행 스타일
                    Activity activity = this.reactContext.getCurrentActivity();
                    // The share intent is started from the current activity. The callback gets
                    // true if it starts, the exception message if starting throws, and false if
                    // there is no activity.
                    if(activity != null) {
                        try {
                            activity.startActivity(sharingResult.getIntent());
                            callback.invoke(true);
                        } catch (Exception ex) {
                            callback.invoke(ex.getMessage());
                        }
                    }
                    else {
                        callback.invoke(false);
                    }
                }

                return null;
            });
        } else {
            // 카카오톡 미설치: 웹 공유 사용
            Uri sharerUrl = WebSharerClient.getInstance().makeDefaultUrl(template);

            // 1. CustomTabs으로 웹 브라우저 열기
            // 2. 디바이스에 설치된 기본 웹 브라우저 실행  - url 열기
            try {
                // Once openWithDefault succeeds, nothing more is opened. An
                // UnsupportedOperationException from it is ignored, and the open call below runs.
                KakaoCustomTabsClient.INSTANCE.openWithDefault(this.reactContext.getCurrentActivity(), sharerUrl);
                return;
            } catch( UnsupportedOperationException ex) {
            }

            // 3. CustomTabs으로 디바이스 기본 브라우저 열기
            try {
                // This fallback opens the sharer URL in whichever browser is available. If there
                // is none, the ActivityNotFoundException is ignored. The callback is never called
                // on the web path.
                KakaoCustomTabsClient.INSTANCE.open(this.reactContext.getCurrentActivity(), sharerUrl);
            } catch(ActivityNotFoundException ex) {
                // 인터넷 브라우저가 없을 경우
            }
        }
    }

    /**
     * Must run before the constructor, which reads resources through this context.
     */
    public static void initialize(Context context) {
        sContext = context;
    }

    /**
     * The empty overrides satisfy LifecycleEventListener and ActivityEventListener; they do
     * nothing.
     */
    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
