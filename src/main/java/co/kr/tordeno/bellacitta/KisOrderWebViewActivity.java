/*
 * Hosts the ordering web page in a WebView and bridges it to native location, screen-opening and
 * card-payment handling. onCreate loads the URL from the launching intent and installs clients
 * whose navigation hook sends each URL through handleUrl, which runs page script, updates state,
 * opens another screen or loads the page. A payment URL leads to launchPayment, which starts the
 * card app for a result; onActivityResult keeps the returned OTC and calls requestApproval, which
 * posts it with the order id on a worker thread and, on success, loads the finish page and
 * registers the order history. The fields orderId, payPrice, mbrId, memberId and otc carry data
 * between these steps.
 */
package co.kr.tordeno.bellacitta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

import com.waldget.stamp.util.ServerUtil;

import app.core.common.base.util.ParamCipher;

import lib.app.core.common.MainURL;
import lib.app.core.common.util.PrefUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class KisOrderWebViewActivity extends Activity
{
    public Context hostContext;
    /**
     * Created in onCreate, requested in onResume and stopped in onPause, and read for coordinates
     * when the page asks for a location check.
     */
    public GpsInfo gpsInfo = null;
    public WebView webView;
    /**
     * True while the store-selection filter is open, as reported by openFilter and closeFilter
     * navigations; dispatchKeyEvent uses it to close the filter instead of leaving on back.
     */
    public boolean filterOpen = false;
    /**
     * OTC extra returned by the card app; sent as otcNum in the approval request.
     */
    public String otc;
    /**
     * orderId and payPrice are taken from the payment URL in launchPayment and read later by
     * requestApproval and the history registration, so they hold the values of the last payment
     * started.
     */
    public String orderId;
    public String payPrice;
    /**
     * memberId comes from the uid_url intent extra and is sent with the order history; mbrId comes
     * from the mbrId query of a selectPrd.do URL and goes into the finish-page URL.
     */
    public String memberId;
    public String mbrId;

    /**
     * Goes through the overridden finish, so the slide-out animation is applied.
     */
    public void clickBack(View v)
    {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is checked, so the press passes through unchanged and
        // the filter closes once per back tap.
        if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // On the store-selection page with the filter open, back closes the filter through the
            // page's script and consumes the event; in every other case the default handling runs
            // and the activity closes.
            if(webView.getUrl() != null && webView.getUrl().contains("store/selectStr.do")) {
                if(filterOpen) {
                    Log.d("test", "close filter");
                    webView.loadUrl("javascript:selectStr.closeFilter()");
                    filterOpen = false;
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish()
    {
        super.finish();

        // Called after super.finish so this exit animation replaces the default one; it mirrors
        // the slide-in used by openExternalWebView.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external);

        hostContext = this;
        gpsInfo = new GpsInfo(this);
        webView = (WebView) findViewById(R.id.externalWebView);
        // The start URL and the member id used for order history come from the launching intent's
        // extras.
        String url = getIntent().getStringExtra("kis_order_url");
        memberId = getIntent().getStringExtra("uid_url");

        WebSettings settings = webView.getSettings();

        // JavaScript must be on because handleUrl drives the page through javascript: URLs; DOM
        // storage is on for the page's own data, and file URLs may not read other files.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);

        // Clients are installed before the first load so the cookie flush and error logging apply
        // from the first page.
        setupWebViewClient();
        setupChromeClient();

        webView.loadUrl(url);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // GPS tracking follows the visible lifetime: stopped here and requested again in onResume.
        gpsInfo.stopUsingGps();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        gpsInfo.getLocation();
    }

    /**
     * Returns true when the card payment app's package is installed; getApplicationInfo throws
     * NameNotFoundException otherwise, which becomes false.
     */
    public final boolean isCardAppInstalled()
    {
        PackageManager pm = getPackageManager();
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

    /**
     * Decides what happens to each navigation the WebView would make. Checks run in order on
     * substrings of the whole URL, so a URL matching an earlier check never reaches a later one;
     * for example a selectPrd.do URL that also contains payment is loaded, not paid. It always
     * returns true, so the WebView never navigates on its own: only the selectPrd.do and fallback
     * branches load the URL, and the others consume it.
     */
    public boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);

        if (url.contains("callcheckLoc")) {
            // The page script gets the current coordinates, e.g. latitude 37.5 and longitude 127.0
            // give checkLocation('','37.5', '127.0', 'Y').
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:insertOrder.checkLocation('','" + gpsInfo.getLatitude() + "', '" + gpsInfo.getLongitude() + "', 'Y')");
                }
            });
        }
        else if (url.contains("selectPrd.do")) {
            // The member id is kept for the finish-page URL and saved in preferences before the
            // page loads.
            mbrId = uri.getQueryParameter("mbrId");
            PrefUtil.setOrderMemberId(this, mbrId);
            webView.loadUrl(url);
        }
        else if (url.contains("payment")) {
            // Without the card app the payment cannot start, so the user is offered the install
            // dialog instead.
            if(isCardAppInstalled())
            {
                launchPayment(url);
            }
            else
            {
                showInstallDialog();
            }
        }
        else if (url.contains("closeFilter")) {
            Log.d("test", "filter close");
            // These two markers only toggle filterOpen; the navigation itself is dropped.
            filterOpen = false;
        }
        else if(url.contains("openFilter")) {
            Log.d("test", "openFilter");
            filterOpen = true;
        }
        else if(url.contains("openplc") && !url.contains("openplcinfo")) {
            Log.d("test", "openplc");
            openExternalWebView("https://order.kisvan.co.kr/plc/selectPlc.do");
        }
        else if(url.contains("openplcinfo")) {
            Log.d("test", "openplcinfo");
            openExternalWebView("https://order.kisvan.co.kr/plc/selectPlc.do?plcCd=info");
        }
        else if(url.contains("openapp?url=")) {
            Log.d("test", "openapp");

            // Only the value of the url query parameter is opened in the other screen, already
            // decoded by Uri.
            String orderUrl = uri.getQueryParameter("url");
            openExternalWebView(orderUrl);
        }
        else
        {
            webView.loadUrl(url);
        }
        return true;
    }

    /**
     * The negative button has no listener and just dismisses; the positive button searches the app
     * store for the card app's package.
     */
    public final void showInstallDialog()
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setTitle("알림");
        builder.setMessage("안전한 결제를 위한 앱 설치가 필요합니다.\n모바일결제 통합모듈을 설치하시겠습니까?");
        builder.setNegativeButton("취소", null);
        builder.setPositiveButton("설치", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Uri uri = Uri.parse("market://search?q=pname:com.nice.appcard");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        builder.show();
    }

    /**
     * Builds the card app's payment URI from the query of the payment URL. partnerId, merchantCd
     * and vanId each get the current hhmmss time appended and are then encrypted, while partnerCd,
     * payPrice and the order id go in plain. The result comes back through onActivityResult.
     */
    public void launchPayment(String url)
    {
        Uri uri = Uri.parse(url);
        String partnerId = uri.getQueryParameter("partnerId");
        String partnerCd = uri.getQueryParameter("partnerCd");
        String merchantCd = uri.getQueryParameter("merchantCd");
        String vanId = uri.getQueryParameter("vanId");
        payPrice  = uri.getQueryParameter("payPrice");
        orderId = uri.getQueryParameter("ordrId");

        // If encryption throws, the catch only logs, so values already encrypted keep their result
        // and the rest stay empty strings.
        String encPartnerId = "", encMerchantCd = "", encVanId = "";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // One time string is shared by all three values, e.g. 2:05:09 gives 020509 and partnerId
        // P1 becomes P1020509 before encryption.
        String time = currentTimeString();

        String tmpPartnerId = partnerId + time;
        String tmpMerchantCd = merchantCd + time;
        String tmpVanId = vanId + time;

        try {

            encPartnerId = encryptParam(tmpPartnerId, "YOUR_APPCARD_CIPHER_KEY");
            encMerchantCd = encryptParam(tmpMerchantCd, "YOUR_APPCARD_CIPHER_KEY");
            encVanId = encryptParam(tmpVanId, "YOUR_APPCARD_CIPHER_KEY");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The hash uses the plain partnerCd and partnerId, without the time suffix.
        String hash = sha256Hex(partnerCd + partnerId);

        String intentUrl = "niceappcard://payment"
                + "?partner_cd=" + partnerCd
                + "&partner_id=" + encPartnerId
                + "&merchant_cd=" + encMerchantCd
                + "&van_id=" + encVanId
                + "&pay_order=A"
                + "&partner_rgb=000000"
                + "&payPrice=" + payPrice
                + "&id_cd=" + orderId
                + "&h=" + hash;

        intent.setData(Uri.parse(intentUrl));
        // Request code 0; onActivityResult does not check it.
        startActivityForResult(intent, 0);
    }

    /**
     * 결제앱에서 파트너 앱으로 전달되는 데이터를 받는 메서드
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the OTC extra is stored and approval starts; a cancel is only logged and
        // any other result code is ignored.
        if (resultCode == RESULT_OK)
        {
            Log.i("kis", "resultType : " + data.getStringExtra("resultType"));
            Log.i("kis", "resultCode : " + resultCode);
            otc = data.getStringExtra("OTC");
            Log.i("kis", "OTC : " + otc);

            requestApproval();
        }
        else if (resultCode == RESULT_CANCELED)
        {
            Log.i("kis", "사용자 취소");
        }

    }

    /**
     * Encrypts with a ParamCipher built from the key and URL-encodes the output as UTF-8 so it can
     * sit in a query string value.
     */
    public static String encryptParam(String payload, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        ParamCipher cipher = new ParamCipher(key);
        return URLEncoder.encode(cipher.encrypt(payload), "UTF-8");
    }

    public static String sha256Hex(String str)
    {
        StringBuffer result = new StringBuffer();
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes without a charset uses the platform default encoding.
            md.update(str.getBytes());
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++)
            {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // each byte gives exactly two: byte 0x0a becomes 266, then 10a, then 0a. The
                // result is 64 lowercase hex characters, or empty if the digest could not be
                // created.
                result.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result.toString();
    }

    public static String currentTimeString()
    {
        String formatDate;
        long nowTime = System.currentTimeMillis();
        // hh is the 12-hour clock hour, so 14:05:09 and 02:05:09 both give 020509; the device time
        // zone is used.
        SimpleDateFormat sdfSimpleDateFormat = new SimpleDateFormat("hhmmss");
        Date date = new Date(nowTime);
        formatDate = sdfSimpleDateFormat.format(date);

        return formatDate;
    }

    /**
     * 결제 승인을 위한 api 적용
     */
    public void requestApproval()
    {
        // Network I/O runs on a new thread because it may not run on the UI thread; WebView and
        // dialog work is posted back with runOnUiThread.
        Thread thread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                JSONObject sendData = new JSONObject();
                JSONObject body = new JSONObject();
                try
                {
                    // The request JSON wraps ordrId and otcNum in a body object, using the values
                    // stored by launchPayment and onActivityResult.
                    body.put("ordrId", orderId);
                    body.put("otcNum", otc);

                    sendData.put("body", body);
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(MainURL.ORDER_HOST + "payment/card/approval");

                    StringEntity input = new StringEntity(sendData.toString());
                    httpPost.setEntity(input);

                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");

                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    // All fields are read before success is checked, so a response without
                    // success, data, txDate or data.resultMsg throws JSONException and leads to
                    // showApprovalFailed.
                    JSONObject res = new JSONObject(response);

                    boolean isSuccess = res.getBoolean("success");

                    JSONObject data = res.getJSONObject("data");
                    String txDate = res.getString("txDate");
                    String resultMsg = data.getString("resultMsg");

                    //성공시
                    if (isSuccess)
                    {
                        // WebView는 UI 스레드에서만 조작 가능
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The finish page gets the order id from the payment URL and the
                                // member id from the last selectPrd.do URL.
                                webView.loadUrl("https://order.kisvan.co.kr/order/finishOrder.do?ordrId=" + orderId + "&mbrId=" + mbrId);
                            }
                        });
                        // History registration runs on its own thread; a txDate that does not
                        // parse falls back to the current time in epoch seconds.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    String timestamp = parseEpochSeconds(txDate);
                                    if (timestamp == null) {
                                        timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                                    }
                                // The callback only logs the trimmed result; an IOException here
                                // is caught and logged without showing the failure dialog.
                                ServerUtil.registerOrderHistory(new ServerUtil.ResultInterface() {
                                    @Override
                                    public void callbackResult(String result) {
                                        Log.d("test", "result : " + result.trim());
                                    }
                                },
                                        MainURL.APP_KEY, memberId, orderId, timestamp, payPrice);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // JSON and I/O failures end in the same dialog; when success is false nothing
                    // is shown.
                    showApprovalFailed(KisOrderWebViewActivity.this);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    showApprovalFailed(KisOrderWebViewActivity.this);
                }
            }
        });

        thread.start();
    }

    /**
     * 승인 요청이 실패하거나 응답을 읽을 수 없을 때 사용자에게 알립니다. 어느 스레드에서나 호출할 수 있습니다.
     */
    public static void showApprovalFailed(final Activity activity)
    {
        // Posts to the UI thread since dialogs must be shown there; the dialog uses the given
        // activity as its context.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.app_name))
                        .setMessage("결제 승인에 실패했습니다.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Parses a yyyyMMddHHmmss string in the device time zone and returns epoch seconds as text,
     * with milliseconds divided by 1000 and the fraction dropped; returns null on ParseException
     * so the caller can fall back to now.
     */
    public final String parseEpochSeconds(String txDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            return String.valueOf(format.parse(txDate).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Starts ExternalWebViewActivity with the URL, an empty string and false as launch extras,
     * then slides it in upward while this screen holds still.
     */
    public void openExternalWebView(String url) {
        Intent intent = new Intent(getApplicationContext(), ExternalWebViewActivity.class);
        ExternalWebViewActivity.putLaunchExtras(intent, url, "", false);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }

    // JavaScript alert/prompt를 네이티브 다이얼로그로 표시
    public void setupChromeClient()
    {
        // Returning true from these handlers means the app shows the dialog and must finish the
        // JsResult; the page's script waits until confirm or cancel is called, so the cancel
        // listener resolves it when the dialog is dismissed with back.
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                new AlertDialog.Builder(hostContext)
                        .setTitle(getString(R.string.app_name))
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
                // The edit field starts with the page's default value, and OK returns whatever
                // text it holds; both cancel paths cancel the prompt.
                final EditText input = new EditText(hostContext);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(defaultValue);
                new AlertDialog.Builder(hostContext)
                        .setTitle(getString(R.string.app_name))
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

    public final void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String urlNewString) {
                super.onPageFinished(view, urlNewString);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }

            // v23 미만
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Load errors are only logged; the WebView keeps its default error display.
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
                // Both overloads send the URL to handleUrl, so old and new API levels get the same
                // routing.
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

}
