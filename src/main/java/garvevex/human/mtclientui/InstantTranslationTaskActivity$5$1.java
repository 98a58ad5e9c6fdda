package garvevex.human.mtclientui;

import com.marstranslation.free.R;

import garvevex.common.ErrorHandler;
import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.CompleteTaskResponse;

/**
 * Handles the complete-task result. Both outcomes dismiss the progress dialog shown by the
 * complete click.
 */
class InstantTranslationTaskActivity$5$1 extends MtCallback<CompleteTaskResponse> {
    final InstantTranslationTaskActivity$5 completeClickListener;

    InstantTranslationTaskActivity$5$1(InstantTranslationTaskActivity$5 instantTranslationTaskActivity$5) {
        this.completeClickListener = instantTranslationTaskActivity$5;
    }

    @Override
    public void onFailure(MtException mtException, boolean z) {
        this.completeClickListener.taskActivity.getProgressDialog().dismiss();
        ErrorHandler.showThrowable(mtException);
    }

    @Override
    public void onSuccess(CompleteTaskResponse completeTaskResponse) {
        this.completeClickListener.taskActivity.getProgressDialog().dismiss();
        // The success text comes from a local string resource, not from the response.
        ErrorHandler.showMessage(this.completeClickListener.taskActivity.getString(R.string.errcode_success));
        // Passing 8 (View.GONE) hides the complete section so it takes no space. The task is then
        // refreshed.
        this.completeClickListener.taskActivity.completeSection.setVisibility(8);
        this.completeClickListener.taskActivity.refreshTask();
    }
}
