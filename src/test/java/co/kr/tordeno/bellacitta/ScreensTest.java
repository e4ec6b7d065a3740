package co.kr.tordeno.bellacitta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import lib.app.core.common.MainURL;
import lib.app.core.common.util.KisPayment;
import lib.app.core.common.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends AppTestSupport {
    @Test
    public void certPageReturnsTheUidOrCancels() throws Exception {
        Intent intent = new Intent();
        CertWebViewActivity.putExternalUrl(intent, MainURL.BASE_URL + "webui/cert.php");
        CertWebViewActivity cert = launch(CertWebViewActivity.class, intent);
        WebView webView = webView(cert);
        assertEquals(MainURL.BASE_URL + "webui/cert.php", url(webView));
        // A "uid:" link is how the page reports the user: the screen keeps only what follows the
        // prefix, so "uid:77" comes back as the extra "77" with RESULT_OK.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "uid:77");
        // Finishing happens asynchronously, so the test waits rather than checking at once.
        await(cert::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cert).getResultCode());
        assertEquals("77", shadowOf(cert).getResultIntent().getStringExtra(MainActivity.uidExtraKey));

        CertWebViewActivity closed = launch(CertWebViewActivity.class, intent);
        // Closing the page's window, unlike the uid link, ends the screen with RESULT_CANCELED.
        shadowOf(webView(closed)).getWebChromeClient().onCloseWindow(webView(closed));
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    @Test
    public void externalPageHandsResultsToItsPageAndFinishesOnTheOrderResult() throws Exception {
        // The stored coordinates are what the screen appends to the links it follows (checked
        // below).
        PrefUtil.setString(app(), PrefUtil.KEY_LONGITUDE, "126.9");
        PrefUtil.setString(app(), PrefUtil.KEY_LATITUDE, "37.4");
        Intent intent = new Intent();
        ExternalWebViewActivity.putLaunchExtras(intent, MainURL.BASE_URL + "webui/store_select.php?x=1", "제목", false);
        ExternalWebViewActivity page = launch(ExternalWebViewActivity.class, intent);
        WebView webView = webView(page);
        // The title bar is expected to show the screen's own title for the store-selection page,
        // not the title passed at launch.
        assertEquals("매장 선택", ((TextView) page.findViewById(R.id.titleTextView)).getText());
        assertEquals(MainURL.BASE_URL + "webui/store_select.php?x=1", url(webView));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://h/a.php?x=1");
        // The stored longitude and latitude are added after the existing query: "x=1" becomes
        // "x=1&lon=126.9&lat=37.4".
        assertEquals("http://h/a.php?x=1&lon=126.9&lat=37.4", url(webView));

        callBridge(webView, "openSearchAddress");
        ShadowActivity.IntentForResult search = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SearchAddressActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(MainURL.REQUEST_SEARCH_ADDRESS, search.requestCode);
        // The address contains double quotes to check escaping: each is sent back as \" inside the
        // JavaScript string literal passed to get_address.
        shadowOf(page).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra(MainURL.KEY_ADDRESS, "서울 \"1\""));
        assertEquals("javascript:get_address(\"서울 \\\"1\\\"\")", url(webView));

        // A payment result with ordrId "O1" is forwarded to order_payment with that id and an
        // empty second argument; the call arrives asynchronously, hence the wait.
        page.onActivityResult(KisPayment.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("ordrId", "O1"));
        await(() -> "javascript:order_payment(\"O1\", \"\")".equals(url(webView)));

        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertTrue(alertCancelledWhenDismissed(webView));
        // closeExternalPage ends with RESULT_OK once the page is the order result page.
        webView.loadUrl(MainURL.BASE_URL + "webui/order_result.php");
        callBridge(webView, "closeExternalPage");
        await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        ExternalWebViewActivity early = launch(ExternalWebViewActivity.class, intent);
        // Before the first page commits, a web view has no URL.
        ReflectionHelpers.setField(shadowOf(webView(early)), "originalUrl", null);
        // With no URL loaded yet, the close button ends the screen with RESULT_CANCELED.
        early.findViewById(R.id.closeButton).performClick();
        assertTrue(early.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(early).getResultCode());
    }

    /**
     * The location is granted and GPS enabled before launch because the location check reports
     * these coordinates. "M3" passed as uid_url is the member id under which orders are later
     * recorded.
     */
    static KisOrderWebViewActivity launchOrder() {
        grantLocation(37.5, 127.0);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return launch(KisOrderWebViewActivity.class, new Intent().putExtra("kis_order_url", "https://order.kisvan.co.kr/store/selectStr.do")
                .putExtra("uid_url", "M3"));
    }

    @Test
    public void orderScreenRoutesItsPageLinks() throws Exception {
        KisOrderWebViewActivity order = launchOrder();
        WebView webView = order.webView;
        assertEquals("https://order.kisvan.co.kr/store/selectStr.do", url(webView));
        order.handleUrl("https://order.kisvan.co.kr/callcheckLoc");
        // The callcheckLoc link is answered with latitude then longitude from the granted fix
        // (37.5, 127.0), after an asynchronous location lookup.
        await(() -> "javascript:insertOrder.checkLocation('','37.5', '127.0', 'Y')".equals(url(webView)));

        order.handleUrl("https://order.kisvan.co.kr/store/selectStr.do");
        order.handleUrl("https://order.kisvan.co.kr/openFilter");
        // While the filter is open, a back key is consumed: it runs closeFilter on the page and
        // leaves the screen open.
        assertTrue(order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:selectStr.closeFilter()", url(webView));
        assertFalse(order.isFinishing());

        // The mbrId query value is saved as the order member id and the page is still loaded
        // unchanged.
        order.handleUrl("https://order.kisvan.co.kr/menu/selectPrd.do?mbrId=9");
        assertEquals("9", PrefUtil.getOrderMemberId(app()));
        assertEquals("https://order.kisvan.co.kr/menu/selectPrd.do?mbrId=9", url(webView));

        order.handleUrl("https://order.kisvan.co.kr/openplcinfo");
        // openplcinfo starts another screen whose external_url is the store-info page with
        // plcCd=info.
        assertEquals("https://order.kisvan.co.kr/plc/selectPlc.do?plcCd=info", nextStarted(order).getStringExtra("external_url"));
        // The openapp link carries its target percent-encoded in the url parameter; the screen
        // decodes it before passing it on.
        order.handleUrl("https://order.kisvan.co.kr/openapp?url=https%3A%2F%2Fshop%2Fa");
        assertEquals("https://shop/a", nextStarted(order).getStringExtra("external_url"));

        assertTrue(alertCancelledWhenDismissed(webView));
    }

    @Test
    public void orderScreenPaymentIsApprovedAndRecorded() throws Exception {
        KisOrderWebViewActivity order = launchOrder();
        order.handleUrl("https://order.kisvan.co.kr/menu/selectPrd.do?mbrId=9");
        String payment = "https://order.kisvan.co.kr/payment/pay.do?partnerId=P1&partnerCd=C1&merchantCd=M1&vanId=V1&payPrice=500&ordrId=O5";
        // Without the card app installed, a payment link only raises a notice dialog.
        order.handleUrl(payment);
        assertEquals("알림", dialogTitle());

        shadowOf(app().getPackageManager()).installPackage(MainActivityTest.packageInfo("com.nice.appcard"));
        order.handleUrl(payment);
        Intent card = nextStarted(order);
        assertEquals("niceappcard", card.getData().getScheme());
        // The card app is launched through a niceappcard URI whose h parameter is sha256Hex of
        // partnerCd followed by partnerId, here "C1" + "P1".
        assertEquals(KisOrderWebViewActivity.sha256Hex("C1P1"), card.getData().getQueryParameter("h"));

        // A card result without an OTC value leads to the approval-failed message.
        shadowOf(order).receiveResult(card, Activity.RESULT_OK, new Intent());
        await(() -> "결제 승인에 실패했습니다.".equals(dialogMessage()));
        // Only an approved OTC is paid, so the second result, carrying "otc-5", reaches
        // finishOrder with ordrId O5 and the member id 9 saved from the earlier link.
        approval.approve("otc-5");
        shadowOf(order).receiveResult(card, Activity.RESULT_OK, new Intent().putExtra("OTC", "otc-5"));
        await(() -> "https://order.kisvan.co.kr/order/finishOrder.do?ordrId=O5&mbrId=9".equals(url(order.webView)));
        // The finished order is posted to order_history.php under member M3, the uid passed at
        // launch.
        await(() -> stamp.records("/api/order_history.php", "M3").size() == 1);
        assertEquals("O5", stamp.records("/api/order_history.php", "M3").get(0).get("order_id"));
    }

    @Test
    public void orderTabWebViewRoutesThroughMainActivity() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.kisWebView != null);
        KisWebView kis = main.kisWebView;
        String start = url(kis);
        // In the main screen's order tab, callcheckLoc is claimed as handled but loads nothing.
        assertTrue(kis.handleUrl("https://order.kisvan.co.kr/callcheckLoc"));
        assertEquals(start, url(kis));

        // With payment=1 on the product link, the member id is still saved and no dialog appears.
        kis.handleUrl("https://order.kisvan.co.kr/menu/selectPrd.do?mbrId=9&payment=1");
        assertEquals("9", PrefUtil.getOrderMemberId(app()));
        assertNull(dialogMessage());

        kis.handleUrl("https://order.kisvan.co.kr/openplcinfo");
        ShadowActivity.IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("https://order.kisvan.co.kr/plc/selectPlc.do?plcCd=info", store.intent.getStringExtra("external_url"));
        // From the tab, the store page is opened for a result with MainActivity's requestExternal
        // code.
        assertEquals(MainActivity.requestExternal, store.requestCode);
        kis.handleUrl("https://order.kisvan.co.kr/openplc");
        assertEquals("https://order.kisvan.co.kr/plc/selectPlc.do", nextStarted(main).getStringExtra("external_url"));

        kis.handleUrl("https://order.kisvan.co.kr/payment/pay.do");
        // In the tab, a payment link with no card app installed asks to install the payment
        // module.
        assertEquals("안전한 결제를 위한 앱 설치가 필요합니다.\n모바일결제 통합모듈을 설치하시겠습니까?", dialogMessage());

        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, kis.getSettings().getMixedContentMode());
        assertTrue(alertCancelledWhenDismissed(kis));
    }

    @Test
    public void pageScreensReturnWhatTheirPageSends() throws Exception {
        SearchAddressActivity search = launch(SearchAddressActivity.class, new Intent());
        assertEquals(MainURL.BASE_URL + "webui/search_address.php?pid=bellacitta", url(search.webView));
        assertEquals("주소 검색", ((TextView) search.findViewById(R.id.titleTextView)).getText());
        callBridge(search.webView, "sendResult", "서울 중구");
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("서울 중구", shadowOf(search).getResultIntent().getStringExtra(MainURL.KEY_ADDRESS));

        Intent intent = new Intent();
        PayWebViewActivity.putPayExtras(intent, "{\"a\":1}");
        PayWebViewActivity pay = launch(PayWebViewActivity.class, intent);
        // The pay data is percent-encoded into the data parameter: {"a":1} becomes
        // %7B%22a%22%3A1%7D.
        assertEquals(MainURL.BASE_URL + "webui/pay.php?pid=bellacitta&data=%7B%22a%22%3A1%7D", url(pay.webView));
        callBridge(pay.webView, "sendResult", "paid");
        assertEquals("paid", shadowOf(pay).getResultIntent().getStringExtra("key_pay_result"));

        SetAddressActivity set = launch(SetAddressActivity.class, new Intent());
        // A result that is not JSON is refused, leaving RESULT_CANCELED.
        callBridge(set.webView, "sendResult", "not json");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(set).getResultCode());
        SetAddressActivity closed = launch(SetAddressActivity.class, new Intent());
        closed.findViewById(R.id.closeButton).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    @Test
    public void circlesGrowAndFadeInTheTopBarColour() {
        final List<float[]> circles = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // The colour is masked to its RGB bits so that colour and alpha are compared
                // separately.
                circles.add(new float[]{radius, paint.getColor() & 0xFFFFFF, paint.getAlpha()});
            }
        };
        DrawCircleView view = new DrawCircleView(app());
        view.onDraw(canvas);
        // Without a center, onDraw paints nothing.
        assertTrue(circles.isEmpty());
        view.setCenter(new PointF(50, 50));
        view.onDraw(canvas);
        view.onDraw(canvas);
        int top = Color.parseColor("#B71C1C") & 0xFFFFFF;
        // Two draws give four circles, two per draw: 180 in the top-bar colour and 205 in white,
        // then 225 and 185 in the top-bar colour, the last with alpha 251 instead of 253.
        assertArrayEquals(new float[]{180, top, 253}, circles.get(0), 0);
        assertArrayEquals(new float[]{205, 0xFFFFFF, 253}, circles.get(1), 0);
        assertArrayEquals(new float[]{225, top, 253}, circles.get(2), 0);
        assertArrayEquals(new float[]{185, top, 251}, circles.get(3), 0);
    }
}
