/*
 * Reads and writes string settings through getString and setString on one private preferences
 * file, so all keys share one namespace. The member-id helpers wrap those two calls with fixed
 * keys. After clear, every key falls back to its resource again.
 */
package lib.app.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. A key that nothing has stored yet is answered with the string
 * resource of the same name that ships with the app (tab config, colours, flags, titles), or
 * null where none ships.
 */
public class PrefUtil {
    /**
     * Each key also serves as a string resource name for getString's fallback, so renaming a key
     * changes which default it finds.
     */
    public static final String KEY_TAB_CONFIG = "tab_config";
    public static final String KEY_TAB_BAR_COLOR = "tab_bar_color";
    public static final String KEY_TAB_ICON_COLOR = "tab_icon_color";
    public static final String KEY_TAB_CHECKED_COLOR = "tab_checked_color";
    public static final String KEY_TOP_BAR_COLOR = "top_bar_color";
    public static final String KEY_TITLE_TEXT_COLOR = "title_text_color";
    public static final String KEY_SOCIAL_LOGIN = "social_login";
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_NOTICE_TITLE = "notice_title";
    public static final String KEY_COUPON_TITLE = "coupon_title";
    public static final String KEY_MY_INFO_TITLE = "my_info_title";
    public static final String KEY_POLICY_TITLE = "policy_title";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_ROAD_ADDRESS = "road_address";
    public static final String KEY_ROAD_ADDRESS_EXTRA = "road_address_extra";
    public static final String KEY_ADDRESS_DETAIL = "address_detail";
    public static final String KEY_SHIPMENT_ADDRESS = "shipment_address";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_ORDER_MEMBER_ID = "order_member_id";

    private static SharedPreferences prefs(Context context) {
        // Every call opens the same file by name; the platform caches the instance.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        String value = prefs(context).getString(key, null);
        // Only a missing key falls back; any stored non-null value is returned as it is.
        if (value == null) {
            // getIdentifier returns 0 when no string resource has this name, which leaves the
            // result null.
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                value = context.getString(id);
            }
        }
        return value;
    }

    public static void setString(Context context, String key, String value) {
        // apply writes in the background and returns at once; storing null removes the key, so a
        // later getString falls back to the resource again.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getMemberId(Context context) {
        return getString(context, KEY_MEMBER_ID);
    }

    public static void setMemberId(Context context, String memberId) {
        setString(context, KEY_MEMBER_ID, memberId);
    }

    /** The order site's member id (its mbrId), kept apart from the stamp member id. */
    public static String getOrderMemberId(Context context) {
        return getString(context, KEY_ORDER_MEMBER_ID);
    }

    public static void setOrderMemberId(Context context, String orderMemberId) {
        setString(context, KEY_ORDER_MEMBER_ID, orderMemberId);
    }

    public static void clear(Context context) {
        // Removes every stored key, including the member ids and the address fields, not just one
        // group.
        prefs(context).edit().clear().apply();
    }
}
