/*
 * Shows the failed-purchase screen and picks one of two messages from the launching intent's
 * "noId" extra: a missing-ID message or a not-confirmed message. It also relabels the step bar's
 * two buttons as Contact and Retry. Both buttons only finish the activity.
 */
package garvevex.human.mtclientui.buycredit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;
import garvevex.common.BaseActivity;
import garvevex.human.widget.StepBar;

public class VerifyFailureActivity extends BaseActivity {

    private LinearLayout container;
    private TextView messageText;
    private TextView noIdText;
    private TextView notConfirmedText;
    private TextView statusText;
    private StepBar stepBar;
    private boolean noIdError;
    private boolean serverError;

    @Override
    protected void initComponents() {
        container = (LinearLayout) findViewById(R.id.ll_container);
        messageText = (TextView) findViewById(R.id.textView13);
        noIdText = (TextView) findViewById(R.id.tv_no_id);
        notConfirmedText = (TextView) findViewById(R.id.tv_not_confirmed);
        statusText = (TextView) findViewById(R.id.textView7);
        stepBar = (StepBar) findViewById(R.id.step_bar);
    }

    @Override
    public void initData(Bundle bundle) {
        setLayoutWithToolbar(R.layout.activity_verify_payment_failure);
        setTitle("Purchase Failed");

        // Both extras default to false, so an intent without them shows the not-confirmed message.
        Intent intent = getIntent();
        noIdError = intent.getBooleanExtra("noId", false);
        serverError = intent.getBooleanExtra("server_fail", false);

        // Exactly one of the two messages is visible, and the other is set to GONE so it takes no
        // layout space.
        if (noIdError) {
            noIdText.setVisibility(View.VISIBLE);
            notConfirmedText.setVisibility(View.GONE);
        } else {
            noIdText.setVisibility(View.GONE);
            notConfirmedText.setVisibility(View.VISIBLE);
        }
        // The ok slot becomes Contact with a phone icon and the cancel slot becomes Retry; both
        // listeners below only call finish, so either one closes this screen.
        stepBar.getTvOk().setText("Contact");
        stepBar.getIvOk().setImageDrawable(getResources().getDrawable(R.drawable.ic_perm_phone_msg_black_48dp));
        stepBar.getTvCancel().setText("Retry");
        stepBar.getLlOk().setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
        stepBar.getLlCancel().setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
    }
}
