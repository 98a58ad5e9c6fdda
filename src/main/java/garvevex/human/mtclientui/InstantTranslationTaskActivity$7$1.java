package garvevex.human.mtclientui;

import garvevex.common.BusProvider;
import garvevex.common.ErrorHandler;
import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.ClaimResponse;
import garvevex.human.mtclientui.task.TaskFragmentAll;

/**
 * Handles the claim-now result. Both outcomes dismiss the progress dialog shown by the claim
 * click.
 */
class InstantTranslationTaskActivity$7$1 extends MtCallback<ClaimResponse> {
    final InstantTranslationTaskActivity$7 claimClickListener;

    InstantTranslationTaskActivity$7$1(InstantTranslationTaskActivity$7 instantTranslationTaskActivity$7) {
        this.claimClickListener = instantTranslationTaskActivity$7;
    }

    @Override
    public void onFailure(MtException mtException, boolean z) {
        this.claimClickListener.taskActivity.getProgressDialog().dismiss();
        ErrorHandler.showThrowable(mtException);
    }

    @Override
    public void onSuccess(ClaimResponse claimResponse) {
        this.claimClickListener.taskActivity.getProgressDialog().dismiss();
        // The event lets task lists elsewhere refresh, and then this screen refreshes its own
        // task.
        BusProvider.getInstance().post(new TaskFragmentAll.TaskNeedRefreshEvent());
        this.claimClickListener.taskActivity.refreshTask();
    }
}
