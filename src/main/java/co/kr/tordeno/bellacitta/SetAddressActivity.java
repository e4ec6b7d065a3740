package co.kr.tordeno.bellacitta;

import android.content.Intent;

import lib.app.core.common.MainURL;
import lib.app.core.common.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The delivery address page. The page answers with a JSON object named by the address keys; each
 * is stored (one it leaves out is removed) before RESULT_OK.
 */
public class SetAddressActivity extends BridgeResultActivity
{
    private static final String[] ADDRESS_KEYS = {PrefUtil.KEY_ROAD_ADDRESS, PrefUtil.KEY_ROAD_ADDRESS_EXTRA,
            PrefUtil.KEY_ADDRESS_DETAIL, PrefUtil.KEY_LATITUDE, PrefUtil.KEY_LONGITUDE};

    @Override
    public String getPage() {
        return "set_address.php?pid=" + MainURL.APP_KEY;
    }

    @Override
    public Intent makeResult(String json) throws JSONException {
        JSONObject address = new JSONObject(json);
        for (String key : ADDRESS_KEYS) {
            PrefUtil.setString(this, key, address.optString(key, null));
        }
        return new Intent();
    }
}
