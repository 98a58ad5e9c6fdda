/*
 * Contact form that sends a name, email, number and description to a remote contactUs call and
 * reports the outcome. The send button validates the email, then the description. It then shows a
 * progress dialog and issues an asynchronous Retrofit request. That request's callbacks dismiss
 * the dialog and show a toast or an alert.
 */
package garvevex.mainui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;
import garvevex.common.BaseActivity;
import garvevex.common.ErrorHandler;
import garvevex.machine.api.marstranslation.ContactUs;
import garvevex.machine.api.marstranslation.MarsTranslationRetrofitClient;
import garvevex.machine.utils.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HumanTranslationEmailActivity extends BaseActivity {

    ImageView closeIcon;
    Button sendButton;
    MarsTranslationRetrofitClient apiClient;
    /**
     * Name and number are sent as typed and never validated.
     */
    EditText nameField, emailField, numberField, descriptionField;
    ProgressDialog sendProgressDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The layout must be set before initComponents, because its id lookups fill the fields the
        // listeners below use.
        setLayoutWithToolbar(R.layout.activity_human_translation_email);
        initComponents();

        closeIcon.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
        sendButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                // Short-circuit: the description is checked only after the email passes, so at
                // most one toast shows and focus lands on the first bad field.
                if (validateEmail() && validateDescription()) {
                    // Created on the first send and reused for later sends.
                    if (apiClient == null)
                        apiClient = new MarsTranslationRetrofitClient();

                    // A new dialog is created for each send; the field holds the latest one, which
                    // the callbacks dismiss.
                    sendProgressDialog = new ProgressDialog(HumanTranslationEmailActivity.this);
                    sendProgressDialog.setMessage(getString(R.string.wait));
                    sendProgressDialog.show();

                    apiClient.getApi().contactUs(nameField.getText().toString(), emailField.getText().toString(), numberField.getText().toString(), descriptionField.getText().toString(),
                            new Callback<ContactUs>() {
                                @Override
                                public void failure(RetrofitError error) {
                                    // On a network or HTTP failure, dismiss the dialog and toast
                                    // the Retrofit error message.
                                    sendProgressDialog.dismiss();
                                    ErrorHandler.showDefaultToast(error.getMessage());
                                }

                                @Override
                                public void success(ContactUs contactUs, Response response) {
                                    showResult(contactUs, response);
                                }

                                // The alert shows only for a case-insensitive success status;
                                // another status just closes the dialog, and a null body shows the
                                // invalid-response toast.
                                public void showResult(ContactUs result, Response response) {
                                    sendProgressDialog.dismiss();
                                    if (result != null) {
                                        if (result.status.equalsIgnoreCase("success"))
                                            new AlertDialog.Builder(HumanTranslationEmailActivity.this)
                                                    .setTitle(getString(R.string.email_sent))
                                                    .setMessage(getString(R.string.email_sent_desc))
                                                    .show();
                                    } else
                                        ErrorHandler.showToast(getString(R.string.server_response_invalid));
                                }

                            });

                }
            }
        });
    }

    /**
     * Fails on empty text or on text that Patterns.EMAIL_ADDRESS rejects, such as text without an
     * @; on failure it toasts and focuses the email field.
     */
    final boolean validateEmail() {
        boolean valid = StringUtils.isEmpty(emailField.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches() ? false : true;
        if (!valid) {
            ErrorHandler.showToast(getString(R.string.required_email));
            emailField.requestFocus();
        }
        return valid;
    }

    final boolean validateDescription() {
        // Only checks for empty text; on failure it toasts and focuses the description field.
        boolean valid = StringUtils.isEmpty(descriptionField.getText()) ? false : true;
        if (!valid) {
            ErrorHandler.showToast(getString(R.string.required_desc));
            descriptionField.requestFocus();
        }
        return valid;
    }

    @Override
    protected void initComponents() {
        closeIcon = findViewById(R.id.imageView5);
        nameField = findViewById(R.id.ed_name);
        emailField = findViewById(R.id.ed_email);
        numberField = findViewById(R.id.ed_number);
        descriptionField = findViewById(R.id.ed_description);
        sendButton = findViewById(R.id.bt_send_email);

    }

}
