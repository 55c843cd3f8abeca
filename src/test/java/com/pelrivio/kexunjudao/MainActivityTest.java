/*
 * Robolectric tests of MainActivity against a local HTTP server. The server answers each call with
 * a JSON file written into a per-test temporary folder and rereads the file on every request.
 * setUp points the update and notice-list URLs at the server before start() builds the activity,
 * so an answer file must exist before the step that triggers its request. Helpers read the web
 * view through its shadow and idle the main looper after clicks. They also poll with Start.waitFor
 * until a Volley answer lands or the time runs out. The tests cover the loading overlay, update
 * dialog, tabs, notice list, JavaScript bridge, link and error handling, the back key and pull to
 * refresh.
 */
package com.pelrivio.kexunjudao;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.pelrivio.kexunjudao.fragment.MsgFragment;
import com.pelrivio.kexunjudao.utils.Urls;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page the activity is expected to load first; the tab URLs below are built on it.
     */
    private static final String HOME = "http://shop.example/index.php?s=/wap";
    private static final String CART = HOME + "/goods/cart";

    /**
     * A fresh folder for each test, which becomes the server's data folder.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() then reports.
        server = new ApiServer(0, data.getRoot());
        // The Urls fields are static, so they are set before each start() and the activity's
        // requests reach this server.
        Urls.UPDATE_APP = server.url() + "versionInfo";
        Urls.APP_MSG = server.url() + "getNoticeList";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * answer("versionInfo", body) creates versionInfo.json. Because the server rereads files per
     * request, a later call can change the answer between requests.
     */
    private void answer(String call, String json) throws Exception {
        Files.write(new File(data.getRoot(), call + ".json").toPath(), json.getBytes("UTF-8"));
    }

    /**
     * The tests expect update(2) to open the dialog and update(1) not to.
     */
    private static String update(int versionCode) {
        return "{\"data\": {\"versionCode\": " + versionCode + ", \"versionName\": \"1.2\", \"versionInfo\": [\"a\", \"b\"], \"url\": \"http://x/app.apk\"}}";
    }

    /**
     * setup() takes the activity through create, start and resume. The shadow web view never
     * finishes pages by itself, so the client is kept for tests to play its callbacks.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = ((PullToRefreshWebView) activity.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
        client = shadowOf(webView).getWebViewClient();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs work the click posted, such as fragment transactions, before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private boolean overlayShown() {
        // isShown is false if the view or any ancestor is not visible.
        return activity.findViewById(R.id.iv).isShown();
    }

    /**
     * Returns null if no dialog appeared within millis.
     */
    private Dialog updateDialog(long millis) throws Exception {
        Start.waitFor(new Start.Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }, millis);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * With changed true, waits until the notice adapter's count differs from its count at call
     * time. An answer with the same row count would therefore wait the full five seconds. With
     * changed false, waits for the overlay to hide, which the tests use when no answer file
     * exists.
     */
    private RecyclerView.Adapter rowsAfterAnswer(final boolean changed) throws Exception {
        final RecyclerView.Adapter rows = ((RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("msgFragment").getView()).getAdapter();
        final int before = rows.getItemCount();
        Start.waitFor(new Start.Condition() {
            public boolean met() {
                return changed ? rows.getItemCount() != before : !overlayShown();
            }
        }, 5000);
        return rows;
    }

    private void assertSelected(int selected) {
        // The first four entries are the selected icons and the last four the unselected ones,
        // both in tab order, so i or i + 4 picks the expected icon.
        int[] icons = {R.mipmap.shouye_xuanzhong, R.mipmap.xiaoxi_xianzhong, R.mipmap.gouwuche_xuanzhng, R.mipmap.wode_xuanzhong,
                R.mipmap.shouye_weixuanzhong, R.mipmap.xiaoxi_weixianzhong, R.mipmap.gouwuche_weixuanzhng, R.mipmap.wode_weixianzhong};
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.ll_bar);
        // Each of the first four bar children is a tab with its icon at child 0 and its label at
        // child 1.
        for (int i = 0; i < 4; i++) {
            ViewGroup tab = (ViewGroup) bar.getChildAt(i);
            // Compares the resource the drawable was created from, not its pixels.
            assertEquals(icons[i == selected ? i : i + 4], shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId());
            assertEquals(activity.getResources().getColor(i == selected ? R.color.bottom_bar_text : R.color.bottom_bar_text_default),
                    ((TextView) tab.getChildAt(1)).getCurrentTextColor());
        }
    }

    @Test
    public void startLoadsHomeUnderTheOverlayUntilThePageFinishes() {
        start();
        assertEquals(HOME, loaded());
        assertTrue(overlayShown());
        // The page finishing is played by hand, and only then does the overlay hide.
        client.onPageFinished(webView, HOME);
        assertFalse(overlayShown());
    }

    @Test
    public void newerVersionOpensUpdateDialog() throws Exception {
        // Written before start(), because starting the activity issues the update request.
        answer("versionInfo", update(2));
        start();
        Dialog dialog = updateDialog(5000);
        assertEquals("V1.2", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        // The versionInfo lines are shown joined by newlines.
        assertEquals("a\nb", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
        // tv_left opens the download url in a VIEW intent, and tv_right closes the dialog.
        dialog.findViewById(R.id.tv_left).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://x/app.apk", view.getDataString());
        dialog.findViewById(R.id.tv_right).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameVersionFailedRequestOrBadAnswerOpenNoDialog() throws Exception {
        // Three cases: the same version, no file (so the server answers 404), and a body that
        // GsonRequest fails to parse. The file is deleted first so an earlier case's answer can't
        // leak into the next.
        for (String answer : new String[]{update(1), null, "<html>not json</html>"}) {
            new File(data.getRoot(), "versionInfo.json").delete();
            if (answer != null) {
                answer("versionInfo", answer);
            }
            start();
            assertNull(updateDialog(1500));
        }
    }

    @Test
    public void tabsSelectOnlyTheTappedTabAndLoadItsPage() {
        start();
        assertSelected(0);
        // The cart, member and home tabs in click order; the expected selected indexes 2, 3, 0
        // follow the same order.
        String[] urls = {CART, HOME + "/member/index", HOME};
        int[] ids = {R.id.ll_shopcar, R.id.ll_my, R.id.ll_main};
        for (int i = 0; i < ids.length; i++) {
            // Finishing the previous page first means the overlay check after the click proves the
            // new load showed it again.
            client.onPageFinished(webView, loaded());
            click(ids[i]);
            assertEquals(urls[i], loaded());
            assertTrue(overlayShown());
            assertSelected(new int[]{2, 3, 0}[i]);
        }
    }

    @Test
    public void noticeListShowsTheAnswerAndATapLoadsItsUrl() throws Exception {
        // The second row has an empty url.
        answer("getNoticeList", "{\"data\": [{\"title\": \"活动\", \"url\": \"http://x/1\"}, {\"title\": \"维护\", \"url\": \"\"}]}");
        start();
        click(R.id.ll_msg);
        assertSelected(1);
        // The notice tab hides the web view and shows the notice container in its place.
        assertEquals(View.GONE, visibility(R.id.pull_refresh_webview));
        assertEquals(View.VISIBLE, visibility(R.id.ll_msgxx));
        rowsAfterAnswer(true);
        assertFalse(overlayShown());
        // Tapping the notice tab again leaves the overlay hidden.
        click(R.id.ll_msg);
        assertFalse(overlayShown());
        // Reaches the list through a row's title view; each row's root is that TextView, so its
        // parent is the RecyclerView.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fl_msg).findViewById(R.id.tv_title).getParent();
        assertEquals(2, list.getChildCount());
        assertEquals("活动", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("维护", ((TextView) list.getChildAt(1)).getText().toString());

        // A row with an empty url leaves the last loaded URL at home and keeps the notice list. A
        // row with a url loads it and switches back to the web view.
        list.getChildAt(1).performClick();
        assertEquals(HOME, loaded());
        assertEquals(View.VISIBLE, visibility(R.id.ll_msgxx));
        list.getChildAt(0).performClick();
        assertEquals("http://x/1", loaded());
        assertEquals(View.GONE, visibility(R.id.ll_msgxx));
        assertEquals(View.VISIBLE, visibility(R.id.pull_refresh_webview));
    }

    @Test
    public void noticeListAsksAgainEachTimeAndHidesTheOverlayOnAnError() throws Exception {
        // No answer file exists, so the request gets a 404, and the overlay must still go away.
        start();
        click(R.id.ll_msg);
        rowsAfterAnswer(false);
        assertFalse(overlayShown());

        RecyclerView.Adapter rows = null;
        // Two answers, first with two rows and then with one, each written before leaving and
        // reopening the tab, so the final count shows the list is fetched again on each visit.
        for (String titles : new String[]{"{\"title\": \"a\"}, {\"title\": \"b\"}", "{\"title\": \"c\"}"}) {
            answer("getNoticeList", "{\"data\": [" + titles + "]}");
            click(R.id.ll_main);
            click(R.id.ll_msg);
            rows = rowsAfterAnswer(true);
        }
        // One row means the second answer replaced the first list rather than adding to it.
        assertEquals(1, rows.getItemCount());
    }

    @Test
    public void newInstanceLaysTheRowsOutInColumns() {
        start();
        MsgFragment fragment = MsgFragment.newInstance(3);
        fragment.setResponseListener(new MsgFragment.ResponseListener() {
            public void responseTag(boolean result) {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_msg, fragment).commitNow();
        // With 3, the fragment's list uses a GridLayoutManager of 3 spans.
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) fragment.getView()).getLayoutManager()).getSpanCount());
    }

    @Test
    public void bridgeSelectsTabsHidesTheBarAndShares() {
        start();
        client.onPageFinished(webView, HOME);
        // The activity registers itself as the page's JavaScript object named android.
        MainActivity android = (MainActivity) shadowOf(webView).getJavascriptInterface("android");
        // Bridge tab numbers count from 1, so 3 selects the cart tab at index 2 and loads its page
        // under the overlay.
        android.setCheckButton(3, true);
        assertSelected(2);
        assertEquals(CART, loaded());
        assertTrue(overlayShown());

        client.onPageFinished(webView, CART);
        // The three-argument form selects tab 4 (index 3) without loading: the URL stays at the
        // cart and the overlay stays hidden.
        android.setCheckButton(4, false, false);
        assertSelected(3);
        assertEquals(CART, loaded());
        assertFalse(overlayShown());

        android.setNavBarVisibility(false);
        assertEquals(View.GONE, visibility(R.id.ll_bar));
        android.setNavBarVisibility(true);
        assertEquals(View.VISIBLE, visibility(R.id.ll_bar));

        // Sharing starts a chooser around a plain text send whose subject is the title and whose
        // text is the description and the link joined by a newline.
        android.jsShare("Sale", "http://x/t", "Half price", "/img.png", "http://x/g", "nice");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sale", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Half price\nhttp://x/g", send.getStringExtra(Intent.EXTRA_TEXT));

        // After the client handles another link, hiding the bar and sharing no longer take effect:
        // the bar stays visible and nothing starts.
        client.shouldOverrideUrlLoading(webView, "https://x/7");
        android.setNavBarVisibility(false);
        android.jsShare("Sale", "http://x/t", "Half price", "/img.png", "http://x/g", "nice");
        assertEquals(View.VISIBLE, visibility(R.id.ll_bar));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void payLinksGoOutsideOtherLinksLoadAndNetworkErrorsShowTheBundledPage() {
        start();
        String[] pays = {"weixin://wap/pay?id=1", "alipays://platformapi/startApp?id=2"};
        for (String pay : pays) {
            // Each payment scheme goes out as a VIEW intent while the page stays on home.
            assertTrue(client.shouldOverrideUrlLoading(webView, pay));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pay, intent.getDataString());
            assertEquals(HOME, loaded());
        }
        // Unresolved intents now fail to start, yet the client must still report the links as
        // handled without crashing.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (String pay : pays) {
            assertTrue(client.shouldOverrideUrlLoading(webView, pay));
        }
        client.shouldOverrideUrlLoading(webView, "https://x/7");
        // Links of other schemes load in the web view itself.
        assertEquals("https://x/7", loaded());

        // ERROR_UNKNOWN (-1) keeps the page, while ERROR_HOST_LOOKUP (-2), ERROR_CONNECT (-6) and
        // ERROR_TIMEOUT (-8) each replace it with the bundled 404 page.
        client.onReceivedError(webView, -1, "unknown", HOME);
        assertEquals("https://x/7", loaded());
        for (int code : new int[]{-2, -6, -8}) {
            // Loads home first so each code starts from a normal page.
            webView.loadUrl(HOME);
            client.onReceivedError(webView, code, "failed", HOME);
            assertEquals("file:///android_asset/404.html", loaded());
        }
    }

    @Test
    public void backGoesBackInHistoryElsePressingTwiceQuicklyExits() {
        start();
        // With no history, the first back press shows the toast and keeps the activity open, and a
        // second quick press finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        // A fresh activity whose web view has two history entries goes back one page instead of
        // counting toward exit.
        start();
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory(CART);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pullingDownFromTheTopReloadsUntilThePageFinishes() {
        start();
        client.onPageFinished(webView, HOME);
        PullToRefreshWebView pull = (PullToRefreshWebView) activity.findViewById(R.id.pull_refresh_webview);
        // The page under the finger takes the touch, so the pull view is asked to intercept until it drags.
        long t = SystemClock.uptimeMillis();
        // A 50 pixel downward move after the press is enough for the pull view to take the
        // gesture. The drag then continues to 900 before release, which sets off a refresh.
        pull.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(pull.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 150, 0)));
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 160, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 900, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(pull.isRefreshing());
        // The refresh reloads the page once, and finishing that page ends the refreshing state.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onPageFinished(webView, HOME);
        assertFalse(pull.isRefreshing());
    }
}
