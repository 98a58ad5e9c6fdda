/*
 * Shows the URL passed in the "url" extra inside a wrapped web view. openUrl is the entry point
 * that builds that intent, and activity results go to the wrapper first.
 */
package garvevex.mainui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.marstranslation.free.R;

import garvevex.common.BaseActivity;

public class WebViewActivity
        extends BaseActivity {

    private WebViewWrapper webView;

    @Override
    protected void initComponents() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base class only receives results that the wrapper reports as unhandled.
        if (!this.webView.handleActivityResult(intent, requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        this.initLayout(R.layout.activity_human, false);
        String url = this.getIntent().getStringExtra("url");
        this.webView = this.findViewById(R.id.webview);
        this.webView.getWebView().loadUrl(url);
    }

    public static void openUrl(Context context, String url) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in is expected to be an
        // Activity.
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url));
    }

}
