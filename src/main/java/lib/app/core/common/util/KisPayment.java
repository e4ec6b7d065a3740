package lib.app.core.common.util;

import android.content.Intent;

/**
 * The order app's payment result: what comes back under REQUEST_CODE.
 */
public class KisPayment {
    public static final int REQUEST_CODE = 401;

    public interface ResultCallback {
        void onResult(String ordrId, String otcNum, String ordrTm, String ordrState, String errorMsg);
    }

    /** Reads the five result values from the intent and hands them on. */
    public static void parseResult(Intent data, ResultCallback callback) {
        callback.onResult(data.getStringExtra("ordrId"), data.getStringExtra("otcNum"), data.getStringExtra("ordrTm"),
                data.getStringExtra("ordrState"), data.getStringExtra("errorMsg"));
    }
}
