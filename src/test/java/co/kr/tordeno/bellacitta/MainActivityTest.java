package co.kr.tordeno.bellacitta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import lib.app.core.common.MainURL;
import lib.app.core.common.util.KisPayment;
import lib.app.core.common.util.PrefUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class MainActivityTest extends AppTestSupport {
    static final String MAIN = MainURL.BASE_URL + "webui/main.php?pid=bellacitta&mid=";

    org.robolectric.android.controller.ActivityController<MainActivity> controller;

    MainActivity launch(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity activity = controller.get();
        await(() -> activity.tabViews.size() == 3);
        return activity;
    }

    MainActivity launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** A signed-in member whose device lets the order tab open. */
    MainActivity launchMember() throws Exception {
        PrefUtil.setMemberId(app(), "M1");
        grantLocation(37.5, 127.0);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return launch();
    }

    static void tap(MainActivity activity, int index) {
        activity.bottomNavigationView.setSelectedItemId(index);
        shadowOf(activity.getMainLooper()).idle();
    }

    static ArrayList<?> backStack(MainActivity activity) {
        return (ArrayList<?>) activity.currentTabView.getTag();
    }

    @Test
    public void launchBuildsTabsFromSettingsAndRegistersTheGuest() throws Exception {
        grantLocation(37.5, 127.0);
        MainActivity activity = launch();
        assertEquals("[main, kis, coupon]", activity.tabKeys.toString());
        assertEquals("홈", activity.bottomNavigationView.getMenu().getItem(0).getTitle());
        assertEquals("쿠폰", activity.bottomNavigationView.getMenu().getItem(2).getTitle());
        assertEquals(MAIN + "paperlot&extra=android&lon=127.0&lat=37.5", url(activity.webViews.get(0)));
        assertEquals(MainURL.BASE_URL + "webui/coupon.php?pid=bellacitta&mid=paperlot&lon=127.0&lat=37.5", url(activity.webViews.get(2)));
        assertEquals("https://order.kisvan.co.kr/store/selectStr.do?chnlId=bellacitta&chnlMbrId=paperlot", url(activity.kisWebView));
        assertEquals(Color.parseColor("#B71C1C"), activity.bottomNavigationView.getItemIconTintList()
                .getColorForState(new int[]{android.R.attr.state_checked}, 0));
        await(() -> !stamp.records("/api/register_member.php", "paperlot").isEmpty());
    }

    @Test
    public void tabsAreOrderedByNumAsTextAndNumZeroIsSkipped() throws Exception {
        JSONArray sorted = MainActivity.sortTabConfigByNum(new JSONArray("[{\"num\":\"9\"},{\"num\":\"10\"},{\"num\":\"0\"}]"));
        assertEquals("[{\"num\":\"0\"},{\"num\":\"10\"},{\"num\":\"9\"}]", sorted.toString());
        PrefUtil.setString(app(), PrefUtil.KEY_TAB_CONFIG, "[{\"num\":\"2\",\"url\":\"coupon.php\",\"title\":\"쿠폰\",\"titlebar\":\"1\"},"
                + "{\"num\":\"0\",\"url\":\"notice.php\",\"title\":\"공지\",\"titlebar\":\"1\"},{\"num\":\"1\",\"url\":\"main.php\",\"title\":\"홈\",\"titlebar\":\"0\"},"
                + "{\"num\":\"3\",\"url\":\"https://order.kisvan.co.kr/store/selectStr.do\",\"title\":\"주문\",\"titlebar\":\"0\"}]");
        MainActivity activity = launch();
        assertEquals("[main, coupon, kis]", activity.tabKeys.toString());
        assertEquals(1, activity.bottomNavigationView.getMenu().findItem(1).getItemId());
        assertEquals(View.VISIBLE, activity.tabViews.get(1).findViewById(R.id.topView).getVisibility());
        assertEquals("공지", activity.getTabTitle("notice"));
    }

    @Test
    public void tabTapSwitchesThePagerAndReloadsIssuedPagesAsZero() throws Exception {
        MainActivity activity = launch();
        WebView coupon = activity.webViews.get(2);
        coupon.loadUrl(MainURL.BASE_URL + "webui/coupon.php?pid=bellacitta&coupon_issue=1");
        tap(activity, 2);
        assertEquals(2, activity.pager.getCurrentItem());
        assertTrue(url(coupon).endsWith("coupon_issue=0"));
        int reloads = shadowOf(activity.webViews.get(0)).getReloadInvocations();
        tap(activity, 0);
        assertEquals(reloads + 1, shadowOf(activity.webViews.get(0)).getReloadInvocations());
    }

    @Test
    public void guestOrderTabLogsInThroughTheLoginPage() throws Exception {
        MainActivity activity = launch();
        tap(activity, 1);
        assertEquals(0, activity.pager.getCurrentItem());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent login = nextStarted(activity);
        assertEquals(CertWebViewActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MainURL.BASE_URL + "webui/user_agree.php?pid=bellacitta&social_type=phone", login.getStringExtra("external_url"));
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(MainActivity.uidExtraKey, "M42"));
        assertEquals("M42", PrefUtil.getMemberId(app()));
        assertEquals(MAIN + "M42&extra=android", url(activity.webViews.get(0)));
        await(() -> stamp.records("/api/register_member.php", "M42").size() == 1);
    }

    @Test
    public void memberOrderTabPassesEachCheckBeforeAskingHowToOrder() throws Exception {
        PrefUtil.setMemberId(app(), "M1");
        MainActivity activity = launch();
        tap(activity, 1);
        assertEquals("위치정보 권한이 없습니다. 모바일 주문을 하시려면 위치정보 권한이 필요합니다. 설정으로 이동 후 위치정보 권한에 체크 하시겠습니까", dialogMessage());

        grantLocation(37.5, 127.0);
        controller.pause().resume();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        tap(activity, 1);
        assertTrue(dialogMessage().startsWith("알림 권한이 없습니다."));

        shadowOf(notifications).setNotificationsEnabled(true);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.gpsInfo.getLocation();
        tap(activity, 1);
        assertEquals("위치 서비스가 꺼져 있습니다. 설정으로 이동하시겠습니까?", dialogMessage());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.gpsInfo.getLocation();
        tap(activity, 1);
        assertEquals("배달 하시겠습니까?", dialogMessage());
        assertEquals(0, activity.pager.getCurrentItem());

        PrefUtil.setString(app(), PrefUtil.KEY_ROAD_ADDRESS, "중앙로 1");
        PrefUtil.setString(app(), PrefUtil.KEY_ADDRESS_DETAIL, "101호");
        tap(activity, 1);
        assertEquals("중앙로 1 101호(으)로 배달하시겠습니까?", dialogMessage());
    }

    @Test
    public void pickUpOrderStartsTheOrderOverOnTheOrderTab() throws Exception {
        MainActivity activity = launchMember();
        String start = url(activity.kisWebView);
        activity.kisWebView.loadUrl("https://order.kisvan.co.kr/menu/selectMenu.do");
        tap(activity, 1);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, activity.pager.getCurrentItem());
        assertTrue(activity.kisWebView.getIsPicUp());
        assertEquals(start, url(activity.kisWebView));

        callBridge(activity.webViews.get(0), "openPage", "https://order.kisvan.co.kr/menu/selectPrd.do?mbrId=9");
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://order.kisvan.co.kr/menu/selectPrd.do?mbrId=9", url(activity.kisWebView));
    }

    @Test
    public void deliveryOrderStoresTheAddressAndHandsItToTheOrderPage() throws Exception {
        MainActivity activity = launchMember();
        tap(activity, 1);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent setAddress = nextStarted(activity);
        SetAddressActivity page = Robolectric.buildActivity(SetAddressActivity.class, setAddress).setup().get();
        callBridge(page.webView, "sendResult", "{\"road_address\":\"중앙로 1\",\"address_detail\":\"101호\",\"latitude\":\"37.1\",\"longitude\":\"127.1\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        shadowOf(activity).receiveResult(setAddress, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals("javascript:viewAddr('중앙로\\u00201', '101호','null','','1')", url(activity.webViews.get(0)));
        assertEquals(1, activity.pager.getCurrentItem());
        assertFalse(activity.kisWebView.getIsPicUp());
        shadowOf(activity.kisWebView).getWebViewClient().onPageFinished(activity.kisWebView, "https://order.kisvan.co.kr/order/insertOrder.do");
        assertEquals("javascript:insertOrder.insertDeliveryInfo('1','127.1', '중앙로 1','101호', '37.1')", url(activity.kisWebView));
    }

    @Test
    public void pagesOverATabOpenSwitchTabsOrGoThroughTheOrderGate() throws Exception {
        MainActivity activity = launch();
        WebView main = activity.webViews.get(0);
        callBridge(main, "openPage", MainURL.BASE_URL + "webui/coupon.php?pid=bellacitta");
        assertEquals(2, activity.pager.getCurrentItem());

        tap(activity, 0);
        callBridge(main, "openPage", "https://order.kisvan.co.kr/order/selectPrd.do");
        assertEquals("https://order.kisvan.co.kr/order/selectPrd.do", activity.pendingUrl);
        assertEquals("로그인", dialogTitle());

        callBridge(main, "openPage", MainURL.BASE_URL + "webui/notice_view.php?id=3");
        WebView page = activity.getCurrentWebView();
        assertEquals(1, backStack(activity).size());
        assertEquals(MainURL.BASE_URL + "webui/notice_view.php?id=3", url(page));
        View root = (View) page.getParent();
        assertEquals("공지사항", ((TextView) root.findViewById(R.id.titleTextView)).getText());

        int reloads = shadowOf(main).getReloadInvocations();
        View close = root.findViewById(R.id.closeButton);
        endAnimations();
        close.performClick();
        endAnimations();
        assertEquals(0, backStack(activity).size());
        assertNull(root.getParent());
        assertEquals(reloads + 1, shadowOf(main).getReloadInvocations());
    }

    @Test
    public void backKeyClosesTheTopPageThenWalksHistoryPastTheSamePage() throws Exception {
        MainActivity activity = launch();
        WebView main = activity.webViews.get(0);
        callBridge(main, "openPage", MainURL.BASE_URL + "webui/notice_view.php?id=3");
        View root = (View) activity.getCurrentWebView().getParent();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        endAnimations();
        assertEquals(0, backStack(activity).size());

        shadowOf(main).pushEntryToHistory("http://h/webui/a.php");
        shadowOf(main).pushEntryToHistory("http://h/webui/b.php?x=1");
        shadowOf(main).pushEntryToHistory("http://h/webui/b.php?x=2");
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("http://h/webui/a.php", main.getUrl());

        tap(activity, 2);
        WebView coupon = activity.webViews.get(2);
        shadowOf(coupon).pushEntryToHistory(MainURL.BASE_URL + "webui/coupon.php");
        shadowOf(coupon).pushEntryToHistory(MainURL.BASE_URL + "webui/coupon.php?page=2");
        shadowOf(coupon).pushEntryToHistory(MainURL.BASE_URL + "webui/coupon_view.php");
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(MainURL.BASE_URL + "webui/coupon.php?page=2", coupon.getUrl());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(MainURL.BASE_URL + "webui/coupon.php?page=2", coupon.getUrl());
    }

    @Test
    public void storeAndCartPagesComeBackToTheTab() throws Exception {
        MainActivity activity = launch();
        WebView main = activity.webViews.get(0);
        callBridge(main, "callShowStorePage", MainURL.BASE_URL + "webui/store_select.php");
        Intent store = nextStarted(activity);
        assertEquals(ExternalWebViewActivity.class.getName(), store.getComponent().getClassName());
        ExternalWebViewActivity storePage = launch(ExternalWebViewActivity.class, store);
        callBridge(webView(storePage), "openOrReloadPage", MAIN + "b2");
        await(storePage::isFinishing);
        shadowOf(activity).receiveResult(store, shadowOf(storePage).getResultCode(), shadowOf(storePage).getResultIntent());
        assertEquals(MAIN + "b2", url(main));

        callBridge(main, "openPage", MainURL.BASE_URL + "webui/notice_view.php?id=3");
        callBridge(main, "callShowStorePage", MainURL.BASE_URL + "webui/order_cart.php");
        Intent cart = nextStarted(activity);
        WebView page = activity.getCurrentWebView();
        shadowOf(activity).receiveResult(cart, Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowOf(page).getReloadInvocations());
        shadowOf(activity).receiveResult(cart, Activity.RESULT_OK, null);
        assertEquals(0, backStack(activity).size());

        callBridge(main, "openPage", MainURL.BASE_URL + "webui/notice_view.php?id=4");
        WebView event = activity.getCurrentWebView();
        callBridge(event, "callShowStorePage", MainURL.BASE_URL + "webui/event.php");
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, null);
        assertEquals(1, backStack(activity).size());
        assertEquals(1, shadowOf(event).getReloadInvocations());
    }

    @Test
    public void pageBridgeCallsReachTheActivity() throws Exception {
        MainActivity activity = launchMember();
        WebView main = activity.webViews.get(0);
        int reloads = shadowOf(main).getReloadInvocations();
        callBridge(main, "reloadPage");
        await(() -> shadowOf(main).getReloadInvocations() == reloads + 1);

        callBridge(main, "sendLonLat");
        assertEquals("javascript:setLonLat('127.0', '37.5')", url(main));

        callBridge(main, "openSearchAddress");
        Intent search = nextStarted(activity);
        assertEquals(SearchAddressActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(MainURL.KEY_ADDRESS, "A'1"));
        assertEquals("javascript:get_address('A\\u00271')", url(main));

        callBridge(main, "openPayWebView", "{\"price\":1000}");
        Intent pay = nextStarted(activity);
        assertEquals("{\"price\":1000}", pay.getStringExtra("pay_json"));
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("key_pay_result", "ok"));
        assertEquals("javascript:pay_result('ok')", url(main));

        callBridge(main, "openPage", MainURL.BASE_URL + "webui/notice_view.php?id=3");
        WebView notice = activity.getCurrentWebView();
        callBridge(notice, "openOrReloadPage", MainURL.BASE_URL + "webui/notice_view.php?id=4");
        assertEquals(1, shadowOf(notice).getReloadInvocations());
        callBridge(notice, "openOrReloadPage", MainURL.BASE_URL + "webui/my_info.php");
        assertEquals("내 정보", ((TextView) ((View) activity.getCurrentWebView().getParent()).findViewById(R.id.titleTextView)).getText());
        WebView info = activity.getCurrentWebView();
        callBridge(info, "openPage", MainURL.BASE_URL + "webui/coupon_history.php");
        callBridge(activity.getCurrentWebView(), "openOrReloadPage", MainURL.BASE_URL + "webui/my_info.php?x=1");
        assertEquals(1, shadowOf(info).getReloadInvocations());
        assertEquals(1, backStack(activity).size());

        View root = (View) activity.getCurrentWebView().getParent();
        callBridge(activity.getCurrentWebView(), "closeExternalPage");
        await(() -> backStack(activity).isEmpty());
        endAnimations();
        assertNull(root.getParent());

        callBridge(main, "checkDeliveryAddress", "https://order.kisvan.co.kr/order/selectPrd.do");
        assertEquals("배달 하시겠습니까?", dialogMessage());
    }

    @Test
    public void deliverOrPickUpDialogKeepsThePendingPageOnlyForItsChoice() throws Exception {
        MainActivity activity = launchMember();
        WebView main = activity.webViews.get(0);
        callBridge(main, "checkDeliveryAddress", MainURL.BASE_URL + "webui/order_list.php");
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isPickup);
        assertEquals("주문내역", ((TextView) ((View) activity.getCurrentWebView().getParent()).findViewById(R.id.titleTextView)).getText());
        assertTrue(url(activity.getCurrentWebView()).startsWith(MainURL.BASE_URL + "webui/order_list.php?lon=127.0&lat=37.5"));
        assertNull(activity.pendingUrl);

        callBridge(main, "checkDeliveryAddress", MainURL.BASE_URL + "webui/order_list.php");
        dialog().cancel();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(activity.pendingUrl);

        callBridge(main, "checkDeliveryAddress", MainURL.BASE_URL + "webui/order_list.php");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainURL.BASE_URL + "webui/order_list.php", activity.pendingUrl);
        assertEquals(SetAddressActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void cardPaymentOnTheOrderTabIsApprovedAndRecorded() throws Exception {
        MainActivity activity = launchMember();
        PrefUtil.setOrderMemberId(app(), "K7");
        String payment = "https://order.kisvan.co.kr/payment/pay.do?partnerId=P1&partnerCd=C1&merchantCd=M1&vanId=V1&payPrice=9000&ordrId=O1";
        activity.kisWebView.handleUrl(payment);
        assertEquals("알림", dialogTitle());

        shadowOf(app().getPackageManager()).installPackage(packageInfo("com.nice.appcard"));
        activity.kisWebView.setIsPicUp(true);
        activity.kisWebView.handleUrl(payment);
        Intent card = nextStarted(activity);
        Uri data = card.getData();
        assertEquals("niceappcard", data.getScheme());
        assertEquals("C1", data.getQueryParameter("partner_cd"));
        assertEquals(KisOrderWebViewActivity.sha256Hex("C1P1"), data.getQueryParameter("h"));
        assertNotEquals("", data.getQueryParameter("partner_id"));

        shadowOf(activity).receiveResult(card, Activity.RESULT_OK, new Intent().putExtra("OTC", "unpaid-otc"));
        await(() -> approval.asked().contains("unpaid-otc"));
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(url(activity.kisWebView).contains("finishOrder"));
        assertEquals(0, stamp.records("/api/order_history.php", null).size());

        shadowOf(activity).receiveResult(card, Activity.RESULT_OK, new Intent());
        await(() -> "결제 승인에 실패했습니다.".equals(dialogMessage()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        approval.approve("otc-1");
        shadowOf(activity).receiveResult(card, Activity.RESULT_OK, new Intent().putExtra("OTC", "otc-1"));
        await(() -> "https://order.kisvan.co.kr/order/finishOrder.do?ordrId=O1&mbrId=K7".equals(url(activity.kisWebView)));
        await(() -> stamp.records("/api/order_history.php", "M1").size() == 1);
        assertEquals("9000", stamp.records("/api/order_history.php", "M1").get(0).get("price"));
        assertNull(stamp.records("/api/order_history.php", "M1").get(0).get("road_address"));

        PrefUtil.setString(app(), PrefUtil.KEY_ROAD_ADDRESS, "중앙로 1");
        activity.kisWebView.setIsPicUp(false);
        shadowOf(activity).receiveResult(card, Activity.RESULT_OK, new Intent().putExtra("OTC", "otc-1"));
        await(() -> stamp.records("/api/order_history.php", "M1").size() == 2);
        assertEquals("중앙로 1", stamp.records("/api/order_history.php", "M1").get(1).get("road_address"));
    }

    static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void orderAppPaymentResultGoesToTheCurrentPage() throws Exception {
        MainActivity activity = launch();
        Intent result = new Intent().putExtra("ordrId", "O'9").putExtra("otcNum", "T1");
        activity.onActivityResult(KisPayment.REQUEST_CODE, Activity.RESULT_OK, result);
        await(() -> "javascript:order_payment('O\\u00279', 'T1')".equals(url(activity.webViews.get(0))));
        activity.onActivityResult(KisPayment.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("ordrId", "O2"));
        await(() -> "javascript:order_payment('O2', '')".equals(url(activity.webViews.get(0))));
    }

    @Test
    public void withdrawUnlinksTheAccountOrAsksToSignInFirst() throws Exception {
        e.b.d.j.a_2 user = new e.b.d.j.a_2(5L, "kim", new e.b.d.j.c.c_2(null, null, null));
        e.b.a.p.w().signIn(user);
        MainActivity activity = launch();
        WebView main = activity.webViews.get(0);
        callBridge(main, "requestUnlink");
        await(() -> "카카오 계정이 로그아웃 상태입니다. 로그인 후 서비스 연결해제를 계속 진행해 주세요".equals(dialogMessage()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> "javascript:withdraw()".equals(url(main)));
        assertNull(e.b.a.p.w().openAccount());

        main.loadUrl(MAIN + "x");
        e.b.a.p.w().signIn(user);
        e.b.a.p.w().open();
        callBridge(main, "requestUnlink");
        assertEquals("javascript:withdraw()", url(main));
    }

    @Test
    public void withdrawalDoneClearsSettingsAndLogoutLeavesForFirstActivity() throws Exception {
        PrefUtil.setMemberId(app(), "M1");
        MainActivity activity = launch();
        callBridge(activity.webViews.get(0), "onWithdrawComplete");
        await(() -> "회원탈퇴가 완료되었습니다".equals(dialogMessage()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(PrefUtil.getMemberId(app()));
        Intent first = nextStarted(activity);
        assertEquals(FirstActivity.class.getName(), first.getComponent().getClassName());
        assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        callBridge(activity.webViews.get(0), "logout");
        assertEquals(FirstActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void newerStoredVersionShowsAnUpdateDialogThatCannotBeCancelled() throws Exception {
        PrefUtil.setString(app(), PrefUtil.KEY_APP_VERSION, "1.0.4");
        MainActivity activity = launch();
        assertNull(dialogMessage());
        assertEquals(1, activity.compareVersion("1.0.10", "1.0.4"));
        assertEquals(-1, activity.compareVersion("1.0", "1.0.4"));

        PrefUtil.setString(app(), PrefUtil.KEY_APP_VERSION, "1.0.5");
        activity.checkAppVersion();
        await(() -> "새로운 버전이 출시 되었습니다 앱을 업데이트 해 주세요".equals(dialogMessage()));
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=co.kr.tordeno.bellacitta", nextStarted(activity).getDataString());
    }

    @Test
    public void orderNotificationOpensTheOrderTab() throws Exception {
        PrefUtil.setOrderMemberId(app(), "K7");
        launch(new Intent().putExtra("NotificationTitle", "안내"));
        assertNull(dialogMessage());
        launch(new Intent().putExtra("NotificationTitle", "[주문] 접수"));
        assertEquals("로그인", dialogTitle());
    }

    @Test
    public void failedLoadShowsTheOfflineViewAndRefreshReloads() throws Exception {
        MainActivity activity = launch();
        WebView main = activity.webViews.get(0);
        android.webkit.WebViewClient client = shadowOf(main).getWebViewClient();
        client.onReceivedError(main, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(main.getUrl()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        }, null);
        assertEquals(View.VISIBLE, activity.notOnlineImageView.getVisibility());
        int reloads = shadowOf(main).getReloadInvocations();
        activity.notOnlineImageView.getChildAt(0).performClick();
        assertEquals(reloads + 1, shadowOf(main).getReloadInvocations());
        client.onPageStarted(main, main.getUrl(), null);
        client.onPageFinished(main, main.getUrl());
        assertEquals(View.GONE, activity.notOnlineImageView.getVisibility());
    }

    @Test
    public void attachLonLatJoinsWithQuestionMarkOrAmpersandOnce() throws Exception {
        MainActivity activity = launchMember();
        assertEquals("http://h/a.php?lon=127.0&lat=37.5", activity.attachLonLat("http://h/a.php", true));
        assertEquals("http://h/a.php?x=1&lon=127.0&lat=37.5", activity.attachLonLat("http://h/a.php?x=1", true));
        assertEquals("http://h/a.php?lon=1", activity.attachLonLat("http://h/a.php?lon=1", true));
        assertEquals("http://h/a.php?x=1", activity.attachLonLat("http://h/a.php?x=1", false));
        PrefUtil.setString(app(), PrefUtil.KEY_LONGITUDE, "126.9");
        PrefUtil.setString(app(), PrefUtil.KEY_LATITUDE, "37.4");
        assertEquals("http://h/a.php?x=1&lon=126.9&lat=37.4", activity.attachLonLat("http://h/a.php?x=1", false));
        assertEquals("coupon", activity.getUrlKey(MainURL.BASE_URL + "webui/coupon.php?pid=1"));
        assertNull(activity.callToUnixTime("2024-01-01"));
        assertEquals(String.valueOf(new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse("20240102030405").getTime() / 1000),
                activity.callToUnixTime("20240102030405"));
    }
}
