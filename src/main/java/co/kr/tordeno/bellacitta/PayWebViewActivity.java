/*
 * Opens the payment page with the order JSON that the caller stored through putPayExtras, and
 * returns the page's reply string unchanged.
 */
package co.kr.tordeno.bellacitta;

import android.content.Intent;

import app.base.common.core.util.UrlUtil;

import lib.app.core.common.MainURL;

/** The payment page, handed the order's JSON; its result comes back under "key_pay_result". */
public class PayWebViewActivity extends BridgeResultActivity
{
    public static void putPayExtras(Intent intent, String json) {
        intent.putExtra("pay_json", json);
    }

    @Override
    public String getPage() {
        // The JSON is form-encoded so its quotes, braces and ampersands stay inside the data
        // parameter; a missing extra gives an empty data value.
        return "pay.php?pid=" + MainURL.APP_KEY + "&data=" + UrlUtil.encode(getIntent().getStringExtra("pay_json"));
    }

    @Override
    public Intent makeResult(String payResult) {
        return new Intent().putExtra("key_pay_result", payResult);
    }
}
