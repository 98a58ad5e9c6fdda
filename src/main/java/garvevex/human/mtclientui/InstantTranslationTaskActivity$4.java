package garvevex.human.mtclientui;

import android.app.AlertDialog;
import android.view.View;

import com.marstranslation.free.R;

/**
 * Cancel-project button. Nothing is sent until the user confirms in the dialog.
 */
class InstantTranslationTaskActivity$4 implements View.OnClickListener {
    final InstantTranslationTaskActivity taskActivity;

    InstantTranslationTaskActivity$4(InstantTranslationTaskActivity instantTranslationTaskActivity) {
        this.taskActivity = instantTranslationTaskActivity;
    }

    @Override
    public void onClick(View view) {
        // OK starts the cancel request, while Cancel only dismisses the dialog.
        new AlertDialog.Builder(this.taskActivity.activity).setMessage(R.string.cancel_project).setNegativeButton(R.string.cancel, new InstantTranslationTaskActivity$4$2(this)).setPositiveButton(R.string.ok, new InstantTranslationTaskActivity$4$1(this)).show();
    }
}
