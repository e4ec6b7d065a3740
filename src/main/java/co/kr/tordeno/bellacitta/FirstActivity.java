/*
 * Runs the login start screen. onCreate loads either a login_web_url extra, kept only when it
 * starts with MainURL.BASE_URL or ALT_BASE_URL, or else the user-init URL from WaldNDK. When the
 * social-login preference is "1", it also registers a SocialLoginManager whose callback is this
 * activity. The page can reveal the social buttons through the PaperlotBridge interface; a
 * successful social login then runs requestAccountPermissions and fetchKakaoUserInfo in turn.
 * Popup windows are folded back into the main web view, and the back key skips history entries of
 * the same page.
 */
package co.kr.tordeno.bellacitta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.waldget.stamp.WaldNDK;

import app.base.common.core.util.UrlUtil;

import lib.app.core.common.MainURL;
import lib.app.core.common.login.SocialLoginManager;
import lib.app.core.common.util.PrefUtil;

import e.b.a.p;
import e.b.d.f;
import e.b.d.j.c.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Login entry screen. Its own web view shows the user-init page. Other navigations open in
 * CertWebViewActivity, and an optional social login builds the agreement URL from the account
 * data.
 */
public class FirstActivity extends Activity implements SocialLoginManager.LoginCallback {



    private WebView  webView;
    private Handler handler;
    private SocialLoginManager socialLogin;
    private LinearLayout socialArea;
    /**
     * Builds both the user-init URL and the agreement URL from MainURL.APP_KEY; one instance
     * serves the whole activity.
     */
    private WaldNDK ndk = new WaldNDK();

    /**
     * Phone sign-up path: the agreement page opens with social_type=phone and without any social
     * account fields.
     */
    public void clickLogin(View view) {
        String url = ndk.getUserAgreeUrl(MainURL.APP_KEY);
        url += "&social_type=phone";
        Intent intent = new Intent(getApplicationContext(), CertWebViewActivity.class);
        CertWebViewActivity.putExternalUrl(intent, url);
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on key release only, and only while the web view has history; otherwise the default
        // back handling runs.
        if(event.getAction() == KeyEvent.ACTION_UP) {
            switch(event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    if(webView.canGoBack()) {
                        WebBackForwardList backForwardList = webView.copyBackForwardList();
                        String currentUrl = webView.getUrl();
                        // Pages are compared by the text before the first "php", so a.php?x=1 and
                        // a.php?x=2 count as the same page. Example: with history b.php, a.php?x=1
                        // and a current a.php?x=2, targetIndex reaches 2, and goBackOrForward(-2)
                        // lands on b.php.
                        String[] token = currentUrl.split("php");
                        int targetIndex = 1;
                        currentUrl = token[0];
                        // 같은 페이지가 이어지는 기록은 건너뛰고 이전 페이지로 이동
                        while(targetIndex <= backForwardList.getCurrentIndex()) {
                            int currentIndex = backForwardList.getCurrentIndex();
                            WebHistoryItem item = backForwardList.getItemAtIndex(currentIndex - targetIndex);
                            String targetUrl = item.getUrl();
                            token = targetUrl.split("php");
                            targetUrl = token[0];
                            // An entry starting with "uid:" is never skipped, so going back stops
                            // on it.
                            if(currentUrl.equalsIgnoreCase(targetUrl) && !targetUrl.startsWith("uid:"))
                                targetIndex++;
                            else
                                break;
                            currentUrl = targetUrl;
                        }
                        // If every earlier entry matched, targetIndex passes the current index,
                        // and the event falls through to the default handling.
                        if(targetIndex <= backForwardList.getCurrentIndex())
                        {
                            if(targetIndex == 1)
                                webView.goBack();
                            else
                                webView.goBackOrForward((targetIndex * -1));
                            return true;
                        }
                    }
                    break;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public final void requestAccountPermissions(c_2 account) {
        // Each of account.d(), g(), e() and f() that returns true adds one scope name; with none
        // true the list is empty.
        final List<String> scopes = new ArrayList<String>();
        if (account.d())
            scopes.add("account_email");
        if (account.g())
            scopes.add("gender");
        if (account.e())
            scopes.add("age_range");
        if (account.f())
            scopes.add("birthday");

        // Only the a callback leads on to fetchKakaoUserInfo. b is empty, so nothing follows on
        // that path.
        p.w().U(this, scopes, new e.b.a.a_2() {
            @Override
            public void a(e.b.a.s.b.a_2 accessToken) {
                Log.e("test", "token received");
                fetchKakaoUserInfo();
            }

            @Override
            public void b(e.b.c.c_2 errorResult) {

            }
        });
    }

    public void fetchKakaoUserInfo()
    {
        f.c().d(new e.b.d.h.b_2() {
            @Override
            public void e(e.b.c.c_2 errorInfo) {
                Log.e("test", "failed to get user info. msg=" + errorInfo);
            }

            @Override
            public void j(e.b.c.c_2 errorInfo) {
                Log.e("test", "onSessionClosed : " + errorInfo.toString());
            }

            @Override
            public void g(e.b.d.j.a_2 userInfo) {
                Log.e("test", "kakao : " + userInfo.toString());
                final c_2 user = userInfo.m();
                Log.e("test", "::: " + userInfo.l() + " : " + user.a() + " : " + user.c());

                // Gender code sent in the URL: MALE is 1, FEMALE 2 and OTHER 3, with 0 for a null
                // gender or any other constant.
                int gender = 3;
                e.b.d.j.c.b_2 genderType = user.c();
                if (genderType != null) {
                    switch (user.c()) {
                        case OTHER:
                            gender = 3;
                            break;
                        case MALE:
                            gender = 1;
                            break;
                        case FEMALE:
                            gender = 2;
                            break;
                        default:
                            gender = 0;
                            break;
                    }
                } else {
                    gender = 0;
                }


                // Only one character goes into age_range: the first of user.a().b(), or '0' when
                // user.a() is null.
                char ageRange = '0';
                if (user.a() != null)
                    ageRange = user.a().b().charAt(0);

                String url = ndk.getUserAgreeUrl(MainURL.APP_KEY);
                // nickname and birthday pass through UrlUtil.encode, while social_id, age_range
                // and gender are written as they are. Example: for MALE the URL ends in
                // "&gender=1".
                url += "&social_type=kakao&social_id=" + userInfo.l() + "&nickname=" + UrlUtil.encode(userInfo.n()) + "&age_range=" + ageRange + "&birthday=" + UrlUtil.encode(user.b()) + "&gender=" + gender;

                Intent intent = new Intent(getApplicationContext(), CertWebViewActivity.class);
                CertWebViewActivity.putExternalUrl(intent, url);
                startActivity(intent);
            }
        });
    }

    /**
     * Always returns true, so the WebView never follows a link by itself. Non user_init URLs open
     * in CertWebViewActivity. user_init URLs load here only under BASE_URL or ALT_BASE_URL; any
     * other user_init URL is dropped.
     */
    public final boolean handleUrl(final String url) {
        if(!url.contains("webui/user_init")) {
            // Posted to the main-looper handler, so the new screen starts after the WebView
            // callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), CertWebViewActivity.class);
                    CertWebViewActivity.putExternalUrl(intent, url);
                    startActivity(intent);
                }
            });
        }
        else if(url.startsWith(MainURL.BASE_URL) ||url.startsWith(MainURL.ALT_BASE_URL)) {
            webView.loadUrl(url);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        String loginWebUrl = getIntent().getStringExtra("login_web_url");
        // Any other login_web_url is discarded, and the default user-init flow below runs instead.
        if(loginWebUrl != null && !loginWebUrl.startsWith(MainURL.BASE_URL) && !loginWebUrl.startsWith(MainURL.ALT_BASE_URL)) {
            loginWebUrl = null;
        }
        // Created before any page loads, since handleUrl and SocialLoginBridge both post to it.
        handler = new Handler(getMainLooper());
        socialArea = (LinearLayout) findViewById(R.id.socialArea);
        webView = (WebView) findViewById(R.id.loginWebView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return handleUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });

        // Pages reach SocialLoginBridge as window.PaperlotBridge, and loginSocial is its only
        // exposed method.
        webView.addJavascriptInterface(new SocialLoginBridge(), "PaperlotBridge");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                setResult(RESULT_CANCELED);
                finish();
            }
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if(consoleMessage.message().equalsIgnoreCase("Scripts may close only the windows that were opened by it.")) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return super.onConsoleMessage(consoleMessage);
            }

            // The popup gets a fresh web view that is not attached to the layout. When its first
            // page finishes, that URL loads in the main web view and the popup view is destroyed.
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // 새창 웹뷰
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override public void onPageFinished(WebView view, String url) {
                        webView.loadUrl(url);
                        view.destroy();
                    }
                });
                // 새창 웹뷰를 전달
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        // Social login is set up only on this default path, not when a valid login_web_url was
        // given.
        if(loginWebUrl == null) {
            if(PrefUtil.getString(this, PrefUtil.KEY_SOCIAL_LOGIN).equalsIgnoreCase("1"))
            {
                Log.d("test", "소셜 로그인");
                socialLogin = new SocialLoginManager();
                socialLogin.setCallback(this);
                p.w().t();
                p.w().r(socialLogin);
            }

            webView.loadUrl(ndk.getUserInitUrl(MainURL.APP_KEY));
        }
        else {
            webView.loadUrl(loginWebUrl);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When p.w().y takes the result, the default handling is skipped.
        if(p.w().y(requestCode, resultCode, data)){
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class SocialLoginBridge {
        @JavascriptInterface
        public void loginSocial() {
            Log.d("test", "loginSocial");
            // The preference is checked again here, so the social area stays hidden whenever it is
            // not "1".
            if(PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_SOCIAL_LOGIN).equalsIgnoreCase("1")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        socialArea.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }


    /**
     * A failed login leaves the screen as it is.
     */
    @Override
    public void onLoginFail(e.b.e.f.a_2 exception) {

    }

    @Override
    public void onLoginSuccess(e.b.d.j.a_2 response) {
        // Passes response.m() on; its flags choose the scopes that requestAccountPermissions asks
        // for.
        requestAccountPermissions(response.m());
    }
}
