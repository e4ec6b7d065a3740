package lib.app.core.common;

/**
 * The stamp server's addresses and the app's keys. The hosts are settings: the system properties
 * stamp.base.url, stamp.alt.base.url and order.host point a run at another server.
 */
public class MainURL {
    public static final String BASE_URL = System.getProperty("stamp.base.url", "https://stamp.waldget.com/");
    public static final String ALT_BASE_URL = System.getProperty("stamp.alt.base.url", "https://www.waldget.com/");
    /** Host of the order site's card approval. */
    public static final String ORDER_HOST = System.getProperty("order.host", "https://order.kisvan.co.kr/");

    public static final String APP_KEY = "bellacitta";
    public static final String EXTRA_KEY = "android";

    public static final int REQUEST_SEARCH_ADDRESS = 201;
    public static final String KEY_ADDRESS = "key_address";
}
