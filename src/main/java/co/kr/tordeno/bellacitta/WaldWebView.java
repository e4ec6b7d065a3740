/*
 * Sets up a WebView that shows or hides an error view depending on whether the main frame loaded.
 * Each link the page follows is reloaded through loadUrl after the callback has had a chance to
 * rewrite it. JavaScript alert and prompt become native dialogs. The bridge is registered only in
 * setCallback, after the callback field is set. The page reaches the bridge from the next page
 * load on. loadFailed carries one load's outcome from onReceivedError to onPageFinished.
 */
package co.kr.tordeno.bellacitta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

// 스탬프 서버 페이지용 WebView. 페이지의 요청은 "PaperlotBridge"를 거쳐 콜백으로 위임합니다.
public class WaldWebView extends WebView
{
    // 페이지가 호스트 화면에 요청하는 동작
    public interface WebViewCallback {
        void openPage(String url);
        void callShowStorePage(String url);
        void openPayWebView(String json);
        void requestUnlink();
        void logout();
        void onWithdrawComplete();
        void checkDeliveryAddress(String url);
        /**
         * The only method that returns a value: given the URL about to load and the pickup flag,
         * it returns the URL that is actually loaded, both for link clicks and for the page's own
         * bridge call.
         */
        String attachLonLat(String url, boolean isPickup);
        void openSetAddress();
        void openSearchAddress();
        void closeExternalPage();
        void reloadPage();
        void sendLonLat();
        void openOrReloadPage(String url);
    }

    /**
     * Used to build the dialogs and the prompt's EditText, so it must be a context that can show
     * an AlertDialog, such as an Activity.
     */
    public Context hostContext;
    public WebViewCallback callback;
    public boolean isPickup;
    public String rootUrl;
    public View errorImageView;
    /**
     * Set by a main-frame error and cleared at each page start, so onPageFinished hides the error
     * view only when that load had no main-frame error.
     */
    public boolean loadFailed = false;
    /**
     * Bound to the given context's main looper, so bridge calls posted here run on the UI thread.
     */
    public Handler mainHandler;

    public WaldWebView(Context context)
    {
        super(context);
        // Both constructors run the same setup, so inflated views and views made in code behave
        // alike.
        initSettings(context);
    }

    public WaldWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initSettings(context);
    }

    /**
     * Final because the constructors call it; an override would run before a subclass's own fields
     * were initialised.
     */
    public final void initSettings(Context context)
    {
        hostContext = context;
        mainHandler = new Handler(context.getMainLooper());

        // An HTTPS page cannot pull in HTTP subresources.
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript is required for the bridge; DOM storage gives pages localStorage and
        // sessionStorage.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setSupportZoom(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        // Fixes text at 100 percent so page layout does not change with the zoom setting.
        getSettings().setTextZoom(100);

        setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Reset at the start of every load, so an earlier load's error does not keep the
                // error view shown.
                loadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // A failed load leaves the error view visible; only a clean load hides it.
                if (!loadFailed && errorImageView != null) {
                    errorImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // Errors on images, scripts and other subresources are ignored; only a failing
                // page itself counts.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                    if (errorImageView != null) {
                        errorImageView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // The request form forwards to the string form, so both callback versions handle
                // links the same way.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every navigation is cancelled, and this view loads the URL itself, with true
                // stopping the WebView's own load. With a callback, a link to x.php?a=1 loads
                // whatever attachLonLat returns for it under the current isPickup; without one,
                // the URL loads unchanged.
                loadUrl(callback == null ? url : callback.attachLonLat(url, isPickup));
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // The page's script waits until result is answered, so every way out must answer
                // it: OK confirms, and back or an outside tap cancels through the builder's
                // listener.
                dialog(message, result).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                }).show();
                // Returning true tells the WebView that this handler shows the dialog and will
                // answer result.
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result)
            {
                // The field starts with the page's default value; OK hands its text to prompt(),
                // and Cancel makes prompt() return null.
                final EditText input = new EditText(hostContext);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(defaultValue);
                dialog(message, result).setView(input).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm(input.getText().toString());
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.cancel();
                    }
                }).show();
                return true;
            }
        });
    }

    /** Dismissing the dialog with back or an outside tap cancels the page's result. */
    private AlertDialog.Builder dialog(String message, final JsResult result)
    {
        // The title is always the app name; only the message comes from the page.
        return new AlertDialog.Builder(hostContext).setTitle(hostContext.getString(R.string.app_name)).setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        result.cancel();
                    }
                });
    }

    /** The page reaches the callback through "PaperlotBridge" once one is set. */
    public final void setCallback(WebViewCallback callback)
    {
        // The field is assigned before the interface is added, so the page can never reach a
        // bridge that this method registered without a callback.
        this.callback = callback;
        addJavascriptInterface(new PaperlotBridge(), "PaperlotBridge");
    }

    public void setIsPickup(boolean isPickup)
    {
        // Read on each link and each attachLonLat bridge call, so a change applies from the next
        // navigation on.
        this.isPickup = isPickup;
    }

    public void setRootUrl(String rootUrl)
    {
        this.rootUrl = rootUrl;
    }

    public void setErrorImageView(View errorImageView)
    {
        // May stay null; the client checks for that before changing its visibility.
        this.errorImageView = errorImageView;
    }

    // JavaScript 호출은 WebView 스레드에서 오므로 UI 스레드로 넘겨서 콜백을 부릅니다
    public class PaperlotBridge
    {
        private void post(Runnable runnable)
        {
            // The JavaScript call returns as soon as the task is queued, before the callback runs.
            mainHandler.post(runnable);
        }

        /**
         * These methods only copy their arguments into a posted task and return nothing to the
         * page.
         */
        @JavascriptInterface
        public void openPage(final String url) { post(new Runnable() { public void run() { callback.openPage(url); } }); }

        @JavascriptInterface
        public void callShowStorePage(final String url) { post(new Runnable() { public void run() { callback.callShowStorePage(url); } }); }

        @JavascriptInterface
        public void openPayWebView(final String json) { post(new Runnable() { public void run() { callback.openPayWebView(json); } }); }

        @JavascriptInterface
        public void requestUnlink() { post(new Runnable() { public void run() { callback.requestUnlink(); } }); }

        @JavascriptInterface
        public void logout() { post(new Runnable() { public void run() { callback.logout(); } }); }

        @JavascriptInterface
        public void onWithdrawComplete() { post(new Runnable() { public void run() { callback.onWithdrawComplete(); } }); }

        @JavascriptInterface
        public void checkDeliveryAddress(final String url) { post(new Runnable() { public void run() { callback.checkDeliveryAddress(url); } }); }

        /** Answers at once, since the page waits for the address. */
        @JavascriptInterface
        public String attachLonLat(String url) { return callback.attachLonLat(url, isPickup); }

        @JavascriptInterface
        public void openSetAddress() { post(new Runnable() { public void run() { callback.openSetAddress(); } }); }

        @JavascriptInterface
        public void openSearchAddress() { post(new Runnable() { public void run() { callback.openSearchAddress(); } }); }

        @JavascriptInterface
        public void closeExternalPage() { post(new Runnable() { public void run() { callback.closeExternalPage(); } }); }

        @JavascriptInterface
        public void reloadPage() { post(new Runnable() { public void run() { callback.reloadPage(); } }); }

        @JavascriptInterface
        public void sendLonLat() { post(new Runnable() { public void run() { callback.sendLonLat(); } }); }

        @JavascriptInterface
        public void openOrReloadPage(final String url) { post(new Runnable() { public void run() { callback.openOrReloadPage(url); } }); }
    }
}
