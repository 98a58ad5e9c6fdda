package garvevex.common.api.user;

import garvevex.common.api.error.MtException;

/**
 * Result of LoggedUserStore.fetchLoggedUser. fromCache is true for a user served from memory or
 * storage, false for one just fetched.
 */
public interface UserCallback {
    void onSuccess(MtUser user, boolean fromCache);

    void onError(MtException e);
}
