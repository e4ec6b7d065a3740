package co.kr.tordeno.bellacitta;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import lib.app.core.common.MainURL;
import lib.app.core.common.util.PrefUtil;

import org.json.JSONException;

/**
 * Hosts one stamp-server page as CertWebViewActivity does, titled with the activity's label. The
 * page hands its result back through PaperlotBridge.sendResult(value), which returns RESULT_OK with
 * the intent that makeResult builds; closing the page leaves RESULT_CANCELED.
 */
public abstract class BridgeResultActivity extends CertWebViewActivity
{
    public WebView webView;

    /** The page under BASE_URL + "webui/", with its query. */
    public abstract String getPage();

    public abstract Intent makeResult(String value) throws JSONException;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        findViewById(R.id.topView).setBackgroundColor(Color.parseColor(PrefUtil.getString(this, PrefUtil.KEY_TOP_BAR_COLOR)));
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTextColor(Color.parseColor(PrefUtil.getString(this, PrefUtil.KEY_TITLE_TEXT_COLOR)));
        titleTextView.setText(getTitle());

        webView = (WebView) findViewById(R.id.externalWebView);
        webView.addJavascriptInterface(new PaperlotBridge(), "PaperlotBridge");
        webView.loadUrl(MainURL.BASE_URL + "webui/" + getPage());
    }

    public class PaperlotBridge {
        @JavascriptInterface
        public void sendResult(final String value) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setResult(RESULT_OK, makeResult(value));
                    } catch (JSONException e) {
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            });
        }
    }
}
