package garvevex.human.mtclientui;

import android.content.DialogInterface;

import garvevex.common.ErrorHandler;
import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.CancelResponse;

/**
 * Handles the result of cancelling a translator task. It mirrors the customer-order callback, and
 * both outcomes dismiss the progress dialog.
 */
class InstantTranslationTaskActivity$4$1$2 extends MtCallback<CancelResponse> {
    final InstantTranslationTaskActivity$4$1 confirmListener;
    final DialogInterface dialog;

    InstantTranslationTaskActivity$4$1$2(InstantTranslationTaskActivity$4$1 instantTranslationTaskActivity$4$1, DialogInterface dialogInterface) {
        this.confirmListener = instantTranslationTaskActivity$4$1;
        this.dialog = dialogInterface;
    }

    @Override
    public void onFailure(MtException mtException, boolean z) {
        // On failure the confirmation dialog is left open, so another attempt is possible from the
        // same dialog.
        this.confirmListener.cancelProjectListener.taskActivity.getProgressDialog().dismiss();
        ErrorHandler.showThrowable(mtException);
    }

    @Override
    public void onSuccess(CancelResponse cancelResponse) {
        this.confirmListener.cancelProjectListener.taskActivity.getProgressDialog().dismiss();
        ErrorHandler.showMessage(cancelResponse.message);
        this.dialog.dismiss();
        // The screen is finished only on success, after the server's message and the dialog
        // dismissal.
        this.confirmListener.cancelProjectListener.taskActivity.finish();
    }
}
