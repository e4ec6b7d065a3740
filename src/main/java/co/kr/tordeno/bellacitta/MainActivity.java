/*
 * Hosts the app's main screen: a bottom navigation bar whose tabs, colors and titles come from
 * stored preferences, each tab a web view in a pager, with further web pages stacked over a tab as
 * overlays. Tabs are built once from a JSON config, and tabKeys, tabViews and webViews share one
 * index, which is also the menu item id and the pager position. Pages call back through the web
 * view callback interfaces to open overlays, address and payment screens and other activities, and
 * most results come back in onActivityResult as a JavaScript call into the current page. The order
 * tab is guarded by login, permission, notification and location checks and by a
 * pickup-or-delivery dialog, whose choice travels through pendingUrl, isPickup and
 * navigationAllowed into startOrder. Card payment runs as an external app launch, then a
 * background approval post, then an order-history record.
 */
package co.kr.tordeno.bellacitta;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.kr.tordeno.bellacitta.CustomView.CustomViewPager;
import co.kr.tordeno.bellacitta.util.GpsInfo;

import com.kakao.usermgmt.LoginButton;
import com.waldget.stamp.WaldNDK;
import com.waldget.stamp.util.ServerUtil;

import lib.app.core.common.MainURL;
import lib.app.core.common.login.SocialLoginManager;
import lib.app.core.common.server.AppServerUtil;
import lib.app.core.common.util.KisPayment;
import lib.app.core.common.util.PrefUtil;

import e.b.a.p;
import e.b.d.f;
import e.b.d.h.c_2;
import e.b.e.g.e.a_2;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callbacks of both web view types and of the social login manager, so pages and
 * the login flow report back into this activity.
 */
public class MainActivity extends AppCompatActivity implements WaldWebView.WebViewCallback, KisWebView.WebCallback, SocialLoginManager.LoginCallback {
    /**
     * Request codes handed to startActivityForResult and matched again in onActivityResult; each
     * screen has its own code so its result branch can be told apart.
     */
    public static int requestLogin = 101;
    public static int requestPayment = 102;
    public static int requestSetAddress = 103;
    public static int requestStoreSelect = 104;
    public static int requestOrderCart = 105;
    public static int requestExternal = 106;
    public static int requestPay = 302;

    /**
     * Extra keys read from result intents: the logged-in uid after login, and the chosen branch
     * URL after store selection.
     */
    public static String uidExtraKey = "get_uid";
    public static String branchUrlExtraKey = "key_select_branch_url";

    /**
     * Bound by ButterKnife.bind in onCreate; the bound views are null before that call.
     */
    @BindView(R.id.pager)
    public CustomViewPager pager;
    @BindView(R.id.bottomNavigationView)
    public BottomNavigationView bottomNavigationView;

    @BindView(R.id.relativeLayout)
    public RelativeLayout relativeLayout;

    @BindView(R.id.notOnlineImageView)
    public RelativeLayout notOnlineImageView;


    /**
     * The selected tab's own web view, not an overlay on it; onPageSelected updates it, and
     * callSetupTabs sets it to the first tab. getCurrentWebView covers overlays.
     */
    public WebView mainWebView;
    /**
     * The order-site web view; set only when the config holds an order-site tab, and used by
     * startOrder and the payment finish step.
     */
    public KisWebView kisWebView;
    public WaldNDK waldNdk = new WaldNDK();

    public LayoutInflater layoutInflater;
    /**
     * Root view of the selected tab. For ordinary web tabs its tag is an ArrayList used as a back
     * stack of overlay web views, last one on top; the order tab's view gets no such tag.
     */
    public View currentTabView;
    /**
     * Tab root views and their own web views, both indexed like tabKeys, the menu item ids and the
     * pager positions.
     */
    public ArrayList<View> tabViews = new ArrayList<>();
    public ArrayList<WebView> webViews = new ArrayList<>();

    /**
     * Bound to the main looper, for posting screen changes onto the main thread.
     */
    public Handler mainHandler;
    /**
     * Member id used in page URLs and server calls; replaced after login in onActivityResult.
     */
    public String memberId;

    /**
     * Created only when social login is switched on; null otherwise.
     */
    public SocialLoginManager loginManager;

    /**
     * Hands out the prebuilt tab views instead of creating pages: each position maps to the view
     * already in tabViews, which is attached to and detached from the container as the pager needs
     * it.
     */
    public class TabPagerAdapter extends PagerAdapter {

        public int pageCount;

        public TabPagerAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(tabViews.get(position));
            return tabViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(tabViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so identity is
            // enough.
            return view == object;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setupBottomNavigation();

        layoutInflater = LayoutInflater.from(this);

        mainHandler = new Handler(getMainLooper());

        // A missing or empty stored id falls back to a fixed default id, which the order tab
        // treats as logged out.
        memberId = PrefUtil.getMemberId(this);
        if (memberId == null || memberId.length() == 0) {
            memberId = "paperlot";
        }

        AppServerUtil.initialize(this);
        // Social login is wired up only when the stored flag equals "1", ignoring case; the
        // manager reports back to this activity through the login callback.
        if (PrefUtil.getString(this, PrefUtil.KEY_SOCIAL_LOGIN).equalsIgnoreCase("1")) {
            Log.d("test", "소셜 로그인");

            loginManager = new SocialLoginManager();
            loginManager.setCallback(this);
            p.w().t();
            p.w().r(loginManager);
        }

        requestLocationPermission();

        callRegisterMember();

    }

    public final void setupBottomNavigation() {
        // The new thread only calls runOnUiThread, so the body is queued on the main thread and
        // runs after the caller, onCreate, has returned rather than inside it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //하단 탭바 설정
                        ColorDrawable myDrawable = new ColorDrawable(Color.parseColor(PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_TAB_BAR_COLOR)));
                        bottomNavigationView.setItemBackground(myDrawable);

                        // ColorStateList takes the first state set that matches: unchecked items
                        // get the icon color, checked items the checked color, and the empty set
                        // is the fallback for anything else.
                        int[][] states = new int[][] {
                                new int[] { -android.R.attr.state_checked},  // unchecked
                                new int[] { android.R.attr.state_checked},  // checked
                                new int[] { }  // default
                        };

                        int[] colors = new int[] {
                                Color.parseColor(PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_TAB_ICON_COLOR)),
                                Color.parseColor(PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_TAB_CHECKED_COLOR)),
                                Color.parseColor(PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_TAB_ICON_COLOR))
                        };

                        ColorStateList navigationViewColorStateList = new ColorStateList(states, colors);
                        bottomNavigationView.setItemIconTintList(navigationViewColorStateList);
                        bottomNavigationView.setItemTextColor(navigationViewColorStateList);


                        // Tabs must exist before the notification intent is handled, because that
                        // may select the order tab by its index in tabKeys.
                        callSetupTabs();
                        callHandleNotificationIntent();
                    }
                });
            }
        }).start();


    }

    /**
     * Tab config sorted by num; kept so getTabTitle can look titles up after setup.
     */
    public JSONArray tabConfig;


    /**
     * Builds one tab per config entry with a nonzero num, filling tabTitles, tabTitleBars,
     * tabKeys, tabViews, webViews and the menu in step, then wires the pager and navigation
     * listeners. A JSONException stops the build where it is and is only printed.
     */
    public final void callSetupTabs() {
        try {
            Menu menu = bottomNavigationView.getMenu();

            JSONArray tabConfigTemp = new JSONArray(PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_TAB_CONFIG));
            tabConfig = sortTabConfigByNum(tabConfigTemp);

            int length = tabConfig.length();
            int zeroCount = 0;

            // Entries with num 0 are skipped, and zeroCount shifts the menu ids down so they stay
            // equal to positions in tabKeys. Example: sorted nums 0, 1, 2 give i = 1 → id 0 and i
            // = 2 → id 1.
            for (int i = 0; i < length; ++i) {
                JSONObject tab = (JSONObject) tabConfig.get(i);

                if(tab.getInt("num") == 0) {
                    ++zeroCount;
                    continue;
                }

                String url = tab.getString("url");
                // Key and icon name both come from the url minus ".php"; a url "notice.php" gives
                // key "notice" and drawable name "tab_notice".
                String tabKey = url.replace(".php", "");
                String title = tab.getString("title");
                String icon = "tab_" + url.replace(".php", "");

                // Title and title-bar flag are added for every nonzero entry, even when the member
                // check below adds no view for it.
                tabTitles.add(title);

                boolean visibleTitleBar = false;
                // Any titlebar value above zero shows the title bar.
                if (tab.getInt("titlebar") > 0) {
                    visibleTitleBar = true;
                }
                tabTitleBars.add(visibleTitleBar);

                // Views, keys and menu items are added only when memberId is not "-1".
                if (memberId != null && !memberId.equalsIgnoreCase("-1")) {

                    // An order-site url gets the order web view layout, and its key is always
                    // "kis", which the navigation listener, startOrder and showPage look up.
                    if (url.contains("order.kisvan.co.kr")) {
                        View fragmentView = layoutInflater.inflate(R.layout.fragment_kis_webview, null);
                        tabViews.add(fragmentView);

                        kisWebView = (KisWebView) fragmentView.findViewById(R.id.fragmentKisWebView);
                        kisWebView.setTag("kis");
                        tabKeys.add("kis");

                        webViews.add(kisWebView);
                        kisWebView.setCallback(this);

                        menu.add(0, i-zeroCount, 0, title).setIcon(R.drawable.tab_store_select);
                        // The order site opens with the stored channel id and the member id as
                        // query parameters.
                        kisWebView.loadUrl(url + "?chnlId=" + PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_CHANNEL_ID) + "&chnlMbrId=" + memberId);
                    } else {
                        View fragmentView = layoutInflater.inflate(R.layout.fragment_webview, null);
                        // A fresh empty list as the tag is this tab's overlay back stack; showPage
                        // pushes onto it and the close paths pop from it.
                        fragmentView.setTag(new ArrayList<WebView>());
                        tabViews.add(fragmentView);

                        WaldWebView webView = (WaldWebView) fragmentView.findViewById(R.id.fragmentWebView);
                        webView.setTag(tabKey);
                        webViews.add(webView);
                        webView.setCallback(this);
                        // One shared offline view is handed to each web view.
                        webView.setErrorImageView(notOnlineImageView);

                        tabKeys.add(tabKey);

                        RelativeLayout topView = (RelativeLayout) fragmentView.findViewById(R.id.topView);
                        TextView titleTextView = (TextView) fragmentView.findViewById(R.id.titleTextView);
                        // With the title bar shown, its background and text colors come from
                        // stored color strings.
                        if (visibleTitleBar) {
                            topView.setVisibility(View.VISIBLE);
                            titleTextView.setText(title);

                            topView.setBackgroundColor(Color.parseColor(PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_TOP_BAR_COLOR)));
                            titleTextView.setTextColor(Color.parseColor(PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_TITLE_TEXT_COLOR)));
                        } else {
                            topView.setVisibility(View.GONE);
                        }

                        Log.d("test","icon _title : " + icon);
                        // Looks the icon up by name among drawables; the result is 0 when no such
                        // drawable exists.
                        Integer id = getResources().getIdentifier(icon, "drawable", getPackageName());

                        // The main tab's URL comes from waldNdk.getMainURL, other tabs' from
                        // getUrlFromUrl with "?pid=" appended to their url. Coordinates are
                        // appended only if gpsInfo already exists at this point.
                        if (url.contains("main.php")) {
                            String loadUrl = waldNdk.getMainURL(MainURL.APP_KEY, memberId, MainURL.EXTRA_KEY);
                            if (gpsInfo != null)
                                loadUrl += "&lon=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
                            Log.e("test", "attachLonLat : " + loadUrl);

                            webView.loadUrl(loadUrl);
                            webView.setRootUrl(loadUrl);
                            // The main tab's menu title is fixed instead of taken from the config.
                            menu.add(0, i-zeroCount, 0, "홈").setIcon(id);
                        } else {
                            String loadUrl = waldNdk.getUrlFromUrl(url + "?pid=", MainURL.APP_KEY, memberId);

                            if (gpsInfo != null)
                                loadUrl += "&lon=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
                            Log.e("test", "attachLonLat : " + loadUrl);

                            webView.loadUrl(loadUrl);
                            webView.setRootUrl(loadUrl);
                            menu.add(0, i-zeroCount, 0, title).setIcon(id);
                        }
                    }
                }
            }

            // Page count is the number of views actually built, which can be fewer than the config
            // entries.
            TabPagerAdapter adapter = new TabPagerAdapter(tabViews.size());
            pager.setAdapter(adapter);

            // onPageSelected makes the given position current: mainWebView and currentTabView
            // follow it, and its page is reloaded. A URL carrying "…coupon_issue=1" is loaded
            // again as "…coupon_issue=0" instead.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int i) {
                    mainWebView = webViews.get(i);
                    currentTabView = tabViews.get(i);

                    // The top overlay, if any, also gets a layout pass so it is laid out again
                    // after the switch.
                    ArrayList<View> backStack = (ArrayList<View>) currentTabView.getTag();
                    if (backStack != null && backStack.size() > 0) {
                        backStack.get(backStack.size()-1).requestLayout();
                    }

                    mainWebView.requestLayout();
                    currentTabView.requestLayout();

                    String currentUrl = mainWebView.getUrl();

                    // 쿠폰/카드 발급 플래그가 있으면 0으로 바꿔서 다시 로드
                    if (currentUrl.contains("coupon_issue=1") || currentUrl.contains("card_issue=1")) {
                        String url = currentUrl.replace("coupon_issue=1", "coupon_issue=0").replace("card_issue=1", "card_issue=0");
                        mainWebView.loadUrl(url);
                    }
                    else {
                        mainWebView.reload();
                    }
                }
            });
            pager.setPagingEnabled(false);

            // Returning false keeps the previous tab selected; returning true after setCurrentItem
            // switches. Only the order tab passes through the checks below; any other tab switches
            // at once.
            bottomNavigationView.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {

                            // The item id is the tab index, as assigned when the menu was built.
                            int index = item.getItemId();
                            String selectTabKey = tabKeys.get(index);
                            if (selectTabKey.contains("kis")) {

                                // An empty id or the fixed default id counts as logged out, so the
                                // login dialog is shown instead of the tab.
                                if (memberId == null || memberId.equalsIgnoreCase("") || memberId.length() == 0 || memberId.equalsIgnoreCase("paperlot")) {
                                    callShowLoginDialog(selectTabKey);
                                    return false;
                                }
                                else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                            /**
                                             * 안드로이드 버전이 Marshmallow(23)이상이고 GPS권한이 허용되지 않았다면
                                             * 설정에 들어갈수있는 팝업창을 보여주고 false리턴
                                             */
                                            showAppSettingDialog("위치정보 권한","위치정보 권한이 없습니다. 모바일 주문을 하시려면 위치정보 권한이 필요합니다. 설정으로 이동 후 위치정보 권한에 체크 하시겠습니까");

                                            return false;
                                        }
                                        else {
                                            // State 0 sends the user to notification settings, the
                                            // app's notification page from O and the app details
                                            // page before; state 2 is acted on only from O, where
                                            // it opens the channel settings. Any other value
                                            // passes.
                                            int alarmGranted = AppServerUtil.getNotificationState(getApplicationContext());

                                            if (alarmGranted == 0) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    showNotificationSettingDialog("알림 권한","알림 권한이 없습니다. 모바일 주문을 하시려면 알림 권한이 필요합니다. 설정으로 이동 후 알림 권한에 체크 하시겠습니까");
                                                }
                                                else {
                                                    showAppSettingDialog("알림 권한","알림 권한이 없습니다. 모바일 주문을 하시려면 알림 권한이 필요합니다. 설정으로 이동 후 알림 권한에 체크 하시겠습니까");
                                                }


                                                return false;
                                            }
                                            else if (alarmGranted == 2) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    showChannelSettingDialog("알림 권한","알림 권한이 없습니다. 모바일 주문을 하시려면 알림 권한이 필요합니다. 설정으로 이동 후 알림 권한에 체크 하시겠습니까");

                                                    return false;
                                                }
                                            }
                                        }
                                    }

                                    if (!getGpsInfo().canGetLocation()) {
                                        /**
                                         * 위치정보 설정이 켜져있지 않으면 위치정보 설정 다이얼로그를 보여주고 false 리턴
                                         */

                                        getGpsInfo().showSettingsAlert();
                                        return false;
                                    } else {
                                        // navigationAllowed splits a tap into two passes. On a
                                        // user tap it is true, so the pickup or delivery dialog is
                                        // shown and the tap is refused. Choosing in the dialog
                                        // reaches startOrder, which clears the flag and calls
                                        // setSelectedItemId; that call runs this listener again,
                                        // and this time the flag is set back to true and the tab
                                        // switches.
                                        if (navigationAllowed) {
                                            String roadAddrPart1 = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_ROAD_ADDRESS);
                                            String addrDetail = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_ADDRESS_DETAIL);
                                            String shipmentAddr = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_SHIPMENT_ADDRESS);


                                            // An address counts as chosen when both road address
                                            // and detail are stored, or a shipment address alone
                                            // is.
                                            boolean selectedShipment = (roadAddrPart1 != null && addrDetail != null) || shipmentAddr != null;

                                            if (selectedShipment) {
                                                callShowDeliveryDialog(roadAddrPart1, addrDetail, pendingUrl);
                                            } else {
                                                callShowOrderTypeDialog(pendingUrl);
                                            }

                                            return false;
                                        } else {
                                            navigationAllowed = true;
                                        }

                                    }
                                }
                            }

                            pager.setCurrentItem(index, false);
                            return true;
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ViewPager does not fire onPageSelected for its first page, so the first tab is made
        // current here; this needs at least one built tab.
        mainWebView = webViews.get(0);
        currentTabView = tabViews.get(0);
    }

    /**
     * Cleared only by startOrder, just before it selects the order tab itself.
     */
    public boolean navigationAllowed = true;

    /**
     * Copies the array into a list and sorts it by the text of each entry's num, so "1" comes
     * before "2"; an entry without num logs and compares as equal. Collections.sort is stable, so
     * equal nums keep their order, and a new array is returned.
     */
    public static JSONArray sortTabConfigByNum(JSONArray input) throws JSONException {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < input.length(); i++) {
            jsons.add(input.getJSONObject(i));
        }

        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = 0;
                try {
                    String valA = a.getString("num");
                    String valB = b.getString("num");
                    c = valA.compareTo(valB);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return c;
            }
        });

        JSONArray jsonArray = new JSONArray(jsons);

        return jsonArray;
    }

    @Override
    public void callShowStorePage(String url) {
        Intent intent = new Intent(getApplicationContext(), ExternalWebViewActivity.class);
        ExternalWebViewActivity.putLaunchExtras(intent, url, getTabTitle(getUrlKey(url)), isPickup);

        int requestCode;
        if (url.contains("store_select")) {
            requestCode = requestStoreSelect;
        }
        else if (url.contains("order_cart")){
            requestCode = requestOrderCart;
        } else {
            requestCode = requestExternal;
        }

        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }

    /**
     * Returns the top overlay of the current tab if it has one, otherwise the tab's own web view.
     * The order tab has no back-stack tag, so there it always returns mainWebView.
     */
    public WebView getCurrentWebView() {
        ArrayList<View> backStack = (ArrayList<View>) currentTabView.getTag();
        if (backStack != null && backStack.size() > 0) {
            return (WebView) backStack.get(backStack.size() - 1);
        }

        return mainWebView;
    }

    /**
     * Payment state shared across steps: cardPayResult sets payPrice and orderId, the payment
     * app's result sets otcNumber, and requestCardApproval and the history record read all three
     * later.
     */
    public String payPrice;
    public String orderId;
    public String otcNumber;


    @SuppressLint("CheckResult")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true result from p.w().y ends the method at once, before every branch below and before
        // the pendingUrl reset.
        if (p.w().y(requestCode, resultCode, data)) {
            return;
        }

        // After login the uid becomes the member id in memory and in preferences, the member is
        // registered with the server, and the first tab reloads with a main URL built for the new
        // id.
        if (requestCode == requestLogin && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String uid = bundle.getString(uidExtraKey);

            memberId = uid;
            PrefUtil.setMemberId(this, uid);

            try {
                AppServerUtil.registerMember(MainActivity.this, new ServerUtil.ResultInterface() {
                    @Override
                    public void callbackResult(String result) {
                        Log.d("test", "result : " + result);
                    }
                }, memberId);

            } catch (IOException e) {
                e.printStackTrace();
            }

            String loadUrl = waldNdk.getMainURL(MainURL.APP_KEY, memberId, MainURL.EXTRA_KEY);
            // Index 0 is taken as the main tab here.
            webViews.get(0).loadUrl(loadUrl);
        }
        else if (requestCode == KisPayment.REQUEST_CODE && resultCode == RESULT_OK) {
            Log.i("kis", "resultType : " + data.getStringExtra("resultType"));
            Log.i("kis", "resultCode : " + resultCode);

            // The parsed result goes to the page's order_payment function, with a null OTC number
            // sent as an empty string. The extra thread only hands the call back to the main
            // thread, where WebView calls must run.
            KisPayment.parseResult(data, new KisPayment.ResultCallback() {
                @Override
                public void onResult(final String ordrId, String otcNum, String ordrTm, String ordrState, String errorMsg) {
                    if (otcNum == null) {
                        otcNum = "";
                    }

                    final String fixOtcNum = otcNum;

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getCurrentWebView().loadUrl("javascript:order_payment('" + escapeJsString(ordrId) + "', '" + escapeJsString(fixOtcNum) + "')");
                                }
                            });
                        }
                    }).start();

                }
            });
        }
        else if (requestCode == requestPayment && resultCode == Activity.RESULT_OK) {
            Log.i("kis", "resultType : " + data.getStringExtra("resultType"));
            Log.i("kis", "resultCode : " + resultCode);
            // The OTC completes what requestCardApproval needs; orderId and payPrice must already
            // have been set by cardPayResult before the payment app was launched.
            otcNumber = data.getStringExtra("OTC");


            Log.i("kis", "OTC received : " + (otcNumber != null));
            requestCardApproval();
        }
        else if (requestCode == requestOrderCart && resultCode == Activity.RESULT_OK) {

            // A completed cart closes every overlay on the tab; a cancelled one only reloads the
            // current page.
            clearExternalPages();
        }
        else if (requestCode == requestOrderCart && resultCode == Activity.RESULT_CANCELED) {

            reloadCurrentWebView();
        }
        else if (requestCode == requestStoreSelect && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String branchUrl = bundle.getString(branchUrlExtraKey);

            // The chosen branch URL is loaded into the main tab.
            goToMain(branchUrl);
        }
        else if (requestCode == requestSetAddress && resultCode == Activity.RESULT_OK) {
            //설정 완료 했을 때
            callViewAddress();
            // startOrder reads pendingUrl here, before the reset at the end of this method clears
            // it; delivery mode is used because an address was just set.
            startOrder(false, pendingUrl);
        }
        else if (requestCode == MainURL.REQUEST_SEARCH_ADDRESS && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String address = bundle.getString(MainURL.KEY_ADDRESS);

            WebView currentWebView = getCurrentWebView();
            // Every value put into a javascript: URL in this class passes through escapeJsString
            // first.
            currentWebView.loadUrl("javascript:get_address('" + escapeJsString(address) + "')");
        }
        else if (requestCode == requestExternal && resultCode == Activity.RESULT_OK) {
            getCurrentWebView().reload();
        }
        else if (requestCode == requestPay && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String payResult = bundle.getString("key_pay_result");

            getCurrentWebView().loadUrl("javascript:pay_result('" + escapeJsString(payResult) + "')");
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Any handled result ends the pending order URL, so a later tap starts from the dialog
        // again.
        pendingUrl = null;
    }

    /**
     * Asks delivery or pickup and keeps the url in pendingUrl for whichever path follows. Pickup
     * goes straight to startOrder; delivery opens the address screen, whose result resumes the
     * order in onActivityResult. deliveryConfirmed keeps pendingUrl alive through the dismiss that
     * follows the delivery choice.
     */
    public final void callShowOrderTypeDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("배달 하시겠습니까?");
        deliveryConfirmed = false;

        pendingUrl = url;

        builder.setPositiveButton("배달", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deliveryConfirmed = true;
                openSetAddress();
            }
        });

        builder.setNegativeButton("포장", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startOrder(true, pendingUrl);
            }
        });

        // AlertDialog runs a button's listener before it dismisses, so pickup has already read
        // pendingUrl when this clears it. Only the address path keeps it, since that path needs it
        // when the address screen returns.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!deliveryConfirmed) {
                    pendingUrl = null;
                }
            }
        });

        builder.show();
    }

    /**
     * Same flow as the order type dialog, but it first confirms the saved address: deliver there,
     * change the address (address screen, pendingUrl kept), or pickup. A null address part shows
     * as "null" in the message.
     */
    public final void callShowDeliveryDialog(String addr1, String addr2, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(addr1 + " " + addr2 + "(으)로 배달하시겠습니까?");
        deliveryConfirmed = false;

        pendingUrl = url;

        builder.setPositiveButton("배달", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startOrder(false, pendingUrl);
            }
        });

        builder.setNeutralButton("배송지 변경", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deliveryConfirmed = true;
                openSetAddress();
            }
        });

        builder.setNegativeButton("포장", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startOrder(true, pendingUrl);
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!deliveryConfirmed) {
                    pendingUrl = null;
                }
            }
        });

        builder.show();
    }

    /**
     * Order URL waiting for the pickup or delivery choice or the address screen; cleared on a
     * dismiss that skips the address path and after every handled activity result.
     */
    public String pendingUrl = null;
    public boolean deliveryConfirmed = false;
    /**
     * Last chosen mode, true until delivery is picked; passed to new overlays and to the store
     * page.
     */
    public boolean isPickup = true;
    /**
     * With a url off the order site, the page opens over the current tab through showPage.
     * Otherwise the kis tab is used as the order screen: the mode is handed to kisWebView first,
     * then the tab is selected, then the order is reset and an order-site url is loaded there.
     */
    public void startOrder(boolean isPickUp, String url) {
        isPickup = isPickUp;

        if (url != null && !url.contains("order.kisvan.co.kr") && !url.contains("203.0.113.39:8080")) {
            showPage(pendingUrl, isPickUp);
        }
        else {
            // Clearing the flag first makes the listener call set off by setSelectedItemId switch
            // tabs instead of showing the dialog again.
            navigationAllowed = false;
            kisWebView.setIsPicUp(isPickUp);

            int kisIndex = tabKeys.indexOf("kis");
            bottomNavigationView.setSelectedItemId(kisIndex);
            pager.setCurrentItem(kisIndex, false);

            kisWebView.resetOrder();

            if (url != null) {
                kisWebView.loadUrl(url);
            }
        }
    }

    /**
     * Offers login; accepting opens the certification page for the app's agreement URL with the
     * phone social type, and the uid comes back through the requestLogin branch of
     * onActivityResult.
     */
    public final void callShowLoginDialog(String clickUrl) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("로그인");       // 제목 설정

        // 확인 버튼 설정
        ad.setPositiveButton("로그인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), CertWebViewActivity.class);
                CertWebViewActivity.putExternalUrl(intent, waldNdk.getUserAgreeUrl(MainURL.APP_KEY) + "&social_type=phone");
                startActivityForResult(intent, requestLogin);
                overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
            }
        });

        // 취소 버튼 설정
        ad.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // 창 띄우기
        ad.show();
    }

    /**
     * 새 버전 업데이트 안내 다이얼로그
     */
    public AlertDialog.Builder updateDialog = null;
    /**
     * Shows a non-cancelable update prompt on the main thread. Confirming opens the store app's
     * page for this package, and falls back to the web store page when no app handles the market
     * link.
     */
    public void showUpdateDialog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDialog = new AlertDialog.Builder(MainActivity.this);
                        updateDialog.setTitle("업데이트");
                        updateDialog.setMessage("새로운 버전이 출시 되었습니다 앱을 업데이트 해 주세요");

                        updateDialog.setPositiveButton("확인", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                updateDialog = null;
                                dialog.dismiss();

                                // 현재 어플리케이션의 패키지명을 가져온다.
                                String appPackageName = getPackageName();

                                try {
                                    // 구글 플레이 어플리케이션 패키지명을가 설치 되어 있는 상태라면 그쪽으로 화면을
                                    // 연결해주고 그렇지 않은 상태라면 인터넷으로 표시해 준다.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("https://play.google.com/store/apps/details?id="
                                                    + appPackageName)));
                                }
                            }
                        });
                        updateDialog.setCancelable(false);
                        updateDialog.show();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on every resume. Compares the stored latest version with this build's "1.0.4" and
     * prompts only when the stored one is higher; nothing happens when none is stored.
     */
    public final void checkAppVersion() {
        if(updateDialog != null) return;

        String versionCode = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_APP_VERSION);
        if (versionCode != null) {
            int result = compareVersion(versionCode, "1.0.4");
            if (result > 0) {
                //현재 버전보다 더 높은 버전
                showUpdateDialog();
            }
        }
    }

    public int compareVersion(String a, String b){
        String[] a1 = a.split("\\.");
        String[] a2 = b.split("\\.");
        int i = 0;
        // Parts are compared as text here, so "04" and "4" stop the loop, and the numeric compare
        // then returns 0 for "1.04" vs "1.4".
        while (i < a1.length && i < a2.length && a1[i].equals(a2[i])){
            i++;
        }

        if (i < a1.length && i < a2.length){
            String first = a1[i];
            String second = a2[i];

            return Integer.signum(Integer.valueOf(first).compareTo(Integer.valueOf(second)));
        }

        return Integer.signum(a1.length - a2.length);
    }

    /**
     * Hands withdrawal to the withdraw() function of the top page.
     */
    public void callWithdraw() {
        WebView selectWebView = getCurrentWebView();
        selectWebView.loadUrl("javascript:withdraw()");
    }

    //external web view page opened
    @Override
    public void openPage(String url) {
        // Pages opened from a web view use the last chosen pickup mode.
        showPage(url, isPickup);
    }

    /**
     * tabKeys is indexed like tabViews and the menu ids, with "kis" marking the order tab;
     * tabTitles and tabTitleBars also get entries for tabs whose views were not built.
     */
    public ArrayList<String> tabKeys = new ArrayList<>();
    public ArrayList<String> tabTitles = new ArrayList<>();
    public ArrayList<Boolean> tabTitleBars = new ArrayList<>();

    /**
     * Turns a URL into the key form used by tabKeys: its path without "/webui/" and ".php". A path
     * /webui/notice_view.php gives "notice_view".
     */
    public String getUrlKey(String url) {
        String key = Uri.parse(url).getPath().replace("/webui/", "").replace(".php", "");
        return key;
    }

    /**
     * Takes a key as produced by getUrlKey and matches it, ignoring case, against each config url
     * minus ".php"; returns null when none match or the config can't be read.
     */
    public String getTabTitle(String url) {
        try {
            final int length = tabConfig.length();

            for (int i = 0; i < length; ++i) {
                JSONObject tab = (JSONObject) tabConfig.get(i);
                String existUrl = tab.getString("url");
                String tabKey = existUrl.replace(".php", "");
                String title = tab.getString("title");

                if (tabKey.equalsIgnoreCase(url)) {
                    return title;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    //external web view page opened
    public void showPage(String url, final boolean isPickup) {
        final String key = getUrlKey(url);
        Log.d("test", "path : " + key);
        final int index = tabKeys.indexOf(key);
        if (index != -1) {
            bottomNavigationView.setSelectedItemId(index);
            pager.setCurrentItem(index, false);

            return;
        }

        if (url.contains("order.kisvan.co.kr") || url.contains("203.0.113.39:8080")) {
            int kisIndex = tabKeys.indexOf("kis");
            pendingUrl = url;

            bottomNavigationView.setSelectedItemId(kisIndex);
            return;
        }

        final String title = getTabTitle(key);
        final View externalView = layoutInflater.inflate(R.layout.activity_external, null);

        final WaldWebView externalWebView = (WaldWebView) externalView.findViewById(R.id.externalWebView);
        // Mixed content is allowed, so http resources load inside https pages of the overlay.
        externalWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        externalWebView.setCallback(this);
        externalWebView.setIsPickup(isPickup);

        RelativeLayout topView = (RelativeLayout) externalView.findViewById(R.id.topView);
        topView.setBackgroundColor(Color.parseColor(PrefUtil.getString(this, PrefUtil.KEY_TOP_BAR_COLOR)));

        final ImageButton closeButton = (ImageButton) externalView.findViewById(R.id.closeButton);
        // Disabled until the slide-in ends, so a tap can't start closing an overlay that is still
        // animating in.
        closeButton.setEnabled(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three parents up from the button is the view that slides out; its own parent is
                // the tab root that holds the back-stack tag.
                final ViewGroup parent = (ViewGroup) v.getParent().getParent().getParent();

                Animation closeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left_to_right);
                closeAnimation.setDuration(500);
                closeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ViewGroup currentLayout = (ViewGroup) parent.getParent();
                        WaldWebView externalWebView = (WaldWebView) parent.findViewById(R.id.externalWebView);

                        // On end the overlay leaves the tab root, its web view leaves the back
                        // stack, and the page now on top reloads.
                        currentLayout.removeView(parent);
                        ArrayList<View> backStack = (ArrayList<View>) currentLayout.getTag();
                        backStack.remove(externalWebView);

                        reloadCurrentWebView();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                parent.startAnimation(closeAnimation);
            }
        });
        closeButton.setColorFilter(Color.parseColor(PrefUtil.getString(this, PrefUtil.KEY_TITLE_TEXT_COLOR)));


        final TextView titleTextView = (TextView) externalView.findViewById(R.id.titleTextView);
        titleTextView.setTextColor(Color.parseColor(PrefUtil.getString(this, PrefUtil.KEY_TITLE_TEXT_COLOR)));

        // Titles are picked from URL keywords first; a tab title found for the key overrides them.
        if (url.contains("notice_view")) {
            titleTextView.setText(PrefUtil.getString(this, PrefUtil.KEY_NOTICE_TITLE));
        } else if (url.contains("coupon_history")) {
            titleTextView.setText(PrefUtil.getString(this, PrefUtil.KEY_COUPON_TITLE));
        } else if (url.contains("my_info")) {
            titleTextView.setText(PrefUtil.getString(this, PrefUtil.KEY_MY_INFO_TITLE));
        } else if (url.contains("policy")) {
            titleTextView.setText(PrefUtil.getString(this, PrefUtil.KEY_POLICY_TITLE));
        } else if (url.contains("order_list")) {
            titleTextView.setText("주문내역");
        } else if (url.contains("order_detail")) {
            titleTextView.setText("주문상세");
        }

        if (title != null && title.length() > 0) {
            titleTextView.setText(title);
        }

        ((ArrayList<WebView>) currentTabView.getTag()).add(externalWebView);

        // Added as the last child so it draws over the tab's web view and any earlier overlay,
        // matching its place on top of the back stack.
        RelativeLayout currentLayout = ((RelativeLayout) currentTabView);
        currentLayout.addView(externalView, currentLayout.getChildCount(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Coordinates are added according to the pickup mode passed in.
        String loadUrl = attachLonLat(url, isPickup);
        externalWebView.loadUrl(loadUrl);
        externalWebView.setRootUrl(loadUrl);

        Animation openAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right_to_left);
        openAnimation.setDuration(300);
        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        externalView.startAnimation(openAnimation);
    }

    /**
     * Created in onResume or sendLonLat once location permission is there; null before that, so
     * callers check for it.
     */
    public GpsInfo gpsInfo = null;

    @Override
    public GpsInfo getGpsInfo() {
        return gpsInfo;
    }

    /**
     * GPS is stopped while paused and started again in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (gpsInfo != null) {
            gpsInfo.stopUsingGps();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Below Marshmallow permissions are granted at install, so only later versions check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(this);
            }
            gpsInfo.getLocation();
        }

        checkAppVersion();
    }

    @Override
    public void cardPayResult(String url) {
        Uri uri = Uri.parse(url);
        String partnerId = uri.getQueryParameter("partnerId");
        String partnerCd = uri.getQueryParameter("partnerCd");
        String merchantCd = uri.getQueryParameter("merchantCd");
        String vanId = uri.getQueryParameter("vanId");
        payPrice = uri.getQueryParameter("payPrice");

        orderId = uri.getQueryParameter("ordrId");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        String mDate = KisOrderWebViewActivity.currentTimeString();
        String temp = partnerId + mDate;
        String temp2 = merchantCd + mDate;
        String temp3 = vanId + mDate;

        String encPartnerId = "";
        String encMerchantCd = "";
        String encVanId = "";
        try {
            encPartnerId = KisOrderWebViewActivity.encryptParam(temp, "APPCARD_ENCRYPTION_KEY");
            encMerchantCd = KisOrderWebViewActivity.encryptParam(temp2, "APPCARD_ENCRYPTION_KEY");
            encVanId = KisOrderWebViewActivity.encryptParam(temp3, "APPCARD_ENCRYPTION_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String hash = KisOrderWebViewActivity.sha256Hex(partnerCd + partnerId);

        intent.setData(Uri.parse("niceappcard://payment?partner_cd=" + partnerCd + "&partner_id=" + encPartnerId + "&merchant_cd=" + encMerchantCd + "&van_id=" + encVanId + "&pay_order=A&partner_rgb=000000&payPrice=" + payPrice + "&id_cd=" + orderId + "&h=" + hash));

        startActivityForResult(intent, requestPayment);
    }

    /**
     * Runs on a background thread because Android does not allow network calls on the main thread.
     * It posts {"body":{"ordrId":…,"otcNum":…}}. The response must have success, data,
     * data.resultMsg and txDate; a missing field throws JSONException, and it and I/O errors tell
     * the user that the approval failed. On success, the order screen loads the finish page and the
     * order is recorded.
     */
    public void requestCardApproval() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject sendJsonObject = new JSONObject();
                JSONObject dataJsonObject = new JSONObject();

                try {
                    dataJsonObject.put("ordrId", orderId);
                    dataJsonObject.put("otcNum", otcNumber);

                    sendJsonObject.put("body", dataJsonObject);

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(MainURL.ORDER_HOST + "payment/card/approval");

                    StringEntity se = new StringEntity(sendJsonObject.toString());
                    httpPost.setEntity(se);
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity resEntity = httpResponse.getEntity();

                    String jsonString = EntityUtils.toString(resEntity, "UTF-8");
                    JSONObject responseJsonObject = new JSONObject(jsonString);

                    boolean isSuccess = responseJsonObject.getBoolean("success");
                    JSONObject responseDataJsonObject = responseJsonObject.getJSONObject("data");
                    final String payDate = responseJsonObject.getString("txDate");
                    responseDataJsonObject.getString("resultMsg");

                    final String orderMemberId = PrefUtil.getOrderMemberId(getApplicationContext());

                    // A false success value leaves the screen as it is; no message is shown.
                    if (isSuccess) {

                        // The finish page must load on the main thread, while the history record
                        // runs on a thread of its own apart from the UI.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The finish page gets the order id and the stored order
                                        // member id.
                                        kisWebView.loadUrl("https://order.kisvan.co.kr/order/finishOrder.do?ordrId=" + orderId + "&mbrId=" + orderMemberId);
                                    }
                                });
                            }
                        }).start();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // payDate is expected as yyyyMMddHHmmss; when it doesn't
                                    // parse, the current time in seconds is used.
                                    String completeTimeStamp = callToUnixTime(payDate);
                                    if (completeTimeStamp == null) {
                                        completeTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                                    }

                                    // Pickup orders are recorded without an address; delivery
                                    // orders also send the stored address parts, with a missing
                                    // extra part sent as an empty string.
                                    if (kisWebView.getIsPicUp()) {
                                        ServerUtil.registerOrderHistory(new ServerUtil.ResultInterface() {
                                            @Override
                                            public void callbackResult(String result) {
                                                result = result.trim();
                                                Log.d("test", "result : " + result);
                                            }
                                        }, MainURL.APP_KEY, memberId, orderId, completeTimeStamp, payPrice);
                                    }
                                    else {
                                        String roadAddrPart1 = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_ROAD_ADDRESS);
                                        String addrDetail = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_ADDRESS_DETAIL);
                                        String roadAddrPart2 = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_ROAD_ADDRESS_EXTRA);
                                        if (roadAddrPart2 == null) {
                                            roadAddrPart2 = "";
                                        }
                                        String shipmentAddr = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_SHIPMENT_ADDRESS);
                                        ServerUtil.registerOrderAddrHistory(new ServerUtil.ResultInterface() {
                                            @Override
                                            public void callbackResult(String result) {
                                                result = result.trim();
                                                Log.d("test", "result : " + result);
                                            }
                                        }, MainURL.APP_KEY, memberId, orderId, completeTimeStamp, payPrice, roadAddrPart2, roadAddrPart1, addrDetail, shipmentAddr);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    KisOrderWebViewActivity.showApprovalFailed(MainActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                    KisOrderWebViewActivity.showApprovalFailed(MainActivity.this);
                }
            }
        }).start();
    }

    /**
     * Parses yyyyMMddHHmmss in the device's default time zone and returns epoch seconds as text,
     * dropping milliseconds: 1,700,000,000,123 ms becomes "1700000000". Returns null when the text
     * doesn't match the pattern.
     */
    public final String callToUnixTime(String dateString) {
        SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date to = null;
        try {
            to = transFormat.parse(dateString);
            return String.valueOf(to.getTime()/1000);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void openPayWebView(String json) {
        Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
        PayWebViewActivity.putPayExtras(intent, json);
        startActivityForResult(intent, requestPay);

        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // 200 is the code requestLocationPermission uses; a denial is only logged, and the order
        // tab checks the permission again on each tap.
        if(requestCode == 200)
        {
            if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                Log.d("test", "LOCATION Permission always deny");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void requestLocationPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("위치 정보 권한");
                    builder.setMessage("모바일 주문 시 위치정보가 필요합니다. 위치정보 권한을 허용하시겠습니까?");
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
                }
            }
        }
    }

    @Override
    public void showNiceDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("알림");
        builder.setMessage("안전한 결제를 위한 앱 설치가 필요합니다.\n모바일결제 통합모듈을 설치하시겠습니까?");
        builder.setNegativeButton("취소", null);
        builder.setPositiveButton("설치", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Uri uri = Uri.parse("market://search?q=pname:com.nice.appcard");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * View click handler: reloads the current tab's own web view, and only when the device is
     * online.
     */
    public void clickRefrsh(View view) {
        boolean isOnline = ServerUtil.isOnline(getApplicationContext());
        if (isOnline) {
            mainWebView.reload();
        }
    }

    /**
     * Switches to the tab keyed "main" and loads the given branch URL into its web view.
     */
    public final void goToMain(String branchUrl) {
        int mainIndex = tabKeys.indexOf("main");
        bottomNavigationView.setSelectedItemId(mainIndex);
        pager.setCurrentItem(mainIndex, false);

        Log.d("test", "goToMain : " + branchUrl);
        webViews.get(mainIndex).loadUrl(branchUrl);
    }

    /**
     * setSelectedItemId runs the navigation listener, so the order tab's checks and dialog apply
     * here too; the pager is then set directly as well.
     */
    public void goToKisTab(String url) {
        int mainIndex = tabKeys.indexOf("kis");
        bottomNavigationView.setSelectedItemId(mainIndex);
        pager.setCurrentItem(mainIndex, false);
    }

    // 알림으로 실행된 경우 주문 탭으로 이동
    public final void callHandleNotificationIntent() {
        // Only a NotificationTitle extra starting with "[" together with a stored order member id
        // other than "-1" leads to the order tab.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("NotificationTitle")
                && extras.getString("NotificationTitle").startsWith("[")) {
            String orderMemberId = PrefUtil.getOrderMemberId(this);
            if (orderMemberId != null && !orderMemberId.equalsIgnoreCase("-1")) {
                goToKisTab(orderMemberId);
            }
        }
    }

    @Override
    public void requestUnlink() {
        f.c().f(new c_2() {
            @Override
            public void e(e.b.c.c_2 errorResult) {
                a_2.e(errorResult.toString());
            }

            @Override
            public void i() {
                Log.d("test", "onNotSignedUp");
                callWithdraw();
            }

            @Override
            public void j(e.b.c.c_2 errorResult) {
                Log.d("test", "onSessionClosed");
                showKakaoLoginDialog();
            }

            @Override
            public void g(Long userId) {
                callWithdraw();
            }
        });
    }

    @Override
    public void onLoginSuccess(e.b.d.j.a_2 result) {
        requestUnlink();
    }

    @Override
    public void logout() {
        f.c().e(new e.b.d.h.a_2() {
            @Override
            public void k() {
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, FirstActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onWithdrawComplete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("회원탈퇴가 완료되었습니다");
                        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PrefUtil.clear(MainActivity.this);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(MainActivity.this, FirstActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                        builder.show();
                    }
                });
            }
        }).start();
    }

    @Override
    public void checkDeliveryAddress(String url) {
        String roadAddrPart1 = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_ROAD_ADDRESS);
        String addrDetail = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_ADDRESS_DETAIL);
        String shipmentAddr = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_SHIPMENT_ADDRESS);

        if ((roadAddrPart1 != null && addrDetail != null) || shipmentAddr != null) {
            callShowDeliveryDialog(roadAddrPart1, addrDetail, url);
        } else {
            callShowOrderTypeDialog(url);
        }
    }

    // 픽업이면 GPS 좌표, 배달이면 저장된 배송지 좌표를 붙인다
    @Override
    public String attachLonLat(String url, boolean isPickup) {
        if (isPickup) {
            if (gpsInfo != null && gpsInfo.canGetLocation() && !url.contains("lon=")) {
                if (url.contains(".php?")) {
                    url = url + "&lon=";
                } else {
                    url = url + "?lon=";
                }
                url = url + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
            }
        } else {
            String lon = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_LONGITUDE);
            String lat = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_LATITUDE);
            if (lon != null && lon.length() != 0 && lat != null && lat.length() != 0 && !url.contains("lon=")) {
                if (url.contains(".php?")) {
                    url = url + "&lon=" + lon + "&lat=" + lat;
                } else {
                    url = url + "?lon=" + lon + "&lat=" + lat;
                }
            }
        }
        Log.e("test", "attachLonLat : " + url);
        return url;
    }

    @Override
    public void openSetAddress() {
        startActivityForResult(new Intent(getApplicationContext(), SetAddressActivity.class), requestSetAddress);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }

    @Override
    public void openSearchAddress() {
        startActivityForResult(new Intent(getApplicationContext(), SearchAddressActivity.class), MainURL.REQUEST_SEARCH_ADDRESS);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }

    @Override
    public void closeExternalPage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<View> tabBackStack = (ArrayList<View>) currentTabView.getTag();
                        if (tabBackStack != null && tabBackStack.size() > 0) {
                            final View externalView = tabBackStack.get(tabBackStack.size() - 1);

                            // The overlay web view's parent is what slides out; at the end that
                            // parent is removed from its own container.
                            final ViewGroup parentView = (ViewGroup) externalView.getParent();
                            tabBackStack.remove(externalView);

                            Animation closeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left_to_right);
                            closeAnimation.setDuration(500);
                            closeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ((ViewGroup)parentView.getParent()).removeView(parentView);
                                    reloadCurrentWebView();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            parentView.startAnimation(closeAnimation);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void reloadPage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadCurrentWebView();
                    }
                });
            }
        }).start();
    }

    @Override
    public void sendLonLat() {
        final WebView webView = getCurrentWebView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (gpsInfo == null) {
            gpsInfo = new GpsInfo(getApplicationContext());
        }

        if (!gpsInfo.canGetLocation()) {
            gpsInfo.showSettingsAlert();
            return;
        }

        gpsInfo.getLocation();
        Log.d("test", "lon : " + gpsInfo.getLongitude() + " lat : " + gpsInfo.getLatitude());

        // Posting to the web view's queue runs the JavaScript call on the main thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setLonLat('" + gpsInfo.getLongitude() + "', '" + gpsInfo.getLatitude() + "')");
            }
        });
    }

    /**
     * Removes every overlay on the current tab, top first, with no animation and no reload. The
     * loop count is fixed before removal starts, and each pass takes the new last entry.
     */
    public final void clearExternalPages() {
        ArrayList<View> externalViews = (ArrayList<View>) currentTabView.getTag();

        int externalCount = externalViews.size();
        for (int i = 0; i < externalCount; i++) {
            View externalView = externalViews.get(externalViews.size()-1);

            ViewGroup currentLayout = (ViewGroup) externalView.getParent();
            externalViews.remove(externalView);
            ((ViewGroup)currentLayout.getParent()).removeView(currentLayout);
        }
    }

    /**
     * Explains that the social account is logged out, then on OK starts its login by clicking an
     * invisible login button that is added to the screen's root layout and removed right after the
     * click.
     */
    public void showKakaoLoginDialog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("카카오 계정이 로그아웃 상태입니다. 로그인 후 서비스 연결해제를 계속 진행해 주세요");
                        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoginButton loginButton = new LoginButton(MainActivity.this);
                                                final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                                                final ViewGroup layout = (ViewGroup) rootView.getChildAt(0);
                                                layout.addView(loginButton);
                                                loginButton.setVisibility(View.INVISIBLE);
                                                loginButton.callOnClick();
                                                layout.removeView(loginButton);
                                            }
                                        });
                                    }
                                }).start();
                            }
                        });
                        builder.show();
                    }
                });
            }
        }).start();

    }

    @Override
    public void openOrReloadPage(String url) {
        // Stack에 쌓여있는 url.path를 비교
        ArrayList<View> tabBackStack = (ArrayList<View>) currentTabView.getTag();
        // Popped overlays are removed at once, without animation or reload.
        while (!tabBackStack.isEmpty()) {
            WebView currentWebView = getCurrentWebView();
            String currentPath = getUrlKey(currentWebView.getUrl());
            String compareUrl = getUrlKey(url);
            if (currentPath.equalsIgnoreCase(compareUrl)) {
                currentWebView.reload();
                return;
            }

            View externalView = tabBackStack.get(tabBackStack.size() - 1);
            ViewGroup parentView = (ViewGroup) externalView.getParent();
            tabBackStack.remove(externalView);
            ((ViewGroup)parentView.getParent()).removeView(parentView);
        }


        showPage(url, isPickup);
    }

    /**
     * Passes road address, detail, shipment address and extra address to the page's viewAddr, in
     * that order, with a fixed '1' last. Runs only when an address or a shipment address is
     * stored; a missing value arrives as the text "null".
     */
    public final void callViewAddress() {
        WebView currentWebView = getCurrentWebView();

        String path1 = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_ROAD_ADDRESS);
        String path2 = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_ADDRESS_DETAIL);
        String path3 = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_ROAD_ADDRESS_EXTRA);

        if (path3 == null) {
            path3 = "";
        }
        String defaultShipmentInfo = PrefUtil.getString(getApplicationContext(), PrefUtil.KEY_SHIPMENT_ADDRESS);

        //주소 설정 했을 시
        if ((path1 != null && path2 != null) || defaultShipmentInfo != null) {
            currentWebView.loadUrl(String.format("javascript:viewAddr('%s', '%s','%s','%s','1')", escapeJsString(path1), escapeJsString(path2), escapeJsString(defaultShipmentInfo), escapeJsString(path3)));
        }
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Reloads the top overlay when there is one, else the tab's own web view.
     */
    public void reloadCurrentWebView() {
        WebView selectWebView = getCurrentWebView();
        selectWebView.reload();
    }

    /**
     * Registers the member id with the server; the result is only logged and an IOException is
     * only printed.
     */
    public final void callRegisterMember() {
        try {
            AppServerUtil.registerMember(MainActivity.this, new ServerUtil.ResultInterface() {
                @Override
                public void callbackResult(String result) {
                    Log.d("test", "result : " + result);
                }
            }, memberId);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 알림 채널 설정 화면으로 이동하는 다이얼로그
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void showChannelSettingDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "CHAMSAEMILL_Channel_ID");
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 앱 상세 설정 화면으로 이동하는 다이얼로그
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showAppSettingDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 앱 알림 설정 화면으로 이동하는 다이얼로그
     */
    public void showNotificationSettingDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onLoginFail(e.b.e.f.a_2 errorResult) {
        Log.d("test", "loginFailKaKao");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ArrayList<View> tabBackStack = (ArrayList<View>) currentTabView.getTag();

            if (tabBackStack != null && tabBackStack.size() > 0) {

                // Same close as closeExternalPage, run directly because key events already arrive
                // on the main thread.
                final View externalView = tabBackStack.get(tabBackStack.size() - 1);

                final ViewGroup parentView = (ViewGroup) externalView.getParent();
                tabBackStack.remove(externalView);

                Animation closeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left_to_right);
                closeAnimation.setDuration(500);
                closeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ViewGroup)parentView.getParent()).removeView(parentView);
                        reloadCurrentWebView();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                parentView.startAnimation(closeAnimation);

                return true;
            }
            else {
                if (mainWebView.canGoBack()) {
                    WebBackForwardList backForwardList = mainWebView.copyBackForwardList();

                    // Walks back through history comparing the text before the first "php", so
                    // changes in the query alone count as the same page. Example: history a.php,
                    // b.php?x=1, b.php?x=2 (current): b.php?x=1 matches, so backCount becomes 2;
                    // a.php differs and stops the walk, and goBackOrForward(-2) lands on a.php. An
                    // entry starting with "uid:" also stops it.
                    int backCount = 1;
                    String previousUrl = null;
                    String currentUrl = mainWebView.getUrl().split("php")[0];
                    int maxCount = backForwardList.getCurrentIndex() + 1;

                    while (backCount < maxCount) {
                        WebHistoryItem item = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()-backCount);
                        previousUrl = item.getUrl();
                        previousUrl = previousUrl.split("php")[0];

                        if (!currentUrl.equalsIgnoreCase(previousUrl) || previousUrl.startsWith("uid:")) {
                            break;
                        }

                        ++backCount;
                        currentUrl = previousUrl;
                    }

                    //모든 history가 같은 url일 시 뒤로가기가 불가능한 상황
                    if (backCount >= maxCount) {
                        return super.dispatchKeyEvent(event);
                    }
                    else {
                        if (backCount != 1) {
                            mainWebView.goBackOrForward(backCount * -1);
                        }
                        else {
                            mainWebView.goBack();
                        }
                    }

                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
