package com.waldget.stamp;

import lib.app.core.common.MainURL;

/**
 * Builds the stamp server's page addresses. Every page lives under BASE_URL + "webui/", and every
 * address already carries a query, so callers append "&..." to it.
 */
public class WaldNDK {
    private static String page(String page) {
        return MainURL.BASE_URL + "webui/" + page;
    }

    public String getUserInitUrl(String appKey) {
        return page("user_init.php?pid=" + appKey);
    }

    public String getUserAgreeUrl(String appKey) {
        return page("user_agree.php?pid=" + appKey);
    }

    public String getMainURL(String appKey, String memberId, String extra) {
        return page("main.php?pid=" + appKey + "&mid=" + memberId + "&extra=" + extra);
    }

    /** pageWithQuery ends with the parameter that takes the app key, such as "coupon.php?pid=". */
    public String getUrlFromUrl(String pageWithQuery, String appKey, String memberId) {
        return page(pageWithQuery + appKey + "&mid=" + memberId);
    }
}
