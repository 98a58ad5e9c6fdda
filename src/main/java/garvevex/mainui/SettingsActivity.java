/*
 * Drives the settings screen: it binds views, wires each row to an action, and keeps the two
 * switches and the login/logout label in step with stored preferences and credentials. The
 * notification and clipboard toggles, the successful login callback and the logout dialog each end
 * in refreshViews, which re-reads PrefMachine and Credentials rather than trusting the switch
 * state. Turning the clipboard monitor on may first detour through the system overlay-permission
 * screen, and onActivityResult completes the toggle on return. Logging out goes through a
 * confirmation dialog that clears stored credentials and caches, posts a logged-out event on the
 * bus and closes the screen.
 */
package garvevex.mainui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.ArrayList;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.BaseActivity;
import garvevex.common.BusProvider;
import garvevex.common.ErrorHandler;
import garvevex.common.LoginEvent;
import garvevex.common.PrefCommon;
import garvevex.common.api.GenericMtApiClient;
import garvevex.common.api.auth.Credentials;
import garvevex.common.api.auth.LoginCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.pubnub.PubNubStore;
import garvevex.common.pubnub.PubnubMessage;
import garvevex.common.storage.LoggedUserStore;
import garvevex.common.storage.StringStore;
import garvevex.human.mtclientui.CreditActivity;
import garvevex.human.mtclientui.LoginActivity;
import garvevex.human.store.StoreManager;
import garvevex.machine.PrefMachine;

public class SettingsActivity
        extends BaseActivity {

    private LinearLayout notifLayout, clipboardLayout, historyLayout, aboutLayout, logoutLayout;
    private TextView clearCacheButton, projectButton, logoutText;
    private SwitchCompat notifSwitch, clipboardSwitch;

    /**
     * Requires the view fields from initComponents to be set already. It calls refreshViews first
     * so the switches show the saved values before any click.
     */
    private void bindClickListeners() {
        refreshViews();
        projectButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Clears the stored messages by saving an empty list, then tells any registered
                // listener that the messages changed, passing null.
                PubNubStore.saveMessages(new ArrayList<PubnubMessage>());
                if (PubNubStore.listener != null) {
                    PubNubStore.listener.onMessagesChanged(null);
                }
                ErrorHandler.showMessage(getString(R.string.notifications_cleared));
            }

        });
        clipboardLayout.setOnClickListener(new OnClickListenerDebounced() {

            @Override
            public void onDebouncedClick(View view) {
                // Only enabling needs a check. With the monitor off, API 23 or later and no
                // overlay permission, it opens the permission screen under request code 23423 and
                // returns without toggling. With permission granted, on older versions, or when
                // turning the monitor off, it toggles at once.
                if (!PrefMachine.clipEnabled.getValue()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The clipboard monitor needs the overlay permission before it can be enabled
                        if (!Settings.canDrawOverlays(activity)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, 23423);
                            return;
                        } else {
                            toggleClipboard();
                            return;
                        }
                    }
                    toggleClipboard();
                    return;
                }
                toggleClipboard();
            }

        });
        notifLayout.setOnClickListener(new OnClickListenerDebounced() {

            @Override
            public void onDebouncedClick(View view) {
                // Order matters: the preference is flipped before updateNotification, which reads
                // it to decide whether to post or cancel, and refreshViews then syncs the switch.
                PrefMachine.notifEnabled.setValue(!PrefMachine.notifEnabled.getValue());
                Notif.updateNotification();
                refreshViews();
            }

        });
        clearCacheButton.setOnClickListener(new OnClickListenerDebounced() {

            @Override
            public void onDebouncedClick(View view) {
                // Shows the confirmation first, then reloads the PrefMachine lists and clears the
                // string and store caches, the same three calls the logout path makes.
                ErrorHandler.showMessage(getString(R.string.history_list_cleared));
                PrefMachine.loadLists();
                StringStore.clearAll();
                StoreManager.clearStores(true);
            }

        });
        historyLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, CreditActivity.class));
            }

        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Tries the in-app web view first. If that throws, it falls back to any app that
                // handles ACTION_VIEW for the site URL, and if that also throws, the click does
                // nothing.
                try {
                    WebViewActivity.openUrl(activity, GenericMtApiClient.siteUrl);
                    return;
                }
                catch (Exception e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(GenericMtApiClient.siteUrl)));
                        return;
                    }
                    catch (Exception e1) {
                        return;
                    }
                }
            }

        });
        this.logoutLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Stored credentials decide the row's role: if they are present it shows a logout
                // confirmation, and if they are absent it starts the login flow.
                if (Credentials.loadCredentials() != null) {
                    showLogoutDialog(SettingsActivity.this);
                    return;
                }
                LoginActivity.start(activity, new LoginCallback() {

                    @Override
                    public void onError(MtException e) {
                    }

                    @Override
                    public void onLoggedIn() {
                    }

                    // Only success gets a reaction here: the label is refreshed and the screen
                    // closes, while onError and onLoggedIn are left empty.
                    @Override
                    public void onSuccess(Void result) {
                        SettingsActivity.this.refreshViews();
                        SettingsActivity.this.finish();
                    }

                });
            }

        });
    }

    /**
     * Derives all displayed state from storage. For example, with credentials for username user1
     * the label reads the logout string, a space, then user1; with no credentials it reads the
     * login string.
     */
    final void refreshViews() {
        Credentials credentials = Credentials.loadCredentials();
        if (credentials != null) {
            this.logoutText.setText(getString(R.string.logout) + " " + credentials.username);
        } else {
            this.logoutText.setText(R.string.login);
        }
        if (PrefMachine.notifEnabled.getValue().booleanValue()) {
            this.notifSwitch.setChecked(true);
        } else {
            this.notifSwitch.setChecked(false);
        }
        if (PrefMachine.clipEnabled.getValue().booleanValue()) {
            this.clipboardSwitch.setChecked(true);
            return;
        }
        this.clipboardSwitch.setChecked(false);
    }

    /**
     * Flips the stored flag before calling startMonitor, which is called in both directions, then
     * syncs the switch from the new value.
     */
    final void toggleClipboard() {
        PrefMachine.clipEnabled.setValue(!PrefMachine.clipEnabled.getValue());
        ClipboardTranslateService.startMonitor(AppProvider.getContext());
        refreshViews();
    }

    @Override
    protected void initComponents() {
        // toolbar is a field inherited from BaseActivity. These lookups find views only once the
        // settings layout is in place.
        this.toolbar = this.findViewById(R.id.actionbar);
        this.clearCacheButton = this.findViewById(R.id.btn_clearcache);
        this.logoutText = this.findViewById(R.id.tv_logout);
        this.projectButton = this.findViewById(R.id.btn_project);
        this.clipboardSwitch = this.findViewById(R.id.switch_clipboard);
        this.notifSwitch = this.findViewById(R.id.switch_notif);
        this.notifLayout = this.findViewById(R.id.ll_notif);
        this.clipboardLayout = this.findViewById(R.id.ll_clipboard);
        this.historyLayout = this.findViewById(R.id.ll_transaction_history);
        this.logoutLayout = this.findViewById(R.id.ll_logout);
        this.aboutLayout = this.findViewById(R.id.ll_about);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returning from the overlay permission screen
        if (requestCode == 23423 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            this.toggleClipboard();
        }
        // super runs for every request code, including 23423, so the base class still sees all
        // results. The toggle above ignores resultCode and relies only on canDrawOverlays.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void showLogoutDialog(Context context) {
        // One listener serves both buttons: any other button value returns, negative only
        // dismisses, and positive falls out of the switch into the logout steps below.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    default: {
                        return;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        dialog.dismiss();
                        return;
                    }
                    case DialogInterface.BUTTON_POSITIVE: 
                }
                // Clears the saved credentials preference, reloads the lists, and clears the
                // caches and the logged-in user. It then posts LoginEvent(false) so bus
                // subscribers learn of the change before the screen refreshes and closes.
                PrefCommon.credentialsPref.remove();
                PrefMachine.loadLists();
                StringStore.clearAll();
                Credentials.logout();
                StoreManager.clearStores(true);
                LoggedUserStore.clearLoggedUser();
                BusProvider.getInstance().post(new LoginEvent(false));
                SettingsActivity.this.refreshViews();
                SettingsActivity.this.finish();
            }
        };
        new AlertDialog.Builder(context).setMessage(AppProvider.getString2(R.string.logout_dialog_message)).setPositiveButton(AppProvider.getString2(R.string.yes), onClickListener).setNegativeButton(AppProvider.getString2(R.string.no), onClickListener).show();
    }

    @Override
    protected void initData(Bundle bundle) {
        // Binding comes last, after the layout and title are set, because it reads and configures
        // the views.
        this.setLayoutWithToolbar(R.layout.activity_settings);
        this.setTitle(this.getString(R.string.settings));
        this.bindClickListeners();
    }

}
