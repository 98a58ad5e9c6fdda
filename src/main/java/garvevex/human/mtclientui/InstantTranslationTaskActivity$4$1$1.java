package garvevex.human.mtclientui;

import android.content.DialogInterface;

import garvevex.common.ErrorHandler;
import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.CancelResponse;

/**
 * Handles the result of cancelling a customer order. Both outcomes first dismiss the progress
 * dialog that the confirm click showed.
 */
class InstantTranslationTaskActivity$4$1$1 extends MtCallback<CancelResponse> {
    final InstantTranslationTaskActivity$4$1 confirmListener;
    final DialogInterface dialog;

    InstantTranslationTaskActivity$4$1$1(InstantTranslationTaskActivity$4$1 instantTranslationTaskActivity$4$1, DialogInterface dialogInterface) {
        this.confirmListener = instantTranslationTaskActivity$4$1;
        this.dialog = dialogInterface;
    }

    @Override
    public void onFailure(MtException mtException, boolean z) {
        // On failure the confirmation dialog stays open, so the user can press OK again or back
        // out.
        this.confirmListener.cancelProjectListener.taskActivity.getProgressDialog().dismiss();
        ErrorHandler.showThrowable(mtException);
    }

    @Override
    public void onSuccess(CancelResponse cancelResponse) {
        this.confirmListener.cancelProjectListener.taskActivity.getProgressDialog().dismiss();
        ErrorHandler.showMessage(cancelResponse.message);
        this.dialog.dismiss();
        // The task screen closes only after the server confirms the cancel and its message is
        // shown.
        this.confirmListener.cancelProjectListener.taskActivity.finish();
    }
}
