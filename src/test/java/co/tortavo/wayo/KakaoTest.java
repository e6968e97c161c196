/*
 * Drives the AndroidKakao module the way JavaScript would, and checks three paths. login answers
 * with the device's Kakao account; addChannel opens the channel page; shareLiveCard shares a card
 * through KakaoTalk when it is installed, or through the web sharer otherwise. Each test starts
 * with a launched MainActivity, a fresh JsRuntime whose context is resumed with that activity, and
 * no Kakao account set. Answers come back through recording callbacks into calls, and opened pages
 * are read from the intents the activity started.
 */
package co.tortavo.wayo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import co.tortavo.wayo.app.PPKakao;
import co.tortavo.wayo.models.LoginExtra;

import com.google.gson.Gson;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
    /**
     * The card as JavaScript sends it, one JSON string; the KakaoTalk share checks every field of
     * it again in the template.
     */
    private static final String CARD = "{\"title\":\"Wayo live\",\"imageUrl\":\"https://wayo.example/a.png\","
            + "\"webUrl\":\"https://wayo.example/w\",\"mobileWebUrl\":\"https://wayo.example/m\",\"description\":\"Now\"}";
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * All of a test's callbacks record here in call order; JUnit builds a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private MainActivity activity;
    private JsRuntime js;
    private PPKakao kakao;

    @Before
    public void startApp() {
        // Cleared first, so each test begins with no account whatever was set before.
        UserApiClient.getInstance().setAccount(null);
        activity = AppStartTest.launch(AppStartTest.launcherIntent()).get();
        js = new JsRuntime(app);
        // Resuming makes the activity the context's current one, so the intents the module starts
        // can be read with shadowOf(activity).
        js.context.onHostResume(activity);
        kakao = js.module("AndroidKakao");
    }

    private void installKakaoTalk() {
        PackageInfo kakaoTalk = new PackageInfo();
        kakaoTalk.packageName = "com.kakao.talk";
        // From here on, getPackageInfo for com.kakao.talk succeeds in this test, which is how
        // KakaoTalk counts as installed.
        shadowOf(app.getPackageManager()).installPackage(kakaoTalk);
    }

    @Test
    public void loginAnswersTheDeviceAccountWithOrWithoutKakaoTalk() throws Exception {
        // With no account, login answers once, with an error message as the first argument, and
        // the failure is logged.
        JsRuntime.call(kakao, "login", JsRuntime.callback(calls));
        assertEquals(1, calls.size());
        // remove(0) takes the error out, so the loop below sees only the two later answers.
        assertTrue(((String) calls.remove(0)[0]).contains("No Kakao account"));
        assertTrue(AnalyticsTest.logged("loginWithKakaoAccount()", "로그인 실패"));

        UserApiClient.getInstance().setAccount(new User(1234L, new Account("kim@wayo.example", "+82 10-1234-5678")));
        // Logged in once before KakaoTalk is installed and once after; both answers must carry the
        // same extra.
        JsRuntime.call(kakao, "login", JsRuntime.callback(calls));
        installKakaoTalk();
        JsRuntime.call(kakao, "login", JsRuntime.callback(calls));

        assertEquals(2, calls.size());
        for (Object[] call : calls) {
            // Success is answered as (null, json): no error first, then the LoginExtra as JSON,
            // with the numeric id 1234 as the string "1234".
            assertNull(call[0]);
            LoginExtra extra = new Gson().fromJson((String) call[1], LoginExtra.class);
            assertEquals("1234", extra.kakaoId);
            assertEquals("kim@wayo.example", extra.email);
            assertEquals("+82 10-1234-5678", extra.phoneNumber);
            assertTrue(extra.kakaoToken.length() > 0);
        }

        UserApiClient.getInstance().setAccount(null);
        JsRuntime.call(kakao, "login", JsRuntime.callback(calls));
        // Index 2, because the two successes stay in calls and this error comes third.
        assertTrue(((String) calls.get(2)[0]).contains("No Kakao account"));
    }

    @Test
    public void addChannelOpensTheChannelPage() throws Exception {
        JsRuntime.call(kakao, "addChannel", JsRuntime.callback(calls));

        // getNextStartedActivity removes the intent it returns, so each started intent is read
        // once.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://pf.kakao.com/_WpNDj/friend"), opened.getData());
    }

    @Test
    public void shareLiveCardGoesThroughKakaoTalkOrTheWebSharer() throws Exception {
        // Without KakaoTalk, the card goes out as one browser intent to the web sharer, with the
        // template JSON in its query.
        JsRuntime.call(kakao, "shareLiveCard", CARD, JsRuntime.callback(calls));
        Uri sharer = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("sharer.kakao.com", sharer.getHost());
        assertTrue(sharer.getQueryParameter("template_json").contains("\"title\":\"Wayo live\""));
        // Only one intent was started for that share.
        assertNull(shadowOf(activity).getNextStartedActivity());

        installKakaoTalk();
        JsRuntime.call(kakao, "shareLiveCard", CARD, JsRuntime.callback(calls));
        Intent share = shadowOf(activity).getNextStartedActivity();
        // With KakaoTalk installed, the share intent is bound to KakaoTalk's package, and its
        // template carries every field of the card.
        assertEquals("com.kakao.talk", share.getPackage());
        String template = share.getData().getQueryParameter("template_json");
        for (String part : new String[] {"Wayo live", "https://wayo.example/a.png", "https://wayo.example/w",
                "https://wayo.example/m", "Now"}) {
            assertTrue(template.contains(part));
        }
        assertArrayEquals(new Object[] {true}, calls.get(0));

        // Pausing and then destroying the host leaves the context with no current activity for the
        // next share.
        js.context.onHostPause();
        js.context.onHostDestroy();
        JsRuntime.call(kakao, "shareLiveCard", CARD, JsRuntime.callback(calls));
        assertArrayEquals(new Object[] {false}, calls.get(1));
    }
}
