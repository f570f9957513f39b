/*
 * Adds a hidden indeterminate horizontal progress bar to the web view's parent. It then installs a
 * client that shows the bar when a page starts and hides it when the page finishes.
 */
package com.baidu.vrbrowser2d.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiWebView;

/**
 * 登录页 web view 的设置：页面留在 view 内打开，页面加载时在 view 上方显示进度条。view 的父 view 须为 ViewGroup。
 */
public class SapiWebViewUtils {

    public static void setup(Activity activity, SapiWebView webView) {
        // Horizontal style with indeterminate set gives a moving bar with no percentage.
        final ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        ((ViewGroup) webView.getParent()).addView(progressBar,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setWebViewClient replaces any client already set on this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
