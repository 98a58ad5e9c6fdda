/*
 * Turns exceptions into toasts shown on the application context. A NetworkError gets the fixed
 * no-network message and is not logged. Other errors are logged, and their message is shown in a
 * toast centred on screen. handleError also starts login for OAuth errors when given an activity;
 * its login callbacks do nothing afterwards.
 */
package garvevex.common;

import android.view.Gravity;
import android.widget.Toast;

import com.marstranslation.free.R;

import garvevex.common.api.auth.LoginCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.api.error.NetworkError;
import garvevex.human.mtclientui.LoginActivity;

public class ErrorHandler {
    public static void showError(Exception e) {
        if (e instanceof NetworkError) {
            Toast.makeText(AppProvider.getContext(), R.string.no_network_popup, Toast.LENGTH_LONG).show();
        } else {
            LogUtil.logException(e);
            showToast(e.getMessage());
        }
    }

    public static void showToast(String message) {
        Toast toast = Toast.makeText(AppProvider.getContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showThrowable(Throwable e) {
        LogUtil.logException(e);
        showToast(e.getMessage());
    }

    public static void handleError(MtException e, final BaseActivity activity) {
        // With a null activity, an OAuth error falls through to the network check and then to the
        // generic toast.
        if (activity != null && MtException.toErrorType(e) == MtException.ErrorType.OAUTH) {
            LoginActivity.start(activity, new LoginCallback() {
                @Override
                public void onLoggedIn() {
                }

                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onError(MtException e) {
                }
            });
        } else if (e instanceof NetworkError) {
            Toast.makeText(AppProvider.getContext(), R.string.no_network_popup, Toast.LENGTH_LONG).show();
        }  else {
            LogUtil.logException(e);
            showToast(e.getMessage());
        }
    }

    public static void showMessage(String message) {
        showToast(message);
    }

    /**
     * Unlike showToast, this keeps the default toast position.
     */
    public static void showDefaultToast(String message) {
        Toast.makeText(AppProvider.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
