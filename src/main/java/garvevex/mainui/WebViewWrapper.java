/*
 * Builds a full-size WebView with JavaScript and DOM storage on, and routes a page's file input
 * through the hosting activity. The chrome client launches the chooser, and handleActivityResult
 * passes the picked files back to the page.
 */
package garvevex.mainui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import garvevex.machineui.view.widget.ObservableWebView;

/**
 * Holds the WebView of WebViewActivity: links open inside it, and a page's file input is answered
 * through the hosting activity's result.
 */
public class WebViewWrapper extends FrameLayout {

    /**
     * The hosting activity must pass its onActivityResult data to handleActivityResult for this
     * code.
     */
    private static final int FILE_CHOOSER_REQUEST = 3101;
    private final WebView webView;
    private ValueCallback<Uri[]> fileCallback;

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new ObservableWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps clicked links loading in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The view's context must be an Activity, or this cast fails.
                try {
                    ((Activity) getContext()).startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                } catch (ActivityNotFoundException e) {
                    // With no app to pick files, returning false leaves the request unhandled, and
                    // the callback is not kept.
                    return false;
                }
                fileCallback = callback;
                return true;
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    /** True when the result was the file chooser's and went to the page. */
    public boolean handleActivityResult(Intent data, int requestCode, int resultCode) {
        // Other request codes, or a result with no pending chooser, are left to the activity.
        if (requestCode != FILE_CHOOSER_REQUEST || fileCallback == null) {
            return false;
        }
        // parseResult gives null when the chooser was cancelled, which tells the page that nothing
        // was picked.
        fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        // Cleared so each chooser is answered only once.
        fileCallback = null;
        return true;
    }
}
