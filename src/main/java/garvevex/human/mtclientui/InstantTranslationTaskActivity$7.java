package garvevex.human.mtclientui;

import android.view.View;

import com.marstranslation.free.R;

import garvevex.human.api.MtSecureClient;
import garvevex.human.api.MtSecureService;

/**
 * Claim-now button. It claims using claimTaskId rather than task.taskId.
 */
class InstantTranslationTaskActivity$7 implements View.OnClickListener {
    final InstantTranslationTaskActivity taskActivity;

    InstantTranslationTaskActivity$7(InstantTranslationTaskActivity instantTranslationTaskActivity) {
        this.taskActivity = instantTranslationTaskActivity;
    }

    @Override
    public void onClick(View view) {
        this.taskActivity.getProgressDialog().setMessage(this.taskActivity.getString(R.string.wait));
        // The progress dialog stays up until the claim callback dismisses it.
        this.taskActivity.getProgressDialog().show();
        ((MtSecureService) MtSecureClient.initGson().getService()).claimNow(this.taskActivity.claimTaskId, new InstantTranslationTaskActivity$7$1(this));
    }
}
