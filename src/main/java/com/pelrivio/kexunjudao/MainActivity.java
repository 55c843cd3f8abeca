/*
 * Hosts the shop site in a pull-to-refresh web view, with a bottom bar of four tabs, a message
 * list fragment and a full-screen loading overlay whose image spins. Startup registers crash
 * reporting, creates a Volley queue, adds the overlay, wires the views and loads the home page,
 * then asks the server for version info that may open an update dialog. Tab taps and calls from
 * page JavaScript both go through selectBarButtonIsDialog. That method restyles the tab, can show
 * the overlay, swaps the message panel back out for the web view and loads a URL. The overlay is
 * hidden when a page finishes loading or when the fragment reports a response.
 */
package com.pelrivio.kexunjudao;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.pgyersdk.crash.PgyCrashManager;
import com.pelrivio.kexunjudao.fragment.MsgFragment;
import com.pelrivio.kexunjudao.model.AppData;
import com.pelrivio.kexunjudao.model.Msg;
import com.pelrivio.kexunjudao.utils.Urls;

import top.welretec.APPTools;
import top.welretec.HNet.GsonRequest;

/**
 * Also listens for taps on the message list, so a message with a URL can open in the web view.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, MsgFragment.OnListFragmentInteractionListener {

    /**
     * The children of llBar are the four tab layouts. setSelectButton relies on each child being a
     * LinearLayout with its icon at index 0 and its label at index 1.
     */
    private LinearLayout llBar, llMain, llMsg, llShopcar, llMy;
    private int selectButtonId;
    /**
     * Both icon arrays are indexed by tab position and tag, in the order home, messages, cart,
     * mine. They must stay in the same order as the children of llBar.
     */
    private static int[] imgeDef = new int[]{R.mipmap.shouye_weixuanzhong, R.mipmap.xiaoxi_weixianzhong, R.mipmap.gouwuche_weixuanzhng, R.mipmap.wode_weixianzhong};
    private static final int[] imgeSel = new int[]{R.mipmap.shouye_xuanzhong, R.mipmap.xiaoxi_xianzhong, R.mipmap.gouwuche_xuanzhng, R.mipmap.wode_xuanzhong};
    /**
     * Whether this view is GONE is the only record of whether the message panel is currently
     * showing in place of the web page.
     */
    private PullToRefreshWebView mPullRefreshWebView;
    private WebView webview;
    /**
     * The overlay view is added on top of the whole layout and is visible while a load is in
     * progress.
     */
    private View dialog;
    private ImageView imageView;
    /**
     * The home page address. isShopPage also uses it as the reference host.
     */
    private String mainUrl = "http://shop.example/index.php?s=/wap";
    private Fragment fragment;
    private LinearLayout ll_msgxx;
    /**
     * The time of the last back press that showed the exit toast. It starts at 0, so the first
     * such press always shows the toast.
     */
    private long exitTime;
    private RequestQueue queue;
    /**
     * Kept in a field so that onDestroy can dismiss it.
     */
    private Dialog updateDialog;
    private MsgFragment msgFragment;
    private FrameLayout msgFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay is created before assignViews starts the first load, because onPageFinished
        // calls hideDialog, which reads dialog. The queue must also exist before getData adds its
        // request.
        setContentView(R.layout.activity_main);
        //pgyer
        PgyCrashManager.register();
        //volley
        queue = Volley.newRequestQueue(this);
        //dialog
        createDialog();
        //views
        assignViews();
        //update data
        getData();
    }


    /**
     * Sends a GET to Urls.UPDATE_APP, which GsonRequest parses into AppData. On success, the inner
     * data bean goes to dealUpdate.
     */
    private void getData() {
        GsonRequest<AppData> gsonRequest = new GsonRequest<AppData>(Request.Method.GET, Urls.UPDATE_APP, AppData.class, new Response.Listener<AppData>() {
            @Override
            public void onResponse(AppData response) {
                dealUpdate(response.getData());
            }
        }, new Response.ErrorListener() {
            // A failed version check is ignored, so no update dialog appears and the app carries
            // on as normal.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        queue.add(gsonRequest);
    }

    /**
     * Compares the server versionCode with the installed one. For example, 12 against 11 opens the
     * dialog, while an equal or lower value does nothing.
     */
    private void dealUpdate(final AppData.DataBean response) {

        if (response.getVersionCode() > APPTools.getVersionCode(this)) {
            showUpdateDialog(response);
        }
    }

    private void showUpdateDialog(final AppData.DataBean response) {

        updateDialog = new Dialog(this, R.style.dialog);

        View view = View.inflate(this, R.layout.update_dialog, null);
        TextView updateContent = (TextView) view.findViewById(R.id.tv_update_content);

        TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
        tv_version.setText("V" + response.getVersionName());
        // Joins the change notes with newlines between entries and none at the end, so ["a","b"]
        // becomes "a\nb". An empty list gives an empty text.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < response.getVersionInfo().size(); i++) {
            sb.append(response.getVersionInfo().get(i));
            if(i < response.getVersionInfo().size() - 1){
                sb.append("\n");
            }
        }
        updateContent.setText(sb.toString());

        TextView tv_left = (TextView) view.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) view.findViewById(R.id.tv_right);

        // Opens the update URL with ACTION_VIEW in whatever app handles it. The dialog stays open.
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(response.getUrl());
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        // The right button only closes the dialog, with no other effect.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateDialog.dismiss();
            }
        });
        updateDialog.setContentView(view);
        updateDialog.show();

    }


    /**
     * The overlay is added with addContentView at full size, above the main layout. Its image
     * starts rotating once every two seconds, with no end, so the overlay covers the screen until
     * the first page finishes loading.
     */
    private void createDialog() {
        dialog = View.inflate(this, R.layout.activity_dialog, null);
        imageView = (ImageView) dialog.findViewById(R.id.iv);
        addContentView(dialog, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0, 360);
        animator.setDuration(2000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();

    }

    @SuppressLint("JavascriptInterface")
    private void assignViews() {

        llBar = (LinearLayout) findViewById(R.id.ll_bar);
        llBar.setOnClickListener(this);

        llMain = (LinearLayout) findViewById(R.id.ll_main);
        // The tags 0 to 3 are the indexes setSelectButton uses in imgeDef and imgeSel.
        llMain.setTag(0);
        llMain.setOnClickListener(this);

        llMsg = (LinearLayout) findViewById(R.id.ll_msg);
        llMsg.setTag(1);
        llMsg.setOnClickListener(this);

        llShopcar = (LinearLayout) findViewById(R.id.ll_shopcar);
        llShopcar.setTag(2);
        llShopcar.setOnClickListener(this);

        llMy = (LinearLayout) findViewById(R.id.ll_my);
        llMy.setTag(3);
        llMy.setOnClickListener(this);

        selectButtonId = llMain.getId();

        mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
        // Only pull-down from the top is allowed. onPageFinished ends the refresh indicator.
        mPullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        webview = mPullRefreshWebView.getRefreshableView();
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // JavaScript must be enabled for the page to reach the "android" bridge registered below.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true);

        webview.setWebChromeClient(new WebChromeClient() {
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Runs after every completed page, including the bundled 404 page. It stops the
                // pull-to-refresh animation and hides the overlay.
                mPullRefreshWebView.onRefreshComplete();
                hideDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The two payment URL schemes go to an external app through ACTION_VIEW. If no app
                // can handle them, the exception is swallowed and the current page stays. Every
                // other URL loads in this same web view. Returning true in all cases stops the
                // WebView from also loading the URL itself.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else if (url.startsWith("alipays://platformapi/startApp?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only host-lookup, connect and timeout errors swap in the bundled 404 page.
                // Loading about:blank first clears the failed page. All other error codes get the
                // WebView's default handling.
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                    view.loadUrl("about:blank");
                    webview.loadUrl("file:///android_asset/404.html");
                }
            }
        });
        loadUrlwtherOrNoPull(mainUrl);
        // Exposes this activity's @JavascriptInterface methods to page scripts under the name
        // "android".
        webview.addJavascriptInterface(this, "android");

        // Created once and reused. It is put into fl_msg each time the message tab opens and
        // removed when the web view comes back.
        msgFragment = new MsgFragment();

        ll_msgxx = (LinearLayout) findViewById(R.id.ll_msgxx);
        // When the fragment reports a response, the overlay shown on opening the message tab is
        // hidden.
        msgFragment.setResponseListener(new MsgFragment.ResponseListener() {
            @Override
            public void responseTag(boolean bool) {
                hideDialog();
            }
        });
    }

    /**
     * The single point through which every page load in this class passes.
     */
    private void loadUrlwtherOrNoPull(String url) {
        webview.loadUrl(url);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

    }

    //只有商城的页面能调用js交互
    private boolean isShopPage() {
        // Compares the host of mainUrl with the host of the current page. For example,
        // ".../wap/goods/cart" on the same host returns true. A null current URL becomes the
        // string "null", which has no host, so the result is false.
        return Uri.parse(mainUrl).getHost().equals(Uri.parse(String.valueOf(webview.getUrl())).getHost());
    }

    //js交互
    @JavascriptInterface
    public void setCheckButton(int btnNum, boolean bool) {
        // Defaults tag to true, so the chosen tab's page is loaded.
        setCheckButton(btnNum, bool, true);
    }

    //如果bool为true则显示dialog
    @JavascriptInterface
    public void setCheckButton(final int btnNum, final boolean bool, final boolean tag) {

        // Bridge calls arrive off the UI thread, so both the host check, which reads
        // webview.getUrl, and all view changes are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShopPage()) return;
                // Button 1 is home, 3 is cart and 4 is mine. Any other number, including 2, does
                // nothing. When tag is false, the tab is only highlighted and no page loads. bool
                // decides whether the overlay is shown.
                switch (btnNum) {
                    case 1://首页
                        if (tag)
                            selectBarButtonIsDialog(findViewById(R.id.ll_main), mainUrl, bool);
                        else
                            selectBarButtonIsDialog(findViewById(R.id.ll_main), null, bool);
                        break;
                    case 3://购物车
                        if (tag)
                            selectBarButtonIsDialog(findViewById(R.id.ll_shopcar), "http://shop.example/index.php?s=/wap/goods/cart", bool);
                        else
                            selectBarButtonIsDialog(findViewById(R.id.ll_shopcar), null, bool);
                        break;
                    case 4://我的
                        if (tag)
                            selectBarButtonIsDialog(findViewById(R.id.ll_my), "http://shop.example/index.php?s=/wap/member/index", bool);
                        else
                            selectBarButtonIsDialog(findViewById(R.id.ll_my), null, bool);
                        break;
                }
            }
        });


    }

    //bar是否可见
    @JavascriptInterface
    public void setNavBarVisibility(final boolean bool) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShopPage()) return;

                // false uses GONE, so the bar stops taking up space and the web content can fill
                // it.
                if (!bool) {
                    llBar.setVisibility(View.GONE);
                } else {
                    llBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //分享三方
    @JavascriptInterface
    public void jsShare(final String title, final String titleUrl, final String text, final String imagePath, final String url, final String comment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShopPage()) return;

                // All six strings pass unchanged to the share panel, and only after the host check
                // passes.
                showShare(title, titleUrl, text, imagePath, url, comment);

            }
        });

    }

    //分享
    private void showShare(String title, String titleUrl, String text, String imagePath, String url, String comment) {
        // Builds a one-key share panel with SSO authorisation turned off, then shows it over this
        // activity.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl跳转链接
        oks.setTitleUrl(titleUrl);
        // text是分享文本
        oks.setText(text);
        // imagePath是图片的本地路径
        oks.setImagePath(imagePath);
        // url链接
        oks.setUrl(url);
        // comment是分享的评论
        oks.setComment(comment);
        // 启动分享GUI
        oks.show(this);

    }


    @Override
    protected void onDestroy() {
        // Dismissing here stops the dialog window from outliving the destroyed activity.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        super.onDestroy();
    }

    private void hideDialog() {

        // Only hides the overlay. Callers include onPageFinished and the fragment's response
        // listener.
        if (dialog.getVisibility() == View.VISIBLE) {
            dialog.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 只处理返回键，其它按键交给系统
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back first steps through the web view's history. With no history left, two presses
        // within 500 ms exit. For example, presses at 1000 and 1300 finish the activity, while
        // presses at 1000 and 1700 show the toast again and reset the timer.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();// 返回前一个页面
        } else {
            if (System.currentTimeMillis() - exitTime > 500) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
        // Returning true keeps the system from also handling back by closing the activity.
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_main:
                selectBarButton(v, mainUrl);
                break;
            case R.id.ll_msg:
                // The message tab acts only when the panel is hidden. It highlights the tab, shows
                // the overlay, shows the panel with the fragment and hides the web view. If the
                // panel is already open, the tab is just restyled, with no overlay.
                int visibility = ll_msgxx.getVisibility();
                selectBarButtonIsDialog(v, null, visibility == View.GONE);

                if (visibility == View.GONE) {

                    ll_msgxx.setVisibility(View.VISIBLE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_msg, msgFragment, "msgFragment").commit();
                    mPullRefreshWebView.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_shopcar:
                selectBarButton(v, "http://shop.example/index.php?s=/wap/goods/cart");
                break;
            case R.id.ll_my:
                selectBarButton(v, "http://shop.example/index.php?s=/wap/member/index");
                break;
        }
    }

    /**
     * Tabs tapped directly always show the overlay until the page finishes.
     */
    private void selectBarButton(View v, String url) {

        selectBarButtonIsDialog(v, url, true);
    }

    /**
     * The steps run in order: restyle the tab, optionally show the overlay, then record the id. A
     * null url stops there. Otherwise, a showing message panel is swapped out for the web view
     * before the URL loads.
     */
    private void selectBarButtonIsDialog(View v, String url, boolean bool) {
        setSelectButton(v);
        if (bool) {
            showDialog();
        }
        selectButtonId = v.getId();
        if (url != null) {
            if (mPullRefreshWebView.getVisibility() == View.GONE) {
                mPullRefreshWebView.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().remove(msgFragment).commit();
                ll_msgxx.setVisibility(View.GONE);

            }
            loadUrlwtherOrNoPull(url);
        }
    }

    private void showDialog() {
        // A fresh two-second rotation with no end is started each time, before the overlay is made
        // visible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0, 360);
        animator.setDuration(2000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
        dialog.setVisibility(View.VISIBLE);
    }

    private void setSelectButton(View v) {
        // Only direct children of llBar are restyled. All four are reset to their default icon by
        // position and to the default text colour. The tapped one then gets its selected icon by
        // tag, so tapping the cart tab (tag 2) uses imgeSel[2].
        if (v.getParent() == llBar) {
            for (int i = 0; i < llBar.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) llBar.getChildAt(i);
                ImageView imageView = (ImageView) child.getChildAt(0);
                imageView.setImageResource(imgeDef[i]);
                TextView textView = (TextView) child.getChildAt(1);
                textView.setTextColor(getResources().getColor(R.color.bottom_bar_text_default));
            }
            int tage = (int) v.getTag();
            LinearLayout child = (LinearLayout) v;
            ImageView imageView = (ImageView) child.getChildAt(0);
            imageView.setImageResource(imgeSel[tage]);
            TextView textView = (TextView) child.getChildAt(1);
            textView.setTextColor(getResources().getColor(R.color.bottom_bar_text));
        }
    }

    @Override
    public void onListFragmentInteraction(Msg.DataBean item) {


        String url = item.getUrl();

        // A null or empty URL is ignored. Otherwise the web view replaces the message panel and
        // loads the URL, without changing the tab highlight or showing the overlay.
        if (!TextUtils.isEmpty(url)) {
            if (mPullRefreshWebView.getVisibility() == View.GONE) {
                mPullRefreshWebView.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().remove(msgFragment).commit();
                ll_msgxx.setVisibility(View.GONE);

            }
            loadUrlwtherOrNoPull(url);
        }
    }
}
