// The start, with Robolectric as the app's host: mvn -B -q test -Dtest=Start
// Serves stubs/server/data through the API stand-in on 127.0.0.1, points Urls there, builds MainActivity,
// finishes the page as the web view would, waits for the update answer and prints what the screen shows.
package com.pelrivio.kexunjudao;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.pelrivio.kexunjudao.utils.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The folder path is relative, so run from the project root. Port 0 picks any free port.
        ApiServer server = new ApiServer(0, new File("stubs/server/data"));
        Urls.UPDATE_APP = server.url() + "versionInfo";
        Urls.APP_MSG = server.url() + "getNoticeList";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = ((PullToRefreshWebView) activity.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
        System.out.println("loaded:  " + webView.getUrl() + "\noverlay: " + activity.findViewById(R.id.iv).isShown());
        // Nothing really loads here, so the page is finished by hand. This is what takes the
        // overlay away.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        System.out.println("page finished; overlay: " + activity.findViewById(R.id.iv).isShown());
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.ll_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView label = (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1);
            // The selected tab is the one whose label has the selected color, as in
            // MainActivityTest.
            if (label.getCurrentTextColor() == activity.getResources().getColor(R.color.bottom_bar_text)) {
                System.out.println("tab:     " + label.getText());
            }
        }
        // The update answer gets 5000 ms. After that, a null dialog means none was opened.
        waitFor(new Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(dialog == null ? "no update dialog" : "update:  " + ((TextView) dialog.findViewById(R.id.tv_version)).getText()
                + "\n" + ((TextView) dialog.findViewById(R.id.tv_update_content)).getText());
        server.stop();
    }

    /**
     * waitFor polls this every 20 ms or so, so it should be cheap and change nothing.
     */
    interface Condition {
        boolean met();
    }

    /** Idles the main looper, where Volley's answers arrive, until the condition holds or the time is up. */
    static void waitFor(Condition condition, long millis) throws InterruptedException {
        // This uses wall-clock time. A condition that already holds returns at once, without
        // idling.
        long end = System.currentTimeMillis() + millis;
        while (!condition.met() && System.currentTimeMillis() < end) {
            // The sleep gives Volley's network thread time to answer, and idling then runs the
            // delivery it posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
