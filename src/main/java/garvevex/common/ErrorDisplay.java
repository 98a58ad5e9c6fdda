/*
 * Describes an error screen (title, message, button text and listener, icon), which
 * Util.showErrorDisplay renders into a progress view. Static factories map each kind of error to
 * its strings and icon. Most buttons are debounced and call OnCanRefreshListener.onRefresh. An
 * OAuth error instead opens login and refreshes only after login succeeds.
 */
package garvevex.common;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.malinskiy.materialicons.IconDrawable;
import com.malinskiy.materialicons.Iconify;
import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;
import garvevex.common.api.auth.LoginCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.human.mtclientui.LoginActivity;

public class ErrorDisplay {
    String title;
    String message;
    String buttonText;
    Drawable icon;
    View.OnClickListener buttonListener;

    public ErrorDisplay(String title, String message, String buttonText, View.OnClickListener buttonListener, Drawable icon) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.buttonListener = buttonListener;
        this.icon = icon;
    }

    /**
     * The title comes from the application context, while create takes the button text from the
     * activity.
     */
    public static ErrorDisplay fromMessage(final String message, final OnCanRefreshListener listener, final BaseActivity activity) {
        return ErrorDisplay.create(AppProvider.getContext().getString(R.string.oops), message, listener, activity, Iconify.IconValue.zmdi_info);
    }

    public static ErrorDisplay create(String title, String message, final OnCanRefreshListener listener,final BaseActivity activity, Iconify.IconValue iconValue) {
        // listener must be non-null; it is only read when the button is pressed, not at creation.
        return new ErrorDisplay(title, message, activity.getString(R.string.refresh), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onRefresh();
            }
        }, new IconDrawable(AppProvider.getContext(), iconValue).colorRes(R.color.x_text_hint_dark));
    }

    public static ErrorDisplay fromException(Exception e, final OnCanRefreshListener listener, BaseActivity activity) {
        // OAUTH leads to the login prompt. NETWORK uses fixed network strings and ignores the
        // exception message. MTSERVER and every other type show e.getMessage() under the same oops
        // title.
        switch (MtException.toErrorType(e)) {
            case OAUTH: {
                return fromOAuthError(listener, activity);
            }
            case NETWORK: {
                return fromNetworkError(listener, activity);
            }
            case MTSERVER: {
                return fromServerError(e.getMessage(), listener, activity);
            }
            case NONE: {
                return fromMessage(e.getMessage(), listener, activity);
            }
            default: {
                return fromMessage(e.getMessage(), listener, activity);
            }
        }
    }

    /**
     * Needs no activity: all its strings come through AppProvider, so AppProvider.init must have
     * run. The button reads retry rather than refresh.
     */
    public static ErrorDisplay fromDownloadFailure(final OnCanRefreshListener listener) {
        return new ErrorDisplay(AppProvider.getString2(R.string.download_language_fail_title), AppProvider.getString2(R.string.no_network_popup),
                AppProvider.getString2(R.string.retry), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onRefresh();
            }
        }, new IconDrawable(AppProvider.getContext(), Iconify.IconValue.zmdi_assignment_alert).colorRes(R.color.x_primary));

    }

    public static ErrorDisplay fromNetworkError(final OnCanRefreshListener listener, BaseActivity activity) {
        return ErrorDisplay.create(activity.getString(R.string.progress_activity_network_title), activity.getString(R.string.progress_activity_network_desc), listener, activity, Iconify.IconValue.zmdi_network_alert);
    }

    public static ErrorDisplay fromServerError(String message, final OnCanRefreshListener listener, BaseActivity activity) {
        return ErrorDisplay.create(activity.getString(R.string.oops), message, listener, activity, Iconify.IconValue.zmdi_info);
    }

    public static ErrorDisplay fromOAuthError(final OnCanRefreshListener listener, final BaseActivity activity) {
        return new ErrorDisplay(activity.getString(R.string.progress_activity_oauth_title), activity.getString(R.string.progress_activity_oauth_desc), activity.getString(R.string.progress_activity_oauth_button), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                // Of the three callbacks, only onSuccess calls refresh; onLoggedIn and onError do
                // nothing, so a failed login leaves the error screen as it is.
                LoginActivity.start(activity, SafeCallback.wrap(activity, new LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                    }

                    @Override
                    public void onSuccess(Void result) {
                        listener.onRefresh();
                    }

                    @Override
                    public void onError(MtException e) {
                    }
                }));
            }
        }, new IconDrawable(AppProvider.getContext(), Iconify.IconValue.zmdi_account_circle).colorRes(R.color.x_primary));
    }

    /**
     * Implementors reload whatever failed; it is called from a debounced button press.
     */
    public interface OnCanRefreshListener {
        void onRefresh();
    }
}
