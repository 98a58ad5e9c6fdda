package garvevex.human.mtclientui;

import android.content.DialogInterface;

/**
 * Cancel button of the confirmation. It only closes the dialog and sends no request.
 */
class InstantTranslationTaskActivity$4$2 implements DialogInterface.OnClickListener {
    final InstantTranslationTaskActivity$4 cancelProjectListener;

    InstantTranslationTaskActivity$4$2(InstantTranslationTaskActivity$4 instantTranslationTaskActivity$4) {
        this.cancelProjectListener = instantTranslationTaskActivity$4;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
