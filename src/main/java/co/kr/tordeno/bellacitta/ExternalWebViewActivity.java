/*
 * Hosts a WaldWebView on the page given by putLaunchExtras, styled with the saved top-bar and
 * title colors, and answers the page through WaldWebView.WebViewCallback, most of whose methods do
 * nothing here. Address search runs in SearchAddressActivity, and its result returns to the page
 * through get_address; a KisPayment result returns through order_payment. The caller gets
 * RESULT_OK with a branch URL from openOrReloadPage, plain RESULT_OK when the page ends on an
 * order_result URL, or RESULT_CANCELED from clickBack. GPS updates run between onResume and
 * onPause and feed attachLonLat's pickup branch.
 */
package co.kr.tordeno.bellacitta;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tordeno.bellacitta.util.GpsInfo;

import lib.app.core.common.MainURL;
import lib.app.core.common.util.KisPayment;
import lib.app.core.common.util.PrefUtil;

import e.b.a.p;

import org.json.JSONObject;

public class ExternalWebViewActivity extends Activity implements WaldWebView.WebViewCallback {

    private WaldWebView webView;
    private GpsInfo gpsInfo = null;
    /**
     * Read from the "pickup_title" extra in onCreate and passed on to the web view with
     * setIsPickup.
     */
    private boolean pickup = false;
    /**
     * pickup is read back with getBooleanExtra, which gives false when the extra is missing.
     */
    public static void putLaunchExtras(Intent intent, String externalUrl, String title, Boolean pickup) {
        intent.putExtra("external_url", externalUrl);
        intent.putExtra("external_title", title);
        // Because pickup is a boxed Boolean, Java picks the Serializable overload of putExtra.
        // getBooleanExtra still reads it back, and a null reads as false.
        intent.putExtra("pickup_title", pickup);
    }

    @Override
    public void openPage(String url) {

    }

    @Override
    public void callShowStorePage(String url) {

    }

    public void clickBack(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void openSearchAddress() {
        Intent intent = new Intent(getApplicationContext(), SearchAddressActivity.class);
        // The request code lets onActivityResult pick out the chosen address and pass it to the
        // page.
        startActivityForResult(intent, MainURL.REQUEST_SEARCH_ADDRESS);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }

    @Override
    public void requestUnlink() {

    }

    @Override
    public void openOrReloadPage(String url) {
        // Hands the URL back to the caller under MainActivity.branchUrlExtraKey instead of loading
        // it in this web view.
        setResult(RESULT_OK, new Intent().putExtra(MainActivity.branchUrlExtraKey, url));
        finish();
    }

    /**
     * Appends lon/lat at most once, and never when the URL already contains "lon=". With
     * isPickup true it uses live GPS, only if gpsInfo exists and can get a location. With
     * false it uses saved preferences, only when both values are non-empty. "a.php?x=1" becomes
     * "a.php?x=1&lon=..&lat=..". A URL without ".php?" gets "?lon=..".
     */
    @Override
    public String attachLonLat(String url, boolean isPickup) {
        if(isPickup)
        {
            if(gpsInfo != null && gpsInfo.canGetLocation()) {
                if(!url.contains("lon=")) {
                    if(url.contains(".php?")) {
                        url += "&lon=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
                    } else {
                        url += "?lon=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
                    }
                }
            }
        } else {
            String lon = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_LONGITUDE);
            String lat = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_LATITUDE);
            if (lon != null && lon.length() != 0 &&
                    lat != null && lat.length() != 0) {
                if(!url.contains("lon=")) {
                    if(url.contains(".php?")) {
                        url += "&lon=" + lon + "&lat=" + lat;
                    } else {
                        url += "?lon=" + lon + "&lat=" + lat;
                    }
                }
            }
        }
        Log.e("test", "attachLonLat : " + url);
        return url;
    }

    @Override
    public void finish() {
        // The result is chosen from the URL showing at close time. An order_result page overrides
        // any earlier result, such as clickBack's RESULT_CANCELED, so the caller sees RESULT_OK.
        // setResult has to come before super.finish to reach the caller.
        String url = webView.getUrl();
        if(url != null && url.contains("order_result")) {
            setResult(RESULT_OK);
        }
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down);
    }

    @Override
    public void checkDeliveryAddress(String url) {

    }

    @Override
    public void openPayWebView(String json) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void onWithdrawComplete() {

    }

    @Override
    public void reloadPage() {

    }

    @Override
    public void openSetAddress() {

    }

    @Override
    public void closeExternalPage() {
        // finish runs on the UI thread through runOnUiThread, and the short-lived thread lets this
        // callback return first, whatever thread calls it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    public void sendLonLat() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When p.w().y takes this result, it is not handled again below.
        if(p.w().y(requestCode, resultCode, data)){
            return;
        }
        // A KisPayment result is parsed only on RESULT_OK; any other result code for that request
        // is ignored.
        if(requestCode == KisPayment.REQUEST_CODE &&
                resultCode == RESULT_OK) {
            Log.i("kis","resultType : " + data.getStringExtra("resultType"));
            Log.i("kis","resultCode : " + resultCode);
            KisPayment.parseResult(data, new KisPayment.ResultCallback() {
                @Override
                public void onResult(final String ordrId, String otcNum, String ordrTm, String ordrState, String errorMsg) {
                    // A null otcNum is sent to the page as an empty string.
                    if(otcNum == null) {
                        otcNum = "";
                    }
                    // Copied into a final local because otcNum is reassigned above and the inner
                    // Runnable has to capture a final value.
                    final String info = otcNum;
                    // loadUrl is made on the UI thread through runOnUiThread, whatever thread
                    // onResult arrives on.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 값은 JS 문자열 리터럴로 이스케이프해서 전달
                                    String js = "javascript:order_payment(" + JSONObject.quote(ordrId) + ", " + JSONObject.quote(info) + ")";
                                    webView.loadUrl(js);
                                }
                            });
                        }
                    }).start();
                }
            });
        } else if(requestCode == MainURL.REQUEST_SEARCH_ADDRESS &&
                resultCode == RESULT_OK) {
            // Example: the address Main St "5" is sent as javascript:get_address("Main St \"5\"").
            // This runs on the UI thread, as onActivityResult does, so no thread hop is needed.
            final String address = data.getExtras().getString(MainURL.KEY_ADDRESS);
            String js = "javascript:get_address(" + JSONObject.quote(address) + ")";
            webView.loadUrl(js);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external);

        webView = (WaldWebView) findViewById(R.id.externalWebView);

        String externalUrl       = getIntent().getStringExtra("external_url");
        String externalTitle     = getIntent().getStringExtra("external_title");
        pickup = getIntent().getBooleanExtra("pickup_title", false);
        webView.setIsPickup(pickup);

        RelativeLayout topView = (RelativeLayout)findViewById(R.id.topView);
        // Both colors must be strings that Color.parseColor accepts, such as "#RRGGBB".
        topView.setBackgroundColor(Color.parseColor(PrefUtil.getString(this, PrefUtil.KEY_TOP_BAR_COLOR)));

        TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
        titleTextView.setTextColor(Color.parseColor(PrefUtil.getString(this, PrefUtil.KEY_TITLE_TEXT_COLOR)));

        if(externalTitle != null && externalTitle.length() > 0) {
            titleTextView.setText(externalTitle);
        }
        // Checked after the extra title, so a store_select URL always shows the fixed
        // store-selection title.
        if(externalUrl.contains("store_select")) {
            titleTextView.setText("매장 선택");
        }

        webView.setCallback(this);
        // The loaded URL and the root URL get the same attachLonLat result, computed twice with
        // isPickup true whatever the pickup extra says.
        webView.loadUrl(attachLonLat(externalUrl, true));
        webView.setRootUrl(attachLonLat(externalUrl, true));
    }

    @Override
    public void onPause() {
        super.onPause();

        // 위치 정보 처리
        if(gpsInfo != null) {
            // Stops location updates while the screen is hidden. gpsInfo is kept, so onResume
            // reuses it.
            gpsInfo.stopUsingGps();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 위치 정보 처리
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without fine-location permission on API 23+, gpsInfo is never created. Updates do
            // not start, and attachLonLat(url, true) adds no location.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Created once and reused across later resumes.
            if (gpsInfo == null)
                gpsInfo = new GpsInfo(this);
        } else {
            if (gpsInfo == null)
                gpsInfo = new GpsInfo(this);
        }

        // 위치 정보 업데이트 호출
        gpsInfo.getLocation();
    }
}
