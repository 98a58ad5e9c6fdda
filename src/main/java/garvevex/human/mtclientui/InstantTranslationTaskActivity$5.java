package garvevex.human.mtclientui;

import android.view.View;

import com.marstranslation.free.R;

import garvevex.common.ErrorHandler;
import garvevex.human.api.MtSecureClient;
import garvevex.human.api.MtSecureService;

/**
 * Complete button. It submits the typed translation for the current task.
 */
class InstantTranslationTaskActivity$5 implements View.OnClickListener {
    final InstantTranslationTaskActivity taskActivity;

    InstantTranslationTaskActivity$5(InstantTranslationTaskActivity instantTranslationTaskActivity) {
        this.taskActivity = instantTranslationTaskActivity;
    }

    @Override
    public void onClick(View view) {
        // Only an empty field is rejected. Whitespace-only text has length > 0 and is still sent.
        if (this.taskActivity.translationInput.getText().length() > 0) {
            // This sets the title, not the message, of the shared progress dialog.
            this.taskActivity.getProgressDialog().setTitle(this.taskActivity.getString(R.string.completing_project));
            this.taskActivity.getProgressDialog().show();
            ((MtSecureService) MtSecureClient.initGson().getService()).completeTask(this.taskActivity.task.taskId, this.taskActivity.translationInput.getText().toString(), new InstantTranslationTaskActivity$5$1(this));
        } else {
            ErrorHandler.showMessage(this.taskActivity.getString(R.string.filed_cannot_be_empty));
        }
    }
}
