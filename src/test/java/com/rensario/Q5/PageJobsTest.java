/*
 * Tests MainActivity's simpler page commands. Each test sends a command and checks the callback
 * URL, a started Intent, a stored preference or a view's state. It also covers the WebView's link
 * routing, file chooser and back key, pushed messages, and the settings prompt after a permission
 * is refused.
 */
package com.rensario.Q5;

import static com.rensario.Q5.TestSupport.app;
import static com.rensario.Q5.TestSupport.base;
import static com.rensario.Q5.TestSupport.idle;
import static com.rensario.Q5.TestSupport.invoke;
import static com.rensario.Q5.TestSupport.lastUrl;
import static com.rensario.Q5.TestSupport.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rensario.Q5.activity.MainActivity;
import com.rensario.Q5.utils.SPUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The page's simple requests. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    @Test
    public void networkTypeIsSsidOrOne() throws Exception {
        MainActivity main = main();
        invoke(main, "getnetworktype");
        // Without a Wi-Fi connection the callback reports '1'; once Wi-Fi is the active network,
        // it reports the SSID.
        assertEquals("JavaScript:afterGetNetworkType('1')", lastUrl(main));
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        invoke(main, "getnetworktype");
        assertEquals("JavaScript:afterGetNetworkType('Office')", lastUrl(main));
    }

    @Test
    public void callNumberOpensDialer() throws Exception {
        MainActivity main = main();
        invoke(main, "callnum+10086");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialer is opened with the number already filled in, rather than placing the call.
        assertEquals(Uri.parse("tel:10086"), dial.getData());
    }

    @Test
    public void clearCacheDeletesWebViewFiles() throws Exception {
        MainActivity main = main();
        File cache = new File(main.getCacheDir(), "webviewCache/a/b.dat");
        File app = new File(main.getFilesDir(), "webcache/c.dat");
        assertTrue(cache.getParentFile().mkdirs() && cache.createNewFile());
        assertTrue(app.getParentFile().mkdirs() && app.createNewFile());
        invoke(main, "clearcache");
        // Both whole folders are removed, webviewCache under the cache dir and webcache under the
        // files dir, not only their files.
        assertFalse(new File(main.getCacheDir(), "webviewCache").exists());
        assertFalse(app.getParentFile().exists());
    }

    @Test
    public void uuidIsDeviceSerial() throws Exception {
        ShadowBuild.setSerial("SN-5501-77");
        MainActivity main = main();
        invoke(main, "getuuid");
        assertEquals("JavaScript:afterGetUUID('SN-5501-77')", lastUrl(main));
    }

    @Test
    public void loginDoneSetsPushAlias() throws Exception {
        invoke(main(), "logindone+zhangsan");
        assertEquals("zhangsan", PushAgent.getInstance(app()).getAlias());
    }

    @Test
    public void badgeSetThenDecreased() throws Exception {
        MainActivity main = main();
        // Decreasing before any badge is stored must not fail; after setbadge+5, one decrease
        // stores "4" under "red".
        invoke(main, "decrebadge"); // nothing stored yet
        invoke(main, "setbadge+5");
        assertEquals("5", SPUtils.getString(app(), "red", ""));
        invoke(main, "decrebadge");
        assertEquals("4", SPUtils.getString(app(), "red", ""));
    }

    @Test
    public void custCodeIsStoredNumber() throws Exception {
        MainActivity main = main();
        invoke(main, "getcustcode");
        // The callback reports the number that main() left stored.
        assertEquals("JavaScript:afterGetCustCode('1001')", lastUrl(main));
    }

    @Test
    public void loadDoneWaitsOrHidesPlaceholder() throws Exception {
        MainActivity main = main();
        invoke(main, "loaddone+0");
        // loaddone+0 loads JavaScript:loaddone() only after a delay, hence the 600 ms advance;
        // loaddone+1 hides the placeholder at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("JavaScript:loaddone()", lastUrl(main));
        invoke(main, "loaddone+1");
        assertEquals(View.GONE, main.findViewById(R.id.iv_placeholder).getVisibility());
    }

    @Test
    public void languageAddedThenChangedAndMainRestarts() throws Exception {
        MainActivity main = main();
        String url = SPUtils.getString(app(), "url2", "");
        invoke(main, "setlan+en");
        // The first setlan appends "&al=1&lan=en" to url2. A later one replaces only the language,
        // so url2 ends "&al=1&lan=zh" without a second "&al=1".
        assertEquals(url + "&al=1&lan=en", SPUtils.getString(app(), "url2", ""));
        assertTrue(main.isFinishing());
        // The activity finishes and starts itself again, and the new instance opens the updated
        // url2.
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(url + "&al=1&lan=en", lastUrl(again));
        invoke(again, "setlan+zh");
        assertEquals(url + "&al=1&lan=zh", SPUtils.getString(app(), "url2", ""));
    }

    @Test
    public void barColorSetAndKept() throws Exception {
        MainActivity main = main();
        invoke(main, "setbarcolor+#FF5722");
        assertEquals(Color.parseColor("#FF5722"), main.getWindow().getStatusBarColor());
        invoke(main, "setbarcolor+orange"); // not a colour: neither shown nor kept
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        // A fresh MainActivity still shows #FF5722, so the last valid colour was saved and
        // "orange" was not.
        assertEquals(Color.parseColor("#FF5722"), next.getWindow().getStatusBarColor());
    }

    @Test
    public void foreignLinkOpensOutside() throws Exception {
        MainActivity main = main();
        WebView web = main.findViewById(R.id.mWebView);
        // The WebView never loads insecure content into a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String own = base() + "Mobile/Notice.aspx?id=3";
        // A link on base()'s own site is loaded in the WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
        assertEquals(own, lastUrl(main));
        // A link to another host is consumed (true), leaves the WebView's URL unchanged and opens
        // in an outside viewer.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/x"));
        assertEquals(own, lastUrl(main));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://other.example/x"), browser.getData());
    }

    @Test
    public void fileInputGetsChosenUri() throws Exception {
        MainActivity main = main();
        WebView web = main.findViewById(R.id.mWebView);
        Uri[] got = new Uri[1];
        // The page's file input callback receives the Uri from the picker's result data.
        shadowOf(web).getWebChromeClient().openFileChooser(value -> got[0] = value, "*/*", null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://media/external/file/7");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, got[0]);
    }

    @Test
    public void pushedPageOpened() throws Exception {
        MainActivity main = main();
        UMessage msg = new UMessage();
        msg.custom = "http://127.0.0.1/Mobile/Notice.aspx?id=3";
        // Clicking a push notification with a custom URL loads it through loadSpecPage and leaves
        // the "push" preference empty.
        PushAgent.getInstance(app()).getNotificationClickHandler().dealWithCustomAction(app(), msg);
        idle();
        assertEquals("JavaScript:loadSpecPage('" + msg.custom + "')", lastUrl(main));
        assertEquals("", SPUtils.getString(app(), "push", ""));
        // A MainActivity started with a "custom" extra opens that page only after its first page
        // has finished loading and a delay has passed, hence onPageFinished and then a one-second
        // advance.
        Intent custom = new Intent(app(), MainActivity.class).putExtra("custom", msg.custom);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, custom).setup().get();
        WebView web = opened.findViewById(R.id.mWebView);
        shadowOf(web).getWebViewClient().onPageFinished(web, "page");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("JavaScript:loadSpecPage('" + msg.custom + "')", lastUrl(opened));
    }

    @Test
    public void backKeyGoesBackInPage() throws Exception {
        MainActivity main = main();
        WebView web = main.findViewById(R.id.mWebView);
        shadowOf(web).setCanGoBack(true);
        // While the page can go back, the back key is consumed, goes back once and leaves the
        // activity open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
    }

    @Test
    public void refusedPermissionLeadsToSettings() throws Exception {
        MainActivity main = main();
        shadowOf(app()).denyPermissions(Manifest.permission.CALL_PHONE);
        invoke(main, "callnum+10086");
        Intent ask = shadowOf(main).getNextStartedActivity();
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED, so the permission screen reports the call
        // permission as refused.
        permission.onRequestPermissionsResult(ask.getIntExtra("KEY_INPUT_REQUEST_CODE", 0),
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{-1});
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("权限申请", dialog.getTitleView().getText().toString());
        // The dialog's positive button opens this app's details page in the system settings.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.rensario.Q5"), settings.getData());
    }
}
