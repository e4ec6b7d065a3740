/*
 * Tests the login activity: its WebView opens on the user_init page, link taps are routed in
 * shouldOverrideUrlLoading, and the back key skips history entries. The login buttons start
 * CertWebViewActivity on the agreement page with query values taken from the signed-in account.
 */
package co.kr.tordeno.bellacitta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import e.b.a.p;
import e.b.d.j.a_2;
import e.b.d.j.c.b_2;
import e.b.d.j.c.c_2;
import lib.app.core.common.MainURL;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirstActivityTest extends AppTestSupport {
    static final String INIT = MainURL.BASE_URL + "webui/user_init.php?pid=bellacitta";
    static final String AGREE = MainURL.BASE_URL + "webui/user_agree.php?pid=bellacitta";

    static FirstActivity launch(Intent intent) {
        // Uses the intent as given; buildActivity supplies the FirstActivity component.
        return Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
    }

    static WebView webView(FirstActivity activity) {
        // The login screen's WebView has a different id from the externalWebView used by the base
        // helper.
        return (WebView) activity.findViewById(R.id.loginWebView);
    }

    @Test
    public void userInitPageKeepsItsLinksUnderTheBaseUrlsAndOpensOthersInTheLoginPage() throws Exception {
        FirstActivity activity = launch(new Intent());
        WebView webView = webView(activity);
        assertEquals(INIT, url(webView));
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A base-URL page other than user_init goes to CertWebViewActivity through external_url;
        // the start can come later, so the test waits with peek, which leaves the intent in place.
        assertTrue(client.shouldOverrideUrlLoading(webView, MainURL.BASE_URL + "webui/notice.php"));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent cert = nextStarted(activity);
        assertEquals(CertWebViewActivity.class.getName(), cert.getComponent().getClassName());
        assertEquals(MainURL.BASE_URL + "webui/notice.php", cert.getStringExtra("external_url"));

        // The user_init page with extra parameters is loaded in place and nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(webView, INIT + "&step=2"));
        assertEquals(INIT + "&step=2", url(webView));
        // A foreign host is consumed (true) but neither loaded nor started, so the URL stays on
        // step=2.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://elsewhere/webui/user_init.php"));
        assertEquals(INIT + "&step=2", url(webView));
        assertNull(nextStarted(activity));

        // A login_web_url outside the base URLs falls back to INIT, while one under ALT_BASE_URL
        // is loaded as given.
        assertEquals(INIT, url(webView(launch(new Intent().putExtra("login_web_url", "http://elsewhere/webui/a.php")))));
        assertEquals(MainURL.ALT_BASE_URL + "webui/a.php", url(webView(launch(new Intent().putExtra("login_web_url", MainURL.ALT_BASE_URL + "webui/a.php")))));
    }

    @Test
    public void backSkipsHistoryOfTheSamePageButNotUidEntries() throws Exception {
        FirstActivity activity = launch(new Intent());
        WebView webView = webView(activity);
        // With history b, a?x=1, a?x=2, one back press skips a?x=1 because it has the same path as
        // a?x=2, and lands on b.
        shadowOf(webView).pushEntryToHistory("http://h/webui/b.php");
        shadowOf(webView).pushEntryToHistory("http://h/webui/a.php?x=1");
        shadowOf(webView).pushEntryToHistory("http://h/webui/a.php?x=2");
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("http://h/webui/b.php", webView.getUrl());

        // uid: entries are not collapsed, so back goes from uid:2 to uid:1.
        shadowOf(webView).pushEntryToHistory("uid:1");
        shadowOf(webView).pushEntryToHistory("uid:2");
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("uid:1", webView.getUrl());
    }

    @Test
    public void phoneLoginOpensTheAgreementPage() {
        FirstActivity activity = launch(new Intent());
        // Phone login sends social_type=phone.
        activity.clickLogin(null);
        Intent cert = nextStarted(activity);
        assertEquals(CertWebViewActivity.class.getName(), cert.getComponent().getClassName());
        assertEquals(AGREE + "&social_type=phone", cert.getStringExtra("external_url"));
    }

    @Test
    public void socialLoginSendsTheAccountsValuesToTheAgreementPage() throws Exception {
        FirstActivity activity = launch(new Intent());
        ViewGroup socialArea = (ViewGroup) activity.findViewById(R.id.socialArea);
        // The social buttons stay hidden until the page calls loginSocial.
        assertEquals(View.GONE, socialArea.getVisibility());
        callBridge(webView(activity), "loginSocial");
        assertEquals(View.VISIBLE, socialArea.getVisibility());

        // With no signed-in account, the second button starts nothing.
        socialArea.getChildAt(1).performClick();
        assertNull(nextStarted(activity));

        // Account 7 with age range "20~29" and FEMALE gives age_range=2 and gender=2; the nickname
        // is URL-encoded, with the space sent as +.
        p.w().signIn(new a_2(7L, "홍 길동", new c_2(new e.b.d.j.c.a_2("20~29"), "0101", b_2.FEMALE)));
        socialArea.getChildAt(1).performClick();
        assertEquals(AGREE + "&social_type=kakao&social_id=7&nickname=%ED%99%8D+%EA%B8%B8%EB%8F%99&age_range=2&birthday=0101&gender=2",
                nextStarted(activity).getStringExtra("external_url"));

        // Null age, birthday and gender map to age_range=0, an empty birthday and gender=0.
        p.w().signIn(new a_2(8L, "kim", new c_2(null, null, null)));
        socialArea.getChildAt(1).performClick();
        assertEquals(AGREE + "&social_type=kakao&social_id=8&nickname=kim&age_range=0&birthday=&gender=0",
                nextStarted(activity).getStringExtra("external_url"));
    }
}
