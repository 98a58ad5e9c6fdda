package garvevex.common.storage;

import garvevex.common.api.error.MtException;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;

/**
 * Takes the single request's outcome and passes it to every queued callback.
 */
final class LoggedUserStore$1
    implements UserCallback
{

    @Override
    public void onError(MtException mtException)
    {
        // Cleared before notifying, so a callback can start a new fetch.
        LoggedUserStore.userLoading = false;
        LoggedUserStore.dispatchFailure(mtException);
    }

    @Override
    public void onSuccess(MtUser mtUser, boolean flag)
    {
        LoggedUserStore.userLoading = false;
        LoggedUserStore.notifySuccess(mtUser);
    }

}
