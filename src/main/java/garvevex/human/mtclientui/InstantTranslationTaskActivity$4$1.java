package garvevex.human.mtclientui;

import android.content.DialogInterface;

import com.marstranslation.free.R;

import garvevex.common.storage.LoggedUserStore;
import garvevex.human.api.MtSecureClient;
import garvevex.human.api.MtSecureService;

/**
 * OK button of the cancel-project confirmation. It sends the cancel request for the current user's
 * role.
 */
class InstantTranslationTaskActivity$4$1 implements DialogInterface.OnClickListener {
    final InstantTranslationTaskActivity$4 cancelProjectListener;

    InstantTranslationTaskActivity$4$1(InstantTranslationTaskActivity$4 instantTranslationTaskActivity$4) {
        this.cancelProjectListener = instantTranslationTaskActivity$4;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The progress dialog is shown before the request and is dismissed by whichever callback
        // fires.
        this.cancelProjectListener.taskActivity.getProgressDialog().setMessage(this.cancelProjectListener.taskActivity.getResources().getString(R.string.wait));
        this.cancelProjectListener.taskActivity.getProgressDialog().show();
        // Translators cancel by task id with one callback. Everyone else cancels by order id with
        // another.
        if (LoggedUserStore.getLoggedUser().isTranslator) {
            ((MtSecureService) MtSecureClient.initGson().getService()).cancelTasksTranslator(this.cancelProjectListener.taskActivity.task.taskId, new InstantTranslationTaskActivity$4$1$2(this, dialogInterface));
        } else {
            ((MtSecureService) MtSecureClient.initGson().getService()).cancelOrderCustomer(this.cancelProjectListener.taskActivity.task.orderId, new InstantTranslationTaskActivity$4$1$1(this, dialogInterface));
        }
    }
}
