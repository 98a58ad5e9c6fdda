package garvevex.common.storage;

import garvevex.common.api.error.MtException;
import garvevex.common.api.user.UserCallback;
import garvevex.common.callbackutils.CallbackVisitor;

final class LoggedUserStore$3
    implements CallbackVisitor<UserCallback, MtException>
{

    @Override
    public boolean visit(UserCallback userCallback, MtException mtException)
    {
        // Every queued callback gets the same exception.
        userCallback.onError(mtException);
        return true;
    }

}
