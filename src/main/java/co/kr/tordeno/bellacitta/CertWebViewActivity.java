/*
 * Shows the page named by the "external_url" extra, which putExternalUrl writes and onCreate
 * reads, in a JavaScript-enabled web view. A navigation to a "uid:" URL ends the screen with
 * RESULT_OK and the text after that prefix under MainActivity.uidExtraKey. A page that closes its
 * window, or whose close attempt is refused, ends it with RESULT_CANCELED. Each exit goes through
 * finish, which adds the slide-down exit animation.
 */
package co.kr.tordeno.bellacitta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CertWebViewActivity extends Activity
{
    private Handler handler;
    private WebView webView;

    public static void putExternalUrl(Intent intent, String external_url)
    {
        intent.putExtra("external_url", external_url);
    }
    public void clickBack(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish, so this exit animation replaces the default one for
        // every path that closes the screen, including clickBack and the web view callbacks.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external);

        // Bound to the main looper, so the uid result is set and the activity finished on the UI
        // thread after the navigation callback has returned.
        handler = new Handler(getMainLooper());

        webView =(WebView)findViewById(R.id.externalWebView);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
            }

            // Older WebView versions call this String form, and it applies the same uid rule as
            // the request form below. For "uid:abc" the result extra is "abc", the text between
            // the first "uid:" and any second one.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("uid:")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra(MainActivity.uidExtraKey, url.split("uid:")[1]);
                            CertWebViewActivity.this.setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if(url.startsWith("uid:")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra(MainActivity.uidExtraKey, url.split("uid:")[1]);
                            CertWebViewActivity.this.setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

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
            // When a script's window.close() is refused, the web view logs this message. Matching
            // it, ignoring case, lets that attempt end the screen the same way onCloseWindow does.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if(consoleMessage.message().equalsIgnoreCase("Scripts may close only the windows that were opened by it.")) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Without the extra nothing is loaded, and the web view stays empty until the user goes
        // back.
        String externalUrl = getIntent().getStringExtra("external_url");
        if(externalUrl != null) {
            Log.d("test", "url : " + externalUrl);
            webView.loadUrl(externalUrl);
        }
    }
}
