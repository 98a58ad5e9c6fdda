/*
 * Keeps the signed-in user in memory and in StringStore under "logged_user", and fetches it from
 * the server when neither holds it. fetchLoggedUser answers at once from the cache or queues the
 * callback, and only a caller arriving while userLoading is false starts a request. The reply
 * passes first through StoringUserCallback, which clears the flag and stores the user, then
 * through SharedRequestCallback, which hands the result or error to each queued callback via
 * CallbackArrayVisit. All state is static.
 */
package garvevex.common.storage;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.api.user.MtUser;
import garvevex.human.api.MtSecureClient;
import garvevex.common.api.user.UserCallback;
import garvevex.common.callbackutils.CallbackArrayVisit;
import garvevex.common.callbackutils.CallbackVisitor;

public class LoggedUserStore
{
    private static MtUser cachedUser;
    /**
     * Callbacks waiting on the in-flight request, in arrival order.
     */
    private static ArrayList<UserCallback> pendingCallbacks;
    /**
     * True from the start of a request until its reply, so fetches made in between share that one
     * request.
     */
    static boolean userLoading;

    static 
    {
        userLoading = false;
        pendingCallbacks = new ArrayList<>();
    }

    public static void clearLoggedUser()
    {
        cachedUser = null;
        StringStore.remove("logged_user");
    }

    public static void fetchLoggedUser(UserCallback userCallback)
    {
        // The boolean passed to onSuccess is true when the user came from the cache and false when
        // it came from the server.
        MtUser mtUser = getLoggedUser();
        if (mtUser == null)
        {
            pendingCallbacks.add(userCallback);
            if (!userLoading)
            {
                userLoading = true;
                // Callers arriving while userLoading is true only join the queue.
                requestUserDetail(new SharedRequestCallback());
            }
            return;
        } else
        {
            userCallback.onSuccess(mtUser, true);
            return;
        }
    }

    /**
     * On an in-memory miss it falls back to the stored JSON; it returns null when neither holds a
     * user.
     */
    public static MtUser getLoggedUser()
    {
        if (cachedUser == null)
        {
            cachedUser = StringStore.getTyped("logged_user", new UserTypeToken());
        }
        return cachedUser;
    }

    private static void notifyFailure(final MtException ex)
    {
        CallbackArrayVisit.visit(pendingCallbacks, ex, new ErrorVisitor());
    }

    static void notifySuccess(final MtUser mtuser)
    {
        CallbackArrayVisit.visit(pendingCallbacks, mtuser, new UserVisitor());
    }

    private static void requestUserDetail(final UserCallback callback)
    {
        MtSecureClient.getInstance().getService().getUserDetail(new StoringUserCallback(callback));
    }

    public static void setLoggedUser(MtUser mtuser)
    {
        cachedUser = mtuser;
        StringStore.putObject("logged_user", mtuser);
    }

    static final class SharedRequestCallback
        implements UserCallback
    {

        @Override
        public void onError(MtException mtException)
        {
            LoggedUserStore.userLoading = false;
            LoggedUserStore.notifyFailure(mtException);
        }

        @Override
        public void onSuccess(MtUser mtUser, boolean flag)
        {
            LoggedUserStore.userLoading = false;
            LoggedUserStore.notifySuccess(mtUser);
        }

    }

    static final class UserVisitor
        implements CallbackVisitor<UserCallback, MtUser>
    {

        @Override
        public boolean visit(UserCallback userCallback, MtUser mtUser)
        {
            userCallback.onSuccess(mtUser, false);
            return true;
        }

    }

    static final class ErrorVisitor
        implements CallbackVisitor<UserCallback, MtException>
    {

        @Override
        public boolean visit(UserCallback userCallback, MtException mtException)
        {
            userCallback.onError(mtException);
            return true;
        }

    }

    static final class StoringUserCallback extends MtCallback<MtUser>
    {

        final UserCallback callback;

        StoringUserCallback(UserCallback usercallback)
        {
            super();
            callback = usercallback;
        }

        @Override
        public void onFailure(MtException mtException, boolean flag)
        {
            // The flag is cleared before the queued callbacks run, so a callback that fetches
            // again after an error starts a new request.
            LoggedUserStore.userLoading = false;
            callback.onError(mtException);
        }

        @Override
        public void onSuccess(MtUser mtUser)
        {
            LoggedUserStore.userLoading = false;
            // The user is stored before the queued callbacks run, so their getLoggedUser calls
            // already see it.
            LoggedUserStore.setLoggedUser(mtUser);
            callback.onSuccess(mtUser, false);
        }
    }

    /**
     * The subclass captures MtUser as the Gson target type.
     */
    static final class UserTypeToken extends TypeToken<MtUser>
    {
    }
}
