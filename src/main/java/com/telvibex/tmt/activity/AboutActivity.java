/*
 * Shows a static about page in a WebView. onCreate sets the layout, and the setContentView
 * override then binds the annotated views and applies immersive mode. After that, initWebSettings
 * configures the WebView and initView sets the title and loads a bundled HTML asset. The order
 * matters because both of those methods use webView and title, which stay null until binding has
 * run. The two immersive getters hand the status and navigation bar filler views to the base
 * class.
 */
package com.telvibex.tmt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvibex.tmt.utils.ScreenUtils;
import com.technow.tmt.R;

public class AboutActivity extends BaseActivity {

    @Bind(R.id.about)
    protected WebView webView;
    @Bind(R.id.bbclip_title)
    TextView title;
    @Bind(R.id.head)
    protected View common_title_bar;

    @Bind(R.id.statusbar_color_view)
    View mStatusBarColorView;
    @Bind(R.id.navbar_color_view)
    View mNavBarColorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Settings are applied before initView calls loadUrl, so font size, layout, zoom and the
        // changed user agent already hold for the first page load.
        this.initWebSettings();
        initView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        applyImmersiveMode();
    }

    @Override
    public boolean initView() {
        super.initView();
        title.setText(R.string.about);
        webView.loadUrl("file:///android_asset/about.html");
        return true;
    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultFontSize(18);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // Picks the default zoom from the density value: 120 gives CLOSE, 160 gives MEDIUM and 240
        // gives FAR. Any other value, such as 320, leaves the WebView's own default untouched.
        if (ScreenUtils.getDensity(this) == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (ScreenUtils.getDensity(this) == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (ScreenUtils.getDensity(this) == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        // Reverse the "Mobile" and "Android" markers in the user agent
        String userAgent = webSettings.getUserAgentString();
        // replace changes every occurrence, so a user agent containing "Mobile Safari" becomes
        // "eliboM Safari". A page checking for the substring "Mobile" or "Android" then no longer
        // finds it.
        String newUserAgent = userAgent.replace("Mobile", "eliboM")
                .replace("Android", "diordnA");
        webSettings.setUserAgentString(newUserAgent);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A transparent background lets whatever is behind the WebView show through wherever the
        // page draws no background of its own.
        webView.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    protected View getImmersiveTopView() {
        return mStatusBarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavBarColorView;
    }
}
