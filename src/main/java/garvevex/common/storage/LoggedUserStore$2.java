package garvevex.common.storage;

import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;
import garvevex.common.callbackutils.CallbackVisitor;

final class LoggedUserStore$2
    implements CallbackVisitor<UserCallback, MtUser>
{

    @Override
    public boolean visit(UserCallback userCallback, MtUser mtUser)
    {
        // false: this user came from the request, not from storage.
        userCallback.onSuccess(mtUser, false);
        return true;
    }

}
