package garvevex.common.storage;

import java.util.ArrayList;

import garvevex.common.api.error.MtException;
import garvevex.common.api.user.MtUser;
import garvevex.human.api.MtSecureClient;
import garvevex.common.api.user.UserCallback;
import garvevex.common.callbackutils.CallbackArrayVisit;

/**
 * Keeps the logged user in memory and under "logged_user" in StringStore. Concurrent fetches share
 * one request.
 */
public class LoggedUserStore
{
    private static MtUser cachedUser;
    private static ArrayList<UserCallback> pendingCallbacks;
    /**
     * Package-private so the callback classes can reset it when a request ends.
     */
    static boolean userLoading;

    static 
    {
        userLoading = false;
        pendingCallbacks = new ArrayList<>();
    }

    public static void clearLoggedUser()
    {
        // Clearing storage as well keeps getLoggedUser from reloading the old user.
        cachedUser = null;
        StringStore.remove("logged_user");
    }

    public static void fetchLoggedUser(UserCallback userCallback)
    {
        MtUser mtUser = getLoggedUser();
        if (mtUser == null)
        {
            // Callers arriving while a request runs are only queued. userLoading limits this to a
            // single request.
            pendingCallbacks.add(userCallback);
            if (!userLoading)
            {
                userLoading = true;
                requestUserDetail(new LoggedUserStore$1());
            }
            return;
        } else
        {
            // true marks a user served from memory or storage. Fetched users are delivered with
            // false.
            userCallback.onSuccess(mtUser, true);
            return;
        }
    }

    public static MtUser getLoggedUser()
    {
        // A null result is not kept, so storage is read again on each call until a user is set.
        if (cachedUser == null)
        {
            cachedUser = StringStore.getTyped("logged_user", new LoggedUserStore$5());
        }
        return cachedUser;
    }

    // lets LoggedUserStore$1 reach the private notifyFailure
    static void dispatchFailure(MtException ex)
    {
        notifyFailure(ex);
    }

    private static void notifyFailure(final MtException ex)
    {
        CallbackArrayVisit.visit(pendingCallbacks, ex, new LoggedUserStore$3());
    }

    static void notifySuccess(final MtUser mtuser)
    {
        CallbackArrayVisit.visit(pendingCallbacks, mtuser, new LoggedUserStore$2());
    }

    private static void requestUserDetail(final UserCallback callback)
    {
        MtSecureClient.initGson().getService().getUserDetail(new LoggedUserStore$4(callback));
    }

    public static void setLoggedUser(MtUser mtuser)
    {
        cachedUser = mtuser;
        // Writes through to storage. A null user is stored as JSON null and reads back as null.
        StringStore.putObject("logged_user", mtuser);
    }


}
