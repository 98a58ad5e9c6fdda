package garvevex.human.mtclientui;

import android.view.View;

import garvevex.common.api.GenericMtApiClient;
import garvevex.mainui.WebViewActivity;

/**
 * Opens this task's detail page in the in-app web view.
 */
class InstantTranslationTaskActivity$6 implements View.OnClickListener {
    final InstantTranslationTaskActivity taskActivity;

    InstantTranslationTaskActivity$6(InstantTranslationTaskActivity instantTranslationTaskActivity) {
        this.taskActivity = instantTranslationTaskActivity;
    }

    @Override
    public void onClick(View view) {
        // The task id fills taskDetailPath's format, and the result is wrapped by
        // thirdPartyLoginUrl.
        WebViewActivity.openUrl(this.taskActivity.activity, GenericMtApiClient.thirdPartyLoginUrl(String.format(GenericMtApiClient.taskDetailPath, new Object[]{Integer.valueOf(this.taskActivity.task.taskId)})));
    }
}
