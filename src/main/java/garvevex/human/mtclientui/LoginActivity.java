/*
 * Hosts a login view inside its own screen and passes the outcome on to a callback held in the
 * static App.loginCallback field. start stores the caller's callback there before launching the
 * screen. The view's own callback forwards success or error to it, prints and drops any exception
 * it throws, and then clears the field, so each stored callback receives at most one outcome.
 * onLoggedIn only closes the screen.
 */
package garvevex.human.mtclientui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.widget.LinearLayout;

import com.marstranslation.free.R;

import garvevex.common.BaseActivity;
import garvevex.common.BusProvider;
import garvevex.common.api.auth.LoginCallback;
import garvevex.common.api.error.MtException;

public class LoginActivity extends BaseActivity {

    /**
     * Only one callback can be pending at a time: a second start before an outcome arrives
     * overwrites the first one.
     */
    public static void start(Activity activity, LoginCallback loginCallback) {
        garvevex.mainui.App.loginCallback = loginCallback;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initLayout(R.layout.activity_login, true);
        LoginPopupView loginPopupView = new LoginPopupView(this, new LoginCallback() {
            @Override
            public void onLoggedIn() {
                finish();
            }

            @Override
            public void onSuccess(Void result) {
                // The field may already be null if start was not used or an outcome was already
                // delivered.
                if (garvevex.mainui.App.loginCallback != null) {
                    try {
                        garvevex.mainui.App.loginCallback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared after forwarding, even when the forwarded call threw, so a later outcome
                // does nothing.
                garvevex.mainui.App.loginCallback = null;
            }

            @Override
            public void onError(MtException e) {
                if (garvevex.mainui.App.loginCallback != null) {
                    try {
                        garvevex.mainui.App.loginCallback.onError(e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                garvevex.mainui.App.loginCallback = null;
            }
        });

        LinearLayout llFragment = (LinearLayout) findViewById(R.id.ll_fragment);
        // The login view is added to the layout's ll_fragment container rather than shown on its
        // own.
        llFragment.addView(loginPopupView);
    }

    private AppBarLayout appBarLayout;

    @Override
    protected void initComponents() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from the shared event bus when the screen is destroyed.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
