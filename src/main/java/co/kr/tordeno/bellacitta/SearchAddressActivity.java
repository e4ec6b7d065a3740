package co.kr.tordeno.bellacitta;

import android.content.Intent;

import lib.app.core.common.MainURL;

/** The address search page; the address chosen comes back under MainURL.KEY_ADDRESS. */
public class SearchAddressActivity extends BridgeResultActivity
{
    @Override
    public String getPage() {
        return "search_address.php?pid=" + MainURL.APP_KEY;
    }

    @Override
    public Intent makeResult(String address) {
        return new Intent().putExtra(MainURL.KEY_ADDRESS, address);
    }
}
