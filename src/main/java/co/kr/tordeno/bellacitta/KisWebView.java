/*
 * WebView subclass for the order page that routes each navigation through handleUrl and hands
 * payment, location and screen-opening requests to a WebCallback supplied by the host. Every
 * constructor runs initSettings, which sets page options and installs the clients. After a page
 * finishes it flushes cookies and, on the order-entry page when not in pick-up mode, injects the
 * saved delivery address into the page. The view tracks whether the store filter is open, the
 * member id from the last product URL, and the first non-script URL loaded, so resetOrder can
 * return to it.
 */
package co.kr.tordeno.bellacitta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import co.kr.tordeno.bellacitta.util.GpsInfo;

import lib.app.core.common.util.PrefUtil;

// 주문 페이지용 WebView. 결제·위치·외부 화면 요청은 콜백으로 위임합니다.
public class KisWebView extends WebView
{
    public Context hostContext;
    /**
     * Pick-up mode flag set by the host; when false, onPageFinished fills in delivery details on
     * the order-entry page.
     */
    public boolean picUp;
    public String mbrId;
    public WebCallback callback;
    /**
     * Set by openFilter and cleared by closeFilter navigations; while true on the store page, the
     * next loaded navigation first closes the filter.
     */
    public boolean filterOpen = false;

    // URL 처리 결과를 호스트 화면에 위임하는 콜백
    public interface WebCallback {
        /**
         * cardPayResult receives a payment URL when the card app is installed, showNiceDialog is
         * called when it is not, callShowStorePage gets a page URL to open, and getGpsInfo may
         * return null to skip a location check.
         */
        void cardPayResult(String url);
        GpsInfo getGpsInfo();
        void callShowStorePage(String url);
        void showNiceDialog();
    }

    public KisWebView(Context context)
    {
        super(context);
        initSettings(context);
    }

    public KisWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initSettings(context);
    }

    public KisWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initSettings(context);
    }

    /**
     * Always returns true, so the WebView never navigates on its own: branches that return early
     * drop the URL, and the rest reach loadUrl at the end. The callcheckLoc branch replaces the
     * URL with a script call carrying the coordinates, so that script is what gets loaded.
     */
    public boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);

        if (url.contains("callcheckLoc")) {
            GpsInfo gpsInfo = callback.getGpsInfo();
            // With no location source the request is consumed without calling the page.
            if (gpsInfo == null) {
                return true;
            }
            url = "javascript:insertOrder.checkLocation('','"
                    + gpsInfo.getLatitude() + "', '"
                    + gpsInfo.getLongitude() + "', 'Y')";
        } else if (url.contains("selectPrd.do")) {
            mbrId = uri.getQueryParameter("mbrId");
            PrefUtil.setOrderMemberId(hostContext, mbrId);
            // A filter left open on the store page is closed by script before the product page
            // loads.
            if (getUrl().contains("store/selectStr.do") && filterOpen) {
                loadUrl("javascript:selectStr.closeFilter()");
                filterOpen = false;
            }
        } else if (url.contains("payment")) {
            if(isCardAppInstalled())
            {
                callback.cardPayResult(url);
                return true;
            }
            else
            {
                callback.showNiceDialog();
                return true;
            }
        }
        else if (url.contains("closeFilter")) {
            Log.d("test", "filter close");
            filterOpen = false;
            return true;
        }
        else if(url.contains("openFilter")) {
            Log.d("test", "openFilter");
            filterOpen = true;
            return true;
        }
        else if(url.contains("openplc") && !url.contains("openplcinfo")) {
            Log.d("test", "openplc");
            callback.callShowStorePage("https://order.kisvan.co.kr/plc/selectPlc.do");
            return true;
        }
        else if(url.contains("openplcinfo")) {
            Log.d("test", "openplcinfo");
            callback.callShowStorePage("https://order.kisvan.co.kr/plc/selectPlc.do?plcCd=info");
            return true;
        }
        else if(url.contains("openapp?url=")) {
            Log.d("test", "openapp");
            String orderUrl = uri.getQueryParameter("url");
            callback.callShowStorePage(orderUrl);
            return true;
        }
        else if(getUrl().contains("store/selectStr.do") && filterOpen) {
            loadUrl("javascript:selectStr.closeFilter()");
            filterOpen = false;
        }
        loadUrl(url);
        return true;
    }

    public final void initSettings(Context context)
    {
        hostContext = context;


        // Mixed HTTP content is never loaded and multiple-window support is off.
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportMultipleWindows(false);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Clients are installed during construction, so navigations from the first page onward go
        // through handleUrl.
        setupWebViewClient();
        setChromeClient();

        getSettings().setUseWideViewPort(false);
        getSettings().setLoadWithOverviewMode(true); // Android 기본 뷰 포트 사용
        getSettings().setSupportZoom(false);
        getSettings().setAllowFileAccessFromFileURLs(false);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
        {
            getSettings().setBuiltInZoomControls(true);
            getSettings().setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // Text zoom fixed at 100 keeps page text from following the system font-size setting.
            getSettings().setTextZoom(100); // Android 폰트 Zoom Size 조절
        }
    }

    /**
     * True only if the card payment app's package is found; the lookup's NameNotFoundException
     * gives false.
     */
    public final boolean isCardAppInstalled()
    {
        PackageManager pm = hostContext.getPackageManager();
        try
        {
            pm.getApplicationInfo("com.nice.appcard", PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void logPicUpState() {
        // Logs the pick-up flag at error level under the test tag.
        Log.e("test", "printIsPicUp : " + picUp);
    }

    public final void setupWebViewClient()
    {
        setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String urlNewString)
            {
                super.onPageFinished(view, urlNewString);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    CookieSyncManager.getInstance().sync();
                }
                else
                {
                    CookieManager.getInstance().flush();
                }
                // On the order-entry page in delivery mode the saved address and coordinates are
                // passed to the page; nothing is injected unless the road address, the detail and
                // the longitude are all non-empty.
                if (urlNewString.contains("insertOrder.do"))
                {
                    if (!getIsPicUp())
                    {
                        String deliveryPlc = PrefUtil.getString(hostContext, PrefUtil.KEY_ROAD_ADDRESS);
                        String deliveryPlcNm = PrefUtil.getString(hostContext, PrefUtil.KEY_ADDRESS_DETAIL);
                        String deliveryLat = PrefUtil.getString(hostContext, PrefUtil.KEY_LATITUDE);
                        String deliveryLng = PrefUtil.getString(hostContext, PrefUtil.KEY_LONGITUDE);

                        if(deliveryPlc != null && deliveryPlc.length() != 0 &&
                                deliveryPlcNm != null && deliveryPlcNm.length() != 0 &&
                                deliveryLng != null && deliveryLng.length() != 0) {

                            String jsCmd = "javascript:insertOrder.insertDeliveryInfo('1','";
                            // Arguments go in the order '1', longitude, road address, detail,
                            // latitude, each inside single quotes.
                            jsCmd += deliveryLng + "', '" + deliveryPlc + "','" + deliveryPlcNm + "', '" + deliveryLat + "')";

                            // This is a javascript: URL, so the loadUrl override never records it
                            // as orderStartUrl.
                            loadUrl(jsCmd);
                        }
                    }
                }
            }

            // v23 미만
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d("test", "page Error+ " + errorCode + " : " + description);
            }

            // v23 이상
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                Log.d("test", "page Error + " + error.toString());
            }

            // v24 이상
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                String url = request.getUrl().toString();

                return handleUrl(url);
            }

            // v24 미만
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return handleUrl(url);
            }
        });
    }

    public boolean getIsPicUp()
    {
        return picUp;
    }

    /**
     * Must be set before a navigation reaches a callback branch of handleUrl, since those branches
     * use it without a null check.
     */
    public final void setCallback(WebCallback callback) {
        this.callback = callback;
    }

    public void setChromeClient()
    {
        setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // Returning true means this dialog must finish the JsResult; the cancel listener
                // resolves it on back so the page's script is not left waiting.
                new AlertDialog.Builder(hostContext)
                        .setTitle(hostContext.getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            public void onCancel(DialogInterface dialog)
                            {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }

            // input text alert
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result)
            {
                // The prompt field starts with the page's default text; OK returns the entered
                // text and both cancel paths cancel the result.
                final EditText input = new EditText(hostContext);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(defaultValue);
                new AlertDialog.Builder(hostContext)
                        .setTitle(hostContext.getString(R.string.app_name))
                        .setView(input)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm(input.getText().toString());
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            public void onCancel(DialogInterface dialog)
                            {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        });
    }

    public void setIsPicUp(boolean isPicUp)
    {
        this.picUp = isPicUp;
    }

    // 주문 탭이 처음 연 페이지. resetOrder가 주문을 여기서 다시 시작합니다
    public String orderStartUrl;

    @Override
    public void loadUrl(String url)
    {
        // Only the first non-script URL is remembered, so injected javascript: commands never
        // become the restart point; because handleUrl also loads through here, the first
        // intercepted URL is remembered if nothing was loaded before.
        if (orderStartUrl == null && !url.startsWith("javascript:"))
        {
            orderStartUrl = url;
        }
        super.loadUrl(url);
    }

    public void resetOrder()
    {
        // Does nothing until a page has been loaded through loadUrl.
        if (orderStartUrl != null)
        {
            loadUrl(orderStartUrl);
        }
    }
}
