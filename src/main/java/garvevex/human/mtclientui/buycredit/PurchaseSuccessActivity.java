/*
 * Confirmation screen shown after a credit purchase. The start method puts the serializable
 * payable into the intent, and initData reads it back, closing the screen at once if it is absent.
 * initData fills a formatted message with the paid total, the USD code, the credit amount and a
 * billing mail address, then renders the message as HTML. It also makes that address tinted and
 * tappable, so a tap opens a mail composer.
 */
package garvevex.human.mtclientui.buycredit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.common.BaseActivity;
import garvevex.common.StringUtils;
import garvevex.common.Util;
import garvevex.human.api.payment.Payable;

public class PurchaseSuccessActivity extends BaseActivity {
    TextView descriptionView;

    private Payable payable;
    private String cnyCode = "RMB";
    private String usdCode = "USD";
    private String pendingCreditCurrency = usdCode;
    private double pendingCredit = 0d;

    public static void start(Activity activity, Payable payable) {

        Intent intent = new Intent(activity, PurchaseSuccessActivity.class);
        // The key "payable" must match the key read back in initData.
        intent.putExtra("payable", payable);
        activity.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setLayoutWithToolbar(R.layout.activtiy_purchase_success);
        payable = (Payable) getIntent().getSerializableExtra("payable");
        if (payable == null)
        {
            finish();
            return;
        }

        // The credit figure comes from getAmount while the paid figure comes from getTotal, so the
        // two can differ.
        pendingCredit = payable.getAmount();
        pendingCreditCurrency = usdCode;

        String msg = String.format(getResources().getString(R.string.activity_verify_payment_success_payment_successful_desc),
                StringUtils.formatAmount(payable.getTotal()), pendingCreditCurrency, StringUtils.formatAmount(pendingCredit), "billing@company.example");
        SpannableStringBuilder builder = (SpannableStringBuilder) Html.fromHtml(msg);
        // The span offsets are measured in the raw message string. They land on the address only
        // while any HTML markup before it renders to the same number of characters.
        int start = msg.indexOf("billing@company.example");
        int end = start + "billing@company.example".length();
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.x_primary)), start, "billing@company.example".length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Util.sendMail("billing@company.example", activity);
            }
        };
        builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the clickable span to receive taps. The transparent
        // highlight colour below hides the press background on the link.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setText(builder);
        descriptionView.setHighlightColor(Color.parseColor("#00000000"));
        setTitle(getString(R.string.purchase_complete));
    }

    @Override
    protected void initComponents() {
        descriptionView = (TextView)findViewById(R.id.tv_desc);

    }

}
