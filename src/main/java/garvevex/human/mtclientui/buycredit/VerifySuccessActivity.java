/*
 * Shows the purchase-complete screen with a single Finish button that closes the activity.
 */
package garvevex.human.mtclientui.buycredit;

import android.os.Bundle;
import android.view.View;

import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;
import garvevex.common.BaseActivity;
import garvevex.human.widget.StepBar;

public class VerifySuccessActivity extends BaseActivity {


    private StepBar stepBar;

    @Override
    protected void initComponents() {
        stepBar = (StepBar) findViewById(R.id.step_bar);
    }

    @Override
    public void initData(Bundle bundle) {
        setLayoutWithToolbar(R.layout.activtiy_verify_payment_success);
        setTitle(getString(R.string.purchase_complete));

        // The cancel slot is hidden so the step bar offers only the one action.
        stepBar.getLlCancel().setVisibility(View.GONE);
        stepBar.getTvOk().setText(R.string.finish);
        stepBar.getLlOk().setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

    }
}
