/*
 * Gives every Robolectric test a shared setup. Before each test it creates the StampServer and
 * CardApprovalServer once, clears both, and resets the shared sign-in state. Static helpers launch
 * activities, run the main looper, call the page's JavaScript interface by reflection, set a fake
 * location, and read or click the latest dialog. Most helpers idle the main looper after acting,
 * so posted UI work has run before the test asserts. The dialog helpers all act on
 * ShadowDialog.getLatestDialog(), so a dialog must already have been shown.
 */
package co.kr.tordeno.bellacitta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import e.b.a.p;
import lib.app.core.common.MainURL;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import server.CardApprovalServer;
import server.StampServer;

/** Starts the server stand-ins once, resets them and the sign-in stand-in before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Static so both servers outlive a single test and are reused by every later test in the same
     * run.
     */
    static StampServer stamp;
    static CardApprovalServer approval;

    @Before
    public void resetStandIns() throws Exception {
        // Creates the servers only on the first test; later tests just clear them.
        if (stamp == null) {
            stamp = new StampServer(MainURL.BASE_URL);
            approval = new CardApprovalServer(MainURL.ORDER_HOST);
        }
        // Clears records before each test so counts like records(...).size() start from zero.
        stamp.clear();
        approval.clear();
        p.w().t();
        p.w().signIn(null);
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setClass overwrites any component on the intent, so callers can pass a bare Intent;
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
    }

    static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.externalWebView);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; background threads get 5 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed once at entry, so the whole wait is bounded at 5000 ms.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idles first so work posted to the main looper by background threads runs before each
            // check; the condition is always checked at least once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails only after a false check past the deadline; with 10 ms sleeps that is roughly
            // 500 polls.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static String url(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Calls a method of the page's "PaperlotBridge" as the page's script would. */
    static Object callBridge(WebView webView, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("PaperlotBridge");
        // Matches on name and argument count only, and the first match among the public methods is
        // the one invoked.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                Object result = m.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        // Reached when no public method has that name with that many parameters.
        throw new NoSuchMethodException(method);
    }

    static void grantLocation(double latitude, double longitude) {
        // Grants both location permissions before setting the last known GPS fix, e.g.
        // grantLocation(37.5, 127.0).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        Dialog dialog = dialog();
        // Returns null when there is no dialog or it is hidden, so tests can assert that nothing
        // is shown.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    static String dialogTitle() {
        Dialog dialog = dialog();
        // Platform AlertDialogs give their title through the shadow; any other dialog is read from
        // the support-library alertTitle view.
        return String.valueOf(dialog instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) dialog).getTitle()
                : ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
    }

    /** Clicks a button (DialogInterface.BUTTON_...) of the latest dialog. */
    static void clickDialog(int which) {
        Dialog dialog = dialog();
        // The latest dialog must be either a platform or a support AlertDialog; any other type
        // fails the cast.
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows a page alert and dismisses it as back or an outside tap does; true when the page's result was cancelled. */
    static boolean alertCancelledWhenDismissed(WebView webView) {
        // A fresh JsResult lets the test read whether the page's result was cancelled.
        JsResult alert = new JsResult(null);
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, url(webView), "품절입니다", alert);
        assertEquals("품절입니다", dialogMessage());
        // cancel() acts like a back press or an outside tap, and the idle that follows runs the
        // cancel listeners.
        dialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(alert).wasCancelled();
    }

    /** Lets running animations end. */
    static void endAnimations() {
        // Advances the main looper clock by one second so pending animation callbacks fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static Intent nextStarted(Activity activity) {
        // Consumes the next started intent, so a second call returns a later one or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
