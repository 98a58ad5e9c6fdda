package garvevex.common.storage;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;

/**
 * Stores the user before calling back, so getLoggedUser inside the callback already returns it.
 */
final class LoggedUserStore$4 extends MtCallback<MtUser>
{

    final UserCallback callback;

    LoggedUserStore$4(UserCallback usercallback)
    {
        super();
        callback = usercallback;
    }

    @Override
    public void onFailure(MtException mtException, boolean flag)
    {
        // Cleared here too, whichever callback is wrapped. The boolean is ignored.
        LoggedUserStore.userLoading = false;
        callback.onError(mtException);
    }

    @Override
    public void onSuccess(MtUser mtUser)
    {
        LoggedUserStore.userLoading = false;
        LoggedUserStore.setLoggedUser(mtUser);
        callback.onSuccess(mtUser, false);
    }
}
